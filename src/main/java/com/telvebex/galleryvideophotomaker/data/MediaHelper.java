package com.telvebex.galleryvideophotomaker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvebex.galleryvideophotomaker.MyApp;
import com.telvebex.galleryvideophotomaker.data.provider.CPHelper;
import com.telvebex.galleryvideophotomaker.data.sort.AlbumsComparators;
import com.telvebex.galleryvideophotomaker.fragments.GetAlbums;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * File operations on media that keep the media store in step: the store forgets the old path and
 * is asked to scan the new one.
 */
public final class MediaHelper {

    /** The media store table of all files; rows are found by their "_data" path. */
    public static final Uri external = MediaStore.Files.getContentUri("external");

    private MediaHelper() {
    }

    /**
     * Deletes the file and its media store row when subscribed, then emits the media.
     */
    public static Observable<Media> deleteMedia(Context context, Media media) {
        return Observable.fromCallable(() -> {
            deleteFile(context, media.getFile());
            return media;
        });
    }

    /**
     * Deletes every picture and video in the album's folder when subscribed, then emits the album.
     */
    public static Observable<Album> deleteAlbum(Context context, Album album) {
        return Observable.fromCallable(() -> {
            File[] files = new File(album.getPath()).listFiles();
            if (files == null) {
                throw new Exception("Unable to read " + album.getName());
            }
            for (File file : files) {
                String type = Media.mimeTypeOf(file.getPath());
                if (file.isFile() && type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
                    deleteFile(context, file);
                }
            }
            return album;
        });
    }

    private static void deleteFile(Context context, File file) throws Exception {
        if (file.exists() && !file.delete()) {
            throw new Exception("Unable to delete " + file.getName());
        }
        forget(context, file.getAbsolutePath());
    }

    /**
     * Moves the media's file into the folder (made when missing). False when a file of that name
     * is already there or the move fails.
     */
    public static boolean moveMedia(Context context, Media media, String targetFolderPath) {
        File source = media.getFile();
        File folder = new File(targetFolderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, source.getName());
        if (target.exists() || !StorageHelper.moveFile(context, source, target)) {
            return false;
        }
        forget(context, source.getAbsolutePath());
        scanFile(context, new String[]{target.getAbsolutePath()});
        return true;
    }

    /**
     * Copies the media's file into the folder (made when missing). False when a file of that name
     * is already there or the copy fails.
     */
    public static boolean copyMedia(Context context, Media media, String targetFolderPath) {
        File source = media.getFile();
        File folder = new File(targetFolderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, source.getName());
        if (target.exists() || !StorageHelper.copyFile(source, target)) {
            return false;
        }
        scanFile(context, new String[]{target.getAbsolutePath()});
        return true;
    }

    /**
     * Renames the media's file to newName, keeping its extension; the media then holds the new
     * path. False when the name is taken or the rename fails.
     */
    public static boolean renameMedia(Context context, Media media, String newName) {
        File source = media.getFile();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(), dot > 0 ? newName + name.substring(dot) : newName);
        if (target.exists() || !source.renameTo(target)) {
            return false;
        }
        forget(context, source.getAbsolutePath());
        scanFile(context, new String[]{target.getAbsolutePath()});
        media.setPath(target.getAbsolutePath());
        media.setId(0);
        return true;
    }

    public static void scanFile(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    private static void forget(Context context, String path) {
        context.getContentResolver().delete(external, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Loads the albums of the current mode (hidden or not), without the excluded folders, with
     * their stored settings, sorted as the album list is; delivers them on the main thread.
     */
    public static void getProgressI(Context context, GetAlbums callback) {
        HandlingAlbums handlingAlbums = HandlingAlbums.getInstance(context);
        ArrayList<String> excluded = handlingAlbums.getExcludedFolders(context);
        CPHelper.getAlbums(context, MyApp.getInstance().isHidden(), excluded,
                AlbumsHelper.getSortingMode(), AlbumsHelper.getSortingOrder())
                .subscribeOn(Schedulers.io())
                .map(album -> {
                    SQLiteDatabase db = handlingAlbums.getReadableDatabase();
                    return album.withSettings(handlingAlbums.getSettings(db, album.getPath()));
                })
                .toList()
                .map(albums -> {
                    ArrayList<Album> sorted = new ArrayList<>(albums);
                    Collections.sort(sorted, AlbumsComparators.getComparator(AlbumsHelper.getSortingMode(),
                            AlbumsHelper.getSortingOrder()));
                    return sorted;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> callback.onSuccess(albums, 0),
                        throwable -> callback.onFailure(String.valueOf(throwable.getMessage())));
    }
}
