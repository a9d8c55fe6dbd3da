/*
 * Part of the colour-wheel picker stand-in (the library is not served; text.ColorAdapter calls
 * it): the "ok" listener, handed the selected colour and the colours picked (here that one).
 */
package com.b.a.a;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
