/*
 * Keeps a bitmap's centre, its scale and a rectangle of bounds, and draws the bitmap scaled about
 * its centre. The bounds start as the bitmap's own extents, and setMask or setBaseScale replace
 * them. move and clampToMask use these bounds so the scaled bitmap keeps covering that rectangle.
 * scale stays 0 until setScale is called.
 */
package com.renlara.photoloop.photo_collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class DraggableBitmap {
    float centerX = 0, centerY = 0;
    float scale, minX = 0, maxX = 0, maxY = 0, minY = 0, baseScale;
    Bitmap bitmap;
    Paint paint;
    CollageRenderer mask;

    public DraggableBitmap(float cX, float cY, Bitmap bmp) {
        bitmap = bmp;
        minX = cX - bmp.getWidth() * 0.5f;
        maxX = cX + bmp.getWidth() * 0.5f;
        minY = cY - bmp.getHeight() * 0.5f;
        maxY = cY + bmp.getHeight() * 0.5f;
        centerX = cX;
        centerY = cY;
        paint = new Paint();
        // SRC_IN keeps source pixels only where the destination already has alpha, clipping the
        // photo to whatever shape was drawn there first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public float getBaseScale() {
        return baseScale;
    }

    public void setScale(float value) {
        scale = value;
        clampToMask();
    }

    // Moves only while the scaled bitmap still covers the bounds on that axis
    public void move(float dx, float dy) {
        float new_x = centerX + dx, new_y = centerY + dy;
        // Example: width 200, scale 1.5, bounds 0 to 200 and centre 100; dx 40 leaves the edges at
        // -10 and 290, both past the bounds, so x moves, but dx 60 would put the left edge at 10,
        // so x stays; with scale 0 neither test passes.
        if (minX > new_x - bitmap.getWidth() * 0.5f * scale && new_x + bitmap.getWidth() * 0.5f * scale > maxX) {
            centerX += dx;
        }
        if (minY > new_y - bitmap.getHeight() * 0.5f * scale && new_y + bitmap.getHeight() * 0.5f * scale > maxY) {
            centerY += dy;
        }
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            // Scaling around the centre lets the drawBitmap offsets below stay in unscaled units.
            canvas.scale(scale, scale, centerX, centerY);
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() * 0.5f, centerY - bitmap.getHeight() * 0.5f, paint);
            canvas.restore();
        }
    }

    public void setMask(CollageRenderer mask) {
        this.mask = mask;
        minX = 0;
        minY = 0;
        // The bounds become the mask's size in mask-local coordinates, starting at 0,0.
        maxY = mask.getBottom() - mask.getTop();
        maxX = mask.getRight() - mask.getLeft();
    }

    /**
     * Each side shifts the centre so that edge meets its bound, and when the scaled bitmap is
     * smaller than the bounds the later right and bottom checks win; e.g. bounds 0 to 200, width
     * 200, scale 0.9, centre 100: a left edge at 10 moves the centre to 90, then a right edge at
     * 180 moves it to 110.
     */
    public void clampToMask() {
        if (minX < centerX - bitmap.getWidth() * 0.5f * scale) {
            float left_diff = centerX - bitmap.getWidth() * 0.5f * scale - minX;
            centerX = centerX - left_diff;
        }
        if (maxX > centerX + bitmap.getWidth() * 0.5f * scale) {
            float right_diff = maxX - (centerX + bitmap.getWidth() * 0.5f * scale);
            centerX = centerX + right_diff;
        }
        if (minY < centerY - bitmap.getHeight() * 0.5f * scale) {
            float top_diff = centerY - bitmap.getHeight() * 0.5f * scale - minY;
            centerY = centerY - top_diff;
        }
        if (maxY > centerY + bitmap.getHeight() * 0.5f * scale) {
            float bottom_diff = maxY - (centerY + bitmap.getHeight() * 0.5f * scale);
            centerY = centerY + bottom_diff;
        }
    }

    public void setBaseScale(float value) {
        baseScale = value;
        // The bounds become the bitmap's extents at base scale around the current centre; e.g.
        // width 200, base scale 1.2 and centre 150 give 30 to 270.
        minX = centerX - bitmap.getWidth() * 0.5f * baseScale;
        maxX = centerX + bitmap.getWidth() * 0.5f * baseScale;
        minY = centerY - bitmap.getHeight() * 0.5f * baseScale;
        maxY = centerY + bitmap.getHeight() * 0.5f * baseScale;
    }
}
