// Stand-in for com.zomato.photofilters.imageprocessors.Filter of the photofilters library (not
// served by the registry; the original works through a native library): a colour filter done in
// Java, one 4x5 colour matrix (android.graphics.ColorMatrix layout) applied to every pixel.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {

    /** Null leaves the colours as they are. */
    private final float[] colorMatrix;

    public Filter() {
        this(null);
    }

    public Filter(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    /**
     * Filters a mutable ARGB_8888 bitmap in place and returns it; any other bitmap is copied first
     * and the copy is filtered and returned.
     */
    public Bitmap processFilter(Bitmap input) {
        Bitmap out = input.isMutable() && input.getConfig() == Bitmap.Config.ARGB_8888
                ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        if (colorMatrix == null) {
            return out;
        }
        float[] m = colorMatrix;
        int width = out.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < out.getHeight(); y++) {
            out.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
                row[x] = (na << 24) | (nr << 16) | (ng << 8) | nb;
            }
            out.setPixels(row, 0, width, 0, y, width, 1);
        }
        return out;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
