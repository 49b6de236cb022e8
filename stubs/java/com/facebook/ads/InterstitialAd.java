// Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK fails bytecode verification under
// Robolectric, so this plain replacement lets the app run. Every load fails, reported to the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NativeAdBase {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
