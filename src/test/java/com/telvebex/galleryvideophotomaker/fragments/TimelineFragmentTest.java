/*
 * Drives Home's timeline fragment under Robolectric over real JPEG files. open writes photos with
 * the given times into a "Trips" folder, serves them, builds HomeActivity and returns the fragment
 * in flContainer. The tests then read that fragment's lists, adapter and selection directly.
 * Grouping is changed from the options card that the actionMore menu item shows, and selection is
 * made by long presses on laid-out rows. The camera tests follow the capture intent, a write to
 * its output Uri and the result that comes back. Regrouping is expected to finish off the UI
 * thread and be shown only when the UI thread runs, so TestMedia.settle follows each action.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.timeline.TimelineHeaderModel;
import com.telvebex.galleryvideophotomaker.timeline.TimelineItem;
import com.telvebex.galleryvideophotomaker.util.LegacyCompatFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline of Home: regrouping, selection with share and delete, and the camera. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    /**
     * Set only by open, so row and group need open to have run first in the same test.
     */
    private HomeActivity home;

    /** Home over photos in Trips taken at the given times. */
    private TimelineFragment open(long... times) throws Exception {
        File trips = TestMedia.folder("Trips");
        for (int i = 0; i < times.length; i++) {
            // Files are named p0.jpg, p1.jpg and so on, and each gets the matching time as its
            // photo time.
            TestMedia.jpeg(trips, "p" + i + ".jpg", Color.BLUE, times[i]);
        }
        TestMedia.serve();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        return (TimelineFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static long at(int year, int month, int day) {
        // The month argument is 1-based and GregorianCalendar's is 0-based, hence month - 1; the
        // time is fixed at 12:00 in the default time zone.
        return new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis();
    }

    private static List<String> headers(TimelineFragment timeline) {
        List<String> headers = new ArrayList<>();
        // Keeps header entries only, in list order, and skips the photo rows between them.
        for (TimelineItem item : timeline.timelineItems) {
            if (item instanceof TimelineHeaderModel) {
                headers.add(((TimelineHeaderModel) item).getHeaderText());
            }
        }
        return headers;
    }

    private View row(int position) {
        RecyclerView rv = home.findViewById(R.id.rvMedia);
        // Lays the list out at 1080 by 4000 so holders exist; without a layout,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        TestMedia.layOut(rv, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void group(int radioButton) {
        // The card must appear after the menu click and be gone once a radio button is picked.
        shadowOf(home).clickMenuItem(R.id.actionMore);
        assertEquals(View.VISIBLE, home.cvTimelineOptions.getVisibility());
        home.findViewById(radioButton).performClick();
        assertEquals(View.GONE, home.cvTimelineOptions.getVisibility());
        TestMedia.settle();
    }

    @Test
    public void regroupsByWeekMonthYearAndDay() throws Exception {
        // Newest group first: week 18 holds the third photo, week 11 both of the first two, and
        // week 27 of the prior year the last. By year there are 2 headers and 4 photos, giving 6
        // items; by day there are 4 distinct days, giving 4 headers.
        TimelineFragment timeline = open(at(2020, 3, 10), at(2020, 3, 12), at(2020, 5, 1), at(2019, 7, 1));
        group(R.id.rbWeek);
        assertEquals(Arrays.asList("Week 18, 2020", "Week 11, 2020", "Week 27, 2019"), headers(timeline));
        group(R.id.rbMonth);
        assertEquals(3, headers(timeline).size());
        group(R.id.rbYear);
        assertEquals(Arrays.asList("2020", "2019"), headers(timeline));
        assertEquals(6, timeline.timelineItems.size());
        group(R.id.rbDay);
        assertEquals(4, headers(timeline).size());
    }

    @Test
    public void longPressSelectsARangeAndSharesIt() throws Exception {
        long now = System.currentTimeMillis();
        TimelineFragment timeline = open(now, now - 1000, now - 2000);
        // Position 0 is a header, so row 1 is the newest photo; the title shows selected count
        // over total, here 1/3.
        row(1).performLongClick();
        assertEquals("1/3", String.valueOf(home.getSupportActionBar().getTitle()));
        // A second long press on row 3 selects everything from row 1 to row 3, which gives 3
        // photos.
        row(3).performLongClick();
        assertEquals(3, timeline.getSelectedMedia().size());
        shadowOf(home).clickMenuItem(R.id.shareSelected);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the real share Intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Back ends selection and puts the plain "Timeline" title back.
        home.onBackPressed();
        assertFalse(timeline.isSelecting());
        assertEquals("Timeline", String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void deleteSelectedAsksThenDeletes() throws Exception {
        long now = System.currentTimeMillis();
        TimelineFragment timeline = open(now, now - 1000);
        row(1).performLongClick();
        Media first = timeline.getSelectedMedia().get(0);
        shadowOf(home).clickMenuItem(R.id.deleteSelected);
        // Deletion waits for btnYes in the confirm dialog; settle then lets the delete and the
        // list refresh finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        assertFalse(first.getFile().exists());
        assertEquals("Successfully Deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, timeline.mediaItems.size());
        assertEquals("Timeline", String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void cameraWritesUnderDcimCameraAndTheNewPhotoIsScannedIn() throws Exception {
        TimelineFragment timeline = open(System.currentTimeMillis() - 5000);
        shadowOf(home).clickMenuItem(R.id.sort_camera);
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(LegacyCompatFileProvider.AUTHORITY, output.getAuthority());
        // The output path must name a capture_<digits>.jpeg file under external/DCIM/Camera.
        assertTrue(output.getPath(), output.getPath().matches("/external/DCIM/Camera/capture_\\d+\\.jpeg"));
        // The camera app writes the photo through the Uri it was given.
        OutputStream out = home.getContentResolver().openOutputStream(output);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            out.close();
        } catch (RuntimeException e) {
            // Closing a ParcelFileDescriptor on JDK 17 needs --add-opens java.base/java.io; the bytes are written.
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        TestMedia.settle();
        assertEquals(2, timeline.mediaItems.size());
        // The new photo comes first because the older one is 5 s old. Its file path ends with the
        // Uri path minus "/external", so that prefix stands for the external storage root.
        assertTrue(timeline.mediaItems.get(0).getFile().getPath().endsWith(output.getPath().substring("/external".length())));
    }

    @Test
    public void regroupingChangesTheShownRowsOnlyOnTheUiThread() throws Exception {
        TimelineFragment timeline = open(at(2020, 3, 10), at(2020, 5, 1));
        // The row count before regrouping, used to show that the click alone does not change what
        // the adapter shows.
        int rows = timeline.timeLineAdapter.getItemCount();
        shadowOf(home).clickMenuItem(R.id.actionMore);
        home.findViewById(R.id.rbYear).performClick();
        // the regrouping thread is done; the UI thread has not run yet, so the list it shows is unchanged
        Thread.sleep(500);
        assertEquals(rows, timeline.timeLineAdapter.getItemCount());
        // Once settle runs the UI thread, the two photos fall under a single year header.
        TestMedia.settle();
        assertEquals(Arrays.asList("2020"), headers(timeline));
    }

    @Test
    public void aCaptureResultReachesATimelineRestoredFromItsSavedState() throws Exception {
        TimelineFragment timeline = open(System.currentTimeMillis() - 5000);
        shadowOf(home).clickMenuItem(R.id.sort_camera);
        Uri output = shadowOf(home).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera by writing a JPEG straight to the file named in the output Uri, without
        // going through the Uri.
        TestMedia.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), new File(output.getPath()).getName());
        // the app's process was ended while the camera was open: the timeline comes back from its saved state
        TimelineFragment restored = new TimelineFragment();
        // The new fragment gets the old one's saved instance state, and commitNow attaches it at
        // once, before the result is delivered.
        restored.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(timeline));
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, restored).commitNow();
        TestMedia.settle();
        // The restored instance never launched the camera, so this result code and its saved state
        // alone must let it find and add the new photo.
        restored.onActivityResult(111, Activity.RESULT_OK, null);
        TestMedia.settle();
        assertEquals(2, restored.mediaItems.size());
    }
}
