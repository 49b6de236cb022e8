package com.telvebex.galleryvideophotomaker.data;

/**
 * Only the type of an unused field of MediaFragment.
 */
public class Category {
}
