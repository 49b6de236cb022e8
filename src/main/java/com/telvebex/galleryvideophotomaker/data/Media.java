/*
 * Holds one picture or video as plain fields and fills in what was not given. The MIME type comes
 * from the file extension when none is set, and the size is read from the file when it is zero or
 * less. The Uri comes from the media store id when there is one, otherwise from the path. The path
 * alone decides equality and hashing.
 */
package com.telvebex.galleryvideophotomaker.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.telvebex.galleryvideophotomaker.timeline.TimelineItem;

import java.io.File;
import java.util.Locale;

/**
 * One picture or video. Rows of the media store carry their id; media built from a path alone
 * (edited copies, hidden folders, stored favourites and places) read the rest from the file.
 * Only plain fields, so Gson can carry it in extras and inside Album and Place.
 */
public class Media implements TimelineItem {

    /**
     * Media store row id. fromFile sets it to 0 and MediaHelper.renameMedia resets it to 0, which
     * makes getUri fall back to the file Uri.
     */
    private long id;
    private String path;
    private String mimeType;
    private long size;
    private int orientation;
    /** Milliseconds. */
    private long dateModified;
    private String headerTitle;
    private int itemCount;
    private boolean selected;
    private String localArea;
    private String address;
    private boolean scan;

    public Media() {
    }

    public Media(long id, String path, String mimeType, long size, long dateModified, int orientation) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    /**
     * A media known only by its file, with size, date and type read from the file.
     */
    public static Media fromFile(File file) {
        // The MIME type is null, so getMimeType falls back to the extension; orientation is 0
        // because no store row supplies it.
        return new Media(0, file.getAbsolutePath(), null, file.length(), file.lastModified(), 0);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    public String getDisplayPath() {
        return path;
    }

    public File getFile() {
        return path == null ? null : new File(path);
    }

    /**
     * The media store's content Uri when the row is known, else the file's own Uri.
     */
    public Uri getUri() {
        // The table is picked by MIME type, so a video with id 42 becomes the video table's
        // content Uri with 42 appended.
        if (id > 0) {
            Uri table = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(table, id);
        }
        // A media with no path gets Uri.EMPTY instead of null.
        return path == null ? Uri.EMPTY : Uri.fromFile(new File(path));
    }

    public String getMimeType() {
        return mimeType != null ? mimeType : mimeTypeOf(path);
    }

    public long getSize() {
        // A size of 0 or less is read from the file on each call, and that gives 0 when the file
        // is missing.
        if (size <= 0 && path != null) {
            return new File(path).length();
        }
        return size;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isVideo() {
        String type = getMimeType();
        // A type that cannot be worked out counts as not a video, so MediaFilter's IMAGES mode
        // keeps such media.
        return type != null && type.startsWith("video/");
    }

    public boolean isGif() {
        return "image/gif".equals(getMimeType());
    }

    public Key getSignature() {
        // Changing the path, the date or the orientation changes the key, so Glide loads again
        // instead of reusing a cached image.
        return new ObjectKey(path + dateModified + orientation);
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLocalArea() {
        return localArea;
    }

    public void setLocalArea(String localArea) {
        this.localArea = localArea;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isScan() {
        return scan;
    }

    void setScan(boolean scan) {
        this.scan = scan;
    }

    @Override
    public int getTimelineType() {
        return TYPE_MEDIA;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Media)) {
            return false;
        }
        Media other = (Media) o;
        // A media built by fromFile for /sdcard/DCIM/a.jpg equals the store row for that path,
        // whatever their ids, dates or selection.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * The MIME type from the file extension, or null when it is not known.
     */
    public static String mimeTypeOf(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name. In /a.b/photo the dot at index 2
        // comes before the slash at 4, so there is no extension and the result is null.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // The extension is lower-cased with a fixed locale, so IMG.JPG and img.jpg look up the
        // same jpg entry.
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
