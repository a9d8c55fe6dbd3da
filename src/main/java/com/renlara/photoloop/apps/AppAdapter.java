/*
 * Shows a list of promoted apps in a RecyclerView, each row holding an icon loaded by Glide from
 * the app's url and the app's name. Tapping the icon sends the user to the store listing for that
 * package. It tries the store app's market: link first and falls back to the web store page when
 * no activity handles it. It then queues a Volley PUT that records the open, and only logs the
 * reply. The list passed in is held by reference, so changes to it show after the caller notifies
 * the adapter.
 */
package com.renlara.photoloop.apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.renlara.photoloop.R;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<AppInfo> apps;
    float density;
    int screenWidth;

    public AppAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because inflateViewHolder builds an AppViewHolder for every view type.
        bindView((AppViewHolder) holder, position);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);

        }
    }

    public void bindView(final AppViewHolder holder, final int position) {
        // Using the application context ties the Glide request to the application's lifetime
        // rather than to an activity's.
        Glide.with(context.getApplicationContext()).load(apps.get(position).getUrl()).into(holder.iconView);
        // Appending an empty string turns a null name into the text "null" instead of passing null
        // to setText.
        holder.nameView.setText(apps.get(position).getName() + "");
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(apps.get(position).packageName);
            }
        });
    }

    public void openPlayStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags start the listing as a separate document task that is not kept in the
        // history stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed: fall back to the web page
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

        // Runs after the store app or web page has been started; if the fallback also throws, the
        // exception leaves the method before this line.
        sendTrackingRequest();
    }

    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inhouse_layout, parent, false);
        return new AppViewHolder(itemView);
    }

    public void sendTrackingRequest(){

        // Sends a PUT with no body to a fixed tracking address; a reply is only logged, and
        // failures are dropped by the empty error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://tracking.example/open", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
