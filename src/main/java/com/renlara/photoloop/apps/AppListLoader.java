package com.renlara.photoloop.apps;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.a.a.a.k;
import com.a.a.a.o;
import com.a.a.p;
import com.a.a.u;
import com.renlara.photoloop.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app list from R.string.app_request_url and hands it to the callback. The callback
 * fires from the response listener, not when this task completes.
 */
public class AppListLoader extends AsyncTask<Void, ArrayList<AppInfo>, Void> {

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
        k jsonObjectRequest = new k
                (context.getResources().getString(R.string.app_request_url), null, new p.b<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        try {
                            // Expects {"app": [...]}, where every entry has name, url and
                            // package_name. One missing key ends the whole parse, and the callback
                            // is then not called.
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
                }, new p.a() {
                    @Override
                    public void a(u error) {
                        // On a request error only a log line is written and the callback is never
                        // invoked.
                        Log.d(tag, "Volley Error" + error.getMessage());
                    }
                });

        o.a(context).a(jsonObjectRequest);

    }

    @Override
    protected Void doInBackground(Void... params) {
        fetchApps();
        return null;
    }
}
