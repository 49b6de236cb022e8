/*
 * Lets a listener receive the filter and list position of a tapped thumbnail.
 */
package com.telvebex.galleryvideophotomaker.ImgFilter;

import com.zomato.photofilters.imageprocessors.Filter;

public interface ThumbnailCallback {
    void onThumbnailClick(Filter filter, int position);
}
