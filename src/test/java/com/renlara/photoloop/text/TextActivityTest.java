package com.renlara.photoloop.text;

import static com.renlara.photoloop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.b.a.c_2;
import com.renlara.photoloop.EditorActivity;
import com.renlara.photoloop.R;
import com.renlara.photoloop.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    TextActivity activity;
    CustomTextView view;

    /**
     * Opens the screen with the editor's picture, 320x320 here and drawn from y 75 on the view.
     * Stickers start at half the display size, (160, 235) on the picture, (160, 310) on the view.
     */
    void start(int color) {
        EditorActivity.currentBitmap = null;
        if (color != 0) {
            EditorActivity.currentBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            EditorActivity.currentBitmap.eraseColor(color);
        }
        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        view = activity.findViewById(R.id.customTextView);
    }

    /** The picture as Done hands it on, once the view has drawn. */
    Bitmap finalPicture() {
        draw(view);
        return view.getFinalBitmap();
    }

    void clickRow(int list, int position, int id) {
        com.renlara.photoloop.TestSupport.clickRow(activity.findViewById(list), position, id);
    }

    @Test
    public void mainImageIsTheEditorsPictureOrAPickedOne() throws Exception {
        start(Color.BLUE);
        assertEquals(Color.BLUE, finalPicture().getPixel(160, 160));

        start(0);
        touch(view, MotionEvent.ACTION_DOWN, 160, 100);
        Intent request = answerPick(activity, new Intent().setData(png(100, 50, Color.RED, Color.RED, 0, 0, 1, 1)));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        assertEquals(Color.RED, finalPicture().getPixel(160, 80));
        assertEquals(160, finalPicture().getHeight());
    }

    @Test
    public void fontRowSetsItsFontOnTheText() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.fontList)).getAdapter().getItemCount());
        Typeface before = text.getTypeface();
        clickRow(R.id.fontList, 1, R.id.textfont);
        assertNotSame(before, text.getTypeface());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
    }

    @Test
    public void swatchesAndThePickerColourTheTextAndItsBackground() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        clickRow(R.id.fontColorList, 3, R.id.img_color);
        assertEquals(0xFFEF9A9A, text.getCurrentTextColor());
        clickRow(R.id.backgroundColorList, 4, R.id.img_color);
        assertEquals(0xFFEF5350, ((ColorDrawable) text.getBackground()).getColor());

        clickRow(R.id.fontColorList, 0, R.id.img_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        c_2 wheel = (c_2) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.5f);
        int chosen = wheel.getSelectedColor();
        assertNotEquals(0xFFEF9A9A, chosen);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, text.getCurrentTextColor());
    }

    @Test
    public void addTextDrawsTheStyledTextOverThePicture() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        text.setText("HELLO");
        clickRow(R.id.backgroundColorList, 1, R.id.img_color);
        activity.findViewById(R.id.addText).performClick();
        Bitmap picture = finalPicture();
        // the field as drawn, its white background included, across the picture
        assertTrue(Color.red(picture.getPixel(5, 235)) > 0xF0 && Color.green(picture.getPixel(5, 235)) > 0xF0);
        int dark = 0;
        for (int x = 0; x < 320; x++)
            for (int y = 215; y < 255; y++)
                if (Color.red(picture.getPixel(x, y)) < 0x60) dark++;
        assertTrue("text pixels: " + dark, dark > 20);
    }

    @Test
    public void imageStickerIsAddedDraggedTurnedAndDeletedOnLongPress() {
        start(Color.BLUE);
        clickRow(R.id.stickerList, 2, R.id.thumb);
        assertEquals(0xFF2196F3, finalPicture().getPixel(160, 235));
        drag(view, 20, 100, 60, 100);
        assertEquals(0xFF2196F3, finalPicture().getPixel(160, 235));
        drag(view, 160, 310, 200, 310);
        assertEquals(0xFF2196F3, finalPicture().getPixel(200, 235));
        assertEquals(Color.BLUE, finalPicture().getPixel(160, 235));

        // the turn is measured about the sticker's picture coordinates, (200, 235)
        twoFingers(view, 200, 310, 300, 235, 200, 335);
        assertEquals(90f, (view.stickers.get(0).getRotation() + 360) % 360, 0.5f);

        touch(view, MotionEvent.ACTION_DOWN, 200, 310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 200, 310);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.stickers.isEmpty());
        assertEquals(Color.BLUE, finalPicture().getPixel(200, 235));
    }

    @Test
    public void doneOpensTheResultWithThePicture() {
        start(Color.BLUE);
        clickRow(R.id.stickerList, 1, R.id.thumb);
        draw(view);
        activity.findViewById(R.id.done).performClick();
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0xFF4CAF50, EditorActivity.resultBitmap.getPixel(160, 235));
        assertEquals(Color.BLUE, EditorActivity.resultBitmap.getPixel(10, 10));
    }
}
