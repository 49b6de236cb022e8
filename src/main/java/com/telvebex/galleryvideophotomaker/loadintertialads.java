/*
 * Manages full-screen and native ads from the Google Mobile Ads library through one lazily created
 * shared instance. loadintertialads(Activity) must run first: it creates the interstitial and a
 * listener that reloads it after every close. displayInterstitial waits two seconds around
 * FBloadads' progress display, then either shows a loaded ad or runs the caller's callback right
 * away. showfullscreenads alternates between FBloadads and this interstitial, and refreshAd fills
 * a FrameLayout with a native app-install ad. Pending callbacks are shared fields that each path
 * clears after firing, so a stored callback does not fire twice.
 */
package com.telvebex.galleryvideophotomaker;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

public class loadintertialads {

    /**
     * Created by the first getInstance call and never reset. getInstance uses no locking.
     */
    private static loadintertialads mInstance;
    /**
     * Stays null until loadintertialads runs. displayInterstitial checks for null and, in that
     * case, only fires the callback.
     */
    public InterstitialAd interstitial;
    AdRequest adRequest;
    MyCallback myCallback;
    /**
     * Holds the caller of showfullscreenads until the chosen ad path finishes. A second call
     * before then replaces it, so only the latest caller is resumed.
     */
    MyCallbackreturn myCallbackreturn;
    /**
     * isfb flips on every showfullscreenads call while FBloadads.isshow is true, starting with
     * FBloadads. Call 1 goes to FBloadads, call 2 to this interstitial, and call 3 to FBloadads
     * again.
     */
    public boolean isfb = true, isfbbanner = true;

    /**
     * When false, displayInterstitial skips both the progress display and the ad, and fires the
     * callback immediately.
     */
    boolean isshow = true;

    public static loadintertialads getInstance() {
        if (mInstance == null) {
            mInstance = new loadintertialads();
        }
        return mInstance;
    }

    /**
     * Builds a new interstitial on the application context, so this shared instance keeps no
     * finished activity alive, and starts loading it. Calling this again replaces the previous
     * interstitial and its listener.
     */
    public void loadintertialads(final Activity a) {

        interstitial = new InterstitialAd(a.getApplicationContext());
        interstitial.setAdUnitId(a.getResources().getString(R.string.interstial_ad_unit_id));

        // The request is kept in a field so that onAdClosed and displayInterstitial can reload
        // with it later.
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // After a failed load the interstitial stays unloaded and idle, so the next
                // displayInterstitial finds it not loading and starts a fresh load.
                FBloadads.getInstance().setdelay();

            }

            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The caller of displayInterstitial resumes only here, once the user closes a
                // shown ad. The callback is cleared so a later close does not fire it again.
                if (myCallback != null) {
                    myCallback.callbackCall();
                    myCallback = null;
                }

                // Starts loading the next ad right after a close, so the next display has a chance
                // to find one ready.
                interstitial.loadAd(adRequest);

