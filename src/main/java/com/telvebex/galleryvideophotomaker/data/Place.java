package com.telvebex.galleryvideophotomaker.data;

/**
 * A city found in the media's GPS tags, with how many media were taken there and one of them as
 * cover. Places are told apart by name.
 */
public class Place {

    private String name;
    private String address;
    private int count;
    private Media media;

    public Place(String name) {
        this.name = name;
    }

    public Place(String name, String address, int count, Media media) {
        this.name = name;
        this.address = address;
        this.count = count;
        this.media = media;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public int getCount() {
        return count;
    }

    public Media getMedia() {
        return media != null ? media : new Media();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Place)) {
            return false;
        }
        Place other = (Place) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
