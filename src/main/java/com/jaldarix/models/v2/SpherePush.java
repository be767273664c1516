/*
 * Read-only Gson model of one announcement; its three values come only from JSON, with null for
 * any missing key.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An announcement of a sphere.
 */
public class SpherePush {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * A Long timestamp, the same type as the other models' date fields.
     */
    @Expose
    @SerializedName("date")
    private Long date;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Long getDate() {
        return date;
    }
}
