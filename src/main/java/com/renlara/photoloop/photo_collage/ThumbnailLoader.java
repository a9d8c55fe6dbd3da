/*
 * Lists the template folders under one asset category and publishes a PhotoItem for each folder.
 * onProgressUpdate forwards each item, with the category, to onThumbnailReady on the UI thread.
 * The classic key selects the classic folder, and any other category lists the stylish folder.
 * Each item points at its folder and at a thumb.png inside it, and carries fixed template
 * dimensions.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renlara.photoloop.GridActivity;

import java.io.IOException;

public class ThumbnailLoader extends AsyncTask<Void, PhotoItem, Void> {
    CollageCallback listener;
    Context context;
    String category;
    public ThumbnailLoader(Context mContext, CollageCallback callback, String category) {
        listener = callback;
        context = mContext;
        this.category = category;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadThumbnails();
        return null;
    }

    public void loadThumbnails() {
        try {
            // category must not be null, since equals is called on it.
            if(category.equals(GridActivity.classicLayoutKey)){
                String[] layouts = context.getAssets().list(GridActivity.classicLayoutKey);
                for (int i = 0; i < layouts.length; i++) {
                    PhotoItem item = new PhotoItem();
                    item.setThumbPath(GridActivity.classicLayoutKey + '/' + layouts[i] + '/');
                    item.setPath(item.getThumbPath() + "thumb.png");
                    // Classic templates are square, 600 x 600.
                    item.setHeight(600);
                    item.setWidth(600);
                    item.setName("classic");
                    publishProgress(item);
                    Log.d("TAG","Do in  "+ item.getPath() + "Check ");
                }
            }else {
                String[] layouts = context.getAssets().list(GridActivity.stylishLayoutKey);
                for (int i = 0; i < layouts.length; i++) {
                    PhotoItem item = new PhotoItem();
                    item.setThumbPath(GridActivity.stylishLayoutKey + '/' + layouts[i] + '/');
                    item.setPath(item.getThumbPath() + "thumb.png");
                    item.setHeight(600);
                    // Stylish templates are 400 wide and 600 high, an aspect of about 0.667 once
                    // CollageView sizes its bitmaps.
                    item.setWidth(400);
                    item.setSelected(true);
                    publishProgress(item);
                    item.setName("stylish");
                    Log.d("TAG","Do in  "+ item.getPath());
                }
            }
        } catch (IOException e) {
            // A listing failure is logged, and nothing further is published.
            Log.d("TAG", "Exception " + e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(PhotoItem... values) {
        // Runs on the UI thread; values[0] is used because each publishProgress call passes a
        // single item.
        listener.onThumbnailReady(values[0],category);
        super.onProgressUpdate(values);
    }
}
