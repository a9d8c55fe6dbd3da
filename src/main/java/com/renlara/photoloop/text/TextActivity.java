package com.renlara.photoloop.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.ColorThumbAdapter;
import com.renlara.photoloop.EditorActivity;
import com.renlara.photoloop.R;
import com.renlara.photoloop.ResultActivity;
import com.renlara.photoloop.SelectionListener;
import com.renlara.photoloop.photo_collage.ImageUtils;

import java.io.IOException;

/**
 * The text and sticker screen: text styled in the EditText (font, colour, background) and image
 * stickers go over the editor's picture, or over an image picked here when there is none.
 */
public class TextActivity extends AppCompatActivity implements SelectionListener {

    static final int PICK_IMAGE = 1;

    CustomTextView textView;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textView = findViewById(R.id.customTextView);
        editText = findViewById(R.id.editText);
        // addTextSticker reads the field's drawing cache
        editText.setDrawingCacheEnabled(true);

        String[] fonts;
        try {
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            Log.d("Tag", "Exception " + e.getMessage());
            fonts = new String[0];
        }
        showList(R.id.fontList, new FontAdapter(this, fonts, editText));
        showList(R.id.fontColorList, new ColorAdapter(this, editText, "font"));
        showList(R.id.backgroundColorList, new ColorAdapter(this, editText, "background"));
        showList(R.id.stickerList, new ColorThumbAdapter(this, EditorActivity.stickerIds, this, "sticker"));

        findViewById(R.id.addText).setOnClickListener(clickListener);
        findViewById(R.id.done).setOnClickListener(clickListener);
    }

    void showList(int id, RecyclerView.Adapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // text and Done both need the picture first
            if (!textView.hasMainImage) {
                requestMainImage();
                return;
            }
            switch (view.getId()) {
                case R.id.addText:
                    // the field as styled; a copy, as the cache is rebuilt when the field changes
                    Bitmap cache = editText.getDrawingCache();
                    textView.addTextSticker(editText, cache != null ? Bitmap.createBitmap(cache) : null);
                    break;
                case R.id.done:
                    EditorActivity.resultBitmap = textView.getFinalBitmap();
                    startActivity(new Intent(TextActivity.this, ResultActivity.class));
                    break;
            }
        }
    };

    /** Image stickers: position is the index in the editor's sticker list. */
    @Override
    public void onSelected(int position, String action) {
        if (!textView.hasMainImage)
            requestMainImage();
        else
            textView.addImageFromResource(EditorActivity.stickerIds[position]);
    }

    /**
     * Called by CustomTextView when it is touched with no main image.
     */
    public void requestMainImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Bitmap bitmap = ImageUtils.loadScaledBitmap(data.getData(), getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, this);
        if (bitmap != null)
            textView.setMainImage(bitmap);
    }
}
