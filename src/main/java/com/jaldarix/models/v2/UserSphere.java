/*
 * Gson model wrapping one sphere_label object. The setter named setId takes a SphereLabel and
 * stores it in sphereLabel.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSphere {

    @Expose
    @SerializedName("sphere_label")
    private SphereLabel sphereLabel;

    public SphereLabel getSphereLabel() {
        return sphereLabel;
    }

    public void setId(SphereLabel sphereLabel) {
        this.sphereLabel = sphereLabel;
    }
}
