/*
 * Robolectric tests of the PIN screen in the role the splash screen gives it when app lock is on.
 * Before each test, startLocked types 1234 twice on a type 0 PIN screen, turns the lock on, and
 * runs the splash until it starts a type 4 PIN screen; that intent is kept. Each test builds its
 * PIN screen from the kept intent, drives the keypad through type and find, and hands the PIN
 * screen's outcome back to the splash with receiveResult. The splash then either opens home or
 * finishes.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPinActivityTest {

    /**
     * Kept so each test can deliver the PIN screen's result back to it and check what it does
     * next.
     */
    private SplashActivity splash;
    /**
     * The very intent the splash started; reusing it gives the PIN screen the same extras, and
     * receiveResult needs it to match the splash's request.
     */
    private Intent pinIntent;

    /** Lock on with PIN 1234 set on the PIN screen; the app starts and, after its delays, asks for the PIN. */
    @Before
    public void startLocked() {
        TestMedia.serve();
        CustomPinActivity setPin = Robolectric.buildActivity(CustomPinActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        // The same digits go in twice on the type 0 screen; later tests expect 1234 both to unlock
        // and to be shown by the forgot PIN dialog, so both entries must be 1234.
        type(setPin, "1234");
        type(setPin, "1234");
        // Turned on only after a PIN exists, so the splash below has something to ask for.
        MyApp.getInstance().setAppLock(1);

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed callbacks run only
        // when its clock is advanced; five seconds lets them run before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pinIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail here instead of matching by chance.
        assertEquals(4, pinIntent.getIntExtra("type", -1));
    }

    @Test
    public void rightPinOpensHome() {
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        type(pin, "1234");
        // Finishing with RESULT_OK is the outcome the splash acts on below.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // Robolectric does not pass results between activities by itself; this calls the splash's
        // result handling with the same intent and code.
        shadowOf(splash).receiveResult(pinIntent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wrongPinKeepsScreenAndBackClosesApp() {
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        type(pin, "9999");
        // A wrong PIN neither finishes the screen nor sets a result, so the user can try again.
        assertFalse(pin.isFinishing());

        // Back cancels the PIN screen; the splash then starts nothing and finishes, which leaves
        // the app.
        pin.onBackPressed();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        shadowOf(splash).receiveResult(pinIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forgotPinAsksSavedQuestion() {
        // The question and answer are saved before the PIN screen is built, so the dialog opened
        // below has both to show and compare.
        BaseFragment.setislockasBoolean(MyApp.getInstance(), true, "What's your pets name?", "Rex");
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        find(pin.getWindow().getDecorView(), "Forgot PIN?").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("What's your pets name?", ((TextView) dialog.findViewById(R.id.tvQuestion)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editanswer)).setText("Max");
        dialog.findViewById(R.id.bt_ok).performClick();
        // A wrong answer only shows a toast; the section holding the password stays hidden.
        assertEquals("Oops ! wrong answer", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.findViewById(R.id.Llpass).isShown());

        ((EditText) dialog.findViewById(R.id.editanswer)).setText("Rex");
        dialog.findViewById(R.id.bt_ok).performClick();
        // A right answer swaps the question section for the password section, which shows the PIN
        // typed in startLocked.
        assertTrue(dialog.findViewById(R.id.Llpass).isShown());
        assertFalse(dialog.findViewById(R.id.Llquestion).isShown());
        assertEquals("Your Password is: 1234", ((TextView) dialog.findViewById(R.id.tvpass)).getText().toString());
    }

    /**
     * Run on a small 360 by 640 dp screen so the dialog has little room for its buttons.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void forgotPinDialogButtonsCanBeSeen() {
        BaseFragment.setislockasBoolean(MyApp.getInstance(), true, "What's your pets name?", "Rex");
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        find(pin.getWindow().getDecorView(), "Forgot PIN?").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets the layout pass run; before it, every view reports a width of 0 whatever its size
        // will be.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.bt_cancel).getWidth() > 0);
        assertTrue(dialog.findViewById(R.id.bt_ok).getWidth() > 0);

        ((EditText) dialog.findViewById(R.id.editanswer)).setText("Rex");
        dialog.findViewById(R.id.bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View done = dialog.findViewById(R.id.bt_done);
        // The done button must be laid out wide enough to see and no shorter than its own minimum
        // height.
        assertTrue(done.getWidth() > 0 && done.getHeight() >= done.getMinimumHeight());
    }

    /**
     * Clicks one keypad key per character, each found by its label; a digit with no key gives a
     * null view and so a NullPointerException.
     */
    private static void type(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            find(pin.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Depth-first search from the given view that returns the first TextView, in child order,
     * whose text equals the given string, or null if none does; contentEquals compares characters,
     * so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
