/*
 * Builds an editable square picture and lets the user arrange it by touch. Each onDraw rebuilds an
 * off-screen bitmap, as wide as the screen on both sides, from a fill colour, an optional blurred
 * or bundled background, the photo from EditorActivity, an optional shape overlay and the
 * stickers, then draws it to the view. onTouchEvent feeds a long-press detector and a pinch
 * detector. On first-finger down it picks the topmost sticker, or else the photo, then drags that
 * item with one finger and rotates it with a second. Setters change shared fields and invalidate,
 * and copyBitmapToEditor hands the last composed result back to EditorActivity.
 */
package com.renlara.photoloop;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;

public class EditView extends View {

    Context context;
    /**
     * photoBitmap and originalBitmap come from EditorActivity statics; backgroundBitmap may be
     * null, leaving only backgroundColor; canvasBitmap is the target drawCanvas writes into.
     */
    Bitmap shapeBitmap, photoBitmap, originalBitmap, backgroundBitmap, canvasBitmap, logoBitmap;

    int backgroundColor;
    boolean showShape = false;
    int screenWidth, screenHeight;
    /**
     * updateScales fits these to the screen width, and pinches then multiply photoScale or a
     * sticker's own scale.
     */
    float shapeScale = 1,photoScale = 1, backgroundScale = 1;
    boolean enabled = true;
    Canvas drawCanvas;
    BlurMaskFilter blurFilter;
    boolean isMovingPhoto = false, isTouchingSticker;

    ArrayList<StickerItem> stickers;
    /**
     * Centre of the photo in canvas pixels; drawing, hit-testing and rotation all pivot on it.
     */
    float centerX, centerY;
    /**
     * touchDownX/Y hold the last finger position, so each move applies only the step since the
     * previous event.
     */
    float touchDownX, touchDownY, touchX, touchY, deltaX, deltaY, handleSize = 20, rotation = 0;
    /**
     * Angle of the second finger at the previous event; rotation adds the change since then.
     */
    double baseRotation, stickerBaseRotation;

    private GestureDetectorCompat gestureDetector;
    ScaleGestureDetector scaleDetector;
    StickerItem selectedSticker;
    boolean visible = true;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the direction in degrees, from -180 to 180, of the vector from the second point to
     * the first: for (0,0) and (10,0) it is atan2(0, -10) = 180. Callers use only differences
     * between calls; when the angle wraps past 180 the step is about 360, which draws the same.
     */
    public double angleBetween(float x1, float y1, float x2, float y2){

        return Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    public Bitmap blurBitmap(Bitmap bitmap, float radius){

        // A null source gives a null result instead of an exception.
        if(bitmap==null)
            return  null;

        // The blur writes into a same-sized mutable copy of the input. ScriptIntrinsicBlur
        // accepts only radii above 0 and up to 25; anything else throws. Callers catch that and
        // fall back to no background bitmap, so radius 0 leaves only the plain colour.
        Bitmap resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // A new RenderScript context is made on each call; the finally block destroys it and the
        // allocations even when setRadius throws.
        RenderScript renderScript = RenderScript.create(context);

        Allocation inputalloc = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createFromBitmap(renderScript, resultBitmap);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        try {
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(inputalloc);
            scriptIntrinsicBlur.forEach(output);
            output.copyTo(resultBitmap);
        } finally {
            inputalloc.destroy();
            output.destroy();
            scriptIntrinsicBlur.destroy();
            renderScript.destroy();
        }
        return  resultBitmap;
    }

    public void resetLayout(){

        // Puts the photo back at the canvas centre; the canvas is square, so its width serves both
        // axes. Stickers keep their places.
        centerX = canvasBitmap.getWidth() * 0.5f;
        centerY = canvasBitmap.getWidth() * 0.5f;

        updateScales();
        rotation = 0;
    }

    /**
     * Order matters: the context field is set before blurBitmap reads it, canvasBitmap exists
     * before the centre is taken from it, and the background is settled before updateScales
     * measures it.
     */
    public void init(Context context) {
        stickers = new ArrayList<>();
        backgroundColor = Color.GRAY;
        shapeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_1);
        photoBitmap = EditorActivity.photoBitmap;
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The working canvas is square, e.g. 1080 by 1080 on a screen 1080 wide, whatever the
        // height.
        canvasBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);

