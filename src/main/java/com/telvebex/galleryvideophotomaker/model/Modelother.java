package com.telvebex.galleryvideophotomaker.model;

/**
 * One row of the navigation drawer: its title and its icon's drawable resource.
 */
public class Modelother {

    private String name;
    private int img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
