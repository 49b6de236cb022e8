// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served by the registry): written
// from the app's calls; this build has no ad service, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. loadAd always fails: the listener hears onAdFailedToLoad on the main thread
 * after the call returns, and isLoaded stays false.
 */
public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        handler.post(() -> {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad; with no ad loaded there is nothing to show.
     */
    public void show() {
    }
}
