/*
 * Pairs a thumbnail bitmap with its filter; a new item starts with no image and an empty filter.
 */
package com.telvebex.galleryvideophotomaker.ImgFilter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;

    public ThumbnailItem() {
        image = null;
        filter = new Filter();
    }
}
