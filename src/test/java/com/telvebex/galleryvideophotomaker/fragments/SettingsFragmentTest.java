/*
 * Drives the settings screen of TransferActivity under Robolectric and checks both the live views
 * and what MyApp stores afterwards. Each test builds the activity from an Intent whose "type"
 * extra picks the screen. It then clicks a settings row and works on the dialog Robolectric last
 * showed. TestMedia.settle follows each interaction so posted work has run before anything is
 * asserted. The colour tests use a picker dialog with a swatch RecyclerView and an opacity
 * SeekBar. Other tests cover column counts, switches, the media grid that reads the saved count,
 * and the rate button.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.model.ThemeColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen (TransferActivity "settings"): theme colour, grid columns, switches, rate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The MyApp singleton, from which every test reads back the values the settings screen saved.
     */
    private MyApp app;

    @Before
    public void setUp() {
        // Runs before every test, so each activity built later in the test sees the media
        // TestMedia serves.
        TestMedia.serve();
        app = MyApp.getInstance();
    }

    /**
     * The title "All" is passed for every type. "settings" gives the settings screen, and
     * "viewAll" gives the media grid used in the column test.
     */
    private static TransferActivity open(String type) {
        return open(new Intent().putExtra("type", type).putExtra("title", "All"));
    }

    private static TransferActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume so its views exist; settle
        // then lets queued work finish before the caller touches them.
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        TestMedia.settle();
        return activity;
    }

    /**
     * Returns whatever dialog Robolectric showed last, so it is only the row's dialog if that
     * click actually opened one; otherwise it is an earlier dialog or null.
     */
    private static Dialog click(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        TestMedia.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Casts the background to ColorDrawable, so a toolbar with any other background drawable
     * throws ClassCastException here.
     */
    private static int toolbarColor(Toolbar toolbar) {
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    /**
     * The swatch is clicked first and the opacity set second. In the first test, progress 50 is
     * expected to give alpha 128 on the chosen swatch's RGB.
     */
    private static void pickSwatch(Dialog dialog, int position, int opacityProgress) {
        RecyclerView rv = dialog.findViewById(R.id.rvColors);
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder, so a position beyond the shown swatches fails here with a NullPointerException.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        ((SeekBar) dialog.findViewById(R.id.seekBarColorPrimary)).setProgress(opacityProgress);
    }

    @Test
    public void primaryColourWithOpacityIsPreviewedSavedAndTakenByTheScreenOnReturn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        home.findViewById(R.id.tvBtnSettings).performClick();
        Intent fromHome = shadowOf(home).getNextStartedActivity();
        TransferActivity settings = open(fromHome);
        // The same value appears at position 1 in the swatch test, so pickSwatch(dialog, 1, 50)
        // picks it; expected keeps its red, green and blue and replaces the alpha with 128.
        int swatch = -2818048;
        int expected = Color.argb(128, Color.red(swatch), Color.green(swatch), Color.blue(swatch));

        Dialog dialog = click(settings, R.id.llBtnPrimaryColor);
        pickSwatch(dialog, 1, 50);
        // The toolbar and status bar already show the colour while the dialog is open, before OK
        // is pressed.
        assertEquals(expected, toolbarColor(settings.toolbar));
        assertEquals(expected, settings.getWindow().getStatusBarColor());
        dialog.findViewById(R.id.btnOK).performClick();

        ThemeColor saved = app.getThemeColor();
        assertEquals(expected, saved.getPrimaryColor());
        assertEquals(Color.WHITE, saved.getTextColor());
        // The saved preference string must contain expected written as a decimal int.
        assertTrue(app.preferences.getString("theme_color", "").contains(String.valueOf(expected)));

        // Home gets RESULT_CANCELED with no data and must still show the new colour, so it
        // re-reads the theme whatever the result code.
        shadowOf(home).receiveResult(fromHome, Activity.RESULT_CANCELED, null);
        assertEquals(expected, toolbarColor(home.toolbar));
        assertEquals(expected, home.getWindow().getStatusBarColor());
    }

    @Test
    public void primaryColourSwatchesKeepTheirOwnColours() {
        RecyclerView rv = click(open("settings"), R.id.llBtnPrimaryColor).findViewById(R.id.rvColors);
        // Positions 0 to 2 must each keep a distinct SRC-mode filter, so a recycled holder that
        // kept another swatch's filter would fail the equality check.
        int[] colours = {Color.WHITE, -2818048, -3862174};
        for (int i = 0; i < colours.length; i++) {
            ImageView swatch = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivColorImage);
            assertEquals(new PorterDuffColorFilter(colours[i], PorterDuff.Mode.SRC),
                    swatch.getDrawable().getColorFilter());
        }
    }

    @Test
    public void cancelRestoresTheSavedThemeAndAnAccentPickKeepsTheTitleColour() {
        TransferActivity settings = open("settings");
        ThemeColor before = app.getThemeColor();

        Dialog dialog = click(settings, R.id.llBtnPrimaryColor);
        // Swatch 3 at zero opacity is only previewed; Cancel must put back both the toolbar colour
        // and the stored theme.
        pickSwatch(dialog, 3, 0);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(before.getPrimaryColor(), toolbarColor(settings.toolbar));
        assertEquals(before.getPrimaryColor(), app.getThemeColor().getPrimaryColor());

        dialog = click(settings, R.id.llBtnAccentColor);
        // An accent pick at progress 0 must store the value asserted below and must leave the
        // primary and text colours as they were.
        pickSwatch(dialog, 5, 0);
        dialog.findViewById(R.id.btnOK).performClick();
        ThemeColor after = app.getThemeColor();
        assertEquals(-13611010, after.getAccentColor());
        assertEquals(before.getPrimaryColor(), after.getPrimaryColor());
        assertEquals(before.getTextColor(), after.getTextColor());
    }

    @Test
    public void columnCountsAndSwitchesAreSavedAndTheMediaGridUsesTheCount() {
        TransferActivity settings = open("settings");
        Dialog dialog = click(settings, R.id.llBtnMultiColumn);
        ((SeekBar) dialog.findViewById(R.id.seekBarPMedia)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.seekBarPFolder)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.seekBarLMedia)).setProgress(4);
        assertEquals("Folder columns: 1", ((TextView) dialog.findViewById(R.id.tvPFolder)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(5, app.getPortraitMediaCount());
        assertEquals(1, app.getPortraitFolderCount());
        assertEquals(4, app.getLandscapeMediaCount());

        // After one tap each, the FAB switch is on and the timeline switch is off.
        tap(settings.findViewById(R.id.switchShowFAB));
        tap(settings.findViewById(R.id.switchTimeline));
        assertTrue(app.isShowFAB());
        assertEquals(false, app.isTimelineEnabled());
        // A new activity must show the FAB switch checked, which proves the value was persisted
        // and not just kept in the old view.
        TransferActivity again = open("settings");
        assertTrue(((SwitchCompat) again.findViewById(R.id.switchShowFAB)).isChecked());

        TransferActivity grid = open("viewAll");
        RecyclerView rvMedia = grid.findViewById(R.id.rvMedia);
        // The grid's span count must equal the portrait media count of 5 saved above.
        assertEquals(5, ((GridLayoutManager) rvMedia.getLayoutManager()).getSpanCount());
    }

    @Test
    public void rateSendsThePlayStorePage() {
        TransferActivity settings = open("settings");
        settings.findViewById(R.id.btnrate).performClick();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The store page URI is built from the app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName()), sent.getData());
    }

    /** A finger tap: down and up on the view, so the switch is pressed when it toggles. */
    private static void tap(View view) {
        // Both events share this down time; the up event comes 50 ms later at the same point (5,
        // 5) inside the view, with no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestMedia.settle();
    }
}
