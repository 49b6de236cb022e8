/*
 * Robolectric tests of the splash screen's two paths. After TestMedia.serve() the activity shows
 * its video view, starts nothing for two seconds, and by six seconds has started HomeActivity and
 * is finishing. Without that setup it asks for storage permissions with request code 12. A denial
 * raises an alert whose positive button asks again and whose negative button finishes the
 * activity. The deny helper feeds each denial back through onRequestPermissionsResult with the
 * same code 12 the activity used.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void grantedStorageShowsSplashThenOpensHome() {
        // Called before the activity is built, so whatever it prepares is already in place when
        // setup() drives the activity through create and resume.
        TestMedia.serve();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.videoview).isShown());
        // idleFor advances the paused main looper's clock; nothing started after 2 seconds means
        // the hand-off to home is delayed by more than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Four more seconds makes six in total, so the test bounds the delay to more than 2 and at
        // most 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageDialogAsksAgainOrExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setup alone triggers the permission request, so the last recorded request is the
        // activity's own.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(12, request.requestCode);

        deny(splash, request.requestedPermissions);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("Storage permission is required"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted, so the looper must run before the dialog state and the
        // new request are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertFalse(splash.isFinishing());

        // A second denial shows the dialog again; this time the negative button is expected to
        // finish the activity.
        deny(splash, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    private static void deny(SplashActivity splash, String[] permissions) {
        // One result per requested permission, all set to denied, so the arrays line up index for
        // index.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The callback is invoked directly, with the same code 12 the test asserted for the
        // request.
        splash.onRequestPermissionsResult(12, permissions, results);
    }
}
