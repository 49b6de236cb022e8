/*
 * Robolectric tests of the app lock around foreground changes. Each test starts the app host and
 * media store through TestMedia.serve, turns the lock on, and drives SplashActivity through its
 * lifecycle. It then checks which activity the application starts next. A PIN prompt is expected
 * only when an activity comes back after a stay in the background, not on the first start or on a
 * start that goes through the splash.
 */
package com.telvebex.galleryvideophotomaker;

import android.content.Intent;
import android.os.Looper;

import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    /** With the lock on, the first foreground event opens no PIN screen; a return from the background does. */
    @Test
    public void lockOnRelocksOnReturnToForeground() {
        TestMedia.serve();
        MyApp app = MyApp.getInstance();
        app.setAppLock(1);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        splash.pause().stop();
        // Lets one second of main-looper time pass between leaving and returning, running anything
        // posted in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.start().resume();
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(4, pin.getIntExtra("type", -1));
        assertFalse(pin.getBooleanExtra("isback", true));
        CustomPinActivity pinScreen = Robolectric.buildActivity(CustomPinActivity.class, pin).setup().get();
        // Back must leave the PIN screen open.
        pinScreen.onBackPressed();
        assertFalse(pinScreen.isFinishing());
    }

    /** A start through the splash after a stay in the background asks no second PIN (the splash asks its own). */
    @Test
    public void splashStartSkipsRelockOnce() {
        TestMedia.serve();
        MyApp app = MyApp.getInstance();
        app.setAppLock(1);
        // The first splash runs its full life up to destroy, so the next start is a fresh launch
        // after time in the background.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
