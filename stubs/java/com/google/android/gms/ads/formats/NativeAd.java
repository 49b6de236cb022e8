// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by the registry): written
// from the app's calls; this build has no ad service, so every load fails.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad's assets.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
