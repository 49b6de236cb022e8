/*
 * Tests the Places screen, which groups photos into places by the GPS position in their EXIF data.
 * The first test writes positions into four photos, opens Locations from Home's drawer and checks
 * each place tile's name and count. It then searches by address, opens a place in
 * TransferActivity, deletes one of its photos and checks that the count drops once the result
 * comes back. The second test shows that with no media there are no tiles, an error message is
 * shown and no progress dialog is left open. gps writes the EXIF position using dms, which formats
 * degrees as EXIF rationals.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.activities.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: photos geocoded from the GPS position in their EXIF (LocationsFragment in HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class LocationsFragmentTest {

    @Test
    public void photosAreGeocodedIntoPlacesSearchedByAddressAndOpened() throws IOException {
        File trip = TestMedia.folder("Trip");
        // Two photos are placed in Paris and one in Rome. nowhere.jpg has no position and belongs
        // to no place.
        gps(TestMedia.jpeg(trip, "louvre.jpg"), 48.8606, 2.3376);
        gps(TestMedia.jpeg(trip, "eiffel.jpg"), 48.8584, 2.2945);
        gps(TestMedia.jpeg(trip, "forum.jpg"), 41.8925, 12.4853);
        TestMedia.jpeg(trip, "nowhere.jpg");
        TestMedia.serve();
        HomeActivity home = openLocations();
        RecyclerView places = home.findViewById(R.id.rvAlbums);
        // Tiles are grouped by city, shown as name plus count, and the photo without a position is
        // left out.
        assertEquals(Arrays.asList("Paris 2 Media", "Rome 1 Media"), shown(places));

        ((SearchView) home.findViewById(R.id.searchView)).setQuery("ital", false);
        TestMedia.settle();
        assertEquals(Arrays.asList("Rome 1 Media"), shown(places));
        ((SearchView) home.findViewById(R.id.searchView)).setQuery("", false);
        TestMedia.settle();

        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent place = shadowOf(home).getNextStartedActivity();
        assertEquals("Paris", place.getStringExtra("title"));
        TransferActivity paris = Robolectric.buildActivity(TransferActivity.class, place).setup().get();
        TestMedia.settle();
        MediaFragment photos = (MediaFragment) paris.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < photos.mediaItems.size(); i++) {
            names.add(photos.mediaItems.get(i).getName());
        }
        // Sorting the names makes the assertion independent of the grid's order.
        names.sort(null);
        assertEquals(Arrays.asList("eiffel.jpg", "louvre.jpg"), names);
        assertEquals("Paris", paris.getSupportActionBar().getTitle().toString());

        // a photo deleted from the place leaves its count, once back on the places
        TestMedia.layOut(photos.rvMedia, 720, 3000);
        // The test does not rely on which photo is at position 1. The check below only requires
        // that exactly one of the two is gone.
        photos.rvMedia.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(paris).clickMenuItem(R.id.delete1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestMedia.settle();
        assertTrue(new File(trip, "louvre.jpg").exists() != new File(trip, "eiffel.jpg").exists());
        // The result is forwarded by hand, and the places are then recounted over several settles.
        shadowOf(home).receiveResult(place, shadowOf(paris).getResultCode(), null);
        for (int i = 0; i < 3; i++) {
            TestMedia.settle();
        }
        assertEquals(Arrays.asList("Paris 1 Media", "Rome 1 Media"), shown(places));
    }

    @Test
    public void withoutMediaThereAreNoPlacesAndTheProgressEnds() {
        TestMedia.serve();
        HomeActivity home = openLocations();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvAlbums)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvError).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog passes if it was never created or has been dismissed.
        assertTrue(progress == null || !progress.isShowing());
    }

    /** HomeActivity's drawer row "Locations", behind an ad, then the geocoding of every photo. */
    private static HomeActivity openLocations() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestMedia.settle();
        TestMedia.drawerRow(home, "Locations").performClick();
        for (int i = 0; i < 4; i++) {
            TestMedia.settle();
        }
        return home;
    }

    /** Each place tile's name and count, as laid out. */
    private static List<String> shown(RecyclerView places) {
        // A 3000-pixel-tall layout makes every tile a child, and the children are read in layout
        // order.
        TestMedia.layOut(places, 720, 3000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < places.getChildCount(); i++) {
            View tile = places.getChildAt(i);
            shown.add(((TextView) tile.findViewById(R.id.tvName)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.tvCount)).getText());
        }
        return shown;
    }

    /** Writes a GPS position into the photo's EXIF, keeping its date. */
    private static void gps(File photo, double latitude, double longitude) throws IOException {
        // saveAttributes rewrites the file, which changes its modification time. The old time is
        // restored afterwards so the photo's date stays the same.
        long modified = photo.lastModified();
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(latitude));
        // The sign goes into the reference letter, because dms writes only the absolute value.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(longitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
        exif.saveAttributes();
        photo.setLastModified(modified);
    }

    /**
     * Formats a value as degrees/1, minutes/1, milliseconds-of-a-second/1000 rationals. For
     * example, 48.8606 gives d=48 and 0.8606*60=51.636, so m=51, and 0.636*60=38.16 seconds, so
     * s=38160, giving "48/1,51/1,38160/1000".
     */
    private static String dms(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        int m = (int) ((value - d) * 60);
        long s = Math.round(((value - d) * 60 - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
