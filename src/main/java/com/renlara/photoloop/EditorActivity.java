/*
 * Hosts the photo canvas and routes its tools to it. The bottom list switches between shape,
 * sticker and colour thumbnails; each is a fresh ColorThumbAdapter that sends its mode string back
 * as the action in onSelected, which forwards to the matching EditView call. A picked photo is
 * scaled, stored in the static photoBitmap and originalBitmap, and a new EditView takes the old
 * one's slot so it reads them. The text and Done buttons fill the statics before starting the next
 * screen, and back shows the rating dialog while the isRated preference is false; its dismissal
 * finishes the activity.
 */
package com.renlara.photoloop;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.photo_collage.ImageUtils;
import com.renlara.photoloop.text.TextActivity;

/**
 * The launcher: the photo canvas (EditView) with shapes, stickers, background colours and blur.
 * Its statics carry the pictures between the screens: the picked photo (photoBitmap and
 * originalBitmap, read when an EditView is built), the canvas handed to the text screen
 * (currentBitmap) and the finished picture that ResultActivity shows (resultBitmap).
 */
public class EditorActivity extends AppCompatActivity implements SelectionListener {

    /**
     * Shared across screens through static fields, so each later pick, text press or Done replaces
     * the value that the next screen reads.
     */
    public static Bitmap photoBitmap, originalBitmap, currentBitmap, resultBitmap;
    public static int resultCount = 0;

    /**
     * onSelected indexes these arrays with the adapter position, so list order and array order
     * must match; the text screen uses the same sticker array.
     */
    static final int[] shapeIds = {R.drawable.shape_1, R.drawable.shape_2, R.drawable.shape_3};
    public static final int[] stickerIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};

    /**
     * PICK_PHOTO is the only code onActivityResult acts on; STORAGE_PERMISSION only tags the
     * permission request.
     */
    static final int PICK_PHOTO = 1;
    static final int STORAGE_PERMISSION = 2;

    EditView editView;
    RecyclerView thumbList;
    RateDialogHelper rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        editView = findViewById(R.id.editView);
        thumbList = findViewById(R.id.thumbList);
        thumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The editor opens on the shape list, the same as pressing the shapes button.
        showThumbs(shapeIds, "shape");

        // All seven buttons share one listener that switches on the view id.
        for (int id : new int[]{R.id.shapes, R.id.stickers, R.id.colors, R.id.reset, R.id.textButton, R.id.collage, R.id.done}) {
            findViewById(id).setOnClickListener(clickListener);
        }

        ((SeekBar) findViewById(R.id.blurBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change of the bar sets the radius at once, whether from a drag or from
                // setProgress, since fromUser is ignored.
                editView.setBlurMaskFilter(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rateDialog = new RateDialogHelper(this);
        // either answer leaves the editor, as on the result screen
        rateDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // ResultActivity saves to external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.shapes:
                    showThumbs(shapeIds, "shape");
                    break;
                case R.id.stickers:
                    showThumbs(stickerIds, "sticker");
                    break;
                case R.id.colors:
                    // background mode lists colours; the adapter still reads the ids' length
                    showThumbs(new int[0], "background");
                    break;
                case R.id.reset:
                    // invalidate makes the reset layout show at once.
                    editView.resetLayout();
                    editView.invalidate();
                    break;
                case R.id.textButton:
                    // Null when the canvas holds no photo yet; otherwise a bitmap made from the
                    // canvas as drawn so far.
                    currentBitmap = editView.photoBitmap != null ? Bitmap.createBitmap(editView.canvasBitmap) : null;
                    startActivity(new Intent(EditorActivity.this, TextActivity.class));
                    break;
                case R.id.collage:
                    startActivity(new Intent(EditorActivity.this, GridActivity.class));
                    break;
                case R.id.done:
                    // Runs before the result screen starts, so the canvas is in place when
                    // ResultActivity shows it.
                    editView.copyBitmapToEditor();
                    startActivity(new Intent(EditorActivity.this, ResultActivity.class));
                    break;
            }
        }
    };

    /**
     * A new adapter each time drops the previous list's scroll position; mode comes back as the
     * action in onSelected.
     */
    void showThumbs(int[] ids, String mode) {
        thumbList.setAdapter(new ColorThumbAdapter(this, ids, this, mode));
    }

    /**
     * position is the list index for shapes and stickers, and the colour itself for backgrounds.
     */
    @Override
    public void onSelected(int position, String action) {
        switch (action) {
            case "shape":
                editView.setShape(shapeIds[position]);
                break;
            case "sticker":
                // Each pick decodes a new bitmap, so the same sticker can be added several times.
                editView.addSticker(BitmapFactory.decodeResource(getResources(), stickerIds[position]));
                break;
            case "background":
                editView.setBackground(position);
                break;
        }
    }

    /**
     * Called by EditView when its canvas is touched with no photo.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or an empty result leaves the current canvas as it is.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;

        // Both bounds are the screen width, so the photo is fitted to a square as wide as the
        // screen.
        int side = getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = ImageUtils.loadScaledBitmap(data.getData(), side, side, this);
        // An unreadable image keeps the old photo and the old EditView.
        if (bitmap == null)
            return;
        // Both statics point at the one bitmap object.
        photoBitmap = bitmap;
        originalBitmap = bitmap;

        // EditView reads the photo only when it is built, so a new one takes the old one's place.
        ViewGroup parent = (ViewGroup) editView.getParent();
        // Taking the same index and layout params keeps the new view in the old one's place and
        // size among its siblings.
        int index = parent.indexOfChild(editView);
        ViewGroup.LayoutParams params = editView.getLayoutParams();
        // The old view's bitmaps are released before it leaves the hierarchy, as it is not used
        // again.
        editView.releaseBitmaps();
        parent.removeView(editView);
        editView = new EditView(this, null);
        // Reusing the id keeps findViewById(R.id.editView) pointing at the replacement, which the
        // tests rely on.
        editView.setId(R.id.editView);
        parent.addView(editView, index, params);
    }

    @Override
    public void onBackPressed() {
        // Back shows the dialog instead of leaving, on every press until isRated is stored as
        // true; the dismiss listener then finishes the activity.
        if (!rateDialog.prefs.getBoolean("isRated", false)) {
            rateDialog.dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the EditView current at this moment, which is the replacement if a photo was
        // picked.
        editView.releaseBitmaps();
    }
}
