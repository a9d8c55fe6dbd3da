/*
 * Drives EditorActivity in Robolectric with native graphics and checks the canvas by its pixels,
 * drawing the current EditView into a bitmap through helpers statically imported from TestSupport.
 * The statics are cleared before each activity is built, because the editor reads them when it
 * builds its canvas and a photo left by an earlier test would show. Touches are replayed as
 * MotionEvents, photo picks are answered through the shadow activity, and the main looper is idled
 * where a posted callback or a dialog's dismissal must run.
 */
package com.renlara.photoloop;

import static com.renlara.photoloop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.text.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * The colours expected from the first shape drawable and the first sticker; changing those
     * drawables breaks the tests.
     */
    static final int PINK = 0xFFE91E63, STAR = 0xFFF44336;

    ActivityController<EditorActivity> controller;
    EditorActivity activity;

    @Before
    public void start() {
        EditorActivity.photoBitmap = EditorActivity.originalBitmap = EditorActivity.currentBitmap = EditorActivity.resultBitmap = null;
        controller = Robolectric.buildActivity(EditorActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Looked up on each call, since a photo pick replaces the EditView.
     */
    EditView editView() {
        return activity.findViewById(R.id.editView);
    }

    /**
     * Draws the whole view afresh on each call, so every pixel read reflects the latest state.
     */
    int pixel(int x, int y) {
        return draw(editView()).getPixel(x, y);
    }

    /** A 100x50 photo, red left half, green right: 320x160 on the canvas, over y 80..240. */
    void pickPhoto() throws Exception {
        touch(editView(), MotionEvent.ACTION_DOWN, 160, 160);
        answerPick(activity, new Intent().setData(png(100, 50, Color.RED, Color.GREEN, 50, 0, 100, 50)));
        // The touch on the empty canvas starts the picker, answerPick returns the PNG, and idling
        // lets the result and the view swap finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void touchOnEmptyCanvasPicksPhotoShownOverItsBlurredCopy() throws Exception {
        touch(editView(), MotionEvent.ACTION_DOWN, 160, 160);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        EditView before = editView();
        // A cancelled pick must keep the same EditView object.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertSame(before, editView());

        pickPhoto();
        assertNotSame(before, editView());
        // x 100 falls in the red left half of the 320-wide photo, x 220 in the green right half.
        assertEquals(Color.RED, pixel(100, 160));
        assertEquals(Color.GREEN, pixel(220, 160));
        // behind the photo: its (blurred) copy, scaled to cover the canvas
        assertEquals(Color.RED, pixel(100, 40));
    }

    @Test
    public void oneFingerDragsThePhoto() throws Exception {
        pickPhoto();
        editView().setBackground(Color.BLUE);
        // A 40-pixel drag down moves the photo from y 80..240 to 120..280, so y 100 is now
        // background and y 260 is still photo.
        drag(editView(), 80, 160, 80, 200);
        assertEquals(Color.BLUE, pixel(80, 100));
        assertEquals(Color.RED, pixel(80, 260));
    }

    @Test
    public void touchOffThePhotoLeavesItAndAStickerOnItTakesTheDrag() throws Exception {
        pickPhoto();
        editView().setBackground(Color.BLUE);
        // The drag starts at y 40, above the photo, so the photo stays where it was and y 85 is
        // still its red half.
        drag(editView(), 80, 40, 80, 100);
        assertEquals(Color.RED, pixel(80, 85));

        click(R.id.stickers);
        clickRow(activity.findViewById(R.id.thumbList), 0, R.id.thumb);
        // The sticker added at the centre takes this drag, and the photo under it keeps its place.
        drag(editView(), 160, 160, 160, 200);
        assertEquals(STAR, pixel(160, 200));
        assertEquals(Color.RED, pixel(80, 85));
    }

    @Test
    public void twoFingersTurnAndPinchThePhoto() throws Exception {
        pickPhoto();
        editView().setBackground(Color.BLUE);
        EditView view = editView();
        // second finger circles a quarter turn around the photo's centre: the red half goes on top
        twoFingers(view, 160, 160, 260, 160, 231, 231, 160, 260);
        assertEquals(Color.RED, pixel(160, 40));
        assertEquals(Color.BLUE, pixel(40, 160));

        view.resetLayout();
        // fingers spread along a line through the centre: bigger, not turned
        twoFingers(view, 60, 160, 260, 160, 285, 160, 310, 160, 335, 160, 360, 160);
        assertEquals(Color.RED, pixel(40, 70));
    }

    @Test
    public void chosenShapeIsDrawnOverTheCanvas() {
        RecyclerView list = activity.findViewById(R.id.thumbList);
        // Three rows, one per entry in the shapes array.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotEquals(PINK, pixel(160, 160));
        clickRow(list, 0, R.id.thumb);
        // With no photo, the first shape alone turns the canvas centre pink.
        assertEquals(PINK, pixel(160, 160));
    }

    @Test
    public void stickerIsAddedDraggedTurnedAndDeletedOnLongPress() {
        click(R.id.stickers);
        RecyclerView list = activity.findViewById(R.id.thumbList);
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, 0, R.id.thumb);
        assertEquals(STAR, pixel(160, 160));

        EditView view = editView();
        drag(view, 160, 160, 220, 160);
        assertEquals(STAR, pixel(220, 160));
        assertNotEquals(STAR, pixel(160, 160));

        twoFingers(view, 220, 160, 220, 260, 120, 160);
        // The second finger swings from (220,260) to (120,160) around the first at (220,160), a
        // quarter turn; the rotation is normalised to 0..360 before it is compared with 90.
        assertEquals(90f, (view.stickers.get(0).getRotation() + 360) % 360, 0.5f);

        // The negative button keeps the sticker and the positive one deletes it.
        longPress(view, 220, 160);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(STAR, pixel(220, 160));
        longPress(view, 220, 160);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotEquals(STAR, pixel(220, 160));
    }

    static void longPress(EditView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A second of looper time lets the long-press callback fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void aSwipeBringsLaterSwatchesAndOnePaintsItsColour() {
        click(R.id.colors);
        RecyclerView list = activity.findViewById(R.id.thumbList);
        // A swipe from right to left scrolls the list past its first four swatches.
        drag(list, 300, 30, 20, 30);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 3);
        // Row 9's colour becomes the canvas background, read at the corner (5,5) with no photo.
        clickRow(list, 9, R.id.backgroundColor);
        assertEquals(0xFFD1C4E9, pixel(5, 5));
    }

    @Test
    public void blurBarSetsTheBackgroundBlurAndResetCentresThePhoto() throws Exception {
        pickPhoto();
        SeekBar blur = activity.findViewById(R.id.blurBar);
        assertEquals(25, blur.getMax());
        blur.setProgress(0);
        // radius 0 is no blur: the plain colour shows
        assertEquals(Color.GRAY, pixel(160, 40));
        blur.setProgress(20);
        // At radius 20 the blurred copy's red shows above the photo.
        assertEquals(Color.RED, pixel(160, 40));
        // each blur, radius 0 too, releases what it took
        for (Throwable open : ShadowCloseGuard.getErrors())
            for (StackTraceElement at : open.getStackTrace())
                assertNotEquals("blurBitmap", at.getMethodName());

        editView().setBackground(Color.BLUE);
        drag(editView(), 80, 160, 80, 200);
        click(R.id.reset);
        // Reset brings the dragged photo back to y 80..240, so (80,100) is red photo again rather
        // than blue.
        assertEquals(Color.RED, pixel(80, 100));
    }

    @Test
    public void doneOpensTheResultWithTheCanvas() throws Exception {
        pickPhoto();
        // One draw fills the canvas before Done reads it.
        pixel(0, 0);
        click(R.id.done);
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.RED, EditorActivity.resultBitmap.getPixel(100, 160));
    }

    @Test
    public void textCarriesTheCanvasAndCollageOpensTheGrid() throws Exception {
        click(R.id.textButton);
        // With no photo, the text button passes null.
        assertNull(EditorActivity.currentBitmap);
        assertEquals(TextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pickPhoto();
        pixel(0, 0);
        click(R.id.textButton);
        // After a pick the carried bitmap has the photo's green half at x 220.
        assertEquals(Color.GREEN, EditorActivity.currentBitmap.getPixel(220, 160));

        click(R.id.collage);
        assertEquals(GridActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyReleasesTheCanvas() {
        EditView view = editView();
        controller.pause().stop().destroy();
        // onDestroy releases the bitmaps of the view that is present at that time.
        assertNull(view.canvasBitmap);
    }

    @Test
    public void backAsksForARatingAndEitherAnswerLeaves() {
        activity.onBackPressed();
        assertTrue(activity.rateDialog.dialog.isShowing());
        activity.rateDialog.dialog.findViewById(R.id.not_now).performClick();
        // Idling runs the dismiss listener, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.rateDialog.dialog.isShowing());
        assertTrue(activity.isFinishing());

        start();
        activity.onBackPressed();
        activity.rateDialog.dialog.findViewById(R.id.rate_it).performClick();
        // rate_it opens the store page for this package.
        assertEquals("market://details?id=com.renlara.photoloop", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Once rated, back skips the dialog and leaves at once.
        start();
        activity.onBackPressed();
        assertFalse(activity.rateDialog.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEditorBuiltAgainStillDrawsThePickedPhoto() throws Exception {
        pickPhoto();
        // The rebuilt activity makes a new EditView, and the statics still hold the picked photo,
        // so it is drawn again.
        activity = controller.recreate().get();
        assertEquals(Color.RED, pixel(100, 160));
        assertEquals(Color.GREEN, pixel(220, 160));
    }

    @Test
    public void asksForTheStoragePermissionAtStart() {
        // onCreate asks for write storage when it is not granted, and it is not granted in the
        // test host.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
