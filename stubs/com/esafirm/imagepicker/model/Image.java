/*
 * Stand-in for the image-picker library's picked image (the library is not served; CollageView
 * reads it): an image on this device and its file path.
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The image's file path. */
    public String getPath() {
        return path;
    }
}
