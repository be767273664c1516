/*
 * Read-only Gson model with no setters, so its values come only from JSON.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A button of a sphere's details that opens a URL.
 */
public class SphereButton {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * bold is a Boolean that is null when the key is absent, so unboxing it directly throws.
     */
    @Expose
    @SerializedName("bold")
    private Boolean bold;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getBold() {
        return bold;
    }
}
