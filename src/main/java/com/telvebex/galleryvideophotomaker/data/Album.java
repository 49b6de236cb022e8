/*
 * Holds one album's path, name, media count, cover and newest date, together with display state:
 * pinned, sort mode and order, and selection. Identity is the path alone: equals and hashCode
 * ignore every other field, so two albums with the same path but different names or counts are
 * equal. Stored settings are layered onto a built album through withSettings.
 */
package com.telvebex.galleryvideophotomaker.data;

import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;

/**
 * A folder of media. A hidden album is a dot-named folder and its name starts with ".".
 * The all-media album has no path.
 */
public class Album {

    public static final String ALL_MEDIA_NAME = "All Media";

    private String path;
    private String name;
    private int count;
    private Media cover;
    /** Date of the newest media, in milliseconds. */
    private long dateModified;
    private boolean pinned;
    private SortingMode sortingMode = SortingMode.DATE;
    private SortingOrder sortingOrder = SortingOrder.DESCENDING;
    /**
     * Transient, so the selection is left out when the album is serialized.
     */
    private transient boolean selected;

    public Album(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public Album(String path, String name, int count, Media cover) {
        this(path, name);
        this.count = count;
        this.cover = cover;
        // The album's date comes from its cover; with no cover it is 0, which puts the album last
        // when sorting by date, newest first.
        this.dateModified = cover == null ? 0 : cover.getDateModified();
    }

    /**
     * A new album standing for every media of the device.
     */
    public static Album getAllMediaAlbum() {
        // The path is "" and not null, so this album is equal to any other album whose path is
        // also "".
        return new Album("", ALL_MEDIA_NAME);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public long getDateModified() {
        return dateModified;
    }

    public Media getCover() {
        // Never returns null: with no cover, a fresh empty Media is returned each time and is not
        // stored.
        return cover != null ? cover : new Media();
    }

    public void setCover(String mediaPath) {
        // Keeps the current cover object when its path is already mediaPath, so any other data it
        // carries survives. Only a different path replaces it with a bare Media.
        if (cover == null || !mediaPath.equals(cover.getPath())) {
            cover = new Media();
            cover.setPath(mediaPath);
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean togglePinAlbum() {
        pinned = !pinned;
        return pinned;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * @return true when the selection changed
     */
    public boolean setSelected(boolean selected) {
        // Returns false when nothing changed, so callers can count real selection changes.
        if (this.selected == selected) {
            return false;
        }
        this.selected = selected;
        return true;
    }

    public SortingMode getSortingMode() {
        return sortingMode;
    }

    public SortingOrder getSortingOrder() {
        return sortingOrder;
    }

    public void setSortingMode(SortingMode sortingMode) {
        this.sortingMode = sortingMode;
    }

    public void setSortingOrder(SortingOrder sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    /**
     * Applies the stored settings of this album (pin, cover, sorting); none stored leaves it as is.
     */
    public Album withSettings(AlbumSettings settings) {
        if (settings != null) {
            pinned = settings.isPinned();
            if (settings.getCoverPath() != null) {
                setCover(settings.getCoverPath());
            }
            // Sorting is always overwritten from the settings, even when no cover path was stored.
            sortingMode = settings.getSortingMode();
            sortingOrder = settings.getSortingOrder();
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        Album other = (Album) o;
        // Paths are compared null-safely: two albums with null paths are equal.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
