/*
 * Reads a layout.json asset from a template's folder and builds one CollageRenderer per entry in
 * its "mask" array, using that entry's "point" list of integer x and y values. Each renderer is
 * scaled by screen width over CollageView.maskSize, so setMaskItem must already have run for the
 * template. The finished list goes to onLayoutLoaded straight from doInBackground, so that
 * callback runs on the background thread. The template item is returned whether or not parsing
 * succeeded.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutLoader extends AsyncTask<Void, PhotoItem, PhotoItem> {
    Context context;
    PhotoItem template;
    ArrayList<CollageRenderer> masks;
    public CollageCallback listener;

    public LayoutLoader(Context mContext, PhotoItem item, CollageCallback callback) {
        listener = callback;
        context = mContext;
        template = item;
        masks = new ArrayList<>();
    }

    @Override
    protected PhotoItem doInBackground(Void... voids) {

        try {
            // thumbPath already ends with a slash as ThumbnailLoader builds it, so the file is
            // read from inside the template folder.
            JSONObject loaded_item = new JSONObject(readAsset(template.getThumbPath() + "layout.json"));
            JSONArray mask_items = loaded_item.getJSONArray("mask");
            for (int i = 0; i < mask_items.length(); i++) {
                CollageRenderer mask = new CollageRenderer(context);
                ArrayList<Point> points = new ArrayList<>();
                JSONArray point_items = mask_items.getJSONObject(i).getJSONArray("point");
                for (int j = 0; j < point_items.length(); j++) {
                    JSONObject point_object = point_items.getJSONObject(j);
                    Point p = new Point(point_object.getInt("x"), point_object.getInt("y"));
                    Log.d("TAG", "mask_" + i + "point_" + j + "point_x " + p.x + " point_y " + p.y);
                    points.add(p);
                }
                // The same factor is used on both axes; e.g. a 1080 px wide screen and a 600 px
                // wide template give 1.8.
                mask.setScale(context.getResources().getDisplayMetrics().widthPixels * 1f / CollageView.maskSize, context.getResources().getDisplayMetrics().widthPixels * 1f / CollageView.maskSize);
                mask.setPoints(points);
                masks.add(mask);
            }
            // Reached only if every mask parses; a JSONException skips the callback and only
            // prints the trace.
            listener.onLayoutLoaded(masks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }

    public String readAsset(String path) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(path);
            // available() is taken as the whole asset size, and the asset is read in a single
            // call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.d("TAG", " JSON Error load" + ex.getMessage());
            // Returns null when the asset cannot be opened.
            return null;
        }
        return json;
    }

    @Override
    protected void onPostExecute(PhotoItem item) {
        super.onPostExecute(item);
    }
}
