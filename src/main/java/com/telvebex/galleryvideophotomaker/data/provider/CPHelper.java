/*
 * Builds album and media lists from the media store's files table, or from a plain directory
 * listing for dot-named folders. query and listFolder both return media newest first. albums
 * groups store rows by parent folder, and hiddenAlbums looks up the dot-named siblings of the
 * paths AlbumsHelper last hid. Each album takes its first, newest media as cover. The public
 * methods do their work only when subscribed, emit every item in order and then complete.
 */
package com.telvebex.galleryvideophotomaker.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvebex.galleryvideophotomaker.data.Album;
import com.telvebex.galleryvideophotomaker.data.AlbumsHelper;
import com.telvebex.galleryvideophotomaker.data.Media;
import com.telvebex.galleryvideophotomaker.data.sort.AlbumsComparators;
import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Reads albums and media from the media store. Hidden albums are dot-named folders, which the
 * media store does not index, so they are read from the file system. Each Observable runs its
 * query when subscribed and emits one item per album or media, newest media first.
 */
public final class CPHelper {

    /**
     * One table holds both images and videos, so a single query reads both; MEDIA_SELECTION
     * narrows it to those two types.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    /**
     * query reads the columns by position, so this order fixes indices 0 to 5: id, path, type,
     * size, date, orientation.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    private static final String MEDIA_SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)";
    /**
     * These fill the two placeholders of MEDIA_SELECTION in order; query copies the array rather
     * than writing into it.
     */
    private static final String[] MEDIA_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    private CPHelper() {
    }

    /**
     * The media of the album's folder, or of the whole device for the all-media album (no path).
     */
    public static Observable<Media> getMedia(Context context, Album album) {
        return Observable.create(emitter -> {
            String folder = album.getPath();
            List<Media> mediaList;
            // TextUtils.isEmpty treats a null path and an empty path alike as the all-media album.
            if (TextUtils.isEmpty(folder)) {
                mediaList = query(context, null);
            } else if (isHidden(folder)) {
                mediaList = listFolder(new File(folder));
            } else {
                mediaList = query(context, folder);
            }
            for (Media media : mediaList) {
                emitter.onNext(media);
            }
            emitter.onComplete();
        });
    }

    /**
     * The albums: every folder holding media, without the excluded ones, or, when hidden, the
     * dot-named folders that the hidden folders' media were moved into. Sorted by the given mode
     * and order.
     */
    public static Observable<Album> getAlbums(Context context, boolean hidden, ArrayList<String> excludedPaths,
                                              SortingMode sortingMode, SortingOrder sortingOrder) {
        return Observable.create(emitter -> {
            List<Album> albums = hidden ? hiddenAlbums() : albums(context, excludedPaths);
            // The whole list is built and sorted before the first emission, so subscribers see
            // albums in comparator order.
            Collections.sort(albums, AlbumsComparators.getComparator(sortingMode, sortingOrder));
            for (Album album : albums) {
                emitter.onNext(album);
            }
            emitter.onComplete();
        });
    }

    private static List<Album> albums(Context context, List<String> excludedPaths) {
        // A LinkedHashMap keeps folders in the order their first media appear. Because the query
        // runs newest first, each folder's first entry is its newest media, which becomes the
        // cover below.
        Map<String, List<Media>> byFolder = new LinkedHashMap<>();
        for (Media media : query(context, null)) {
            String folder = media.getFile().getParent();
            // Media with no parent folder, or under an excluded one, are dropped before grouping,
            // so they neither count nor become covers.
            if (folder == null || isExcluded(folder, excludedPaths)) {
                continue;
            }
            List<Media> folderMedia = byFolder.get(folder);
            if (folderMedia == null) {
                folderMedia = new ArrayList<>();
                byFolder.put(folder, folderMedia);
            }
            folderMedia.add(media);
        }
        List<Album> albums = new ArrayList<>();
        for (Map.Entry<String, List<Media>> entry : byFolder.entrySet()) {
            List<Media> folderMedia = entry.getValue();
            albums.add(new Album(entry.getKey(), new File(entry.getKey()).getName(), folderMedia.size(),
                    folderMedia.get(0)));
        }
        return albums;
    }

