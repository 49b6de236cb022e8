/*
 * Reads the EXIF orientation from an image's content stream and turns it into a rotation in
 * degrees.
 */
package com.telvebex.galleryvideophotomaker.util;

import android.content.Context;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.InputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for;
     * 0 when the image has none or cannot be read.
     */
    public static int getOrientation(Uri uri, Context context) {
        // try-with-resources closes the stream on every return path, including the early return of
        // 0.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(stream);
            // A missing tag defaults to normal and lands in default. Flipped and transposed
            // orientations also give 0, because only the three pure rotations are mapped.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
