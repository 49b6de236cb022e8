package com.telvebex.galleryvideophotomaker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telvebex.galleryvideophotomaker.util.BitmapUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's media store (content provider authority "media") for the start and
 * the tests; the app never names it. It indexes the pictures and videos of a folder into one
 * SQLite table with the media store's column names and answers the app's own projection,
 * selection, arguments and order on the tables content://media/VOLUME/file, .../images/media and
 * .../video/media (with or without an id); thumbnail and audio tables answer empty. It deletes,
 * inserts and updates rows, opens an item's file (so MediaStore.Images.Media.getBitmap and
 * ContentResolver.openInputStream read through it), and indexes what a media scan is asked for
 * (see ShadowMediaScannerStandIn). Like the device's scanner it leaves out dot-named folders and
 * folders holding a .nomedia file.
 *
 * Use: MediaStoreProvider.register(folder) once the application exists (folder defaults to the
 * external storage directory, where the app looks for media).
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final String TABLE = "files";
    private static final int MEDIA_TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int MEDIA_TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private SQLiteDatabase db;
    private File root;

    /** Registers the stand-in over the external storage directory and indexes it. */
    public static MediaStoreProvider register() {
        return register(Environment.getExternalStorageDirectory());
    }

    /** Registers the stand-in for authority "media" and indexes the folder. */
    public static MediaStoreProvider register(File folder) {
        addMimeTypes();
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
        provider.root = folder.getAbsoluteFile();
        provider.scan(provider.root);
        return provider;
    }

    /** The registered stand-in, or null when none is registered. */
    static MediaStoreProvider registered() {
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        return provider instanceof MediaStoreProvider ? (MediaStoreProvider) provider : null;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, title TEXT, "
                + "mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, "
                + "datetaken INTEGER, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    // ---- the tables

    /** Which rows a Uri names: a media type (0 = all) and an id (-1 = all). */
    private static final class Target {
        int mediaType;
        long id = -1;
    }

    /** null for a table the stand-in does not keep. */
    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Target target = new Target();
        int idIndex;
        if (segments.size() >= 2 && segments.get(1).equals("file")) {
            idIndex = 2;
        } else if (segments.size() >= 3 && segments.get(2).equals("media")
                && (segments.get(1).equals("images") || segments.get(1).equals("video"))) {
            target.mediaType = segments.get(1).equals("images") ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
            idIndex = 3;
        } else {
            return null;
        }
        if (segments.size() > idIndex) {
            target.id = Long.parseLong(segments.get(idIndex));
        }
        return target;
    }

    private static Target requireTarget(Uri uri) {
        Target target = target(uri);
        if (target == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return target;
    }

    /** The Uri's own conditions first, then the caller's selection; arguments in that order. */
    private static String where(Target target, String selection, String[] selectionArgs, List<String> args) {
        List<String> parts = new ArrayList<>();
        if (target.mediaType != 0) {
            parts.add("media_type=?");
            args.add(String.valueOf(target.mediaType));
        }
        if (target.id >= 0) {
            parts.add("_id=?");
            args.add(String.valueOf(target.id));
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        Target target = target(uri);
        if (target == null) {
            List<String> segments = uri.getPathSegments();
            if (segments.contains("thumbnails") || segments.contains("audio")) {
                return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            }
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> args = new ArrayList<>();
        String where = where(target, selection, selectionArgs, args);
        return db.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized String getType(Uri uri) {
        Target target = target(uri);
        if (target == null || target.id < 0) {
            return null;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{"mime_type"}, "_id=?",
                new String[]{String.valueOf(target.id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target target = requireTarget(uri);
        ContentValues row = new ContentValues(values);
        if (target.mediaType != 0 && !row.containsKey("media_type")) {
            row.put("media_type", target.mediaType);
        }
        long id = db.insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(requireTarget(uri), selection, selectionArgs, args);
        return db.delete(TABLE, where, args.toArray(new String[0]));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(requireTarget(uri), selection, selectionArgs, args);
        return db.update(TABLE, values, where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target = target(uri);
        String path = null;
        if (target != null && target.id >= 0) {
            synchronized (this) {
                try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, "_id=?",
                        new String[]{String.valueOf(target.id)}, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                }
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No media for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    // ---- the scanner

    /**
     * Indexes what a media scan of this path finds: a picture or video outside hidden folders is
     * added or brought up to date; anything else at that path, or nothing, leaves no row. A
     * folder is scanned with its sub-folders, and rows of files gone from it are dropped.
     *
     * @return the item's content Uri, or null when the path holds no indexed media
     */
    public synchronized Uri scan(File file) {
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            List<String> gone = new ArrayList<>();
            try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, "_data LIKE ?",
                    new String[]{path + "/%"}, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (!new File(cursor.getString(0)).exists()) {
                        gone.add(cursor.getString(0));
                    }
                }
            }
            for (String gonePath : gone) {
                db.delete(TABLE, "_data=?", new String[]{gonePath});
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!(child.isDirectory() && child.getName().startsWith("."))) {
                        scan(child);
                    }
                }
            }
            return null;
        }
        String mimeType = mimeType(file.getName());
        int mediaType = mimeType == null ? 0
                : mimeType.startsWith("image/") ? MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video/") ? MEDIA_TYPE_VIDEO : 0;
        if (!file.isFile() || mediaType == 0 || isHidden(file)) {
            db.delete(TABLE, "_data=?", new String[]{path});
            return null;
        }
        String name = file.getName();
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("orientation", mediaType == MEDIA_TYPE_IMAGE ? BitmapUtils.getOrientation(Uri.fromFile(file), getContext()) : 0);
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        long id;
        try (Cursor cursor = db.query(TABLE, new String[]{"_id"}, "_data=?", new String[]{path},
                null, null, null)) {
            id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
        if (id >= 0) {
            db.update(TABLE, values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            values.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert(TABLE, null, values);
        }
        Uri table = mediaType == MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(table, id);
    }

    /** In a dot-named folder or below a folder holding .nomedia (looked at below the root only). */
    private boolean isHidden(File file) {
        File top = root != null ? root : Environment.getExternalStorageDirectory().getAbsoluteFile();
        for (File folder = file.getParentFile(); folder != null && !folder.equals(top); folder = folder.getParentFile()) {
            if (folder.getName().startsWith(".") || new File(folder, MediaStore.MEDIA_IGNORE_FILENAME).exists()) {
                return true;
            }
        }
        return new File(top, MediaStore.MEDIA_IGNORE_FILENAME).exists();
    }

    /** Robolectric's MimeTypeMap starts empty: the types of the pictures and videos a device knows. */
    private static void addMimeTypes() {
        String[][] types = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
                {"webm", "video/webm"}, {"mkv", "video/x-matroska"}};
        for (String[] type : types) {
            Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
    }

    private static String mimeType(String name) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "");
    }
}
