package com.telvebex.galleryvideophotomaker.data;

import android.graphics.drawable.Drawable;

/**
 * One category of the stickers shipped in assets: its name and its pictures.
 */
public class model {

    private String catname;
    private Drawable[] list;

    public model() {
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setList(Drawable[] list) {
        this.list = list;
    }
}
