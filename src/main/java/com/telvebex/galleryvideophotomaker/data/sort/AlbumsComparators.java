/*
 * Builds an Album comparator in two layers. The sorting mode picks a base comparison, reusing the
 * name and numeric rules of MediaComparators, and any mode other than NAME, SIZE or NUMERIC falls
 * back to date. A wrapper then applies the pinned rule and the direction.
 */
package com.telvebex.galleryvideophotomaker.data.sort;

import com.telvebex.galleryvideophotomaker.data.Album;

import java.util.Comparator;

/**
 * Comparators for album lists: pinned albums always come first, then the chosen mode and order.
 */
public final class AlbumsComparators {

    private AlbumsComparators() {
    }

    public static Comparator<Album> getComparator(SortingMode mode, SortingOrder order) {
        Comparator<Album> comparator;
        switch (mode) {
            case NAME:
                comparator = (a1, a2) -> MediaComparators.compareNames(a1.getName(), a2.getName());
                break;
            case SIZE:
                comparator = (a1, a2) -> Integer.compare(a1.getCount(), a2.getCount());
                break;
            case NUMERIC:
                comparator = (a1, a2) -> MediaComparators.compareNumeric(a1.getName(), a2.getName());
                break;
            case DATE:
            default:
                comparator = (a1, a2) -> Long.compare(a1.getDateModified(), a2.getDateModified());
                break;
        }
        // The switch variable is assigned in several branches, so it is not effectively final; it
        // is copied into a final local that the lambda can capture.
        final Comparator<Album> byMode = comparator;
        final boolean descending = order == SortingOrder.DESCENDING;
        return (a1, a2) -> {
            // The pinned check runs before the direction is applied, so descending order reverses
            // only the mode comparison and pinned albums still lead.
            if (a1.isPinned() != a2.isPinned()) {
                return a1.isPinned() ? -1 : 1;
            }
            return descending ? byMode.compare(a2, a1) : byMode.compare(a1, a2);
        };
    }
}
