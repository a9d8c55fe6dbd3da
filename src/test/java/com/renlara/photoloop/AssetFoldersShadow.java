package com.renlara.photoloop;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * A correction of the test host (robolectric.properties applies it): Robolectric lists a folder of
 * the resource package's assets with each nested file as a name ("1/layout.json"), where a device
 * lists its sub-folders ("1"). ThumbnailLoader lists the layout folders, so here they are listed as
 * a device lists them.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetFoldersShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path))
            names.add(name.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