        originalBitmap = EditorActivity.originalBitmap;
        if(originalBitmap!=null){
            try{
                backgroundBitmap = blurBitmap(originalBitmap, 12.5f);
            }catch (Exception e){
                backgroundBitmap = null;
            }
        }

        centerX = canvasBitmap.getWidth() * 0.5f;
        centerY = canvasBitmap.getWidth() * 0.5f;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Without a photo the bundled background replaces any blurred one, and ACTION_DOWN then
        // asks the activity to pick a photo.
        if (photoBitmap == null)
            backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.backg);

        float density = context.getResources().getDisplayMetrics().density;
        logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // The logo shrinks to 0.3 of its size times density, e.g. 200 pixels at density 3 become
        // 180.
        logoBitmap = Bitmap.createScaledBitmap(logoBitmap,(int)( logoBitmap.getWidth() * 0.3 * density),(int)(logoBitmap.getHeight() * 0.3f * density), false);
        gestureDetector = new GestureDetectorCompat(context, new LongPressListener());

        handleSize = 6 * density;

        updateScales();
    }

    public void addSticker(Bitmap bitmap){

        // New stickers start at the canvas centre, go last in the list so they draw on top, and
        // become selected.
        selectedSticker = new StickerItem(bitmap, canvasBitmap.getWidth() * 0.5f, canvasBitmap.getHeight() * 0.5f);
        stickers.add(selectedSticker);
        invalidate();
    }

    /**
     * The touch point is turned by minus the photo's rotation about its centre, undoing the canvas
     * rotation, then compared with the unrotated scaled box; edges count as outside. photoBitmap
     * must be non-null.
     */
    public boolean isInsidePhoto(float x, float y){
        double cosa = Math.cos(-rotation * Math.PI / 180.0);
        double sina = Math.sin(-rotation * Math.PI / 180.0);

        float left = centerX - photoBitmap.getWidth() * 0.5f * photoScale;
        float top = centerY - photoBitmap.getHeight() * 0.5f * photoScale;
        float right = centerX + photoBitmap.getWidth() * 0.5f * photoScale;
        float bottom = centerY + photoBitmap.getHeight() * 0.5f * photoScale;

        // rotate point to align with shape's axis
        double newx = centerX + (x - centerX) * cosa - (y - centerY) * sina;
        double newy = centerY + (x - centerX) * sina + (y - centerY) * cosa;
        if (left < newx && newx < right && top < newy && newy < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Same rotated-box test for one sticker. On a hit it also selects the sticker and moves it to
     * the end of the list, so it draws on top and is tested first next time; the caller breaks
     * right after, so the reordering does not disturb its loop.
     */
    public boolean selectStickerAt(float x, float y, StickerItem sticker){
        double cosa = Math.cos(-sticker.rotation * Math.PI / 180.0);
        double sina = Math.sin(-sticker.rotation * Math.PI / 180.0);

        float left = sticker.getX() - sticker.getWidth() * 0.5f * sticker.getScale();
        float top = sticker.getY() - sticker.getHeight() * 0.5f * sticker.getScale();
        float right = sticker.getX() + sticker.getWidth() * 0.5f * sticker.getScale();
        float bottom = sticker.getY() + sticker.getHeight() * 0.5f * sticker.getScale();

        // rotate point to align with shape's axis
        double newx = sticker.getX() + (x - sticker.getX()) * cosa - (y - sticker.getY()) * sina;
        double newy = sticker.getY() + (x - sticker.getX()) * sina + (y - sticker.getY()) * cosa;
        if (left < newx && newx < right && top < newy && newy < bottom) {
            selectedSticker = sticker;
            stickers.remove(sticker);
            stickers.add(sticker);
            return true;
        }
        return false;
    }

    public void copyBitmapToEditor(){

        // Copies what the last drawAll left in canvasBitmap, so edits since the last onDraw are
        // not included.
        EditorActivity.resultBitmap = Bitmap.createBitmap(canvasBitmap);
        System.gc();
    }

    public void rotatePhoto(float x, float y) {

        // Adds how far the finger turned around the photo centre since the last event; base 30 and
        // new 45 add 15 degrees.
        double newAngle = angleBetween(centerX, centerY, x, y);
        rotation = (float) (rotation + (newAngle - baseRotation));
        baseRotation = (float) newAngle;
        invalidate();
    }

    /**
     * Afterwards canvasBitmap is null and drawCanvas targets a recycled bitmap, so the view must
     * not draw, reset or copy again.
     */
    public void releaseBitmaps() {

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        System.gc();
    }

    public void rotateSticker(float x, float y){

        // Pivots on the selected sticker, so selectedSticker must be set and stickerBaseRotation
        // taken at the second finger's down.
        double newAngle = angleBetween(selectedSticker.getX(), selectedSticker.getY(), x, y);
        selectedSticker.setRotation(selectedSticker.rotation + (float) (newAngle - stickerBaseRotation));
        stickerBaseRotation = (float) newAngle;
        invalidate();
    }

    /**
     * The background takes the larger of width-fit and height-fit so it covers the square: a 2000
     * by 1000 image on a 1080 screen first gets 0.54, whose 540 height falls short, so it becomes
     * 1.08. The shape is fitted by its height.
     */
    public void updateScales(){

        if(backgroundBitmap!=null){
            backgroundScale = screenWidth * 1f / backgroundBitmap.getWidth();
            if(screenWidth > backgroundScale * backgroundBitmap.getHeight())
                backgroundScale = screenWidth * 1f / backgroundBitmap.getHeight();
        }

        if(shapeBitmap!=null)
            shapeScale = screenWidth * 1f / shapeBitmap.getHeight();

        // The photo is fitted by its longer side: 3000 by 2000 gets 0.36 and shows as 1080 by 720.
        // This also discards any pinch on the photo.
        if(photoBitmap!=null)
            photoScale = photoBitmap.getHeight() > photoBitmap.getWidth() ? screenWidth * 1f / photoBitmap.getHeight() : screenWidth * 1f /photoBitmap.getWidth();
    }

    public void drawAll(){

        // The canvas is reused, so it is cleared first; otherwise a translucent fill would blend
        // with the previous frame.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawColor(backgroundColor);

        // Layers paint in order: fill, background, photo, shape, stickers, each covering the
        // earlier ones.
        if (backgroundBitmap != null) {

            drawCanvas.save();
            // Scaled from the top-left corner, so any overflow is cut off at the right or bottom.
            drawCanvas.scale(backgroundScale, backgroundScale,0,0);
            drawCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
            drawCanvas.restore();
        }

        if(photoBitmap!=null){

            drawCanvas.save();
            // Both transforms pivot on the photo centre, and the bitmap is offset by half its size
            // so its own centre lands there.
            drawCanvas.rotate(rotation, centerX, centerY);
            drawCanvas.scale(photoScale, photoScale, centerX, centerY);
            drawCanvas.drawBitmap(photoBitmap, centerX - photoBitmap.getWidth() * 0.5f, centerY - photoBitmap.getHeight() * 0.5f, null);
            drawCanvas.restore();
        }

        if (showShape) {

            drawCanvas.save();
            drawCanvas.scale(shapeScale, shapeScale,0,0);
            drawCanvas.drawBitmap(shapeBitmap, 0, 0, null);
            drawCanvas.restore();
        }

        // List order is draw order, so the last sticker shows on top.
        for (StickerItem sticker : stickers) {

            drawCanvas.save();
            drawCanvas.rotate(sticker.getRotation(), sticker.getX(), sticker.getY());
            drawCanvas.scale(sticker.getScale(), sticker.getScale(), sticker.getX(), sticker.getY());
            drawCanvas.drawBitmap(sticker.bitmap, sticker.getX() - sticker.getWidth() * 0.5f, sticker.getY() - sticker.getHeight() * 0.5f, null);
            drawCanvas.restore();
        }
    }

    /**
     * Only acts when a photo is loaded. A positive radius reblurs a fresh copy of EditorActivity's
     * original, and updateScales then refits, which also resets photoScale.
     */
    public void setBlurMaskFilter(float radius){

        if(photoBitmap!=null){

            if(radius > 0)
                originalBitmap = Bitmap.createBitmap(EditorActivity.originalBitmap);

            try{
                backgroundBitmap = blurBitmap(originalBitmap, radius);
            }catch (Exception e){
                backgroundBitmap = null;
            }

            updateScales();
        }
        invalidate();
    }

    public void setBackground(int mColor) {
        // Dropping the bitmap lets the plain colour show; setBlurMaskFilter can bring a bitmap
        // back.
        backgroundColor = mColor;
        backgroundBitmap = null;
        invalidate();
    }


    public void setShape(int id) {

        // Decoded on each call; the shape draws above the photo and below the stickers.
        shapeBitmap = BitmapFactory.decodeResource(getResources(), id);
        showShape = true;
        updateScales();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomposes the whole picture into canvasBitmap on every frame and draws it unscaled at
        // the view's top-left.
        super.onDraw(canvas);
        canvas.save();
        drawAll();
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Opens the delete dialog only if the last ACTION_DOWN hit a sticker.
     */
    class LongPressListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onLongPress(MotionEvent e) {
            if(isTouchingSticker){
                showDeleteDialog();
            }
            super.onLongPress(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Both detectors see every event before the handling below.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // With one finger, ACTION_DOWN chooses the target and ACTION_MOVE drags it; two-pointer
        // events are handled further down.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    isTouchingSticker = false;
                    // The context is cast to EditorActivity, so this view only works inside that
                    // activity.
                    if (photoBitmap == null)
                        ((EditorActivity) context).pickPhoto();

                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // Tests from the topmost sticker down. If nothing is hit, selectedSticker is
                    // left at the first sticker, but isTouchingSticker stays false.
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        selectedSticker = stickers.get(i);
                        if (selectStickerAt(touchDownX, touchDownY, selectedSticker)) {
                            isTouchingSticker = true;
                            break;
                        }
                    }

                    // The photo is only grabbed when no sticker was hit.
                    if(!isTouchingSticker && photoBitmap!=null){
                        isMovingPhoto = isInsidePhoto(touchDownX, touchDownY);
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    // Only the photo flag is cleared; isTouchingSticker stays set, so the dialog's
                    // OK still removes the sticker.
                    isMovingPhoto = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if(event.getPointerCount() < 2){
                        touchX = event.getX();
                        touchY = event.getY();

                        // Move photo by touch one finger

                        if(isMovingPhoto){
                            // Moves by the step since the last event, then resets the reference:
                            // down at x 100 and a move to 130 shift centerX by 30, and the next
                            // step counts from 130.
                            deltaX = touchX - touchDownX;
                            deltaY = touchY - touchDownY;
                            centerX += deltaX;
                            centerY += deltaY;

                            touchDownX = touchX;
                            touchDownY = touchY;
                            invalidate();
                        }

                        if(isTouchingSticker){
                            deltaX = touchX - touchDownX;
                            deltaY = touchY - touchDownY;
                            selectedSticker.setX(selectedSticker.getX() + deltaX);
                            selectedSticker.setY(selectedSticker.getY() + deltaY);
                            touchDownX = touchX;
                            touchDownY = touchY;
                            invalidate();
                        }
                    }

                    break;
            }
        }

        if (event.getPointerCount() == 2) {
            // Masking is needed because pointer down and up actions carry the pointer index in
            // their upper bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                // Second pointer down
                case MotionEvent.ACTION_POINTER_DOWN:

                    // Records the second finger's angle around the item, so the first two-finger
                    // move rotates only by the change.
                    if(isMovingPhoto)
                        baseRotation = angleBetween(centerX, centerY, event.getX(1), event.getY(1));

                    if(isTouchingSticker && selectedSticker!=null)
                        stickerBaseRotation = angleBetween(selectedSticker.getX(), selectedSticker.getY(), event.getX(1), event.getY(1));

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Rotation follows the second finger around the item's own centre, not the
                    // angle between the two fingers.
                    touchX = event.getX(1);
                    touchY = event.getY(1);

                    if(isMovingPhoto)
                        rotatePhoto(touchX, touchY);

                    if(isTouchingSticker)
                        rotateSticker(touchX, touchY);

                    break;

                case MotionEvent.ACTION_POINTER_UP:

                    // The finger left down is the reference for the next one-finger move.
                    touchDownX = event.getX(1 - event.getActionIndex());
                    touchDownY = event.getY(1 - event.getActionIndex());

                    break;
            }
        }

        return true;
    }

    public void showDeleteDialog(){

        // OK removes selectedSticker only while isTouchingSticker is set; cancel just closes the
        // dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you delete text sticker");

        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isTouchingSticker){
                    stickers.remove(selectedSticker);
                    invalidate();
                }
            }
        }).show();
    }

    /**
     * Each pinch step multiplies the current scale by the detector's factor, e.g. 1.0 then 1.1 and
     * 1.1 gives 1.21, for the item the first finger grabbed.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if(isMovingPhoto)
                photoScale *= detector.getScaleFactor();

            if(isTouchingSticker)
                selectedSticker.setScale(selectedSticker.getScale() * detector.getScaleFactor());

            invalidate();
            return true;
        }
    }

}
