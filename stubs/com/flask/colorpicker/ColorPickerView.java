/*
 * Part of the colour-wheel picker stand-in (the library is not served; text.ColorAdapter calls
 * it): the wheel. Rings of colour dots around a white centre, the hue turning with the angle and
 * the saturation growing outwards; the density is the number of rings. A touch selects the dot
 * nearest to it and tells the listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ColorPickerView extends View {

    /** Wheel types; the stand-in draws the flower, dots that grow towards the rim. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<float[]> dots = new ArrayList<>();
    private final ArrayList<Integer> dotColors = new ArrayList<>();
    private int density = 10;
    private int selectedColor;
    private int selectedDot = -1;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        layoutDots(getWidth(), getHeight());
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square, as wide as the dialog lets it be
        int side = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDots(w, h);
    }

    private void layoutDots(int w, int h) {
        dots.clear();
        dotColors.clear();
        float step = Math.min(w, h) * 0.5f / density;
        for (int ring = 0; ring < density; ring++) {
            int count = ring == 0 ? 1 : ring * 6;
            float saturation = ring / (density - 1f);
            for (int k = 0; k < count; k++) {
                double angle = 2 * Math.PI * k / count;
                dots.add(new float[]{
                        (float) (w * 0.5f + ring * step * Math.cos(angle)),
                        (float) (h * 0.5f + ring * step * Math.sin(angle)),
                        step * (0.25f + 0.2f * saturation)});
                dotColors.add(Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), saturation, 1f}));
            }
        }
        selectedDot = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < dots.size(); i++) {
            float[] dot = dots.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dotColors.get(i));
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
            // every dot gets a thin grey rim so the white ones show; the selected one a thick dark ring
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(i == selectedDot ? dot[2] * 0.4f : 1f);
            paint.setColor(i == selectedDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < dots.size(); i++) {
            float dx = dots.get(i)[0] - event.getX(), dy = dots.get(i)[1] - event.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = i;
            }
        }
        if (nearest != -1 && nearest != selectedDot) {
            selectedDot = nearest;
            selectedColor = dotColors.get(nearest);
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}
