/*
 * Draws a photo collage: each mask renders its photo, a clearing stroke along its outline cuts
 * gaps, and the result is composited over a background colour into an offscreen bitmap shown in
 * the view. setMaskItem must run first to size the offscreen bitmaps and set the shared maskSize.
 * setImagesArrayList must come before setMaskArrayList, which pairs photos with masks by index and
 * registers each mask path with a colour-based hit tester. A touch selects the mask under the
 * finger, dragging moves its transform, and a pinch changes its zoom.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;

public class CollageView extends View {

    Paint paint;
    Canvas maskCanvas, finalCanvas;
    Bitmap maskBitmap, finalBitmap;
    /**
     * Holds the mask paths in list order, so the index it returns on a hit lines up with masks.
     */
    ColorMaskRenderer hitTester;
    CollageRenderer selectedMask;
    Context context;
    int viewWidth, viewHeight, selectedIndex, backgroundColor = Color.TRANSPARENT;
    float touchX, touchY, touchDownX, touchDownY, deltaX, deltaY, density;
    boolean dragging = false;
    ArrayList<CollageRenderer> masks;
    /**
     * Static so LayoutLoader can read the template width to scale layout points; it holds the
     * width of the last item passed to setMaskItem.
     */
    static int maskSize;
    ArrayList<Image> images;
    ScaleGestureDetector gestureDetector;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = 1;
        selectedIndex = -1;
        deltaX = deltaY = 0;
        initialize(context);

    }

    /**
     * Releases the offscreen bitmaps' pixel memory; setMaskItem has to rebuild them before the
     * view draws again.
     */
    public void recycleBitmaps() {
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        System.gc();
    }

    public void initialize(Context mContext) {
        context = mContext;
        viewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        viewHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        gestureDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        masks = new ArrayList<>();
        hitTester = new ColorMaskRenderer(mContext);
        paint = new Paint();
        // Default margin stroke of 10 px, replaced by setPathMargin.
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // CLEAR makes every stroke drawn with this paint erase pixels instead of painting them,
        // which is how the gaps between cells are cut.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        density = mContext.getResources().getDisplayMetrics().density;

    }

    public Bitmap getFinalBitmap() {
        return finalBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (finalCanvas != null) {
            // Both offscreen layers are wiped on each frame before the background colour is filled
            // in, so earlier mask content does not build up.
            finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            finalCanvas.drawColor(backgroundColor);
        }
        for (CollageRenderer mask : masks) {
            // Each mask paints its photo, and then the stroke along its path erases a band on the
            // outline; since the stroke is centred on the path, about half its width cuts into
            // each side.
            mask.draw(maskCanvas, paint);
            maskCanvas.drawPath(mask.getScaledPath(), paint);
        }
        if (finalCanvas != null) {
            finalCanvas.drawBitmap(maskBitmap, 0, 0, null);
            // finalBitmap is viewWidth wide, so this centring offset works out to 0, e.g. 1080 *
            // 0.5 - 1080 * 0.5.
            canvas.drawBitmap(finalBitmap, viewWidth * 0.5f - finalBitmap.getWidth() * 0.5f, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches update the selected mask's zoom
        // alongside the drag handling below.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                // Find which mask lies under the touch point
                selectedIndex = hitTester.findColorIndex(touchDownX, touchDownY);
                if (selectedIndex != -1) {
                    dragging = true;
                    // A hit mask that has no transform is not selected, so it can be neither
                    // dragged nor zoomed.
                    selectedMask = masks.get(selectedIndex).transform != null ? masks.get(selectedIndex) : null;
                } else {
                    dragging = false;
                    selectedMask = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                if (dragging) {
                    // Deltas are measured from the previous event, because touchDown is reset
                    // below; e.g. a finger at x 100, then 112, then 120 moves the mask by 12 and
                    // then by 8.
                    deltaX = touchX - touchDownX;
                    deltaY = touchY - touchDownY;
                    if (selectedMask != null) {
                        selectedMask.transform.move(deltaX, deltaY);
                        touchDownX = touchX;
                        touchDownY = touchY;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored for onDraw rather than passed to the base View, so the colour fills the collage
        // bitmap, not the view's own background.
        backgroundColor = color;
        invalidate();
    }

    public void setImagesArrayList(ArrayList<Image> list) {
        images = list;
    }

    /**
     * images must already be set, since its size is read here; masks beyond the number of images
     * get no source bitmap, and photos are decoded with a sample size aimed at half the screen
     * width and height.
     */
    public void setMaskArrayList(ArrayList<CollageRenderer> list) {
        masks = list;
        int i = 0;
        for (CollageRenderer mask : masks) {
            if (i < images.size()) {
                mask.setSourceBitmap(ImageUtils.loadScaledBitmap(Uri.fromFile(new File(images.get(i).getPath())), viewWidth / 2, viewHeight / 2, context));
            }
            i++;
        }
        // Paths are added after all bitmaps are set, in the same order as masks.
        for (CollageRenderer mask : masks) {
            hitTester.addPath(mask.getScaledPath());
        }
    }

    public void setMaskItem(PhotoItem item) {

        // For example, a 400 x 600 template gives an aspect of 0.667, so on a 1080 px wide screen
        // both bitmaps are 1080 x 1620.
        float aspect = (1f * item.getWidth()) / (1f * item.getHeight());
        // Must be set before LayoutLoader builds masks, since it divides the screen width by this
        // value.
        maskSize = item.getWidth();
        finalBitmap = Bitmap.createBitmap(viewWidth, (int) (1f * viewWidth / aspect), Bitmap.Config.ARGB_8888);
        finalCanvas = new Canvas(finalBitmap);
        maskBitmap = Bitmap.createBitmap(viewWidth, (int) (1f * viewWidth / aspect), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        hitTester.setSize(viewWidth, (int) (1f * viewWidth / aspect));
        // Sets the size directly and then asks for a new layout pass.
        setMeasuredDimension(viewWidth, (int) (1f * viewWidth / aspect));
        requestLayout();
        System.gc();
    }


    public void setPathMargin(int margin) {
        // The integer division happens before density is applied: a margin of 5 at density 3 gives
        // 5 / 2 = 2, then 6 px.
        paint.setStrokeWidth(margin / 2 * density);
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (selectedMask == null) {
                return true;
            }
            // Only an upper bound of 2 is applied here; e.g. a zoom of 1.8 with a factor of 1.2
            // gives 2.16, which is kept at 2.
            float new_zoom = Math.min(selectedMask.getZoom() * detector.getScaleFactor(), 2f);
            selectedMask.setZoom(new_zoom);
            return true;
        }
    }
}
