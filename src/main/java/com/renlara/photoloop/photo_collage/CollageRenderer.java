/*
 * Turns a polygon of points into one collage cell that shows a photo. setPoints scales the points,
 * records their bounding box and centre, and builds the polygon twice: relative to the box's
 * top-left corner and in scaled canvas coordinates. setSourceBitmap sizes an offscreen bitmap to
 * that box and wraps the photo in a DraggableBitmap scaled to cover it. draw repaints that bitmap
 * and copies it centred on the cell. Calls therefore run in this order: setScale, setPoints,
 * setSourceBitmap, then draw.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.Log;

import java.util.ArrayList;

public class CollageRenderer {

     Bitmap bitmap;
     Bitmap sourceBitmap;
     Path localPath;
     Path scaledPath;
     Canvas canvas;
     DraggableBitmap transform;
    ArrayList<Point> points;
    Context context;
    Paint paint;

    float minX;
    float minY;
    float maxX;
    float maxY;
    float centerX;
    float centerY;

    boolean active = false;

    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float offsetX = 1.0f;
    float offsetY = 1.0f;
    float zoom = 1.0f;
    float pivotX = 0.0f;
    float pivotY = 0.0f;

    public CollageRenderer(Context context){
        this.context = context;

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

    }

    public float getTop(){return minY;}

    /**
     * Needs setSourceBitmap to have created transform first. Values at or below the base cover
     * scale are ignored, so the photo can be enlarged but never shrunk below the size that fills
     * the cell.
     */
    public void setZoom(float zoom){

        if(zoom > transform.getBaseScale()){
            this.zoom = zoom;
            transform.setScale(zoom);
        }


    }

    public void setScale(float sx, float sy){
        this.scaleX = sx;
        this.scaleY = sy;

        Log.d("Tag", "scaleX " + sx);

    }

    public void setSourceBitmap(Bitmap bmp){
        this.sourceBitmap = bmp;

        // The size is the scaled bounding box truncated to whole pixels, for example 80x120 for a
        // box from (20,40) to (100,160). A box with zero width or height makes createBitmap throw.
        this.bitmap = Bitmap.createBitmap((int)(getRight()-getLeft()), (int)(getBottom() - getTop()),  Bitmap.Config.ARGB_8888);

        this.canvas = new Canvas(bitmap);
        transform = new DraggableBitmap(bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f,bmp);

        pivotX = bitmap.getWidth()*0.5f;
        pivotY = bitmap.getHeight()*0.5f;

        float minScale = 1.0f;

        // Pick the smallest scale at which the source still covers the whole mask area
        if(bmp.getWidth()>bmp.getHeight()){
            // Example: a 300x200 cell and an 800x600 landscape photo first give 200/600 = 0.333.
            // At that scale the photo is only 800*0.333 = 267 wide, narrower than 300, so the
            // width ratio 300/800 = 0.375 is used instead, and 600*0.375 = 225 rows still cover
            // the height of 200.
            minScale = (bitmap.getHeight()*1.0f / bmp.getHeight());
            if(bitmap.getWidth() > bmp.getWidth()*minScale){
                minScale = (bitmap.getWidth()*1.0f / bmp.getWidth());
            }
        }
        else {
            minScale = (bitmap.getWidth()*1.0f / bmp.getWidth());
            if(bitmap.getHeight() > bmp.getHeight()*minScale){
                minScale = (bitmap.getHeight()*1.0f / bmp.getHeight());
            }
        }
        transform.setBaseScale(minScale);
        transform.setScale(minScale);
        this.zoom = minScale;

        transform.setMask(this);

    }

    public void draw(Canvas newCanvas, Paint newPaint){

        if(canvas!=null){
            // CLEAR wipes every pixel to transparent, so the photo's position from the previous
            // frame does not stay in the cell.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if(transform!=null){

        canvas.drawPath(localPath, paint);
        transform.draw(canvas);

        }


        if(bitmap!=null){
            newCanvas.save();
            // Subtracting half the bitmap size puts the bitmap's centre on the cell centre, which
            // places its top-left corner at about (minX, minY).
            newCanvas.drawBitmap(bitmap, getCenterX()-bitmap.getWidth()*0.5f, getCenterY()-bitmap.getHeight()*0.5f, null);
            newCanvas.restore();
        }

    }

    public void setPoints(ArrayList<Point> newPoints){
        points = newPoints;

        if(points.size()>0){
        computeBounds();
        buildLocalPath();
        buildScaledPath();
        }

    }

    public float getLeft(){ return minX; }
    public float getRight() { return maxX; }
    public float getBottom(){ return maxY; }
    public float getCenterX(){ return centerX; }
    public float getCenterY(){ return centerY; }
    public float getZoom(){ return zoom; }


    public void computeBounds(){

        minX = points.get(0).x;
        minY = points.get(0).y;
        maxX = points.get(0).x;
        maxY = points.get(0).y;

        for(Point p : points){
            if(p.x < minX){minX = p.x;}
            if(p.y < minY){minY = p.y;}
            if(p.x > maxX){maxX = p.x;}
            if(p.y > maxY){maxY = p.y;}
        }

        // Scaling after the search gives the same box as scaling each point first when the factors
        // are positive. Example: points (10,20) and (50,80) with scale 2 give a box from (20,40)
        // to (100,160), centred at (60,100).
        minX*=scaleX;
        minY*=scaleY;
        maxX*=scaleX;
        maxY*=scaleY;

        Log.d("Tag", "Left " + minX + "top " + minY);

        centerX = (minX + maxX)*0.5f;
        centerY = (minY + maxY)*0.5f;



    }

    public void buildLocalPath(){

        localPath = new Path();

        boolean first = true;
        for (Point p : points) {
            if (first) {
                // Subtracting minX and minY shifts the shape so the bounding box's top-left corner
                // lands at (0,0) of the offscreen bitmap.
                localPath.moveTo(p.x*scaleX-minX, p.y*scaleY-minY);
                first = false;
            } else {
                localPath.lineTo(p.x*scaleX-minX, p.y*scaleY-minY);
            }
        }
        localPath.close();


    }
    public void buildScaledPath(){
        scaledPath = new Path();

        boolean first = true;
        for (Point p : points) {
            if (first) {
                scaledPath.moveTo(p.x*scaleX, p.y*scaleY);
                first = false;
            } else {
                scaledPath.lineTo(p.x*scaleX, p.y*scaleY);
            }
        }
        scaledPath.close();
    }

    public Path getScaledPath(){ return scaledPath; }


}
