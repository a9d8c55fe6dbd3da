/*
 * Tap callback; ColorThumbAdapter sends a position or an ARGB colour together with its mode.
 */
package com.renlara.photoloop;

public interface SelectionListener {
    public void onSelected(int position,String action);
}
