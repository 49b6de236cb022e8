package com.telvebex.galleryvideophotomaker.data.sort;

/**
 * What albums and media are sorted by. The value is what the settings store keeps.
 */
public enum SortingMode {
    NAME(0), DATE(1), SIZE(2), NUMERIC(3);

    private final int value;

    SortingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SortingMode fromValue(int value) {
        for (SortingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DATE;
    }
}
