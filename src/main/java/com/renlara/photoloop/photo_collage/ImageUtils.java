/*
 * Static helpers that decode an image URI at reduced size and straighten it from its EXIF
 * orientation. loadScaledBitmap reads the bounds in a first pass and gets a sample size from
 * calculateInSampleSize. It then decodes in a second pass and hands the bitmap to
 * applyExifRotation, which calls rotateBitmap when the tag asks for 90, 180 or 270 degrees.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * A landscape image compares height with reqHeight, otherwise width with reqWidth, and rounds.
     * For example, 4000 x 3000 with a request of 540 x 960 gives round(3000 / 960) = 3. It returns
     * 1 when both sides fit. It can return 0, e.g. for 2000 x 300 at that request, which the
     * decoder treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if(width > height){
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }else{
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, so the rotated copy is smoothed; 90 and 270 degrees swap its width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }
    public static Bitmap loadScaledBitmap(Uri image, int w, int h, Context mContext){
        Bitmap loadedBitmap = null;
        try {
            // First pass reads only the bounds to pick a sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decoder fills outWidth and outHeight and returns no
            // bitmap.
            try (InputStream in = mContext.getContentResolver().openInputStream(image)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            // The stream is opened a second time because the first pass has already consumed the
            // first one.
            try (InputStream in = mContext.getContentResolver().openInputStream(image)) {
                loadedBitmap = BitmapFactory.decodeStream(in, null, options);
            }
            loadedBitmap = applyExifRotation(image, loadedBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return loadedBitmap;
    }
    public static Bitmap applyExifRotation(Uri path, Bitmap bitmap){
        // Treats the URI's path as a file path, which fits file URIs such as those built with
        // Uri.fromFile; a URI with no path returns the bitmap unchanged.
        String filePath = path.getPath();
        if (filePath == null) {
            return bitmap;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int angle;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                // Normal, undefined and mirrored orientations all leave the bitmap as it is.
                default:
                    return bitmap;
            }
            return rotateBitmap(bitmap, angle);
        } catch(IOException e){
            return bitmap;
        }
    }
}
