package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import java.util.ArrayList;

/**
 * Hit-test map. Each path is filled with its own palette colour in an offscreen bitmap, so the
 * pixel colour at a touch identifies the path.
 */
public class ColorMaskRenderer {

     Bitmap maskBitmap;
     Canvas maskCanvas;
     int colorCount = 0;
     /**
      * Path i is painted with palette[i + 1], so the entries must stay distinct for findColorIndex to
      * tell the paths apart; palette[0] is the cleared background, where no path lies.
      */
     String palette[] = {"#00000000","#FFFFFF", "#000000", "#EF9A9A","#EF5350","#D32F2F","#B71C1C","#FF5252","#FF1744","#D1C4E9","#B39DDB","#9575CD",
             "#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92","#CE93D8", "#B388FF", "#BA68C8", "#AB47BC","#B2DFDB", "#4DB6AC", "#A5D6A7",
             "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C","#C0CA33","#FFF176","#FFE082","#FF8F00","#FFA726", "#F57C00","#795548","#A1887F", "#78909C"};



     ArrayList<Path> paths;
    Context context;
    Paint paint;

    public ColorMaskRenderer(Context context){
        this.context = context;
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

    }


    // Returns the index of the path whose mask colour is at (x, y), or -1
    public int findColorIndex(float x, float y){



        if(maskBitmap!=null){
            for(int i = 0; i<colorCount; i++){
                // getPixel needs x and y inside the bitmap. The int cast truncates toward zero.
                if(Color.parseColor(palette[i + 1])==maskBitmap.getPixel((int)x, (int)y)){
                    return i;
                }
            }
        }
            return -1;
    }

    /**
     * Must be called before addPath. It also drops all previously added paths.
     */
    public void setSize(int w, int h){
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        paths = new ArrayList<>();
    }

    /**
     * Redraws the whole mask each time. Later paths cover earlier ones where they overlap, and
     * colorCount ends equal to the number of paths.
     */
    public void addPath(Path path){
        paths.add(path);

        colorCount = 0;

        maskCanvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);

        for(Path p : paths){
            paint.setColor(Color.parseColor(palette[colorCount + 1]));
            maskCanvas.save();
            maskCanvas.drawPath(p, paint);
            maskCanvas.restore();
            colorCount++;
            }



    }



}
