/*
 * Lets the user place text and image stickers over a photo, drag them with one finger, turn them
 * with a second finger, pinch to scale them, and flatten the result into one bitmap. The photo
 * comes from EditorActivity.currentBitmap at construction, or later from setMainImage. Both paths
 * scale it to the screen width and create a transparent overlay of the same size with its own
 * canvas. Each touch down selects the topmost hit sticker, sets the shared textSticker or
 * imageSticker field and a touched flag, and moves, turns and the long-press delete dialog then
 * act on that selection. onDraw redraws every sticker into the overlay from scratch and then draws
 * the overlay over the photo.
 */
package com.renlara.photoloop.text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlara.photoloop.EditorActivity;
import com.renlara.photoloop.R;

import java.util.ArrayList;

/**
 * Draws the main image and, on top of it, an overlay bitmap of stickers. Sticker positions are in
 * overlay pixels, and the overlay sits at the main image's top-left corner, so hit tests and turns
 * add that corner to each sticker centre.
 */
public class CustomTextView extends View {

    /**
     * Also cast to TextActivity when a touch arrives with no main image, so in that case the view
     * must be hosted by that activity.
     */
    Context context;

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    /**
     * Set by addImageFromResource and by selectSticker, so it holds the last image sticker tested,
     * whether or not it was hit.
     */
    ImageSticker imageSticker;

    ArrayList<TextView> textViews;
    Sticker selectedSticker;
    /**
     * mainSticker wraps only the scaled photo and is never added to stickers. textSticker is the
     * last text sticker created or tested.
     */
    TextSticker textSticker, mainSticker;

    /**
     * Drawn in list order, so the last element appears on top. selectSticker searches from the
     * end, so the visible sticker wins where stickers overlap.
     */
    ArrayList<Sticker> stickers;

    /**
     * Same size as the scaled photo. Stickers are drawn into it through drawCanvas in overlay
     * coordinates, and getFinalBitmap lays it over the photo at (0, 0).
     */
    Bitmap overlayBitmap;
    Canvas drawCanvas;

    Bitmap scaledBitmap;

    /**
     * The last finger angle seen for a text or image turn, in degrees. Each move adds only the
     * change since this value to the sticker's rotation.
     */
    double textAngle, imageAngle;
    /**
     * The selected sticker's scale, read from it at each touch down; a pinch multiplies it and
     * gives the product back to that sticker.
     */
    float scale = 1.0F;
    float touchX, touchY;
    /**
     * The drag reference point. It is advanced after each applied move, so each delta covers only
     * the step since the last move.
     */
    float downX, downY;
    float deltaX, deltaY;

    /**
     * Screen size from the display metrics, not the view's measured size. The photo is scaled to
     * viewWidth and centred at half of each dimension.
     */
    int viewWidth, viewHeight;

    /**
     * Both flags are cleared on touch down before selectSticker runs, so a touch on empty space
     * leaves neither set.
     */
    boolean textTouched, imageTouched;
    boolean editingText;
    /**
     * pendingRemoval holds checkSticker's result from each one-finger move and is acted on when
     * the finger lifts.
     */
    boolean hasMainImage, pendingRemoval;

