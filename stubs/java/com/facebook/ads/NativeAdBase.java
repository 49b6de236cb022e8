// Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK fails bytecode verification under
// Robolectric, so this plain replacement lets the app run. Every load fails, reported to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An ad that never loads: loadAd reports a network error to the listener on the main thread. */
public abstract class NativeAdBase implements Ad {
    AdListener listener;

    NativeAdBase(Context context, String placementId) {
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }
}
