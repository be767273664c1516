package com.jaldarix;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Geocoding for the runs: the places a test knows, by name, as Robolectric lets a test set them.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

    public static final Map<String, double[]> PLACES = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        double[] place = PLACES.get(name);
        if (place != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            found.add(address);
        }
        // no match gives null, as the platform's geocoder may
        return found.isEmpty() ? null : found;
    }
}
