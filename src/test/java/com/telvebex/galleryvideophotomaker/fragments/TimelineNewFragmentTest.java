/*
 * Checks the New Timeline screen in HomeActivity against media written to a fake device folder.
 * Each test first sets the static TimelineNewFragment.groupingMode, writes JPEGs with chosen
 * timestamps, and opens the screen through openNewTimeline. It then drives the screen through its
 * list rows, menu items and dialogs. openGroup follows a tapped tile into the TransferActivity it
 * starts and returns the names its MediaFragment lists, sorted. Rows are expected to alternate
 * header and tile, so headers sit at even positions and tiles at odd ones.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;
import com.telvebex.galleryvideophotomaker.timeline.GroupingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New Timeline: one tile per group, which opens the group's media (TimelineNewFragment in HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class TimelineNewFragmentTest {

    @Test
    public void eachGroupsTileOpensThatGroupsMediaWhateverTheGrouping() throws IOException {
        TimelineNewFragment.groupingMode = GroupingMode.DAY;
        Calendar date = Calendar.getInstance();
        // At noon, the photo one second older stays on the same day; near midnight, subtracting
        // 1000 ms could move it to yesterday.
        date.set(Calendar.HOUR_OF_DAY, 12);
        File trip = TestMedia.folder("Trip");
        TestMedia.jpeg(trip, "b2.jpg", Color.RED, date.getTimeInMillis());
        TestMedia.jpeg(trip, "a10.jpg", Color.BLUE, date.getTimeInMillis() - 1000);
        // an earlier month's day of the same number as today
        Calendar earlier = (Calendar) date.clone();
        // The months == 1 guard forces at least one step back, since earlier starts equal to
        // today. Calendar.add clamps the day, so on 31 March one month back gives the end of
        // February, whose day differs, and the loop then takes two months back to 31 January.
        for (int months = 1; earlier.get(Calendar.DATE) != date.get(Calendar.DATE) || months == 1; months++) {
            earlier = (Calendar) date.clone();
            earlier.add(Calendar.MONTH, -months);
        }
        TestMedia.jpeg(trip, "month.jpg", Color.GREEN, earlier.getTimeInMillis());
        HomeActivity home = openNewTimeline();
        RecyclerView tiles = home.findViewById(R.id.rvMedia);
        layOut(tiles);
        // Two groups, each a header row followed by a tile row.
        assertEquals(4, tiles.getChildCount());
        assertEquals("Today", header(tiles, 0));
        assertNotEquals("Today", header(tiles, 2));
        // openGroup sorts by String order, so "a10.jpg" comes before "b2.jpg" whatever order the
        // group screen uses.
        assertEquals(Arrays.asList("a10.jpg", "b2.jpg"), openGroup(home, tiles, 1));
        assertEquals(Arrays.asList("month.jpg"), openGroup(home, tiles, 3));

        ((RadioGroup) home.findViewById(R.id.rgTimelineOptions)).check(R.id.rbMonth);
        // The month switch rebuilds the rows, so they are laid out again before view holders are
        // read.
        layOut(tiles);
        // month.jpg lies in an earlier month, so it stays out of today's month group.
        assertEquals(Arrays.asList("a10.jpg", "b2.jpg"), openGroup(home, tiles, 1));
        // groupingMode is static and shared, so it is put back to DAY after the switch to month.
        TimelineNewFragment.groupingMode = GroupingMode.DAY;
    }

    @Test
    public void selectAllTwiceClearsTheSelection() throws IOException {
        // Set before the screen opens, because the field is static and the previous test may have
        // left another value.
        TimelineNewFragment.groupingMode = GroupingMode.DAY;
        File trip = TestMedia.folder("Trip");
        TestMedia.jpeg(trip, "a.jpg", Color.RED, noon());
        TestMedia.jpeg(trip, "b.jpg", Color.BLUE, noon() - 1000);
        HomeActivity home = openNewTimeline();
        TimelineNewFragment timeline = (TimelineNewFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        shadowOf(home).clickMenuItem(R.id.selectAll);
        assertTrue(timeline.isSelecting());
        // A second selectAll works as a toggle and must leave nothing selected.
        shadowOf(home).clickMenuItem(R.id.selectAll);
        assertFalse(timeline.isSelecting());
    }

    @Test
    public void aDeleteThatFailsIsNotReportedAsDone() throws IOException {
        TimelineNewFragment.groupingMode = GroupingMode.DAY;
        File photo = TestMedia.jpeg(TestMedia.folder("Trip"), "a.jpg", Color.RED, noon());
        HomeActivity home = openNewTimeline();
        // the photo's path now holds a folder that is not empty, which cannot be deleted
        photo.delete();
        new File(photo, "kept").mkdirs();
        shadowOf(home).clickMenuItem(R.id.selectAll);
        // Deleting asks for confirmation first; only the dialog's btnYes carries out the delete.
        shadowOf(home).clickMenuItem(R.id.deleteSelected);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        // The toast names the item that could not be removed, instead of reporting the delete as
        // done.
        assertEquals("Unable to delete a.jpg", ShadowToast.getTextOfLatestToast());
    }

    /**
     * noon() is read once per file here, so a file stamped noon() - 1000 is still one second
     * older, on the same day.
     */
    private static long noon() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 12);
        return date.getTimeInMillis();
    }

    /** Home over the served media, then the drawer's "New Timeline". */
    private static HomeActivity openNewTimeline() {
        // Media must be served before HomeActivity is built, since its setup runs create, start
        // and resume at once.
        TestMedia.serve();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        TestMedia.drawerRow(home, "New Timeline").performClick();
        TestMedia.settle();
        return home;
    }

    /** Taps a group's tile and lists (by name) what the group screen it opens shows. */
    private static List<String> openGroup(HomeActivity home, RecyclerView tiles, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // lay the list out first.
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric only records the started Intent, so the group screen is built here from that
        // Intent.
        Intent group = shadowOf(home).getNextStartedActivity();
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class, group).setup().get();
        TestMedia.settle();
        MediaFragment media = (MediaFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < media.mediaItems.size(); i++) {
            names.add(media.mediaItems.get(i).getName());
        }
        // Sorting with a null comparator uses natural String order.
        names.sort(null);
        return names;
    }

    private static String header(RecyclerView tiles, int position) {
        return ((TextView) tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvHeader))
                .getText().toString();
    }

    private static void layOut(RecyclerView tiles) {
        // Sizes of 720 wide and 5000 tall leave room for every row these tests create.
        TestMedia.layOut(tiles, 720, 5000);
    }
}
