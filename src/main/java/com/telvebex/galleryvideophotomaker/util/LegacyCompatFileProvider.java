package com.telvebex.galleryvideophotomaker.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * The app's FileProvider (manifest authority AUTHORITY, paths in res/xml/file_paths.xml). For
 * callers that still ask a content Uri for its file path, a query also answers the legacy "_data"
 * column next to the display name and size.
 */
public class LegacyCompatFileProvider extends FileProvider {

    public static final String AUTHORITY = "com.telvebex.galleryvideophotomaker.provider";

    /** The only root of file_paths.xml: <external-path name="external" path="."/>. */
    private static final String EXTERNAL_ROOT_NAME = "external";

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if (projection == null || !contains(projection, MediaStore.MediaColumns.DATA)) {
            return cursor;
        }
        File file = fileFor(uri);
        MatrixCursor result = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        boolean hasRow = cursor != null && cursor.moveToFirst();
        for (int i = 0; i < projection.length; i++) {
            if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                row[i] = file == null ? null : file.getAbsolutePath();
            } else if (hasRow && cursor.getColumnIndex(projection[i]) >= 0) {
                int index = cursor.getColumnIndex(projection[i]);
                row[i] = cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(index)
                        : cursor.getString(index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        result.addRow(row);
        return result;
    }

    private static boolean contains(String[] columns, String column) {
        for (String c : columns) {
            if (column.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Content Uris of this provider are /external/<path below the external storage root>.
     */
    private static File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !EXTERNAL_ROOT_NAME.equals(segments.get(0))) {
            return null;
        }
        File file = Environment.getExternalStorageDirectory();
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        return file;
    }
}
