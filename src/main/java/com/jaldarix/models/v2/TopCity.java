/*
 * Gson model that wraps the single city key of one entry of a list of cities.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city that has spheres.
 */
public class TopCity {

    @Expose
    @SerializedName("city")
    private String city;

    public String getCity() {
        return city;
    }
}
