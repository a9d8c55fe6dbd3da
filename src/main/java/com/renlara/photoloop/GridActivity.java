/*
 * Builds a collage from picked photos and a chosen layout. Layout thumbnails for a category are
 * loaded by ThumbnailLoader and arrive one by one in onThumbnailReady, and the one at
 * ThumbAdapter.selectedIndex is applied the moment it lands. Applying a layout hands it to
 * CollageView, sets the view's height and starts LayoutLoader, whose onLayoutLoaded callback fills
 * the cells on the UI thread. Picked photos are turned into file paths and kept in the list
 * CollageView was given in onCreate, so a new pick only needs to re-apply the current layout. Done
 * draws the view into a bitmap and passes it to ResultActivity through
 * EditorActivity.resultBitmap.
 */
package com.renlara.photoloop;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.renlara.photoloop.photo_collage.CollageCallback;
import com.renlara.photoloop.photo_collage.CollageRenderer;
import com.renlara.photoloop.photo_collage.CollageView;
import com.renlara.photoloop.photo_collage.ColorAdapter;
import com.renlara.photoloop.photo_collage.LayoutLoader;
import com.renlara.photoloop.photo_collage.PhotoItem;
import com.renlara.photoloop.photo_collage.ThumbAdapter;
import com.renlara.photoloop.photo_collage.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The collage screen: picked photos in the cells of a layout from assets/classic or
 * assets/stylish, with a margin between cells and a background colour or image.
 */
public class GridActivity extends AppCompatActivity implements CollageCallback {

    /** The asset folders ThumbnailLoader lists, one sub-folder per layout. */
    public static String classicLayoutKey = "classic";
    public static String stylishLayoutKey = "stylish";

    /**
     * The only request code onActivityResult acts on.
     */
    static final int PICK_PHOTOS = 1;
    /**
     * setCollageBackgroundImage indexes this array by list position, so its order must match the
     * image list that ColorAdapter shows.
     */
    static final int[] backgroundIds = {R.drawable.bg_1, R.drawable.bg_2};

    CollageView collageView;
    RecyclerView backgroundList;
    ThumbAdapter thumbAdapter;
    /**
     * thumbAdapter holds this same list object, so it is cleared and filled in place and never
     * replaced.
     */
    ArrayList<PhotoItem> layouts = new ArrayList<>();
    /**
     * CollageView is given this same list object, so onActivityResult refills it in place instead
     * of assigning a new one.
     */
    ArrayList<Image> images = new ArrayList<>();
    /**
     * The last layout applied; it stays null until the first thumbnail is applied, so a photo pick
     * before that only stores the images.
     */
    PhotoItem currentItem;
    /**
     * The category whose thumbnails are shown now; onThumbnailReady drops results tagged with any
     * other.
     */
    String category;
    /**
     * Either "color" or "bg"; the toggle button switches between the two.
     */
    String backgroundMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        collageView = findViewById(R.id.collageView);
        collageView.setImagesArrayList(images);

        RecyclerView layoutList = findViewById(R.id.layoutList);
        layoutList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts on the classic category, as showCategory below does.
        thumbAdapter = new ThumbAdapter(this, layouts, this, classicLayoutKey);
        layoutList.setAdapter(thumbAdapter);

        backgroundList = findViewById(R.id.backgroundList);
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Sets backgroundMode before any click can reach the toggle, which reads it.
        showBackgrounds("color");

        for (int id : new int[]{R.id.classic, R.id.stylish, R.id.backgroundMode, R.id.photos, R.id.done}) {
            findViewById(id).setOnClickListener(clickListener);
        }

