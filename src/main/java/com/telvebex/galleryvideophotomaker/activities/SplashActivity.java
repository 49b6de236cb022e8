/*
 * Shows a looping splash video, preloads fonts and interstitial ads, and makes sure storage
 * permission is granted before moving on. start waits two or three seconds and shows an
 * interstitial. From the ad's callback it either opens the PIN screen for a result or opens
 * HomeActivity. Permission results, the permission dialog and the PIN result each lead back to
 * start or to finishing. The shared handler is emptied in onDestroy, so no delayed step runs after
 * the screen is gone.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.common.BaseActivity;
import com.telvebex.galleryvideophotomaker.dialogs.loadpopup;
import com.telvebex.galleryvideophotomaker.loadintertialads;
import com.telvebex.galleryvideophotomaker.Utils.PermissionUtils;
import com.telvebex.galleryvideophotomaker.util.StringUtils;

public class SplashActivity extends BaseActivity {
    /**
     * This intent action is checked in onCreate; every branch still calls start, and a toast
     * appears only when the intent carries no extras.
     */
    public static final String ACTION_OPEN_ALBUM = "com.telvebex.galleryvideophotomaker.OPEN_ALBUM";
    /**
     * Request code matched in onActivityResult to recognise the PIN screen's result.
     */
    public static final int REQUEST_ENTER_PIN = 654;

    /**
     * Request code for both permission requests, so the retry from the dialog returns through the
     * same case.
     */
    private final int EXTERNAL_STORAGE_PERMISSIONS = 12;
    /**
     * Created on the main thread, so the delayed runnables posted to it run there and can start
     * activities.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp.isFromSplash = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_spash);

        VideoView videoview = findViewById(R.id.videoview);
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
        videoview.setVideoURI(uri);
        // Playback starts right away and again once the video is prepared, at which point looping
        // is turned on for the media player.
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoview.start();
            }
        });
        String action = getIntent().getAction();
        loadpopup.getInstance().getfont(this);

        FBloadads.getInstance().loadintertialads(this);
        loadintertialads.getInstance().loadintertialads(SplashActivity.this);
            // CAMERA is requested together with storage, and onRequestPermissionsResult needs
            // every result granted, so a denied camera permission also leads to the storage
            // dialog.
            if (PermissionUtils.isStoragePermissionsGranted(this)) {
                if (action != null && action.equals(ACTION_OPEN_ALBUM)) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        String albumPath = extras.getString("albumPath");
                        if (albumPath != null) {
                            start();
                        } else {
                            start();
                        }
                    } else {
                        StringUtils.showToast(getApplicationContext(), "Album not found");
                        start();
                    }
                } else {
                    start();
                }
            } else {
                PermissionUtils.requestPermissions(this, EXTERNAL_STORAGE_PERMISSIONS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
            }

    }
    private void start() {
        // When getAppLock returns 1, the ad is shown after two seconds and its callback opens
        // CustomPinActivity in unlock mode for a result. Otherwise the ad is shown after three
        // seconds and its callback opens HomeActivity and closes the splash.
        if (myApp.getAppLock() == 1) {
            handler.postDelayed(() ->  loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {
                @Override
                public void callbackCall() {
                    Intent openAlbum = new Intent(activity, CustomPinActivity.class);
                    openAlbum.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                    activity.startActivityForResult(openAlbum, REQUEST_ENTER_PIN);
                }
            }), 2000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadintertialads.getInstance().displayInterstitial(SplashActivity.this, new loadintertialads.MyCallback() {
                        @Override
                        public void callbackCall() {
                            Intent intent = new Intent(SplashActivity.this.activity, HomeActivity.class);
                            startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    });
                }
            }, 3000);

        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void updateViews() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSIONS: {
                // granted starts false for an empty result array, which Android passes when a
                // request is interrupted, and &= keeps it true only if every result is granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    start();
                } else {
                    showDialogPermissionsRequired();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showDialogPermissionsRequired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must choose OK to be asked again or Exit to close the
        // splash.
        builder.setCancelable(false);
        builder.setMessage("Permission to access storage was denied!\nWe're not able to get your images and videos!\nStorage permission is required to run Gallery app.\n\n" +
                "To allow access to storage click on OK");

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            // The retry asks only for the two storage permissions, not CAMERA, so its result can
            // pass even if the camera was denied.
            PermissionUtils.requestPermissions(this, EXTERNAL_STORAGE_PERMISSIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        });

        builder.setNegativeButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled PIN or an unrelated request code, closes the
        // splash without opening HomeActivity.
        if (requestCode == REQUEST_ENTER_PIN && resultCode == RESULT_OK) {
            startActivity(new Intent(activity, HomeActivity.class));
            finish();
        }else{
            finish();
        }
    }
}
