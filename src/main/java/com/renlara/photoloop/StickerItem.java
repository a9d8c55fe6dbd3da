/*
 * Holds one sticker bitmap with its position, scale and rotation, all plain fields with getters
 * and setters.
 */
package com.renlara.photoloop;

import android.graphics.Bitmap;

public class StickerItem {

    Bitmap bitmap;
    float x;
    float y;
    /**
     * Starts at 1, so a new sticker has its bitmap's size.
     */
    float scale = 1F;
    float rotation;

    public StickerItem(Bitmap bitmap,float x,float y){
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Raw bitmap size; scale and rotation are not applied here.
     */
    public int getWidth(){
        return bitmap.getWidth();
    }

    public int getHeight(){
        return bitmap.getHeight();
    }

}
