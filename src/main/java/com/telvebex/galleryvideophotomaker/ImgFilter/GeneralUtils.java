/*
 * Crops a bitmap to a circle by clipping a same-sized ARGB_8888 canvas to a centered circular path
 * and drawing the source into it, so pixels outside the circle stay transparent.
 */
package com.telvebex.galleryvideophotomaker.ImgFilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

public final class GeneralUtils {
    private GeneralUtils() {
    }

    public static Bitmap generateCircularBitmap(Bitmap bitmap) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        Bitmap dstBitmap = Bitmap.createBitmap(
                srcWidth,
                srcHeight,
                Bitmap.Config.ARGB_8888
        );

        Path path = new Path();
        // Integer division sets the center and radius: a 101x60 bitmap gets center (50,30) and
        // radius 30, so the shorter side bounds the circle.
        path.addCircle(
                srcWidth / 2,
                srcHeight / 2,
                Math.min(srcWidth / 2, srcHeight / 2),
                Path.Direction.CCW
        );

        Canvas canvas = new Canvas(dstBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return dstBitmap;
    }
}
