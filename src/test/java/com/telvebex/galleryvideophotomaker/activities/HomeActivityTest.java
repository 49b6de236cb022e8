/*
 * Robolectric tests of the home screen over a small set of files written before it starts: two
 * photos in Trips, dated today and yesterday, and one video in Clips from yesterday. start writes
 * these files, serves them, builds HomeActivity and settles. The tests then click drawer rows,
 * header tiles, the toolbar button or back. They check the fragment in the container, the action
 * bar title, the counts, the timeline rows and any started intents. The helpers read each of these
 * without changing state, apart from the clicks made by drawerRow.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.FBloadads;
import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.HandlingAlbums;
import com.telvebex.galleryvideophotomaker.fragments.AlbumsFragment;
import com.telvebex.galleryvideophotomaker.fragments.LocationsFragment;
import com.telvebex.galleryvideophotomaker.fragments.MediaFragment;
import com.telvebex.galleryvideophotomaker.fragments.TimelineFragment;
import com.telvebex.galleryvideophotomaker.fragments.TimelineNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the first screen, the drawer with its counts and tiles, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * 86,400,000 ms; the L makes the arithmetic long from the start.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Two photos (today, yesterday) in Trips and one video (yesterday, a second later) in Clips. */
    private HomeActivity start() throws Exception {
        // Read once so that every file date is relative to the same instant: a.jpg at now, b.jpg
        // exactly one day before.
        long now = System.currentTimeMillis();
        File trips = TestMedia.folder("Trips");
        TestMedia.jpeg(trips, "a.jpg", Color.RED, now);
        TestMedia.jpeg(trips, "b.jpg", Color.GREEN, now - DAY);
        // The video is 64 zero bytes; it is a video only by its .mp4 name.
        File video = new File(TestMedia.folder("Clips"), "c.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // One second after b.jpg, so within yesterday it is the newer item and comes first in that
        // day's rows.
        video.setLastModified(now - DAY + 1000);
        TestMedia.serve();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        return home;
    }

    private static Fragment shown(HomeActivity home) {
        // The container holds whichever screen the drawer or tiles last chose.
        return home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String title(HomeActivity home) {
        // String.valueOf keeps a null title from throwing; it compares as "null" instead.
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Header texts and media tiles of the timeline shown, in order ("*" for a photo, "v" for a video). */
    private static List<String> timelineRows(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rvMedia);
        // A RecyclerView only has child views for the area laid out, so it is given a 1080 by 4000
        // px area, large enough for every row these tests expect.
        TestMedia.layOut(rv, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView header = row.findViewById(R.id.tvHeader);
            // A row with a header view is a day header and gives its text; any other row is a
            // tile, a video when its play icon shows.
            rows.add(header != null ? header.getText().toString()
                    : row.findViewById(R.id.ivPlayIcon).getVisibility() == View.VISIBLE ? "v" : "*");
        }
        return rows;
    }

    private static void drawerRow(HomeActivity home, String name) {
        // Clicks the named drawer row, then settles twice before the caller checks the screen that
        // row opens.
        TestMedia.drawerRow(home, name).performClick();
        TestMedia.settle();
        TestMedia.settle();
    }

    @Test
    public void opensOnTimelineOfAllMediaByDayWithDrawerCounts() throws Exception {
        HomeActivity home = start();
        assertTrue(shown(home) instanceof TimelineFragment);
        assertEquals("Timeline", title(home));
        // Newest first: Today's header then a.jpg; Yesterday's header, then c.mp4 (now minus a day
        // plus one second), then b.jpg (now minus a day).
        assertEquals(Arrays.asList("Today", "*", "Yesterday", "v", "*"), timelineRows(home));
        assertEquals("2", text(home, R.id.txtphoto));
        assertEquals("1", text(home, R.id.txtvideo));
        // Two albums, Trips and Clips.
        assertEquals("2", text(home, R.id.txtalbum));
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        HomeActivity home = start();
        ListView list = home.findViewById(R.id.lst_menu_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row for each position, so every title
            // is read without the list being laid out.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Timeline", "New Timeline", "Local Folders", "All Media", "Locations", "Favourites",
                "App Lock", "Hidden Folders", "Settings", "Rate App"), names);

        drawerRow(home, "Local Folders");
        assertTrue(shown(home) instanceof AlbumsFragment);
        assertEquals("Gallery", title(home));
        drawerRow(home, "All Media");
        assertTrue(shown(home) instanceof MediaFragment);
        assertEquals("media", shown(home).getArguments().getString("type"));
        // A default of true means a missing isAlbum key fails rather than passing.
        assertFalse(shown(home).getArguments().getBoolean("isAlbum", true));
        drawerRow(home, "Locations");
        assertTrue(shown(home) instanceof LocationsFragment);
        drawerRow(home, "Favourites");
        assertEquals("favorite", shown(home).getArguments().getString("type"));
        drawerRow(home, "New Timeline");
        assertTrue(shown(home) instanceof TimelineNewFragment);
        drawerRow(home, "Hidden Folders");
        assertTrue(shown(home) instanceof AlbumsFragment);
        // Hidden Folders reuses the albums screen but switches the app-wide hidden flag, which the
        // title follows.
        assertTrue(MyApp.getInstance().isHidden());
        assertEquals("Hidden", title(home));
        drawerRow(home, "Timeline");
        assertTrue(shown(home) instanceof TimelineFragment);

        // The rows from App Lock on do not swap fragments; each starts an activity, which is read
        // from the shadow's queue of started intents.
        drawerRow(home, "App Lock");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("appLock", next.getStringExtra("type"));
        drawerRow(home, "Settings");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("settings", next.getStringExtra("type"));
        // Returning from settings with RESULT_OK must leave the current screen showing.
        shadowOf(home).receiveResult(next, Activity.RESULT_OK, null);
        TestMedia.settle();
        assertTrue(shown(home).isVisible());
        drawerRow(home, "Rate App");
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Rate App opens a view intent on the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), next.getDataString());
    }

    @Test
    public void headerTilesOpenAlbumsPhotosAndVideos() throws Exception {
        HomeActivity home = start();
        home.findViewById(R.id.Llphoto).performClick();
        TestMedia.settle();
        TestMedia.settle();
        // The photo tile shows the same timeline limited to the two JPEGs.
        assertEquals(Arrays.asList("Today", "*", "Yesterday", "*"), timelineRows(home));
        home.findViewById(R.id.Llvideo).performClick();
        TestMedia.settle();
        TestMedia.settle();
        // The video tile leaves only yesterday's video.
        assertEquals(Arrays.asList("Yesterday", "v"), timelineRows(home));
        home.findViewById(R.id.Llalbum).performClick();
        TestMedia.settle();
        assertTrue(shown(home) instanceof AlbumsFragment);
        assertEquals("Gallery", title(home));
    }

    @Test
    public void exitAsksForConfirmation() throws Exception {
        HomeActivity home = start();
        // Back does not leave at once: it opens a confirmation dialog, where No closes the dialog
        // and keeps the activity, and Yes finishes it.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to exit?", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void openingTheDrawerTwiceCountsAlbumsAndLeavesTheSharedDatabaseOpen() throws Exception {
        HomeActivity home = start();
        // Taken before the clicks so the same shared database can be checked afterwards.
        SQLiteDatabase db = HandlingAlbums.getInstance(home).getReadableDatabase();
        View menu = null;
        // The drawer toggle is an ImageButton child of the toolbar; if there are several, the loop
        // keeps the last one.
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) {
                menu = home.toolbar.getChildAt(i);
            }
        }
        // Two clicks with no settling between them make the drawer do its album count twice.
        menu.performClick();
        menu.performClick();
        TestMedia.settle();
        assertTrue(db.isOpen());
        // Both counts end at 2, and the database both used is still open.
        assertEquals("2", text(home, R.id.txtalbum));
    }

    @Test
    public void doubleTapOnAnAdRowLeavesNoLoadingDialogOpen() throws Exception {
        HomeActivity home = start();
        // isshow is private, so reflection sets it on the same instance that getInstance hands the
        // app, before the drawer row is clicked.
        Field isshow = FBloadads.class.getDeclaredField("isshow");
        isshow.setAccessible(true);
        isshow.set(FBloadads.getInstance(), true);
        View localFolders = TestMedia.drawerRow(home, "Local Folders");
        // A double tap: both clicks land before anything settles.
        localFolders.performClick();
        localFolders.performClick();
        TestMedia.settle();
        TestMedia.settle();
        assertTrue(shown(home) instanceof AlbumsFragment);
        // Every dialog shown during the test, including any loading dialog, must be closed by the
        // end.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
