/*
 * Robolectric tests of how an album's media are listed through the store and then narrowed by a
 * filter mode, and how newest-first media are split under timeline headers. Fixture files are
 * written with chosen modification times, TestMedia.serve() is called, and then CPHelper is
 * queried. The names helper reproduces the fragments' per-media filter. The headers helper
 * reproduces their grouping walk, so each header count checks the grouping modes.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.graphics.Color;

import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.filter.FilterMode;
import com.telvebex.galleryvideophotomaker.data.filter.MediaFilter;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.timeline.GroupingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The media of an album, filtered by kind and grouped under timeline headers. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMediaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the same eight bytes, a GIF signature plus two zero bytes, whatever the name. c.mp4
     * therefore holds GIF bytes, and the VIDEO assertion expects kind to follow the file name.
     */
    private static void file(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 0, 0});
        }
        // Set after the stream is closed, so the write does not replace the chosen time. These
        // times drive the newest-first order: a 4,000,000 > b 3,000,000 > c 2,000,000.
        file.setLastModified(modified);
    }

    /** As the fragments load: the album's media through the screen's filter. */
    private String names(Album album, FilterMode mode) {
        StringBuilder names = new StringBuilder();
        // blockingGet waits for the whole stream, and the filter keeps only media the mode's
        // MediaFilter accepts.
        for (Media media : CPHelper.getMedia(context, album)
                .filter(media -> MediaFilter.getFilter(mode).accept(media)).toList().blockingGet()) {
            names.append(media.getName()).append(' ');
        }
        // Trimming drops the trailing space, so no matches gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void albumMediaFilteredByKind() throws IOException {
        File mix = TestMedia.folder("Mix");
        TestMedia.jpeg(mix, "a.jpg", Color.RED, 4_000_000L);
        file(mix, "b.gif", 3_000_000L);
        file(mix, "c.mp4", 2_000_000L);
        // d.jpg sits in a subfolder: it is absent from the Mix album but present in the all-media
        // album.
        TestMedia.jpeg(TestMedia.folder("Mix/Sub"), "d.jpg", Color.RED, 1_000_000L);
        TestMedia.serve();
        Album album = new Album(mix.getAbsolutePath(), "Mix");

        assertEquals("a.jpg b.gif c.mp4", names(album, FilterMode.ALL));
        // IMAGES keeps the GIF as well as the JPEG.
        assertEquals("a.jpg b.gif", names(album, FilterMode.IMAGES));
        assertEquals("c.mp4", names(album, FilterMode.VIDEO));
        assertEquals("b.gif", names(album, FilterMode.GIF));
        // d.jpg, the oldest at 1,000,000, comes last.
        assertEquals("a.jpg b.gif c.mp4 d.jpg", names(Album.getAllMediaAlbum(), FilterMode.ALL));
    }

    private static long noon(int year, int month, int day) {
        // Noon keeps each moment well away from midnight in the default time zone. Calendar months
        // are zero-based, so the Calendar constants are used.
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    /** The fragments' walk over media sorted newest first: a header whenever a media leaves the group. */
    private static List<String> headers(List<Media> media, GroupingMode mode) {
        List<String> headers = new ArrayList<>();
        // Holds the first media of the current group, so each later media is compared against the
        // group's start, not its predecessor. Null forces a header for the first media.
        Calendar groupStart = null;
        for (Media item : media) {
            Calendar next = new GregorianCalendar();
            next.setTimeInMillis(item.getDateModified());
            // A new header opens only when the mode says next falls outside groupStart's group,
            // and next then becomes the new start.
            if (groupStart == null || !mode.isInGroup(groupStart, next)) {
                headers.add(mode.getGroupHeader(next));
                groupStart = next;
            }
        }
        return headers;
    }

    @Test
    public void timelineHeadersByDayWeekMonthYear() throws IOException {
        File camera = TestMedia.folder("Camera");
        TestMedia.jpeg(camera, "a.jpg", Color.RED, noon(2025, Calendar.JANUARY, 2));
        TestMedia.jpeg(camera, "b.jpg", Color.RED, noon(2024, Calendar.DECEMBER, 31));
        // One hour before b on the same day, so DAY merges them: Jan 2 2025, Dec 31 2024 twice and
        // Jan 2 2024 give 3 headers.
        TestMedia.jpeg(camera, "c.jpg", Color.RED, noon(2024, Calendar.DECEMBER, 31) - 3_600_000L);
        TestMedia.jpeg(camera, "d.jpg", Color.RED, noon(2024, Calendar.JANUARY, 2));
        TestMedia.serve();
        List<Media> media = CPHelper.getMedia(context, new Album(camera.getAbsolutePath(), "Camera"))
                .toList().blockingGet();

        assertEquals(3, headers(media, GroupingMode.DAY).size());
        // Dec 31 2024 falls in the same week as Jan 2 2025, so it joins the first group and only
        // two week headers appear.
        assertEquals("[Week 1, 2025, Week 1, 2024]", headers(media, GroupingMode.WEEK).toString());
        assertEquals("[January 2025, December 2024, January 2024]", headers(media, GroupingMode.MONTH).toString());
        // By year, Dec 31 2024 joins Jan 2 2024 under 2024.
        assertEquals("[2025, 2024]", headers(media, GroupingMode.YEAR).toString());
    }
}
