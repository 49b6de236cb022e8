package com.telvebex.galleryvideophotomaker.timeline;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How timeline media are grouped under headers. Each header holds the year, so two groups never
 * share a header text (media of one group are gathered again by comparing header texts).
 */
public enum GroupingMode {
    DAY {
        @Override
        public boolean isInGroup(Calendar groupStart, Calendar other) {
            return groupStart.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                    && groupStart.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
        }

        @Override
        public String getGroupHeader(Calendar date) {
            return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date.getTime());
        }
    },
    WEEK {
        @Override
        public boolean isInGroup(Calendar groupStart, Calendar other) {
            return weekYear(groupStart) == weekYear(other)
                    && groupStart.get(Calendar.WEEK_OF_YEAR) == other.get(Calendar.WEEK_OF_YEAR);
        }

        @Override
        public String getGroupHeader(Calendar date) {
            return "Week " + date.get(Calendar.WEEK_OF_YEAR) + ", " + weekYear(date);
        }
    },
    MONTH {
        @Override
        public boolean isInGroup(Calendar groupStart, Calendar other) {
            return groupStart.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                    && groupStart.get(Calendar.MONTH) == other.get(Calendar.MONTH);
        }

        @Override
        public String getGroupHeader(Calendar date) {
            return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date.getTime());
        }
    },
    YEAR {
        @Override
        public boolean isInGroup(Calendar groupStart, Calendar other) {
            return groupStart.get(Calendar.YEAR) == other.get(Calendar.YEAR);
        }

        @Override
        public String getGroupHeader(Calendar date) {
            return String.valueOf(date.get(Calendar.YEAR));
        }
    };

    public abstract boolean isInGroup(Calendar groupStart, Calendar other);

    public abstract String getGroupHeader(Calendar date);

    /**
     * The year a week belongs to: the last days of December can fall in week 1 of the next year,
     * and the first days of January in the last week of the year before.
     */
    private static int weekYear(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int week = date.get(Calendar.WEEK_OF_YEAR);
        if (week == 1 && date.get(Calendar.MONTH) == Calendar.DECEMBER) {
            return year + 1;
        }
        if (week >= 52 && date.get(Calendar.MONTH) == Calendar.JANUARY) {
            return year - 1;
        }
        return year;
    }
}
