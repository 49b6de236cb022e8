package com.telvebex.galleryvideophotomaker.timeline;

/**
 * One row of a timeline grid: either a date header or a media tile.
 */
public interface TimelineItem {

    int TYPE_HEADER = 101;
    int TYPE_MEDIA = 102;

    int getTimelineType();
}
