/*
 * Robolectric tests of the text and sticker screen. start() puts a solid editor bitmap, or none,
 * in the static EditorActivity.currentBitmap and builds TextActivity. Touches go to the window's
 * decor view, so they reach whatever view lies under the coordinates. Results are read from
 * CustomTextView.getFinalBitmap after a draw, from its sticker list, or from the EditText's colour
 * and typeface. With the default 100-wide picture, picture point (x, y) is at (x, y + 75) on the
 * view; the wider picture below starts at y 155.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.renlara.photoloop.ColorPickerAdapter;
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
    /** The whole window: touches land on whatever the user would touch there. */
    View screen;

    /**
     * Opens the screen with the editor's picture, 320x320 here and drawn from y 75 on the view,
     * which spans the 320x470 window; the controls cover it from y 304. Stickers start at the
     * picture's centre, (160, 160) on the picture, (160, 235) on the view.
     */
    void start(int color) {
        // The default picture is 100x100, so it fills 320x320.
        start(color, 100);
    }

    void start(int color, int width) {
        // Cleared first because the static keeps its value between starts; a colour of 0 then
        // leaves the screen with no picture.
        EditorActivity.currentBitmap = null;
        if (color != 0) {
            EditorActivity.currentBitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
            EditorActivity.currentBitmap.eraseColor(color);
        }
        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        view = activity.findViewById(R.id.customTextView);
        screen = activity.getWindow().getDecorView();
    }

    /** The picture as Done hands it on, once the view has drawn. */
    Bitmap finalPicture() {
        // The view is drawn first because the picture Done hands on is only ready once the view
        // has drawn.
        draw(view);
        return view.getFinalBitmap();
    }

    void clickRow(int list, int position, int id) {
        // Looks up the list by id on the current activity and uses the shared scroll-then-click
        // helper.
        com.renlara.photoloop.TestSupport.clickRow(activity.findViewById(list), position, id);
    }

    @Test
    public void mainImageIsTheEditorsPictureOrAPickedOne() throws Exception {
        start(Color.BLUE);
        assertEquals(Color.BLUE, finalPicture().getPixel(160, 160));

        start(0);
        // With no picture, a touch on the empty picture area starts the image picker.
        touch(screen, MotionEvent.ACTION_DOWN, 160, 100);
        // The picked 100x50 image is scaled to 320x160, so its centre is (160, 80) and the final
        // picture is 160 tall.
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
        // The second font row replaces the EditText's typeface with one that is not the default.
        clickRow(R.id.fontList, 1, R.id.textfont);
        assertNotSame(before, text.getTypeface());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
    }

    @Test
    public void swatchesAndThePickerColourTheTextAndItsBackground() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        // Row 3 of the font colours sets 0xFFEF9A9A as the text colour, and row 4 of the
        // background colours sets a ColorDrawable of 0xFFEF5350.
        clickRow(R.id.fontColorList, 3, R.id.img_color);
        assertEquals(0xFFEF9A9A, text.getCurrentTextColor());
        clickRow(R.id.backgroundColorList, 4, R.id.img_color);
        assertEquals(0xFFEF5350, ((ColorDrawable) text.getBackground()).getColor());

        // Entry 0 of a colour row opens the colour wheel instead of a swatch.
        clickRow(R.id.fontColorList, 0, R.id.img_color);
        int chosen = pickOnTheWheel();
        // The wheel colour must differ from the swatch set before, so the check below shows the
        // wheel itself applied it.
        assertNotEquals(0xFFEF9A9A, chosen);
        assertEquals(chosen, text.getCurrentTextColor());
    }

    /** Touches the open colour wheel right of its centre and presses ok; the colour touched. */
    static int pickOnTheWheel() {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ColorPickerView is the first child of the dialog's custom frame.
        ColorPickerView wheel = (ColorPickerView) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Idling lays out the wheel, so its width and height are non-zero before the touch.
        shadowOf(Looper.getMainLooper()).idle();
        // 80% of the width at half height is right of the wheel's centre.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.5f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return wheel.getSelectedColor();
    }

    @Test
    public void aRowSwipedToItsEndAndBackShowsThePickerOnlyAtEntryZero() {
        start(Color.BLUE);
        RecyclerView list = activity.findViewById(R.id.fontColorList);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Swipe points sit 5 px inside both ends of the list, at its vertical centre, in window
        // coordinates to match the decor view.
        float left = at[0] + 5, right = at[0] + list.getWidth() - 5, y = at[1] + list.getHeight() / 2f;
        // Swipes left until row 36 is visible, at most 50 times so the loop ends even if the list
        // stops scrolling. Rows are recycled as it scrolls, so each check covers views rebound to
        // new positions.
        for (int i = 0; i < 50 && rows.findLastVisibleItemPosition() < 36; i++) {
            drag(screen, right, y, left, y);
            assertPickerOnlyAtEntryZero(list);
        }
        for (int i = 0; i < 50 && rows.findFirstVisibleItemPosition() > 0; i++) {
            drag(screen, left, y, right, y);
            assertPickerOnlyAtEntryZero(list);
        }
        // The swipes back must reach entry 0 again.
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    /** The rows on screen show the picker icon at entry 0 alone, with no swatch behind it. */
    static void assertPickerOnlyAtEntryZero(RecyclerView list) {
        // Idles so the rows bound after the drag are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView swatch = list.getChildAt(i).findViewById(R.id.img_color);
            boolean picker = list.getChildAdapterPosition(list.getChildAt(i)) == 0;
            // Only entry 0 has an image drawable, and it has no background swatch behind it.
            assertEquals(picker, swatch.getDrawable() != null);
            if (picker)
                assertNull(swatch.getBackground());
        }
    }

    @Test
    public void pickerEntryOfTheOtherColourRowOpensTheSameWheel() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        RecyclerView list = activity.findViewById(R.id.fontColorList);
        // A fresh ColorPickerAdapter for "font" replaces the row's adapter, and its entry 0 must
        // open the same wheel.
        list.setAdapter(new ColorPickerAdapter(activity, text, "font"));
        com.renlara.photoloop.TestSupport.clickRow(list, 0, R.id.img_color);
        // The wheel's colour is applied, and it is not 0xFF212121.
        assertEquals(pickOnTheWheel(), text.getCurrentTextColor());
        assertNotEquals(0xFF212121, text.getCurrentTextColor());
    }

    @Test
    public void addTextDrawsTheStyledTextOverThePicture() {
        start(Color.BLUE);
        EditText text = activity.findViewById(R.id.editText);
        text.setText("HELLO");
        // Background row 1 gives the field the white background that the check below finds.
        clickRow(R.id.backgroundColorList, 1, R.id.img_color);
        activity.findViewById(R.id.addText).performClick();
        Bitmap picture = finalPicture();
        // the field as drawn, its white background included, across the picture
        assertTrue(Color.red(picture.getPixel(5, 160)) > 0xF0 && Color.green(picture.getPixel(5, 160)) > 0xF0);
        // Counts pixels with red below 0x60 in the 40-row band around the centre, and more than 20
        // must be found.
        int dark = 0;
        for (int x = 0; x < 320; x++)
            for (int y = 140; y < 180; y++)
                if (Color.red(picture.getPixel(x, y)) < 0x60) dark++;
        assertTrue("text pixels: " + dark, dark > 20);

        // a quarter turn of the second finger about the text as drawn, (160, 235), clockwise
        twoFingers(screen, 60, 235, 260, 235, 160, 335);
        // Around (160, 235), the second finger goes from 100 px right to 100 px below, a 90 degree
        // clockwise turn with y pointing down. Adding 360 before the modulo makes a negative angle
        // compare as well.
        assertEquals(90f, (view.stickers.get(0).getRotation() + 360) % 360, 0.5f);
    }

    @Test
    public void newStickersStartAtTheCentreOfAWidePicture() {
        // 320x160 on the view, drawn from y 155
        start(Color.BLUE, 200);
        // A 200x100 picture becomes 320x160 drawn from y 155. Its centre (160, 80) is at (160,
        // 235) on the screen, and the sticker in row 2 lands there.
        clickRow(R.id.stickerList, 2, R.id.thumb);
        assertEquals(0xFF2196F3, finalPicture().getPixel(160, 80));
        assertEquals(0xFF2196F3, draw(screen).getPixel(160, 235));
    }

    @Test
    public void stickersWaitForAPicture() {
        start(0);
        // With no picture, a sticker tap, Add text and a drag each open the image picker, and no
        // sticker is added.
        clickRow(R.id.stickerList, 2, R.id.thumb);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.findViewById(R.id.addText).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        drag(screen, 160, 235, 200, 235);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(view.stickers.isEmpty());
    }

    @Test
    public void imageStickerIsAddedDraggedTurnedAndDeletedOnLongPress() {
        start(Color.BLUE);
        clickRow(R.id.stickerList, 2, R.id.thumb);
        assertEquals(0xFF2196F3, finalPicture().getPixel(160, 160));
        // A drag starting at (20, 100) misses the sticker and leaves it at the centre.
        drag(screen, 20, 100, 60, 100);
        assertEquals(0xFF2196F3, finalPicture().getPixel(160, 160));
        // A 40 px drag from the sticker's centre moves it to (200, 160) on the picture, uncovering
        // the blue behind.
        drag(screen, 160, 235, 200, 235);
        assertEquals(0xFF2196F3, finalPicture().getPixel(200, 160));
        assertEquals(Color.BLUE, finalPicture().getPixel(160, 160));

        // a quarter turn of the second finger about the sticker as drawn, (200, 235), counter-clockwise
        twoFingers(screen, 200, 235, 300, 235, 271, 164, 200, 135);
        // Around (200, 235) the second finger goes from 100 px right, through the diagonal, to 100
        // px above: a 90 degree counter-clockwise turn, which reads as 270.
        assertEquals(270f, (view.stickers.get(0).getRotation() + 360) % 360, 0.5f);

        // Holding the finger down for a second makes a long press, which opens the delete dialog;
        // its positive button removes the sticker.
        touch(screen, MotionEvent.ACTION_DOWN, 200, 235);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(screen, MotionEvent.ACTION_UP, 200, 235);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.stickers.isEmpty());
        assertEquals(Color.BLUE, finalPicture().getPixel(200, 160));
    }

    @Test
    public void aPinchScalesTheTouchedStickerFromItsOwnSize() {
        start(Color.BLUE);
        // The blue square from row 2 is placed, then a pinch makes it 80 wide.
        clickRow(R.id.stickerList, 2, R.id.thumb);
        // twice the blue square: 80 wide
        twoFingers(screen, 60, 235, 260, 235, 300, 235, 540, 235);
        clickRow(R.id.stickerList, 1, R.id.thumb);
        // the green circle on top of it, a quarter larger: 57 wide
        twoFingers(screen, 60, 235, 260, 235, 300, 235, 360, 235);
        // The green circle is 57 wide around x 160, so it ends near x 188. At x 192 the 80-wide
        // square, which reaches x 200, shows through.
        assertEquals(0xFF4CAF50, finalPicture().getPixel(180, 160));
        assertEquals(0xFF2196F3, finalPicture().getPixel(192, 160));
    }

    @Test
    public void theFingerLeftDownAfterTwoDragsTheStickerOnFromWhereItIs() {
        start(Color.BLUE);
        clickRow(R.id.stickerList, 2, R.id.thumb);
        // The first finger moves 40 while the second is down. After the second lifts, the first
        // finger moves 10 more from 140 to 150.
        touch(screen, MotionEvent.ACTION_DOWN, 100, 235);
        touch(screen, MotionEvent.ACTION_POINTER_DOWN, 100, 235, 260, 235);
        touch(screen, MotionEvent.ACTION_MOVE, 140, 235, 260, 235);
        touch(screen, MotionEvent.ACTION_POINTER_UP, 140, 235, 260, 235);
        touch(screen, MotionEvent.ACTION_MOVE, 150, 235);
        touch(screen, MotionEvent.ACTION_UP, 150, 235);
        // moved by the last 10 alone: 170 across
        assertEquals(0xFF2196F3, finalPicture().getPixel(155, 160));
        // The sticker centre sits at 170, so x 155 is covered and x 200 shows the blue picture.
        assertEquals(Color.BLUE, finalPicture().getPixel(200, 160));
    }

    @Test
    public void doneOpensTheResultWithThePicture() {
        start(Color.BLUE);
        clickRow(R.id.stickerList, 1, R.id.thumb);
        // The view must have drawn before Done for its final picture to exist.
        draw(view);
        activity.findViewById(R.id.done).performClick();
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The result bitmap has the green sticker at the centre and the blue picture in the
        // corner.
        assertEquals(0xFF4CAF50, EditorActivity.resultBitmap.getPixel(160, 160));
        assertEquals(Color.BLUE, EditorActivity.resultBitmap.getPixel(10, 10));
    }
}
