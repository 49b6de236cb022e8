// Stand-in for the filtercommom holder of the omoshiroilib filter library (not served by the
// registry): the shared slot through which callers hand an image path to ui.EditActivity and get
// the filtered result back.
package com.martin.ads.omoshiroilib;

import android.graphics.Bitmap;

public class filtercommom {

    private static filtercommom instance;

    /** Path of the image to filter; after a save, the path of the filtered file. */
    public String path;
    /** The filtered image, set for a caller that did not pass the "output" extra. */
    public Bitmap bitmap;

    public static synchronized filtercommom getInstance() {
        if (instance == null)
            instance = new filtercommom();
        return instance;
    }
}
