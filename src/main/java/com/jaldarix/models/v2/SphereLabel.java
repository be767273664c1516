package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A label that a member of a sphere chooses.
 */
public class SphereLabel {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("label")
    private String label;

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
