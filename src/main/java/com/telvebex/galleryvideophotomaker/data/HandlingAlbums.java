/*
 * Opens gallery.db through one helper per process and keeps five tables in it, each keyed by path
 * or by place name. Album settings rows are added lazily by an update-then-insert. Favourites are
 * replaced when marked again. Place media keep the first row stored and are later updated with
 * their city and address. Places hold a running media count that addPlace raises and removePlace
 * lowers. Most public methods are synchronized on the helper, so their reads and writes from
 * different threads run one at a time.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database: favourites, places and the media they were found in, excluded folders
 * and per-album settings (pinned, cover, sorting). Callers close the database they get from
 * getReadableDatabase, so every method here asks for it again.
 */
public class HandlingAlbums extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gallery.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ALBUMS = "albums";
    private static final String TABLE_EXCLUDED = "excluded_folders";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_PLACES = "places";
    private static final String TABLE_PLACE_MEDIA = "place_media";

    /**
     * Column names are shared between tables: path, mime type, size, date and orientation appear
     * in both favourites and place media.
     */
    private static final String PATH = "path";
    private static final String PINNED = "pinned";
    private static final String COVER = "cover";
    private static final String SORTING_MODE = "sorting_mode";
    private static final String SORTING_ORDER = "sorting_order";
    private static final String MIME_TYPE = "mime_type";
    private static final String SIZE = "size";
    private static final String DATE_MODIFIED = "date_modified";
    private static final String ORIENTATION = "orientation";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String COUNT = "count";
    private static final String MEDIA_PATH = "media_path";
    private static final String LOCAL_AREA = "local_area";
    private static final String SCAN = "scan";

    /**
     * Built from the application context, so the helper keeps no activity alive.
     */
    private static HandlingAlbums instance;

    private HandlingAlbums(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling this for the first time get the same helper.
     */
    public static synchronized HandlingAlbums getInstance(Context context) {
        if (instance == null) {
            instance = new HandlingAlbums(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column defaults match Album's field defaults, date and descending. A row created by
        // setting only the pin or the cover therefore reads back with the same sorting a fresh
        // Album has.
        db.execSQL("CREATE TABLE " + TABLE_ALBUMS + " (" + PATH + " TEXT PRIMARY KEY, " + PINNED + " INTEGER DEFAULT 0, "
                + COVER + " TEXT, " + SORTING_MODE + " INTEGER DEFAULT " + SortingMode.DATE.getValue() + ", "
                + SORTING_ORDER + " INTEGER DEFAULT " + SortingOrder.DESCENDING.getValue() + ")");
        db.execSQL("CREATE TABLE " + TABLE_EXCLUDED + " (" + PATH + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + PATH + " TEXT PRIMARY KEY, " + MIME_TYPE + " TEXT, "
                + SIZE + " INTEGER, " + DATE_MODIFIED + " INTEGER, " + ORIENTATION + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PLACES + " (" + NAME + " TEXT PRIMARY KEY, " + ADDRESS + " TEXT, "
                + COUNT + " INTEGER, " + MEDIA_PATH + " TEXT)");
        // scan defaults to 0, meaning the media's place has not been looked up yet.
        db.execSQL("CREATE TABLE " + TABLE_PLACE_MEDIA + " (" + PATH + " TEXT PRIMARY KEY, " + MIME_TYPE + " TEXT, "
                + SIZE + " INTEGER, " + DATE_MODIFIED + " INTEGER, " + ORIENTATION + " INTEGER, "
                + LOCAL_AREA + " TEXT, " + ADDRESS + " TEXT, " + SCAN + " INTEGER DEFAULT 0)");
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the version stored in the file; as written
     * it changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- excluded folders

    public synchronized ArrayList<String> getExcludedFolders(Context context) {
        ArrayList<String> folders = new ArrayList<>();
        // The cursor is closed by try-with-resources. No rows gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(TABLE_EXCLUDED, new String[]{PATH}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    // ---- album settings

    /**
     * The stored settings of the album at albumPath, or null when none were stored. The caller's
     * database may have been closed meanwhile by another screen; then it is asked for again.
     */
    public AlbumSettings getSettings(SQLiteDatabase db, String albumPath) {
        // The helper returns the same database object each time, so when that object was closed
        // elsewhere, asking again reopens it.
        SQLiteDatabase open = db.isOpen() ? db : getReadableDatabase();
        try (Cursor cursor = open.query(TABLE_ALBUMS, new String[]{COVER, SORTING_MODE, SORTING_ORDER, PINNED},
                PATH + "=?", new String[]{albumPath}, null, null, null)) {
            // No row gives null, which Album.withSettings takes as "keep the defaults".
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Sorting columns are stored as the enums' int values and mapped back with fromValue.
            // Pinned is true only for 1, the value setPined writes.
            return new AlbumSettings(cursor.getString(0), SortingMode.fromValue(cursor.getInt(1)),
                    SortingOrder.fromValue(cursor.getInt(2)), cursor.getInt(3) == 1);
        }
    }

    public synchronized void setPined(String albumPath, boolean pinned) {
        ContentValues values = new ContentValues();
        values.put(PINNED, pinned ? 1 : 0);
        setAlbumValues(albumPath, values);
    }

    public synchronized void setCover(String albumPath, String mediaPath) {
        ContentValues values = new ContentValues();
        values.put(COVER, mediaPath);
        setAlbumValues(albumPath, values);
    }

    public synchronized void setSortingMode(String albumPath, int mode) {
        ContentValues values = new ContentValues();
        values.put(SORTING_MODE, mode);
        setAlbumValues(albumPath, values);
    }

    public synchronized void setSortingOrder(String albumPath, int order) {
        ContentValues values = new ContentValues();
        values.put(SORTING_ORDER, order);
        setAlbumValues(albumPath, values);
    }

    /**
     * Acts as an upsert. When the update touches 0 rows, no row exists yet, so the path is added
     * and the row inserted; columns not in values take their defaults. For example, setCover on a
     * new album stores pinned 0 and date, descending. This method is not synchronized itself: each
     * caller here already holds the lock.
     */
    private void setAlbumValues(String albumPath, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE_ALBUMS, values, PATH + "=?", new String[]{albumPath}) == 0) {
            values.put(PATH, albumPath);
            db.insert(TABLE_ALBUMS, null, values);
        }
    }

    // ---- favourites

    /**
     * The favourite media whose files still exist.
     */
    public synchronized List<Media> getFavoriteMedia() {
        // Newest first by stored date. Rows whose file is gone are skipped but stay in the table.
        List<Media> favorites = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES,
                new String[]{PATH, MIME_TYPE, SIZE, DATE_MODIFIED, ORIENTATION},
                null, null, null, null, DATE_MODIFIED + " DESC")) {
            while (cursor.moveToNext()) {
                Media media = new Media(0, cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4));
                if (media.getFile().exists()) {
                    favorites.add(media);
                }
            }
        }
        return favorites;
    }

    /** The columns a media row shares between the favourites and the place media tables. */
    private static ContentValues mediaValues(Media media) {
        ContentValues values = new ContentValues();
        values.put(PATH, media.getPath());
        values.put(MIME_TYPE, media.getMimeType());
        values.put(SIZE, media.getSize());
        values.put(DATE_MODIFIED, media.getDateModified());
        values.put(ORIENTATION, media.getOrientation());
        return values;
    }

    public synchronized void setFavorite(Media media) {
        ContentValues values = mediaValues(media);
        // CONFLICT_REPLACE means marking a favourite again overwrites its row with the media's
        // current values instead of failing on the path key.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void removeFavorite(Media media) {
        getWritableDatabase().delete(TABLE_FAVORITES, PATH + "=?", new String[]{media.getPath()});
    }

    // ---- places

    public synchronized int getPlaceCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_PLACES);
    }

    /**
     * Counts one more media for the place's city, adding the place when it is new.
     */
    public synchronized void addPlace(Place place) {
        SQLiteDatabase db = getWritableDatabase();
        // For a known place, the stored count rises by place.getCount(); for example, 3 stored
        // plus 1 gives 4. Its address and cover path stay as first stored.
        try (Cursor cursor = db.query(TABLE_PLACES, new String[]{COUNT}, NAME + "=?",
                new String[]{place.getName()}, null, null, null)) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(COUNT, cursor.getInt(0) + place.getCount());
                db.update(TABLE_PLACES, values, NAME + "=?", new String[]{place.getName()});
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put(NAME, place.getName());
        values.put(ADDRESS, place.getAddress());
        values.put(COUNT, place.getCount());
        // A new place takes its media's path as its cover.
        values.put(MEDIA_PATH, place.getMedia().getPath());
        db.insert(TABLE_PLACES, null, values);
    }

    /**
     * Counts one media less for the place of that name, dropping the place at zero.
     */
    public synchronized void removePlace(Place place) {
        // A null name cannot be bound as a query argument, so the call does nothing.
        if (place.getName() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {place.getName()};
        try (Cursor cursor = db.query(TABLE_PLACES, new String[]{COUNT}, NAME + "=?", args, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return;
            }
            // Always lowers the count by exactly one, whatever place.getCount() holds. For
            // example, 5 becomes 4, while 1 becomes 0 and deletes the place.
            int count = cursor.getInt(0) - 1;
            if (count <= 0) {
                db.delete(TABLE_PLACES, NAME + "=?", args);
            } else {
                ContentValues values = new ContentValues();
                values.put(COUNT, count);
                db.update(TABLE_PLACES, values, NAME + "=?", args);
            }
        }
    }

    /**
     * The places by name; a place whose cover file is gone takes another of its media as cover.
     */
    public synchronized List<Place> getPlaces() {
        List<Place> places = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_PLACES, new String[]{NAME, ADDRESS, COUNT, MEDIA_PATH},
                null, null, null, null, NAME)) {
            while (cursor.moveToNext()) {
                String mediaPath = cursor.getString(3);
                // Runs one extra query per place, matching media whose local_area equals the place
                // name.
                List<Media> inPlace = queryPlaceMedia(LOCAL_AREA + "=?", new String[]{cursor.getString(0)});
                // Media come newest first, so a missing cover is replaced by the place's newest
                // media. The new cover is only used in the result and is not written back.
                if ((mediaPath == null || !new File(mediaPath).exists()) && !inPlace.isEmpty()) {
                    mediaPath = inPlace.get(0).getPath();
                }
                // With no cover path and no media in the place, an empty Media stands as cover.
                Media media = mediaPath == null ? new Media() : Media.fromFile(new File(mediaPath));
                places.add(new Place(cursor.getString(0), cursor.getString(1), cursor.getInt(2), media));
            }
        }
        return places;
    }

    /**
     * The addresses of the places, for search suggestions.
     */
    public synchronized List<String> getSuggestionPlaces() {
        List<String> suggestions = new ArrayList<>();
        // Ordered by name like getPlaces, so the suggestions follow the same order as the places.
        try (Cursor cursor = getReadableDatabase().query(TABLE_PLACES, new String[]{ADDRESS},
                null, null, null, null, NAME)) {
            while (cursor.moveToNext()) {
                suggestions.add(cursor.getString(0));
            }
        }
        return suggestions;
    }

    // ---- media looked at for places

    public synchronized int getPlaceMediaCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_PLACE_MEDIA);
    }

    public synchronized List<Media> getPlaceMedia() {
        return queryPlaceMedia(null, null);
    }

    public synchronized List<Media> getPlaceMediaUsingPlace(String placeName) {
        return queryPlaceMedia(LOCAL_AREA + "=?", new String[]{placeName});
    }

    /**
     * Not synchronized itself; the public callers hold the lock, and getPlaces calls it while
     * holding it, which is allowed because Java locks are reentrant.
     */
    private List<Media> queryPlaceMedia(String selection, String[] selectionArgs) {
        List<Media> mediaList = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_PLACE_MEDIA,
                new String[]{PATH, MIME_TYPE, SIZE, DATE_MODIFIED, ORIENTATION, LOCAL_AREA, ADDRESS, SCAN},
                selection, selectionArgs, null, null, DATE_MODIFIED + " DESC")) {
            while (cursor.moveToNext()) {
                Media media = new Media(0, cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4));
                media.setLocalArea(cursor.getString(5));
                media.setAddress(cursor.getString(6));
                // Only 1 counts as scanned, matching what setPlaceMedia and
                // updateLocalAreaInPlaceMedia write.
                media.setScan(cursor.getInt(7) == 1);
                mediaList.add(media);
            }
        }
        return mediaList;
    }

    /**
     * Adds the media not stored yet, as not looked up.
     */
    public synchronized void setPlaceMedia(List<Media> mediaList) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list. Either every insert is kept or, when an exception
        // skips setTransactionSuccessful, none is. It also avoids a separate commit per row.
        db.beginTransaction();
        try {
            for (Media media : mediaList) {
                ContentValues values = mediaValues(media);
                values.put(LOCAL_AREA, media.getLocalArea());
                values.put(ADDRESS, media.getAddress());
                values.put(SCAN, 0);
                // CONFLICT_IGNORE leaves an existing row as it is, so adding a media again does
                // not reset its city, address or scan flag to unscanned.
                db.insertWithOnConflict(TABLE_PLACE_MEDIA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deletePlaceMedia() {
        // With no where clause, every place media row is deleted; the places table is left as it
        // is.
        getWritableDatabase().delete(TABLE_PLACE_MEDIA, null, null);
    }

    public synchronized void removePlaceMedia(Media media) {
        getWritableDatabase().delete(TABLE_PLACE_MEDIA, PATH + "=?", new String[]{media.getPath()});
    }

    /**
     * Stores the media's city and address and whether its place was found.
     */
    public synchronized void updateLocalAreaInPlaceMedia(Media media, boolean scanned) {
        ContentValues values = new ContentValues();
        values.put(LOCAL_AREA, media.getLocalArea());
        values.put(ADDRESS, media.getAddress());
        values.put(SCAN, scanned ? 1 : 0);
        // This only updates an existing row. When the path was never stored, nothing is written,
        // yet the media object's scan flag is still set below.
        getWritableDatabase().update(TABLE_PLACE_MEDIA, values, PATH + "=?", new String[]{media.getPath()});
        media.setScan(scanned);
    }
}
