package com.telvebex.galleryvideophotomaker.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the device's media scanner behind MediaScannerConnection.scanFile: each path is
 * indexed into the registered MediaStoreProvider (when there is one), then the listener hears of
 * it, later, on the main looper (the device calls back on another thread, never inside scanFile).
 * Robolectric's own shadow only records the paths and never calls back. Use it with
 * {@code @Config(shadows = ShadowMediaScannerStandIn.class)} or "shadows=" in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null) {
            return;
        }
        MediaStoreProvider mediaStore = MediaStoreProvider.registered();
        Handler mainThread = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            Uri uri = mediaStore == null ? null : mediaStore.scan(new File(path));
            if (callback != null) {
                mainThread.post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
