// Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK fails bytecode verification under
// Robolectric, so this plain replacement lets the app run. Every load fails, reported to the listener.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
