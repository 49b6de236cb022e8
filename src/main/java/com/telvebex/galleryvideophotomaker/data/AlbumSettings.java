/*
 * Holds one album's row from the albums table without changing it: cover path (null when none was
 * set), sorting mode, sorting order and pinned flag. The constructor and getters are
 * package-private, so only code in this data package can build or read one.
 */
package com.telvebex.galleryvideophotomaker.data;

import com.telvebex.galleryvideophotomaker.data.sort.SortingMode;
import com.telvebex.galleryvideophotomaker.data.sort.SortingOrder;

/**
 * The stored settings of one album (HandlingAlbums.getSettings), applied by Album.withSettings.
 */
public class AlbumSettings {

    private final String coverPath;
    private final SortingMode sortingMode;
    private final SortingOrder sortingOrder;
    private final boolean pinned;

    AlbumSettings(String coverPath, SortingMode sortingMode, SortingOrder sortingOrder, boolean pinned) {
        this.coverPath = coverPath;
        this.sortingMode = sortingMode;
        this.sortingOrder = sortingOrder;
        this.pinned = pinned;
    }

    String getCoverPath() {
        return coverPath;
    }

    SortingMode getSortingMode() {
        return sortingMode;
    }

    SortingOrder getSortingOrder() {
        return sortingOrder;
    }

    boolean isPinned() {
        return pinned;
    }
}
