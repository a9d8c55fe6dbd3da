/*
 * Shows PhotoItems as thumbnails in a RecyclerView and highlights the chosen one. Each bind
 * decodes the item's path, from the file system when loaded is true or from the app's assets
 * otherwise. A tap asks the hosting GridActivity to reset the collage and apply that item. It then
 * stores the position in selectedIndex and refreshes the whole list so every row redraws its
 * highlight.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.GridActivity;
import com.renlara.photoloop.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the selection is shared by every ThumbAdapter and survives the creation of a new
     * one.
     */
    public static int selectedIndex = 0;

    ArrayList<PhotoItem> photos;
    Context context;
    int screenWidth;

    float density;
    float padding = 0;
    String folder = "";

    CollageCallback listener;

    public ThumbAdapter(Context context, ArrayList<PhotoItem> photos, CollageCallback listener, String folder) {
        this.photos = photos;
        this.context = context;

        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
        this.folder = folder;

    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Returns null when the asset cannot be opened or decoded. Try-with-resources closes the
     * stream in either case.
     */
    public Bitmap loadAssetBitmap(Context c, String filename) {
        AssetManager am = c.getAssets();
        Bitmap bmp = null;
        try (InputStream in = am.open(filename)) {

            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
        }
        return bmp;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ThumbViewHolder) viewHolder, position);
    }

    public void bindHolder(ThumbViewHolder holder, final int position) {

        // The full image is decoded on every bind, including when a recycled row comes back into
        // view.
        if(photos.get(position).loaded) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(photos.get(position).getPath()));
        }
        else {
            holder.thumb.setImageBitmap(loadAssetBitmap(context, photos.get(position).getPath()));
        }

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity) context).resetCollage();
                ((GridActivity) context).applyMaskItem(photos.get(position));
                selectedIndex = position;
                // notifyDataSetChanged rebinds all rows, not just the old and new selection, so
                // the previous highlight is cleared.
                notifyDataSetChanged();
            }
            });


            // Both branches set a colour because a recycled holder keeps the background of the row
            // it showed before.
            if (selectedIndex == position) {
                holder.thumb.setBackgroundColor(Color.parseColor("#81c784"));
            } else {
                holder.thumb.setBackgroundColor(Color.WHITE);
            }



        }

        public ThumbAdapter.ThumbViewHolder createHolder (ViewGroup parent,int viewType){

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.thumb_layout, parent, false);

            return new ThumbViewHolder(itemView);

        }

        public class ThumbViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumb;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.thumbview);

            }

        }


    }
