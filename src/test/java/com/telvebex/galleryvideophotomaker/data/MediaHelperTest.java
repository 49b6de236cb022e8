/*
 * Robolectric tests of MediaHelper's file operations: copy, move, rename and delete, each checked
 * against both the disk and what CPHelper lists for the folder. A second copy or a move onto an
 * existing name returns false. A rename keeps the extension and updates the Media's path. Failed
 * deletes of a media or an album arrive as errors carrying a message with the item's name.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.graphics.Color;

import com.telvebex.galleryvideophotomaker.TestMedia;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Copy, move, rename and delete media files, with the media store told. */
@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the media store lists for the folder, by name. */
    private String listed(File folder) {
        StringBuilder names = new StringBuilder();
        for (Media media : CPHelper.getMedia(context, new Album(folder.getAbsolutePath(), folder.getName()))
                .toList().blockingGet()) {
            names.append(media.getName()).append(' ');
        }
        return names.toString().trim();
    }

    private Media first(File folder) {
        // blockingFirst takes the first media emitted: in Src that is a.jpg (2,000,000) before
        // b.jpg.
        return CPHelper.getMedia(context, new Album(folder.getAbsolutePath(), folder.getName())).blockingFirst();
    }

    @Test
    public void copyMoveRenameAndDeleteKeepTheMediaStoreInStep() throws IOException {
        File src = TestMedia.folder("Src");
        // Neither destination exists yet; the copy and move below are expected to succeed anyway.
        File copies = new File(TestMedia.folder("Out"), "Copies");
        File moved = new File(TestMedia.folder("Out"), "Moved");
        TestMedia.jpeg(src, "a.jpg", Color.RED, 2_000_000L);
        TestMedia.jpeg(src, "b.jpg", Color.BLUE, 1_000_000L);
        TestMedia.serve();

        Media a = first(src);
        assertTrue(MediaHelper.copyMedia(context, a, copies.getAbsolutePath()));
        assertEquals("a.jpg", listed(copies));
        assertEquals("a.jpg b.jpg", listed(src));
        // A second copy to the same folder, where a.jpg now exists, returns false.
        assertFalse(MediaHelper.copyMedia(context, a, copies.getAbsolutePath()));

        assertTrue(MediaHelper.moveMedia(context, a, moved.getAbsolutePath()));
        assertEquals("a.jpg", listed(moved));
        assertEquals("b.jpg", listed(src));
        assertFalse(new File(src, "a.jpg").exists());
        // Moved already holds an a.jpg, so moving the copy there fails.
        assertFalse(MediaHelper.moveMedia(context, first(copies), moved.getAbsolutePath()));

        Media b = first(src);
        assertTrue(MediaHelper.copyMedia(context, b, copies.getAbsolutePath()));
        // Whichever media is first, Copies already holds a b.jpg, so the rename returns false and
        // the listing stays unchanged.
        assertFalse(MediaHelper.renameMedia(context, first(copies), "b"));
        assertEquals("a.jpg b.jpg", listed(copies));
        // Only the base name is given; the .jpg extension is kept, and b's path is updated in
        // place.
        assertTrue(MediaHelper.renameMedia(context, b, "beach"));
        assertEquals(new File(src, "beach.jpg").getAbsolutePath(), b.getPath());
        assertEquals("beach.jpg", listed(src));

        // test() subscribes and expects the deleted media itself as the single value.
        MediaHelper.deleteMedia(context, b).test().assertValue(b);
        assertFalse(b.getFile().exists());
        assertEquals("", listed(src));
    }

    @Test
    public void failedDeletesComeBackAsErrors() {
        File folder = TestMedia.folder("Camera");
        // A path that cannot be deleted: a folder that is not empty.
        File busy = new File(folder, "busy.jpg");
        // A non-empty folder named like a media file, so deleting it must fail.
        assertTrue(new File(busy, "inside").mkdirs());
        MediaHelper.deleteMedia(context, Media.fromFile(busy)).test().assertErrorMessage("Unable to delete busy.jpg");
        // The album's folder does not exist, so reading it fails with the folder's name in the
        // message.
        MediaHelper.deleteAlbum(context, new Album(new File(folder, "Gone").getAbsolutePath(), "Gone"))
                .test().assertErrorMessage("Unable to read Gone");
    }
}
