/*
 * Part of the colour-wheel picker stand-in (the library is not served; text.ColorAdapter calls
 * it): the builder of the picker dialog, a titled dialog around the colour wheel (c_2) with an
 * "ok" button that hands the selected colour on and a cancel button.
 */
package com.b.a.a;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.b.a.c_2;
import com.b.a.e;

public class b {

    private final Context context;
    private final c_2 wheel;
    private String title;
    private String okText, cancelText;
    private a_2 okListener;
    private DialogInterface.OnClickListener cancelListener;

    private b(Context context) {
        this.context = context;
        wheel = new c_2(context);
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** The dialog's title. */
    public b a(String title) {
        this.title = title;
        return this;
    }

    /** The colour selected until the user touches the wheel. */
    public b a(int initialColor) {
        wheel.setSelectedColor(initialColor);
        return this;
    }

    /** The stand-in has one wheel type, the flower, so the choice changes nothing. */
    public b a(c_2.a_2 wheelType) {
        return this;
    }

    /** The number of rings of colour dots. */
    public b b(int density) {
        wheel.setDensity(density);
        return this;
    }

    /** Hears each selection as it happens. */
    public b a(e listener) {
        wheel.setListener(listener);
        return this;
    }

    public b a(String text, a_2 listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.a(dialog, wheel.getSelectedColor(), new Integer[]{wheel.getSelectedColor()});
                        }
                    }
                })
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