    private static boolean isExcluded(String folder, List<String> excludedPaths) {
        if (excludedPaths == null) {
            return false;
        }
        for (String excluded : excludedPaths) {
            // The added slash prevents false prefix matches: excluding /sdcard/DCIM drops
            // /sdcard/DCIM/Camera but keeps /sdcard/DCIMx.
            if (folder.equals(excluded) || folder.startsWith(excluded + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each folder hidden last, its dot-named sibling, named like it (".Trip" for Trip).
     */
    private static List<Album> hiddenAlbums() {
        List<Album> albums = new ArrayList<>();
        List<String> hiddenPaths = AlbumsHelper.getLastHiddenPaths();
        if (hiddenPaths == null) {
            return albums;
        }
        // The LinkedHashSet drops repeated paths and keeps their order, so no album appears twice.
        for (String path : new LinkedHashSet<>(hiddenPaths)) {
            File visible = new File(path);
            // Hiding /sdcard/Trip points here to /sdcard/.Trip, its sibling in the same parent
            // folder.
            File folder = new File(visible.getParentFile(), "." + visible.getName());
            List<Media> folderMedia = listFolder(folder);
            // A sibling with no pictures or videos, or one that cannot be listed, gives no album.
            if (!folderMedia.isEmpty()) {
                albums.add(new Album(folder.getAbsolutePath(), folder.getName(), folderMedia.size(),
                        folderMedia.get(0)));
            }
        }
        return albums;
    }

    private static boolean isHidden(String folder) {
        // Only the last path segment counts: /sdcard/.Trip is hidden, but /sdcard/.x/Trip is not.
        return new File(folder).getName().startsWith(".");
    }

    /**
     * Media store rows of pictures and videos, all of them or those directly in folder.
     */
    private static List<Media> query(Context context, String folder) {
        String selection = MEDIA_SELECTION;
        String[] args = MEDIA_ARGS;
        if (folder != null) {
            // LIKE with folder + "/%" also matches files in subfolders; the parent check in the
            // loop keeps only files directly in the folder.
            selection += " AND " + MediaStore.MediaColumns.DATA + " LIKE ?";
            // A copy with one extra slot, so the shared MEDIA_ARGS keeps its two values.
            args = Arrays.copyOf(MEDIA_ARGS, MEDIA_ARGS.length + 1);
            args[MEDIA_ARGS.length] = folder + "/%";
        }
        List<Media> mediaList = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(FILES, PROJECTION, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor from the resolver gives an empty list instead of an error.
            if (cursor == null) {
                return mediaList;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = new File(path);
                // Rows whose file no longer exists are skipped. For folder /sdcard/DCIM, a row at
                // /sdcard/DCIM/Camera/a.jpg is also dropped because its parent differs.
                if (!file.exists() || (folder != null && !folder.equals(file.getParent()))) {
                    continue;
                }
                mediaList.add(new Media(cursor.getLong(0), path, cursor.getString(2), cursor.getLong(3),
                        cursor.getLong(4) * 1000, cursor.getInt(5)));
            }
        }
        return mediaList;
    }

    /**
     * The pictures and videos in folder, read from the file system, newest first.
     */
    private static List<Media> listFolder(File folder) {
        List<Media> mediaList = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder, which is treated as an empty
        // folder.
        if (files == null) {
            return mediaList;
        }
        for (File file : files) {
            String type = Media.mimeTypeOf(file.getPath());
            if (file.isFile() && type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
                mediaList.add(Media.fromFile(file));
            }
        }
        // Comparing m2 to m1 sorts by file time in descending order, matching the DATE_MODIFIED
        // DESC order of query.
        Collections.sort(mediaList, (m1, m2) -> Long.compare(m2.getDateModified(), m1.getDateModified()));
        return mediaList;
    }
}
