/*
 * Plain holder for one listed app's icon URL, package name and display name, filled through
 * setters; the fields are package-private, so code in this package can read them directly.
 */
package com.renlara.photoloop.apps;

public class AppInfo {
    String url;
    String packageName;
    String name;

    public AppInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
