/*
 * Receives the masks built from a layout file, and each template thumbnail as it is listed
 * together with its category.
 */
package com.renlara.photoloop.photo_collage;

import java.util.ArrayList;

public interface CollageCallback {
    public void onLayoutLoaded(ArrayList<CollageRenderer> masks);
    public void onThumbnailReady(PhotoItem item,String category);
}
