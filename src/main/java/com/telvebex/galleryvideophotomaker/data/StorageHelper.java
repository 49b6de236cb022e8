/*
 * Copies and moves files and hands out FileProvider Uris. moveFile tries a rename first and falls
 * back to copyFile and then deleting the source.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.net.Uri;

import com.telvebex.galleryvideophotomaker.util.LegacyCompatFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageHelper {

    private StorageHelper() {
    }

    /**
     * A content Uri for the file through the app's FileProvider.
     */
    public static Uri getUriForFile(Context context, File file) {
        return LegacyCompatFileProvider.getUri(context, file);
    }

    /**
     * Moves source to target: a rename where possible, else a copy followed by deleting the
     * source (another storage volume).
     */
    public static boolean moveFile(Context context, File source, File target) {
        if (source.renameTo(target)) {
            return true;
        }
        if (copyFile(source, target)) {
            if (source.delete()) {
                return true;
            }
            // The source could not be deleted, so the copy is removed rather than leaving the file
            // in two places.
            target.delete();
        }
        return false;
    }

    static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A partly written target is removed, so a failed copy leaves nothing behind.
            target.delete();
            return false;
        }
        // Keeping the source's time means lists sorted by date order the copy like the original.
        target.setLastModified(source.lastModified());
        return true;
    }
}
