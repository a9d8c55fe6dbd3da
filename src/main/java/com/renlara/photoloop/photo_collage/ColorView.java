/*
 * A swatch view that fills itself with the colour set through setColor, which stores it in the
 * paint and triggers a redraw.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    Paint paint;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Before setColor is called, the default paint colour, opaque black, is used.
        canvas.drawRect(0, 0, getWidth(), getBottom(), paint);
        canvas.restore();
    }
    public void setColor(int c) {
        paint.setColor(c);
        invalidate();
    }
}
