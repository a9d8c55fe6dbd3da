/*
 * Holds an image sticker's centre in overlay pixels, its scale, its rotation in degrees and its
 * bitmap. Width and height are read from the bitmap before scaling.
 */
package com.renlara.photoloop.text;

import android.graphics.Bitmap;

public class ImageSticker implements Sticker {

    float x, y;
    Bitmap bitmap;
    float scale = 1.0f;
    /**
     * In degrees and starting at 0. CustomTextView changes this field directly, since there is no
     * setter.
     */
    float rotation;

    public ImageSticker(float x, float y, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }


    @Override
    public float getRotation() {
        return rotation;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

}
