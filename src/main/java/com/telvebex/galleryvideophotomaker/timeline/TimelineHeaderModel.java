package com.telvebex.galleryvideophotomaker.timeline;

import java.util.Calendar;

/**
 * Header row of a timeline group. The date is the group's first (newest) media date.
 */
public class TimelineHeaderModel implements TimelineItem {

    private final Calendar date;
    private String headerText;

    public TimelineHeaderModel(Calendar date) {
        this.date = date;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int getTimelineType() {
        return TYPE_HEADER;
    }
}
