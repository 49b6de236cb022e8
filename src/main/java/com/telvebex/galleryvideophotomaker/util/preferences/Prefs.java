/*
 * Gives static access to the default shared preferences for album sorting and the last hidden
 * folder paths. init stores the preferences once from the application context and must run before
 * any getter or setter, since until then the field is null. Sort mode and order are stored as
 * their enums' int values and turned back with fromValue. Every write uses apply, so the disk
 * write is asynchronous but the next read sees the value at once.
 */
package com.telvebex.galleryvideophotomaker.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;

/**
 * The app's stored settings for albums (the default shared preferences). AlbumsHelper reads and
 * writes the album sorting through here too, so both see one stored value.
 */
public final class Prefs {

    private static final String KEY_ALBUM_SORTING_MODE = "album_sorting_mode";
    private static final String KEY_ALBUM_SORTING_ORDER = "album_sorting_order";
    private static final String KEY_LAST_HIDDEN_PATHS = "last_hidden_paths";

    private static SharedPreferences sharedPreferences;

    private Prefs() {
    }

    public static void init(Context context) {
        // The application context keeps the static field from holding on to an activity.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SortingMode getAlbumSortingMode() {
        return SortingMode.fromValue(sharedPreferences.getInt(KEY_ALBUM_SORTING_MODE, SortingMode.DATE.getValue()));
    }

    public static void setAlbumSortingMode(SortingMode mode) {
        sharedPreferences.edit().putInt(KEY_ALBUM_SORTING_MODE, mode.getValue()).apply();
    }

    public static SortingOrder getAlbumSortingOrder() {
        return SortingOrder.fromValue(sharedPreferences.getInt(KEY_ALBUM_SORTING_ORDER, SortingOrder.ASCENDING.getValue()));
    }

    public static void setAlbumSortingOrder(SortingOrder order) {
        sharedPreferences.edit().putInt(KEY_ALBUM_SORTING_ORDER, order.getValue()).apply();
    }

    /**
     * JSON array of folder paths, or null when none was stored.
     */
    public static String getLastHiddenPaths() {
        return sharedPreferences.getString(KEY_LAST_HIDDEN_PATHS, null);
    }

    public static void setLastHiddenPaths(String json) {
        // A null json removes the stored key, so getLastHiddenPaths returns null again.
        sharedPreferences.edit().putString(KEY_LAST_HIDDEN_PATHS, json).apply();
    }
}
