package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.activities.SplashActivity;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;
import com.telvebex.galleryvideophotomaker.util.preferences.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Album-wide settings kept in Prefs (sorting of the album list, the folders hidden last), hiding
 * an album and launcher shortcuts to albums.
 */
public final class AlbumsHelper {

    private AlbumsHelper() {
    }

    public static SortingMode getSortingMode() {
        return Prefs.getAlbumSortingMode();
    }

    public static void setSortingMode(SortingMode mode) {
        Prefs.setAlbumSortingMode(mode);
    }

    public static SortingOrder getSortingOrder() {
        return Prefs.getAlbumSortingOrder();
    }

    public static void setSortingOrder(SortingOrder order) {
        Prefs.setAlbumSortingOrder(order);
    }

    /**
     * The visible folders whose media were moved into a hidden (dot-named) sibling, or null when
     * none were saved.
     */
    public static ArrayList<String> getLastHiddenPaths() {
        String json = Prefs.getLastHiddenPaths();
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void saveLastHiddenPaths(List<String> paths) {
        Prefs.setLastHiddenPaths(new Gson().toJson(paths));
    }

    /**
     * Called once the album's files were moved into the hidden sibling folder: that folder gets a
     * .nomedia file, and the media store forgets the files that left the album's folder.
     */
    public static void hideAlbum(String albumPath, Context context) {
        File album = new File(albumPath);
        File hidden = new File(album.getParentFile(), "." + album.getName());
        if (hidden.isDirectory()) {
            try {
                new File(hidden, MediaStore.MEDIA_IGNORE_FILENAME).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<String> gone = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaHelper.external,
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{albumPath + "/%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!new File(path).exists()) {
                    gone.add(path);
                }
            }
        }
        for (String path : gone) {
            context.getContentResolver().delete(MediaHelper.external, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path});
        }
    }

    /**
     * Asks the launcher to pin one shortcut per album; each opens the splash screen with the
     * album's path.
     */
    public static void createShortcuts(Context context, List<Album> albums) {
        for (Album album : albums) {
            Intent intent = new Intent(context, SplashActivity.class)
                    .setAction(SplashActivity.ACTION_OPEN_ALBUM)
                    .putExtra("albumPath", album.getPath());
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, album.getPath())
                    .setShortLabel(album.getName())
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                    .setIntent(intent)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
    }
}
