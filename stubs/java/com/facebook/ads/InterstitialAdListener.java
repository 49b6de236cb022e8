// Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK fails bytecode verification under
// Robolectric, so this plain replacement lets the app run. Every load fails, reported to the listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