        ((SeekBar) findViewById(R.id.marginBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the gap between cells, applied on every change.
                collageView.setPathMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The layout and the photos may arrive in either order: a photo result re-applies
        // currentItem if a layout is already there, and the first thumbnail is applied over
        // whatever images are listed then.
        showCategory(classicLayoutKey);
        pickPhotos();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.classic:
                    showCategory(classicLayoutKey);
                    break;
                case R.id.stylish:
                    showCategory(stylishLayoutKey);
                    break;
                case R.id.backgroundMode:
                    // Each press rebuilds the background list in the other mode.
                    showBackgrounds(backgroundMode.equals("bg") ? "color" : "bg");
                    break;
                case R.id.photos:
                    pickPhotos();
                    break;
                case R.id.done:
                    // Drawing the view itself takes the background image along with the cells.
                    Bitmap collage = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
                    collageView.draw(new Canvas(collage));
                    // Goes through the editor's static, the field ResultActivity shows.
                    EditorActivity.resultBitmap = collage;
                    startActivity(new Intent(GridActivity.this, ResultActivity.class));
                    break;
            }
        }
    };

    void showCategory(String key) {
        category = key;
        // With index 0 selected, the first thumbnail to arrive for the new category is applied.
        ThumbAdapter.selectedIndex = 0;
        // Cleared before the loader starts, so no thumbnail of the old category stays in the list.
        layouts.clear();
        thumbAdapter.notifyDataSetChanged();
        // The loader is tagged with key, which onThumbnailReady compares with category to drop
        // late results.
        new ThumbnailLoader(this, this, key).execute();
    }

    void showBackgrounds(String mode) {
        backgroundMode = mode;
        backgroundList.setAdapter(new ColorAdapter(this, backgroundIds, mode));
    }

    public void pickPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets the picker return several images at once.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the photos already in the collage.
        if (requestCode != PICK_PHOTOS || resultCode != RESULT_OK || data == null)
            return;

        ArrayList<Uri> uris = new ArrayList<>();
        // Several images arrive as ClipData and a single one may arrive as the data Uri, so both
        // are read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        ArrayList<Image> picked = new ArrayList<>();
        for (Uri uri : uris) {
            // A Uri that cannot be read is skipped, and the rest of the pick goes on.
            String path = filePath(uri);
            if (path != null)
                picked.add(new Image(path));
        }
        // If no image could be read, the current photos stay.
        if (picked.isEmpty())
            return;

        images.clear();
        images.addAll(picked);
        if (currentItem != null) {
            // With a layout already shown, its cells are rebuilt for the new photos; otherwise the
            // next applied thumbnail uses them.
            resetCollage();
            applyMaskItem(currentItem);
        }
    }

    /**
     * CollageView opens each image as a file: a file Uri keeps its path, anything else is copied
     * into the cache folder first. Null when the image cannot be read.
     */
    String filePath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try {
            // Each call makes a new temp file in the cache folder, even when the same Uri is
            // picked again.
            File file = File.createTempFile("collage", ".img", getCacheDir());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.d("Tag", "Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Drops the previous layout's bitmaps and cells; applyMaskItem makes new ones.
     */
    public void resetCollage() {
        collageView.recycleBitmaps();
        // An empty list, so no cell of the old layout is drawn until LayoutLoader delivers the new
        // ones.
        collageView.setMaskArrayList(new ArrayList<CollageRenderer>());
    }

    public void applyMaskItem(PhotoItem item) {
        currentItem = item;
        collageView.setMaskItem(item);
        // exactly as tall as the collage, so every touch on it falls inside the hit-test bitmap
        // (its ScrollView measures it by its minimum height)
        collageView.setMinimumHeight(collageView.getFinalBitmap().getHeight());
        // The cell masks load off the UI thread and come back in onLayoutLoaded.
        new LayoutLoader(this, item, this).execute();
    }

    public void setCollageBackgroundColor(int color) {
        collageView.setBackgroundColor(color);
    }

    public void setCollageBackgroundImage(int position) {
        // a colour would cover the image, which the view draws behind the cells
        collageView.setBackgroundColor(Color.TRANSPARENT);
        collageView.setBackgroundResource(backgroundIds[position]);
    }

    /** Arrives on LayoutLoader's worker thread. */
    @Override
    public void onLayoutLoaded(final ArrayList<CollageRenderer> masks) {
        // View changes must run on the UI thread, so the masks are handed over there and the view
        // is redrawn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                collageView.setMaskArrayList(masks);
                collageView.invalidate();
            }
        });
    }

    @Override
    public void onThumbnailReady(PhotoItem item, String category) {
        // a loader of the category shown before may still be publishing
        if (!category.equals(this.category))
            return;
        // Thumbnails are added in the order they arrive, so a list position is an arrival
        // position.
        layouts.add(item);
        thumbAdapter.notifyItemInserted(layouts.size() - 1);
        // The thumbnail whose index equals selectedIndex is applied as it arrives; after
        // showCategory resets selectedIndex to 0, that is the first one of the category.
        if (layouts.size() - 1 == ThumbAdapter.selectedIndex) {
            resetCollage();
            applyMaskItem(item);
        }
    }
}
