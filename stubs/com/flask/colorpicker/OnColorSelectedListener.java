/*
 * Part of the colour-wheel picker stand-in (the library is not served; text.ColorAdapter calls
 * it): hears each colour the user selects on the wheel.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
