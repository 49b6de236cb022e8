package com.telvebex.galleryvideophotomaker.data.metadata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.InputStream;

/**
 * Details read from the media itself for the details dialog.
 */
public class MetaDataItem {

    private String resolution = "";

    private MetaDataItem() {
    }

    /**
     * Reads the width and height of an image, or else of a video; the resolution stays empty
     * when neither can be read.
     */
    public static MetaDataItem getMetadata(Context context, Uri uri) {
        MetaDataItem item = new MetaDataItem();
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                item.resolution = options.outWidth + "x" + options.outHeight;
                return item;
            }
        } catch (Exception ignored) {
            // not an image that can be read: try it as a video
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                item.resolution = width + "x" + height;
            }
        } catch (Exception ignored) {
            // no resolution
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        return item;
    }

    public String getResolution() {
        return resolution;
    }
}
