package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the vCard of a scanned QR code holds: its user.
 */
public class VcardInfos {

    @Expose
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
