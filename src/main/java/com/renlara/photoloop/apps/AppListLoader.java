/*
 * Fetches the app list JSON from the URL in the app_request_url string resource and turns each
 * entry into an AppInfo. The background task only enqueues a Volley request, so parsing and the
 * callback happen later in the response listener, which Volley delivers on the main thread by
 * default. Entries whose package equals this app's own are dropped before the list reaches the
 * callback. Network and parse errors are only logged, and in those cases the callback is not
 * called.
 */
package com.renlara.photoloop.apps;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlara.photoloop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader extends AsyncTask<Void, ArrayList<AppInfo>, Void> {

    /**
     * Filled by the response listener and handed to the callback as this same instance.
     */
    ArrayList<AppInfo> apps;
    String tag = "LoadAppDataAsync";
    AppListCallback callback;
    Context context;

    public AppListLoader(Context context, AppListCallback callback) {
        this.context = context;
        this.callback = callback;
        apps = new ArrayList<>();
    }

    private void fetchApps() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (context.getResources().getString(R.string.app_request_url), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Expects an object with an "app" array whose items each need name,
                            // url and package_name; one missing key throws JSONException, which
                            // abandons the whole list and skips the callback.
                            JSONArray response_apps = response.getJSONArray("app");
                            for (int i = 0; i < response_apps.length(); i++) {
                                JSONObject app = response_apps.getJSONObject(i);
                                AppInfo appInfo = new AppInfo();
                                appInfo.setName(app.getString("name"));
                                appInfo.setUrl(app.getString("url"));
                                appInfo.setPackageName(app.getString("package_name"));
                                // Skip this app itself
                                if(!appInfo.getPackageName().equalsIgnoreCase(context.getPackageName())){
                                    apps.add(appInfo);
                                }
                            }
                            callback.onAppsLoaded(apps);
                            Log.d(tag, "Json value" + response.toString());
                        } catch (JSONException e) {
                            Log.d(tag, "Json Error" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(tag, "Volley Error" + error.getMessage());
                    }
                });

        Volley.newRequestQueue(context).add(jsonObjectRequest);

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Returns right after enqueuing, because the request runs on Volley's own threads, so this
        // task finishes before any reply arrives.
        fetchApps();
        return null;
    }
}
