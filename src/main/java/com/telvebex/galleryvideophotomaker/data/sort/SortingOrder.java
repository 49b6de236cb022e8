package com.telvebex.galleryvideophotomaker.data.sort;

/**
 * Sort direction. The value is what the settings store keeps.
 */
public enum SortingOrder {
    ASCENDING(0), DESCENDING(1);

    private final int value;

    SortingOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * From the state of the order check box ("Ascending"): checked is ascending.
     */
    public static SortingOrder fromValue(boolean ascending) {
        return ascending ? ASCENDING : DESCENDING;
    }

    public static SortingOrder fromValue(int value) {
        return value == DESCENDING.value ? DESCENDING : ASCENDING;
    }
}
