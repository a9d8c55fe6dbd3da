/*
 * Defines the pose and bitmap that drawing and pinch scaling need from any sticker.
 */
package com.renlara.photoloop.text;

import android.graphics.Bitmap;

public interface Sticker {

    float getX();
    float getY();
    float getScale();
    void setScale(float scale);
    float getRotation();
    Bitmap getBitmap();
}
