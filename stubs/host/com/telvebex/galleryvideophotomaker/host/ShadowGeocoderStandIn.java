package com.telvebex.galleryvideophotomaker.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoder behind android.location.Geocoder (a network-backed platform
 * service that Robolectric does not give): getFromLocation answers the addresses of a small table
 * of places, nearest to the coordinates first, at most maxResults of them. Each address carries
 * the place's locality (city), country and one address line "street, city, country". Robolectric's
 * own shadow answers only lists set on each Geocoder beforehand. Use it with
 * {@code @Config(shadows = ShadowGeocoderStandIn.class)} or "shadows=" in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderStandIn {

    /** The places: latitude, longitude, street, city, country. */
    public static final Object[][] PLACES = {
            {48.8584, 2.2945, "Avenue Gustave Eiffel", "Paris", "France"},
            {51.5007, -0.1246, "Westminster Bridge Road", "London", "United Kingdom"},
            {40.7484, -73.9857, "Fifth Avenue", "New York", "United States"},
            {35.6586, 139.7454, "Shibakoen", "Tokyo", "Japan"},
            {-33.8568, 151.2153, "Bennelong Point", "Sydney", "Australia"},
            {41.8902, 12.4922, "Piazza del Colosseo", "Rome", "Italy"},
            {19.0760, 72.8777, "Marine Drive", "Mumbai", "India"},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Object[]> places = new ArrayList<>();
        Collections.addAll(places, PLACES);
        Collections.sort(places, Comparator.comparingDouble(
                place -> distance(latitude, longitude, (double) place[0], (double) place[1])));
        List<Address> addresses = new ArrayList<>();
        for (Object[] place : places.subList(0, Math.min(maxResults, places.size()))) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude((double) place[0]);
            address.setLongitude((double) place[1]);
            address.setThoroughfare((String) place[2]);
            address.setLocality((String) place[3]);
            address.setCountryName((String) place[4]);
            address.setAddressLine(0, place[2] + ", " + place[3] + ", " + place[4]);
            addresses.add(address);
        }
        return addresses;
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
