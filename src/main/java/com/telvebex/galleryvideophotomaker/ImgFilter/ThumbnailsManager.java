package com.telvebex.galleryvideophotomaker.ImgFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items of the filter strip and turns each into a small round preview of its
 * filter.
 */
public class ThumbnailsManager {

    private static final int THUMBNAIL_DP = 64;

    private static List<ThumbnailItem> filterThumbs = new ArrayList<>();
    private static List<ThumbnailItem> processedThumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void clearThumbs() {
        filterThumbs = new ArrayList<>();
        processedThumbs = new ArrayList<>();
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    /**
     * Replaces each added item's image by a square centre cut of it, scaled to the thumbnail size,
     * filtered by the item's filter and cut round. The items may share one image: it is never
     * changed itself.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
        for (ThumbnailItem thumb : filterThumbs) {
            Bitmap image = thumb.image;
            int side = Math.min(image.getWidth(), image.getHeight());
            Matrix scale = new Matrix();
            scale.setScale((float) size / side, (float) size / side);
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side, scale, true);
            thumb.image = GeneralUtils.generateCircularBitmap(thumb.filter.processFilter(square));
            processedThumbs.add(thumb);
        }
        filterThumbs = new ArrayList<>();
        return processedThumbs;
    }
}
