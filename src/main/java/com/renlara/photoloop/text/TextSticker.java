/*
 * Holds a text sticker's centre, scale, rotation in degrees and bitmap, along with its text,
 * colour, size and alignment, but drawing uses only the bitmap and pose. It also holds the main
 * photo, whose bitmap getSourceBitmap returns.
 */
package com.renlara.photoloop.text;

import android.graphics.Bitmap;
import android.graphics.Color;

public class TextSticker implements Sticker{

    float x,y;
    Bitmap bitmap;
    float scale = 1.0f;
    float rotation = 0.0f;

    int alignment = 0;
    /**
     * These defaults hold until addTextSticker copies the EditText's colour and size. textSize is
     * in pixels, as returned by getTextSize.
     */
    int textColor = Color.WHITE;

    float textSize = 30.0f;
    String text=null;

    public TextSticker (float x, float y, Bitmap bitmap) {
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

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public float getY() {
        return y;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public void setX(float x) {
        this.x = x;
    }

    @Override
    public float getScale() {
        return scale;
    }

    public void setY(float y) {
        this.y = y;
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

    /**
     * Returns the same bitmap as getBitmap.
     */
    public Bitmap getSourceBitmap() {
        return bitmap;
    }
}
