/*
 * Part of the colour-wheel picker stand-in (the library is not served; text.ColorAdapter calls
 * it): the "ok" listener, handed the selected colour and the colours picked (here that one).
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
