package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.graphics.Color;
import android.media.ExifInterface;

import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.filter.FilterMode;
import com.telvebex.galleryvideophotomaker.data.filter.MediaFilter;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourites kept across starts, and places found in the media's GPS tags. */
@RunWith(RobolectricTestRunner.class)
public class HandlingAlbumsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File camera;

    @Before
    public void setUp() throws Exception {
        camera = TestMedia.folder("Camera");
    }

    private List<Media> allMedia(FilterMode mode) {
        // Lists the all-media album, then keeps what the mode's filter accepts.
        return CPHelper.getMedia(context, Album.getAllMediaAlbum())
                .filter(media -> MediaFilter.getFilter(mode).accept(media)).toList().blockingGet();
    }

    @Test
    public void favouritesMarkedAndUnmarkedSurviveANewStart() throws Exception {
        // Dates c 3,000,000 > a 2,000,000 > b 1,000,000 make the newest-first list c, a, b.
        TestMedia.jpeg(camera, "a.jpg", Color.RED, 2_000_000L);
        File b = TestMedia.jpeg(camera, "b.jpg", Color.RED, 1_000_000L);
        TestMedia.jpeg(camera, "c.jpg", Color.RED, 3_000_000L);
        TestMedia.serve();
        List<Media> media = allMedia(FilterMode.ALL);
        HandlingAlbums handlingAlbums = HandlingAlbums.getInstance(context);
        for (Media item : media) {
            handlingAlbums.setFavorite(item);
        }
        // Unmarks the first listed media, leaving a and b as favourites.
        handlingAlbums.removeFavorite(media.get(0));
        // TimelineFragment and HomeActivity close the database they were handed.
        handlingAlbums.getReadableDatabase().close();
        // The count is still read after the database was closed.
        assertEquals(2, handlingAlbums.getFavoriteMedia().size());

        // After a restart, a.jpg is first with its stored MIME type and its date of 2,000,000.
        List<Media> favourites = TestMedia.restartDatabase().getFavoriteMedia();
        assertEquals(2, favourites.size());
        assertEquals("a.jpg", favourites.get(0).getName());
        assertEquals("image/jpeg", favourites.get(0).getMimeType());
        assertEquals(2_000_000L, favourites.get(0).getDateModified());

        // A favourite whose file is gone is not listed.
        assertTrue(b.delete());
        // Deleting b's file drops it from the list even though its favourite entry was never
        // removed.
        assertEquals(1, HandlingAlbums.getInstance(context).getFavoriteMedia().size());
    }

    private File gpsJpeg(String name, String latitude, String longitude, long modified) throws Exception {
        File file = TestMedia.jpeg(camera, name);
        // A null latitude writes no GPS tags. Values are degree, minute, second rationals with
        // north and east references.
        if (latitude != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        // Set after saveAttributes, since rewriting the file would otherwise change its
        // modification time.
        file.setLastModified(modified);
        return file;
    }

    /** LocationsFragment's lookups, one media at a time, with the city the geocoder would answer. */
    private static void lookUp(HandlingAlbums handlingAlbums, List<Media> queue) throws Exception {
        for (Media media : queue) {
            // Stores the media as not yet looked up before trying its coordinates.
            handlingAlbums.updateLocalAreaInPlaceMedia(media, false);
            float[] latLong = new float[2];
            if (new ExifInterface(media.getPath()).getLatLong(latLong)) {
                // Louvre, at 48°51', is above 45 and becomes Paris. Colosseum, at 41°53'24",
                // becomes Rome.
                String city = latLong[0] > 45 ? "Paris" : "Rome";
                String address = city + ", " + (latLong[0] > 45 ? "France" : "Italy");
                handlingAlbums.addPlace(new Place(city, address, 1, media));
                if (handlingAlbums.getPlaceMediaCount() > 0) {
                    media.setLocalArea(city);
                    media.setAddress(address);
                    // Only media with readable coordinates reach this call, so plain.jpg is never
                    // stored as looked up.
                    handlingAlbums.updateLocalAreaInPlaceMedia(media, true);
                }
            }
        }
    }

    @Test
    public void placesFromGpsTagsStoredWithTheirMedia() throws Exception {
        // Louvre and Eiffel both resolve to Paris, giving Paris a count of 2, while Colosseum
        // alone gives Rome 1.
        File louvre = gpsJpeg("louvre.jpg", "48/1,51/1,0/1", "2/1,20/1,0/1", 4_000_000L);
        File eiffel = gpsJpeg("eiffel.jpg", "48/1,51/1,30/1", "2/1,17/1,40/1", 3_000_000L);
        gpsJpeg("colosseum.jpg", "41/1,53/1,24/1", "12/1,29/1,32/1", 2_000_000L);
        gpsJpeg("plain.jpg", null, null, 1_000_000L);
        TestMedia.serve();
        HandlingAlbums handlingAlbums = HandlingAlbums.getInstance(context);

        // First run: the place store is empty, every media is stored, then looked up.
        assertEquals(0, handlingAlbums.getPlaceCount());
        List<Media> media = allMedia(FilterMode.LOCATION);
        // Clears any stored place media before storing the current list and looking it up.
        handlingAlbums.deletePlaceMedia();
        handlingAlbums.setPlaceMedia(media);
        lookUp(handlingAlbums, media);

        List<Place> places = TestMedia.restartDatabase().getPlaces();
        assertEquals(2, places.size());
        assertEquals("Paris", places.get(0).getName());
        assertEquals("Paris, France", places.get(0).getAddress());
        assertEquals(2, places.get(0).getCount());
        assertEquals(1, places.get(1).getCount());
        // The suggestions are the two addresses, joined by the list's toString.
        assertEquals("[Paris, France, Rome, Italy]", HandlingAlbums.getInstance(context).getSuggestionPlaces().toString());
        List<Media> inParis = HandlingAlbums.getInstance(context).getPlaceMediaUsingPlace("Paris");
        assertEquals(2, inParis.size());
        assertTrue(inParis.get(0).isScan());

        // A later run drops the places of media that left the gallery; the place keeps a cover it still holds.
        assertTrue(louvre.delete());
        handlingAlbums = HandlingAlbums.getInstance(context);
        List<Media> gallery = allMedia(FilterMode.LOCATION);
        for (Media stored : handlingAlbums.getPlaceMedia()) {
            // contains relies on Media equality; a stored media absent from the gallery loses its
            // place count and its stored row.
            if (!gallery.contains(stored)) {
                handlingAlbums.removePlace(new Place(stored.getLocalArea()));
                handlingAlbums.removePlaceMedia(stored);
            }
            // Applies to every stored media, and holds for plain.jpg, which has no coordinates.
            assertFalse(stored.getName().equals("plain.jpg") && stored.isScan());
        }
        places = handlingAlbums.getPlaces();
        assertEquals(1, places.get(0).getCount());
        // Paris drops from 2 to 1 and keeps Eiffel, the media it still holds, as its cover.
        assertEquals(eiffel.getAbsolutePath(), places.get(0).getMedia().getPath());
        // Four media were stored; only the deleted Louvre is gone, leaving 3.
        assertEquals(3, handlingAlbums.getPlaceMediaCount());
    }
}
