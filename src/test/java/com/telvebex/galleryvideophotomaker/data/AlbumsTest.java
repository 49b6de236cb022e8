/*
 * Robolectric tests of the album list: one album per folder, with its media count and a cover, in
 * each sorting mode and order. Pinning and a chosen cover are stored by album path and show up on
 * the next load. Two readers are compared. homeAlbums joins CPHelper's albums with stored settings
 * read through a database handle it closes afterwards, and may close that database early on the
 * timeline's behalf. fragmentAlbums takes the list MediaHelper.getProgressI delivers to a
 * callback, which sorts pinned albums first.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;
import com.telvebex.galleryvideophotomaker.fragments.GetAlbums;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The album list, one album per folder, sorted, pinned albums first. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File alps;
    private File beach;
    private File cats;

    @Before
    public void setUp() throws Exception {
        // Alps has one file at 5,000,000. Beach10 has three, newest b2 at 3,000,000. Cats9 has
        // two, newest c1 at 1,000,000.
        alps = TestMedia.folder("Alps");
        beach = TestMedia.folder("Beach10");
        cats = TestMedia.folder("Cats9");
        TestMedia.jpeg(alps, "a.jpg", Color.RED, 5_000_000L);
        TestMedia.jpeg(beach, "b1.jpg", Color.RED, 1_000_000L);
        TestMedia.jpeg(beach, "b2.jpg", Color.RED, 3_000_000L);
        TestMedia.jpeg(beach, "b3.jpg", Color.RED, 2_000_000L);
        TestMedia.jpeg(cats, "c1.jpg", Color.RED, 1_000_000L);
        TestMedia.jpeg(cats, "c2.jpg", Color.RED, 500_000L);
        TestMedia.serve();
    }

    /**
     * HomeActivity's join: albums with their stored settings, read through a database it closes after.
     * TimelineFragment, shown with it, closes the same database when its media are in, maybe first.
     */
    private List<Album> homeAlbums(SortingMode mode, SortingOrder order, boolean timelineClosesFirst) {
        HandlingAlbums handlingAlbums = HandlingAlbums.getInstance(context);
        // Taken before the optional early close, so the join below uses this handle as
        // HomeActivity does.
        SQLiteDatabase db1 = handlingAlbums.getReadableDatabase();
        if (timelineClosesFirst) {
            // Closes a second handle first, in the order the timeline may close its own; the
            // pinned check below expects settings still to be read afterwards.
            handlingAlbums.getReadableDatabase().close();
        }
        // Each album is matched to its stored settings by path through db1, and the stream is
        // collected in the requested order.
        List<Album> albums = CPHelper.getAlbums(context, false, handlingAlbums.getExcludedFolders(context), mode, order)
                .map(album -> album.withSettings(handlingAlbums.getSettings(db1, album.getPath())))
                .toList().blockingGet();
        db1.close();
        return albums;
    }

    /** The album list as AlbumsFragment receives it, on the main thread. */
    private List<Album> fragmentAlbums() {
        List<Album> result = new ArrayList<>();
        // onFailure throws, so any error delivered to the callback fails the test instead of
        // leaving the list empty.
        MediaHelper.getProgressI(context, new GetAlbums() {
            @Override
            public void onSuccess(List<Album> albums, int position) {
                result.addAll(albums);
            }

            @Override
            public void onFailure(String err) {
                throw new AssertionError(err);
            }
        });
        // Lets the asynchronous load and its main-thread delivery finish before result is read.
        TestMedia.settle();
        return result;
    }

    private static String names(List<Album> albums) {
        StringBuilder names = new StringBuilder();
        for (Album album : albums) {
            // Joins each album as name:count, so order and counts are checked in one string.
            names.append(album.getName()).append(':').append(album.getCount()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void albumsPerFolderWithCountCoverSortingAndPinnedFirst() {
        List<Album> byName = homeAlbums(SortingMode.NAME, SortingOrder.ASCENDING, false);
        assertEquals("Alps:1 Beach10:3 Cats9:2", names(byName));
        // With no stored cover, the cover is Beach10's newest file, b2 at 3,000,000.
        assertEquals(new File(beach, "b2.jpg").getAbsolutePath(), byName.get(1).getCover().getPath());
        assertEquals("Cats9:2 Beach10:3 Alps:1", names(homeAlbums(SortingMode.NAME, SortingOrder.DESCENDING, false)));
        // By newest media date: Alps 5,000,000, Beach10 3,000,000, Cats9 1,000,000.
        assertEquals("Alps:1 Beach10:3 Cats9:2", names(homeAlbums(SortingMode.DATE, SortingOrder.DESCENDING, false)));
        assertEquals("Beach10:3 Cats9:2 Alps:1", names(homeAlbums(SortingMode.SIZE, SortingOrder.DESCENDING, false)));
        // Digits compare as numbers, so Cats9 precedes Beach10, and Alps, without digits, comes
        // first.
        assertEquals("Alps:1 Cats9:2 Beach10:3", names(homeAlbums(SortingMode.NUMERIC, SortingOrder.ASCENDING, false)));

        // Pin to top and Set as preview, stored by album path, then the list loads again.
        HandlingAlbums.getInstance(context).setPined(cats.getAbsolutePath(), true);
        HandlingAlbums.getInstance(context).setCover(beach.getAbsolutePath(), new File(beach, "b1.jpg").getAbsolutePath());
        // Cats9 is third by name here and is still read as pinned after the early close.
        assertTrue(homeAlbums(SortingMode.NAME, SortingOrder.ASCENDING, true).get(2).isPinned());
        // The fragment path reads sorting from these static settings instead of from parameters.
        AlbumsHelper.setSortingMode(SortingMode.NAME);
        AlbumsHelper.setSortingOrder(SortingOrder.ASCENDING);
        List<Album> albums = fragmentAlbums();
        // The pinned Cats9 moves to the front; the others keep name order.
        assertEquals("Cats9:2 Alps:1 Beach10:3", names(albums));
        // The stored cover, b1, replaces the newest-file default.
        assertEquals(new File(beach, "b1.jpg").getAbsolutePath(), albums.get(2).getCover().getPath());
    }
}
