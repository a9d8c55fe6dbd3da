/*
 * Holds one collage item: its image path and thumbnail path, pixel size, name and two flags. The
 * fields are package-private, so ThumbAdapter reads loaded directly: when it is true, path is
 * decoded as a file, otherwise as an asset name.
 */
package com.renlara.photoloop.photo_collage;

public class PhotoItem {

    int width;
    int height;
    String name;
    String path;
    String thumbPath;
    boolean loaded = false;
    boolean selected = false;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setName(String name){ this.name = name; }

    public void setSelected(boolean value) { this.selected=value; }


}
