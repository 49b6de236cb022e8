/*
 * Shares a list of media with other apps. Each file becomes a content URI from
 * LegacyCompatFileProvider, and commonType folds each MIME type into one shared type, in list
 * order. One item goes out as ACTION_SEND and several as ACTION_SEND_MULTIPLE, both with read
 * permission granted and shown through a system chooser.
 */
package com.telvebex.galleryvideophotomaker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvebex.galleryvideophotomaker.data.Media;

import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Offers the media to other apps through the app's FileProvider, with read access granted.
     */
    public static void shareMedia(Context context, List<Media> mediaList) {
        // A null or empty list starts no activity.
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Media media : mediaList) {
            uris.add(LegacyCompatFileProvider.getUri(context, media.getFile()));
            type = commonType(type, media.getMimeType());
        }
        Intent intent;
        // ACTION_SEND carries a single Uri in EXTRA_STREAM, so the one-item case can't use the
        // list form.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type == null ? "*/*" : type);
        // Receivers get read access to the content URIs only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * The narrowest MIME type covering both: two image types give "image/*", an image and a video
     * give any type.
     */
    private static String commonType(String current, String next) {
        if (next == null) {
            return "*/*";
        }
        if (current == null || current.equals(next)) {
            return next;
        }
        String currentKind = current.substring(0, current.indexOf('/'));
        String nextKind = next.substring(0, next.indexOf('/'));
        return currentKind.equals(nextKind) ? currentKind + "/*" : "*/*";
    }
}
