/*
 * Builds Media comparators from a sorting mode and order, and holds the name and numeric rules
 * that AlbumsComparators shares. The mode picks one base comparison; DATE covers its own case and
 * any unmatched mode. For descending order the base comparison is wrapped so that its arguments
 * are swapped.
 */
package com.telvebex.galleryvideophotomaker.data.sort;

import com.telvebex.galleryvideophotomaker.data.Media;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Comparators for media lists.
 */
public final class MediaComparators {

    private MediaComparators() {
    }

    public static Comparator<Media> getComparator(SortingMode mode, SortingOrder order) {
        Comparator<Media> comparator;
        switch (mode) {
            case NAME:
                comparator = (m1, m2) -> compareNames(m1.getName(), m2.getName());
                break;
            case SIZE:
                comparator = (m1, m2) -> Long.compare(m1.getSize(), m2.getSize());
                break;
            case NUMERIC:
                comparator = (m1, m2) -> compareNumeric(m1.getName(), m2.getName());
                break;
            case DATE:
            default:
                comparator = (m1, m2) -> Long.compare(m1.getDateModified(), m2.getDateModified());
                break;
        }
        if (order == SortingOrder.DESCENDING) {
            final Comparator<Media> ascending = comparator;
            return (m1, m2) -> ascending.compare(m2, m1);
        }
        return comparator;
    }

    static int compareNames(String name1, String name2) {
        // A null name counts as "", so it sorts ahead of any non-empty name. Case is ignored, so
        // "b" and "B" tie.
        return String.CASE_INSENSITIVE_ORDER.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);
    }

    /**
     * Compares the numbers made of the digits in each name; names without digits come first and
     * ties fall back to the names.
     */
    static int compareNumeric(String name1, String name2) {
        BigInteger number1 = numberIn(name1);
        BigInteger number2 = numberIn(name2);
        int result;
        if (number1 == null || number2 == null) {
            // Names without digits sort before names with digits. Two digitless names tie here and
            // fall through to the name comparison.
            result = number1 == null ? (number2 == null ? 0 : -1) : 1;
        } else {
            // Example: "IMG_2" against "IMG_10" compares 2 with 10, so IMG_2 comes first, unlike
            // in plain name order.
            result = number1.compareTo(number2);
        }
        return result != 0 ? result : compareNames(name1, name2);
    }

    private static BigInteger numberIn(String name) {
        if (name == null) {
            return null;
        }
        // Digits are gathered from the whole name, not from one run. For example, "a1b2" and "x12"
        // both give 12, tie, and are then ordered by name. BigInteger takes digit strings of any
        // length without overflow.
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            if (Character.isDigit(name.charAt(i))) {
                digits.append(name.charAt(i));
            }
        }
        return digits.length() == 0 ? null : new BigInteger(digits.toString());
    }
}
