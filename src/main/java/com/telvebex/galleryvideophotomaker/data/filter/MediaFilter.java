package com.telvebex.galleryvideophotomaker.data.filter;

/**
 * The filter for each FilterMode. LOCATION screens list places, not a media kind, so their media
 * query keeps everything.
 */
public final class MediaFilter {

    private MediaFilter() {
    }

    public static IMediaFilter getFilter(FilterMode mode) {
        switch (mode) {
            case IMAGES:
                return media -> !media.isVideo();
            case VIDEO:
                return media -> media.isVideo();
            case GIF:
                return media -> media.isGif();
            case ALL:
            case LOCATION:
            default:
                return media -> true;
        }
    }
}
