/*
 * Stand-in for the image-picker library's picked image (the library is not served; CollageView
 * reads it): an image on this device and its file path.
 */
package com.esafirm.imagepicker.c;

public class b {

    private final String path;

    public b(String path) {
        this.path = path;
    }

    /** The image's file path. */
    public String a() {
        return path;
    }
}
