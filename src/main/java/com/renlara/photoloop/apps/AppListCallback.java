/*
 * Receives the filtered app list once the loader has parsed the server reply.
 */
package com.renlara.photoloop.apps;

import java.util.ArrayList;

public interface AppListCallback {
    void onAppsLoaded(ArrayList<AppInfo> apps);
}
