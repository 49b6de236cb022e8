package com.telvebex.galleryvideophotomaker.model;

/**
 * Element type of MyApp's image list, which no screen fills or reads (screens use data.Media).
 */
public class Image {
}
