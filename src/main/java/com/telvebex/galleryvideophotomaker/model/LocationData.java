package com.telvebex.galleryvideophotomaker.model;

/**
 * One geocoder answer for a photo's GPS position: the locality (city) and the first address line.
 * Either may stay null when the geocoder gives no such part.
 */
public class LocationData {

    private String city;
    private String address;

    public LocationData() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
