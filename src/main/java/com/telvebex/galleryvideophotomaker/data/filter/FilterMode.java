package com.telvebex.galleryvideophotomaker.data.filter;

/**
 * Which media a grid shows.
 */
public enum FilterMode {
    ALL, IMAGES, VIDEO, GIF, LOCATION
}
