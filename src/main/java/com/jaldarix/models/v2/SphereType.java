package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Category of a sphere: event_pro, event_club or annuaire.
 */
public class SphereType {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
