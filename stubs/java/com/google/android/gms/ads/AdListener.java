// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by the registry): written
// from the app's calls; this build has no ad service, so every load fails.
package com.google.android.gms.ads;

/**
 * Receives what happens to an ad load. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