    /**
     * Width over height of the source photo. For example, a 1200 by 800 photo gives 1.5, so a
     * 1080-pixel-wide screen gets a 720-pixel-tall scaled photo.
     */
    float aspectRatio = 1.0f;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textTouched = false;
        init(context);
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each factor is relative to the previous scale event, so multiplying accumulates the
            // pinch. For example, factors of 1.1 and then 1.1, starting from a scale of 1, give
            // 1.21.
            scale *= detector.getScaleFactor();
            if (selectedSticker != null)
                selectedSticker.setScale(scale);
            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The flags come from this press's own touch down, so the dialog opens only when that
            // press landed on a sticker.
            if (textTouched || imageTouched)
                showDeleteDialog();
            super.onLongPress(e);
        }
    }


    /**
     * Direction in degrees, from -180 to 180, of the vector from (x2, y2) to (x1, y1); e.g. (0, 0)
     * against (10, 10) gives -135.
     */
    public double angleBetween(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Alert");
        builder.setMessage("Do you delete text sticker");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The flags and selectedSticker are read when ok is tapped, so the sticker removed
                // is whichever one is selected at that moment.
                if (textTouched || imageTouched) {
                    if (selectedSticker != null)
                        stickers.remove(selectedSticker);
                    invalidate();
                }
            }

        }).show();

    }

    public void rotateText(float x, float y) {
        double newAngle = angleBetween(textSticker.getX() + mainSticker.x - mainSticker.getWidth() * 0.5f, textSticker.getY() + mainSticker.y - mainSticker.getHeight() * 0.5f, x, y);
        // Adding the change since textAngle, instead of setting rotation to newAngle, keeps the
        // rotation the sticker had when the turn began. For example, a finger moving from 30 to 45
        // degrees adds 15. Crossing the ±180 boundary gives a step near 360, which is a full turn
        // and looks unchanged.
        double deltaAngle = newAngle - textAngle;
        textSticker.rotation += (float) deltaAngle;
        textAngle = (float) newAngle;
    }

    public void addImageFromResource(int resource) {
        // Needs a main image first, because overlayBitmap is null until init or setMainImage
        // creates it.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
        // Placed at the centre of the picture, in overlay pixels.
        imageSticker = new ImageSticker(overlayBitmap.getWidth() * 0.5f, overlayBitmap.getHeight() * 0.5f, bitmap);
        // Added at the end, so the new sticker draws on top and is the one the image-move code
        // acts on.
        stickers.add(imageSticker);
        invalidate();
    }

    public void init(Context context) {
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        textViews = new ArrayList<>();
        stickers = new ArrayList<>();
        viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;

        // With no photo set yet, mainSticker, overlayBitmap and drawCanvas stay null, and onDraw
        // draws nothing until setMainImage runs.
        if (EditorActivity.currentBitmap != null) {
            hasMainImage = true;
            aspectRatio = EditorActivity.currentBitmap.getWidth() * 1.0f / EditorActivity.currentBitmap.getHeight();
            // The height is the width divided by the ratio, truncated to an int. Passing false for
            // filter turns off bilinear filtering when scaling.
            scaledBitmap = Bitmap.createScaledBitmap(EditorActivity.currentBitmap, viewWidth, (int) (viewWidth / aspectRatio), false);
            overlayBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(overlayBitmap);
            // Uses TextSticker only to hold a position and a bitmap. Its centre is the screen
            // centre, and its top-left corner is where the photo and overlay are drawn.
            mainSticker = new TextSticker(viewWidth * 0.5f, viewHeight * 0.5f, scaledBitmap);
            mainSticker.setBitmap(scaledBitmap);
        }

    }


    public void addTextSticker(EditText editText, Bitmap cacheBitmap) {
        // editingText is cleared on every touch down, so after any touch this call creates a new
        // sticker instead of updating the current one.
        if (!editingText) {
            // Starts at the overlay centre with the given bitmap. Text, colour and size are stored
            // on the sticker, but onDraw draws only the bitmap.
            textSticker = new TextSticker(overlayBitmap.getWidth() * 0.5f, overlayBitmap.getHeight() * 0.5f, cacheBitmap);
            textSticker.setText(editText.getText().toString());
            textSticker.setTextColor(editText.getTextColors().getDefaultColor());
            textSticker.setTextSize(editText.getTextSize());
            stickers.add(textSticker);
            if (cacheBitmap != null)
                invalidate();
        } else {
            // Copies the EditText's drawing cache into a new bitmap for the current text sticker.
            // The cache must exist here, and no redraw is requested.
            Bitmap bmp = Bitmap.createBitmap(editText.getDrawingCache());
            if (textSticker != null)
                textSticker.setBitmap(bmp);
        }

    }

    /**
     * Turns the touch point back by the sticker's rotation about its on-screen centre, then tests
     * it against the scaled box grown by 100 pixels on each side, so the box can stay
     * axis-aligned. For example, an unrotated 200 by 100 sticker at scale 1, centred on screen at
     * (500, 500), accepts x strictly between 300 and 700 and y strictly between 350 and 650.
     */
    public boolean hitsImage(float px, float py, ImageSticker sticker) {
        float l, r, t, b;
        double newx;
        double newy;

        // The negated angle undoes the sticker's rotation, and the degrees are converted to
        // radians for Math.cos and Math.sin.
        double cosa = Math.cos(-sticker.rotation * (Math.PI / 180));
        double sina = Math.sin(-sticker.rotation * (Math.PI / 180));

        l = sticker.x - (sticker.getWidth() * 0.5f * sticker.getScale() + 100f) + mainSticker.x - mainSticker.getWidth() * 0.5f;
        r = sticker.x + (sticker.getWidth() * 0.5f * sticker.getScale() + 100f) + mainSticker.x - mainSticker.getWidth() * 0.5f;
        t = sticker.y - (sticker.getHeight() * 0.5f * sticker.getScale() + 100f) + mainSticker.y - mainSticker.getHeight() * 0.5f;
        b = sticker.y + (sticker.getHeight() * 0.5f * sticker.getScale() + 100f) + mainSticker.y - mainSticker.getHeight() * 0.5f;
        // The offset from the centre is multiplied by the rotation matrix and then added back to
        // the centre.
        newx = (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f) + (px - (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f)) * cosa - (py - (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f)) * sina;
        newy = (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f) + (px - (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f)) * sina + (py - (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f)) * cosa;
        return (l < newx) && (newx < r) && (t < newy) && (newy < b);

    }

    /**
     * Runs the same test as hitsImage, but with a 20-pixel margin instead of 100, so a text
     * sticker needs a closer touch than an image sticker of the same size.
     */
    public boolean hitsText(float px, float py, TextSticker sticker) {
        float l, r, t, b;
        double newx;
        double newy;

        double cosa = Math.cos(-sticker.rotation * (Math.PI / 180));
        double sina = Math.sin(-sticker.rotation * (Math.PI / 180));

        l = sticker.x - (sticker.getWidth() * 0.5f * sticker.getScale() + 20f) + mainSticker.x - mainSticker.getWidth() * 0.5f;
        r = sticker.x + (sticker.getWidth() * 0.5f * sticker.getScale() + 20f) + mainSticker.x - mainSticker.getWidth() * 0.5f;
        t = sticker.y - (sticker.getHeight() * 0.5f * sticker.getScale() + 20f) + mainSticker.y - mainSticker.getHeight() * 0.5f;
        b = sticker.y + (sticker.getHeight() * 0.5f * sticker.getScale() + 20f) + mainSticker.y - mainSticker.getHeight() * 0.5f;
        newx = (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f) + (px - (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f)) * cosa - (py - (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f)) * sina;
        newy = (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f) + (px - (sticker.x + mainSticker.x - mainSticker.getWidth() * 0.5f)) * sina + (py - (sticker.y + mainSticker.y - mainSticker.getHeight() * 0.5f)) * cosa;
        return (l < newx) && (newx < r) && (t < newy) && (newy < b);
    }

    // Reads the sticker's position and size but never flags it for removal.
    public boolean checkSticker(Sticker sticker) {
        sticker.getX();
        sticker.getBitmap().getWidth();
        sticker.getY();
        sticker.getBitmap().getHeight();
        return false;
    }

    public void rotateImage(float x, float y) {
        // Works like rotateText, but on imageSticker and imageAngle.
        double newAngle = angleBetween(imageSticker.getX() + mainSticker.x - mainSticker.getWidth() * 0.5f, imageSticker.getY() + mainSticker.y - mainSticker.getHeight() * 0.5f, x, y);
        double deltaAngle = newAngle - imageAngle;
        imageSticker.rotation += (float) deltaAngle;
        imageAngle = (float) newAngle;
    }


    public void selectSticker(float x, float y) {
        // selectedSticker is reassigned on every pass. When nothing is hit it ends as the first
        // list element, and on an empty list it keeps its old value.
        for (int index = stickers.size() - 1; index >= 0; index--) {
            selectedSticker = stickers.get(index);
            if (stickers.get(index) instanceof TextSticker) {
                textSticker = (TextSticker) stickers.get(index);
                textTouched = hitsText(x, y, textSticker);
            } else {
                imageSticker = (ImageSticker) stickers.get(index);
                imageTouched = hitsImage(x, y, imageSticker);
            }
            // A hit breaks the loop at once, so at most one of the two flags ends up set.
            if (textTouched || imageTouched) {
                // Moving the hit sticker to the end puts it on top for drawing and for the next
                // search.
                stickers.remove(selectedSticker);
                stickers.add(selectedSticker);
                break;
            }
        }
    }


    /**
     * Uses the scaled photo's size, because getSourceBitmap returns mainSticker's bitmap. The
     * overlay has the same size, so both draw at (0, 0).
     */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mainSticker.getSourceBitmap().getWidth(), mainSticker.getSourceBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.save();
        c.drawBitmap(mainSticker.getSourceBitmap(), 0, 0, null);
        c.drawBitmap(overlayBitmap, 0, 0, null);
        c.restore();
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasMainImage) {
            canvas.save();
            // The photo's top-left corner is its centre minus half its size. For example, a 1080
            // by 720 photo on a 1080 by 1920 screen lands at (0, 600).
            canvas.drawBitmap(mainSticker.getSourceBitmap(), mainSticker.x - mainSticker.getWidth() * 0.5f, mainSticker.y - mainSticker.getHeight() * 0.5f, null);
            canvas.restore();

            // CLEAR mode wipes the overlay to transparent whatever colour is passed, so each frame
            // redraws every sticker from its current state.
            drawCanvas.drawColor(0xffffffff, PorterDuff.Mode.CLEAR);

            for (Sticker sticker : stickers) {
                drawCanvas.save();
                // Rotates and scales about the sticker's centre, then draws the bitmap centred
                // there. save and restore keep each sticker's transform from affecting the next
                // one.
                drawCanvas.rotate(sticker.getRotation(), sticker.getX(), sticker.getY());
                drawCanvas.scale(sticker.getScale(), sticker.getScale(), sticker.getX(), sticker.getY());
                drawCanvas.drawBitmap(sticker.getBitmap(), sticker.getX() - sticker.getBitmap().getWidth() * 0.5f, sticker.getY() - sticker.getBitmap().getHeight() * 0.5f, null);
                drawCanvas.restore();
            }

            canvas.drawBitmap(overlayBitmap, mainSticker.getX() - mainSticker.getWidth() * 0.5f, mainSticker.getY() - mainSticker.getHeight() * 0.5f, null);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the manual handling, so a long press or a pinch
        // can fire alongside the drag and turn code.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With no photo yet, the host activity is asked for one. The rest still runs,
                    // and on an empty sticker list nothing is hit.
                    if (!hasMainImage)
                        ((TextActivity) context).requestMainImage();
                    downX = event.getX();
                    downY = event.getY();
                    if (selectedSticker != null)
                        checkSticker(selectedSticker);

                    textTouched = false;
                    imageTouched = false;
                    editingText = false;
                    selectSticker(downX, downY);
                    // Loading the selected sticker's own scale makes a following pinch continue
                    // from it, not from the last sticker's value.
                    if (selectedSticker != null)
                        scale = selectedSticker.getScale();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();

                    if (selectedSticker != null)
                        pendingRemoval = checkSticker(selectedSticker);

                    // Deltas are taken from the previous move, not the down point. For example,
                    // after a down at x 100, moves to 110 and then 125 shift the sticker by 10 and
                    // then 15, and screen pixels map one to one onto overlay pixels.
                    if (textTouched) {
                        deltaX = touchX - downX;
                        deltaY = touchY - downY;

                        textSticker.setX(textSticker.getX() + deltaX);
                        textSticker.setY(textSticker.getY() + deltaY);

                        downX = touchX;
                        downY = touchY;
                        invalidate();
                    }
                    if (imageTouched) {
                        deltaX = touchX - downX;
                        deltaY = touchY - downY;

                        imageSticker.setX(imageSticker.getX() + deltaX);
                        imageSticker.setY(imageSticker.getY() + deltaY);

                        downX = touchX;
                        downY = touchY;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (pendingRemoval) {
                        stickers.remove(selectedSticker);
                        pendingRemoval = false;
                        invalidate();
                    }
                    return true;
            }
        } else if (event.getPointerCount() == 2) {
            // The mask strips the pointer index from ACTION_POINTER_DOWN and ACTION_POINTER_UP so
            // that they match these cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (textTouched)
                        rotateText(event.getX(1), event.getY(1));
                    if (imageTouched)
                        rotateImage(event.getX(1), event.getY(1));
                    invalidate();
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Storing the starting angle here makes the first move add only the change, so
                    // the sticker does not jump to the finger's direction.
                    if (textTouched)
                        textAngle = angleBetween(textSticker.getX() + mainSticker.x - mainSticker.getWidth() * 0.5f, textSticker.getY() + mainSticker.y - mainSticker.getHeight() * 0.5f, event.getX(1), event.getY(1));
                    if (imageTouched)
                        imageAngle = angleBetween(imageSticker.getX() + mainSticker.x - mainSticker.getWidth() * 0.5f, imageSticker.getY() + mainSticker.y - mainSticker.getHeight() * 0.5f, event.getX(1), event.getY(1));
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left down is the reference for the next one-finger move.
                    downX = event.getX(1 - event.getActionIndex());
                    downY = event.getY(1 - event.getActionIndex());
                    return true;
            }
        }
        // Every event is consumed, including unhandled actions and touches with three or more
        // fingers.
        return true;
    }

    /**
     * Replaces the photo and creates a fresh, empty overlay. Existing stickers keep their overlay
     * coordinates and are drawn onto the new overlay.
     */
    public void setMainImage(Bitmap bitmap) {
        hasMainImage = true;
        aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        Bitmap mainImage = Bitmap.createScaledBitmap(bitmap, viewWidth, (int) (viewWidth / aspectRatio), false);
        overlayBitmap = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(overlayBitmap);
        mainSticker = new TextSticker(viewWidth * 0.5f, viewHeight * 0.5f, mainImage);
        mainSticker.setBitmap(mainImage);
        invalidate();
    }
}
