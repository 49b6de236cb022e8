/*
 * A process-wide singleton that handles interstitial and native ads and two dialogs.
 * loadintertialads creates the interstitial and starts loading it. displayInterstitial shows a
 * progress dialog for two seconds, then either shows a loaded ad or runs the caller's continuation
 * at once. After each dismissal or load error, setdelay blocks showing for ten seconds, and calls
 * made during that pause continue straight away. showNativeAd1 fills a caller-supplied view once a
 * native ad loads, and showload asks for a security question and answer; that dialog and the
 * progress dialog share one dialog field.
 */
package com.telvebex.galleryvideophotomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FBloadads {


    /**
     * Created on the first getInstance call and kept for the life of the process, so every screen
     * shares the ad state below.
     */
    private static FBloadads mInstance;
    public static boolean isPurchase = false;
    /**
     * Null until loadintertialads runs; displayInterstitial then treats it as no ad and continues
     * at once.
     */
    public InterstitialAd interstitial;
    /**
     * Continuation for the current display request; whichever path runs it sets it back to null,
     * so a later dismissal or timer does not run it again.
     */
    MyCallback1 myCallback1;
    /**
     * Set by showload and run once, after an answer has been accepted and handed to BaseFragment.
     */
    SecutiryCallback secutirycallback;
    /**
     * True from a loadAd request until onAdLoaded or onError, so displayInterstitial does not
     * start a second load while one is in flight.
     */
    boolean isloading = false;
    /**
     * Cleared by setdelay for ten seconds; while it is false, displayInterstitial skips both the
     * progress dialog and the ad.
     */
    boolean isshow = true;
    /**
     * Shared by showload and showprogress, so showprogress, through hideprogress, also closes a
     * security dialog that is still showing.
     */
    AlertDialog alertDialog;

    /**
     * Lazily creates the shared instance on first use; every later call returns that same object.
     */
    public static FBloadads getInstance() {
        if (mInstance == null) {
            mInstance = new FBloadads();
        }
        return mInstance;
    }

    /**
     * Each call builds a new interstitial, which replaces the previous one and its listener. It is
     * built on the application context, so this shared instance keeps no finished activity alive.
     * isloading stays true until onAdLoaded or onError clears it.
     */
    public void loadintertialads(final Activity activity) {
        interstitial = new InterstitialAd(activity.getApplicationContext(), activity.getString(R.string.fb_interstial));
        // Marks the device with this id as a test device in the SDK settings, so ad requests from
        // it are served as test ads.
        AdSettings.addTestDevice("d1412438-500a-49c1-977b-97b7b195e71f");
        interstitial.loadAd();
        isloading = true;
        // The listener keeps the shared flags in step with the ad: a load result clears isloading,
        // and a dismissal or error starts the ten-second pause through setdelay.
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Runs the pending continuation first, so the caller's next step happens as the ad
            // closes, then requests the next ad on the same object and starts the pause; any
            // exception is printed and the remaining steps are skipped.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                try {
                    if (FBloadads.this.myCallback1 != null) {
                        FBloadads.this.myCallback1.callbackCall1();
                        FBloadads.this.myCallback1 = null;
                    }
                    interstitial.loadAd();
                    setdelay();
                    Log.d("AdStatus", "Ad Load");
                    isloading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing isloading lets a later displayInterstitial start a fresh load; during
                // the pause, requests continue without the progress dialog.
                isloading = false;
                setdelay();
                Log.d("AdStatus", adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isloading = false;
                Log.d("AdStatus", "Ad loaded");

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Example: a call four seconds after a dismissal finds isshow false, so the callback runs at
     * once with no dialog; a call eleven seconds after finds it true, so the dialog shows for two
     * seconds before the checks below.
     */
    public void displayInterstitial(final Activity activity, MyCallback1 myCallback1) {
        this.myCallback1 = myCallback1;
        if (!isshow) {
            if (this.myCallback1 != null) {
                this.myCallback1.callbackCall1();
                this.myCallback1 = null;
            }
        } else {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread; the two-second wait happens even when the ad is
            // already loaded.
            showprogress(activity);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideprogress();
                    // After the wait, a loaded ad is shown and the callback waits for its
                    // dismissal; otherwise the callback runs now, and a new load starts only if
                    // none is in flight.
                    if (interstitial != null) {
                        if (interstitial.isAdLoaded()) {
                            interstitial.show();
                        } else {
                            if (!isloading) {
                                interstitial.loadAd();
                                Log.d("AdStatus", "Ad Load");
                                isloading = true;
                                if (FBloadads.this.myCallback1 != null) {
                                    FBloadads.this.myCallback1.callbackCall1();
                                    FBloadads.this.myCallback1 = null;
                                }
                            } else if (FBloadads.this.myCallback1 != null) {
                                FBloadads.this.myCallback1.callbackCall1();
                                FBloadads.this.myCallback1 = null;
                            }
                        }
                    } else {
                        if (FBloadads.this.myCallback1 != null) {
                            FBloadads.this.myCallback1.callbackCall1();
                            FBloadads.this.myCallback1 = null;
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Each call posts its own timer and none is cancelled, so the first to fire wins: an error at
     * 0 s and a dismissal at 6 s make isshow true again at 10 s, not 16 s.
     */
    void setdelay() {
        isshow = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isshow = true;
            }
        }, 10000);
    }


    /**
     * Builds a new native ad on each call, held only by this method and its listener. On load,
     * adView is added to layout and filled from the ad, and the AdChoices view goes into the
     * ad_choices_container found in the activity, not in adView. On error only a log line is
     * written, so layout stays unchanged.
     */
    public void showNativeAd1(final Activity contex, final LinearLayout layout, final RelativeLayout adView) {
        NativeAd nativeAd;
        nativeAd = new NativeAd(contex, contex.getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d("aderrorapp:", "Loaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("aderrorapp:", adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Any exception while binding, such as adView already having a parent from an
                // earlier call, is printed and the rest of the binding is skipped.
                try {
                    layout.addView(adView);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


                    LinearLayout adChoicesContainer = contex.findViewById(R.id.ad_choices_container);
                    nativeAd.getAdIcon();
                    AdChoicesView adChoicesView = new AdChoicesView(contex, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);


                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Title and call-to-action are the clickable areas
                    nativeAd.registerViewForInteraction(
                            adView,
                            nativeAdMedia,
                            nativeAdIcon, Arrays.asList(nativeAdTitle, nativeAdCallToAction));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }


    /**
     * Shows a dialog where the user picks one of five fixed questions and types an answer; only a
     * submit with both filled in closes it through the button, saves the pair and runs the
     * callback.
     */
    public void showload(final Activity contex, SecutiryCallback secutirycallback) {
        this.secutirycallback = secutirycallback;
        AlertDialog.Builder builder = new AlertDialog.Builder(contex);
        LayoutInflater inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_security, null);

        final Spinner spinner = dialogLayout.findViewById(R.id.spinner);
        final EditText editanswer = dialogLayout.findViewById(R.id.editanswer);
        CardView submit = dialogLayout.findViewById(R.id.submit);
        LinearLayout llquestion = dialogLayout.findViewById(R.id.llquestion);

        // A one-element array lets the anonymous spinner listener write the chosen question; it
        // stays empty until the spinner reports a selection.
        final String[] item = {""};

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                item[0] = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The question text itself is what gets saved, so rewording an entry changes what is
        // stored for new answers.
        List<String> categories = new ArrayList<String>();
        categories.add("What's your father's name?");
        categories.add("What's your mother's name?");
        categories.add("What's your favourite movie?");
        categories.add("What's your pets name?");
        categories.add("What's your dream job?");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(contex,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty question or answer only shows a toast and keeps the dialog open; an
                // answer of a single space passes this check.
                if (item[0].equals("") || editanswer.getText().toString().equals("")) {
                    Toast.makeText(contex, "Please enter answer", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Any exception from dismissing or saving is printed and ends the click
                        // here, so the callback is not run in that case.
                        alertDialog.dismiss();

                        BaseFragment.setislockasBoolean(contex, true, item[0], editanswer.getText().toString());
                        if (FBloadads.this.secutirycallback != null) {
                            FBloadads.this.secutirycallback.callbackCall();
                            FBloadads.this.secutirycallback = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        builder.setView(dialogLayout);
        alertDialog = builder.create();
        // Closing by touching outside runs no callback, and the stored callback stays set until
        // the next showload replaces it.
        alertDialog.setCanceledOnTouchOutside(true);
        // The transparent window background means only the inflated layout's own shapes show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    /**
     * Continuation run by displayInterstitial or by the dismissal listener, then cleared.
     */
    public interface MyCallback1 {
        public void callbackCall1();
    }

    /**
     * Run by showload after an answer is accepted.
     */
    public interface SecutiryCallback {
        public void callbackCall();
    }


    /**
     * Dismisses the dialog the shared field holds, then replaces it, so a second call (a quick
     * double tap) leaves no earlier dialog on screen. It cannot be closed by touching outside, so
     * hideprogress is the expected way to close it.
     */
    public void showprogress(Activity activity) {
        hideprogress();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.progressdialog, null);
        final TextView textlbl = dialogLayout.findViewById(R.id.textlbl);
        textlbl.setText("Ads Loading");

        builder.setView(dialogLayout);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Dismisses the dialog if it is showing, and then lets go of it, so no finished activity is
     * kept through it. Exceptions from dismiss are logged and ignored.
     */
    public void hideprogress() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
