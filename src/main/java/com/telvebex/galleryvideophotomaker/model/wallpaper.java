package com.telvebex.galleryvideophotomaker.model;

/**
 * One sticker category of the online catalogue, as Gson reads it from the catalogue's JSON: its
 * title and, as text, a JSON array of objects that each hold the "url" of one sticker image.
 */
public class wallpaper {

    private String category;
    public String images;

    public String getCategory() {
        return category;
    }
}
