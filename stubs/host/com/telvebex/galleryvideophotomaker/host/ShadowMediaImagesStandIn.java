package com.telvebex.galleryvideophotomaker.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the device's MediaStore.Images.Media.getBitmap: decodes the whole picture that the
 * Uri's provider opens. Robolectric's own shadow answers a blank 100x100 bitmap whatever the Uri.
 * Use it with {@code @Config(shadows = ShadowMediaImagesStandIn.class)} or "shadows=" in
 * robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImagesStandIn {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + url);
            }
            return bitmap;
        }
    }
}
