/*
 * A yes-or-no test on one media; MediaFilter returns one for each mode.
 */
package com.telvebex.galleryvideophotomaker.data.filter;

import com.telvebex.galleryvideophotomaker.data.Media;

public interface IMediaFilter {
    boolean accept(Media media);
}