                FBloadads.getInstance().setdelay();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    /**
     * Stores the callback before branching. Every branch fires and clears it, except the one that
     * shows a loaded ad; in that case onAdClosed fires it.
     */
    public void displayInterstitial(Activity context, MyCallback myCallback) {
        this.myCallback = myCallback;
        if (!isshow) {
            if (this.myCallback != null) {


                this.myCallback.callbackCall();
                this.myCallback = null;

            }
        } else {
            FBloadads.getInstance().showprogress(context);
            // new Handler() uses the calling thread's Looper, so this must be called from a thread
            // that has one, normally the UI thread. The two-second wait happens even when an ad is
            // already loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FBloadads.getInstance().hideprogress();
                    // Three outcomes: a loaded ad is shown and the callback waits for onAdClosed;
                    // an idle, unloaded ad starts a new load and the callback runs now; an ad that
                    // is still loading is not waited for, and the callback also runs now.
                    if (interstitial != null) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        } else {
                            if (!interstitial.isLoading()) {
                                interstitial.loadAd(adRequest);

                                // The qualified this reads the field as it is when the Runnable
                                // runs, two seconds later. A displayInterstitial call made in
                                // between may already have replaced it.
                                if (loadintertialads.this.myCallback != null) {
                                    loadintertialads.this.myCallback.callbackCall();
                                    loadintertialads.this.myCallback = null;
                                }
                            } else {
                                if (loadintertialads.this.myCallback != null) {
                                    loadintertialads.this.myCallback.callbackCall();
                                    loadintertialads.this.myCallback = null;

                                }
                            }

                        }
                    } else {
                        if (loadintertialads.this.myCallback != null) {
                            loadintertialads.this.myCallback.callbackCall();
                            loadintertialads.this.myCallback = null;

                        }
                    }
                }
            }, 2000);
        }
    }

    public interface MyCallback {
        void callbackCall();
    }

    public interface MyCallbackreturn {
        void callbackCallreturn();
    }

    /**
     * Records the caller's return callback and routes the request either to FBloadads or to this
     * interstitial, depending on isfb. Each route converts its own completion callback into one
     * call of callbackCallreturn.
     */
    public void showfullscreenads(Activity a, MyCallbackreturn myCallbackreturn) {
        this.myCallbackreturn = myCallbackreturn;

        // When FBloadads.isshow is false, neither ad is tried, isfb is not flipped, and the return
        // callback runs right away.
        if (FBloadads.getInstance().isshow) {
            if (isfb) {

                isfb = false;
                FBloadads.getInstance().displayInterstitial(a, new FBloadads.MyCallback1() {
                    @Override
                    public void callbackCall1() {

                        if (loadintertialads.this.myCallbackreturn != null) {

                            loadintertialads.this.myCallbackreturn.callbackCallreturn();
                            loadintertialads.this.myCallbackreturn = null;

                        }
                    }
                });


            } else {

                isfb = true;

                // getInstance() returns this same object, so this calls displayInterstitial here.
                // The return callback fires when that method's MyCallback does.
                getInstance().displayInterstitial(a, new MyCallback() {
                    @Override
                    public void callbackCall() {
                        if (loadintertialads.this.myCallbackreturn != null) {

                            loadintertialads.this.myCallbackreturn.callbackCallreturn();
                            loadintertialads.this.myCallbackreturn = null;

                        }
                    }
                });


            }
        } else {
            if (this.myCallbackreturn != null) {

                this.myCallbackreturn.callbackCallreturn();
                this.myCallbackreturn = null;

            }
        }
    }


    /**
     * Builds a new loader on each call. On success the frame becomes visible and its children are
     * replaced by a freshly filled ad view; on failure the frame is hidden.
     */
    public void refreshAd(final Activity context, final FrameLayout frameLayout) {


        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.native_ad_unit_id));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                try {

                    frameLayout.setVisibility(View.VISIBLE);

                    // The layout is inflated with no parent because it is added to the frame
                    // below. If inflation or filling throws, the error is only printed; the frame
                    // has already been made visible and keeps its previous children.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) context.getLayoutInflater().inflate(R.layout.main_nativelayout, null);
                    populateAppInstallAdView(nativeAppInstallAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hide the container when no ad could be loaded.
                frameLayout.setVisibility(View.GONE);

            }
        }).build();

        if (!adLoader.isLoading()) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }


    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        // Each asset view must be registered before the getters below are used, because those
        // getters return the registered views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());


        /**
         * If the app's ad has a video asset, set its media view. Otherwise, set the first
         * image in the ad as the main image view.
         */
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView imageView = adView.findViewById(R.id.appinstall_image);
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
            // INVISIBLE, rather than GONE, keeps the hidden view's space, so the layout takes the
            // same size for video and image ads.
            imageView.setVisibility(View.INVISIBLE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.INVISIBLE);
            // At least one image is guaranteed.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            imageView.setImageDrawable(images.get(0).getDrawable());
        }


        // Show the price if the ad has one, otherwise hide its view.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        // If there's a store view, update it.
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // If there's a star rating view, update it.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());

            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }


}
