/*
 * Tests the App Lock screen, which TransferActivity opens for the "appLock" type: first a security
 * question, then a switch that turns the lock on with a new PIN and off with the correct one.
 * setUp indexes media and opens the screen. answer fills in and submits the answer. pinScreen taps
 * the lock row, checks which CustomPinActivity type was requested and builds it. enter taps the
 * digit keys. returnFrom delivers the PIN screen's result back to the lock screen. Lock state is
 * checked both on the app singleton and in the "islock" shared preferences.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App Lock screen (TransferActivity "appLock"): security question, then the lock switched on and off by PIN. */
@RunWith(RobolectricTestRunner.class)
public class AppLockFragmentTest {

    private MyApp app;
    private TransferActivity lock;

    @Before
    public void setUp() {
        TestMedia.serve();
        // The app singleton holds the lock state that the screens share, so it is the object the
        // assertions check.
        app = MyApp.getInstance();
        lock = open();
    }

    /**
     * This is static so that a test can open a second, fresh instance of the screen.
     */
    private static TransferActivity open() {
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class,
                new Intent().putExtra("type", "appLock")).setup().get();
        // Lets the screen finish loading before the test reads its views.
        TestMedia.settle();
        return activity;
    }

    private void answer(String text) {
        ((EditText) lock.findViewById(R.id.editanswer)).setText(text);
        lock.findViewById(R.id.submit).performClick();
    }

    @Test
    public void securityQuestionIsSavedOnlyWithAnAnswerAndThenTheLockRowShows() {
        assertEquals(View.GONE, lock.findViewById(R.id.rlAppLock).getVisibility());
        // An empty answer is refused with a toast, and the lock row stays hidden.
        answer("");
        assertEquals("Please enter answer", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lock.findViewById(R.id.rlAppLock).getVisibility());

        answer("Rex");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.rlAppLock).getVisibility());
        // The "islock" preferences hold the flag, the question and the answer. The question is the
        // default choice, because the spinner is never touched.
        SharedPreferences saved = app.getSharedPreferences("islock", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("islock", false));
        assertEquals("What's your father's name?", saved.getString("Question", ""));
        assertEquals("Rex", saved.getString("Answer", ""));

        // Reopening the screen shows that the saved flag is read back: the question is hidden and
        // the lock row is shown.
        TransferActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.llquestion).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlAppLock).getVisibility());
    }

    @Test
    public void lockIsTurnedOnBySettingAPinAndOffOnlyAfterTheRightPin() {
        answer("Rex");
        SwitchCompat switchAppLock = lock.findViewById(R.id.switchAppLock);

        // Type 0 creates a PIN. The same four digits are entered twice, once to set and once to
        // confirm.
        CustomPinActivity create = pinScreen(0);
        enter(create, "1234");
        enter(create, "1234");
        returnFrom(create);
        assertEquals(1, app.getAppLock());
        assertTrue(app.lockManager.getAppLock().isPasscodeSet());
        assertEquals("AppLock enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(switchAppLock.isChecked());

        // Type 4 checks the existing PIN. HomeActivity.isUnlock is expected to be true while that
        // check is in progress.
        CustomPinActivity check = pinScreen(4);
        assertTrue(HomeActivity.isUnlock);
        // Leaving with back must not turn the lock off.
        check.onBackPressed();
        returnFrom(check);
        assertTrue(switchAppLock.isChecked());
        assertEquals(1, app.getAppLock());

        check = pinScreen(4);
        // A wrong PIN keeps the check screen open.
        enter(check, "9999");
        assertFalse(check.isFinishing());
        // The correct PIN finishes the screen. The lock is then turned off: the flag is 0, the
        // passcode is cleared, the switch is unchecked and isUnlock is false.
        enter(check, "1234");
        returnFrom(check);
        assertEquals(0, app.getAppLock());
        assertFalse(app.lockManager.getAppLock().isPasscodeSet());
        assertFalse(switchAppLock.isChecked());
        assertFalse(HomeActivity.isUnlock);
    }

    /** Taps the lock row and starts the PIN screen it asked for, checking the screen's type. */
    private CustomPinActivity pinScreen(int type) {
        lock.findViewById(R.id.rlAppLock).performClick();
        // peek leaves the entry in the queue, so returnFrom can take the same entry later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(lock).peekNextStartedActivityForResult().intent;
        assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
    }

    private void returnFrom(CustomPinActivity pin) {
        assertTrue(pin.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(lock).getNextStartedActivityForResult();
        // Robolectric does not route a finished activity's result to its caller, so the code and
        // the data are passed on by hand.
        shadowOf(lock).receiveResult(started.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        TestMedia.settle();
    }

    private static void enter(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText matches views whose text contains the given text, ignoring case.
            // The first match is taken as the key for that digit.
            pin.getWindow().getDecorView().findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }
}
