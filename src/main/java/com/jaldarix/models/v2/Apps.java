/*
 * Plain Gson model of the links block that the API sends for a user or a sphere, with one nullable
 * string per kind of link. Nothing here builds grid entries; each value is read through its getter
 * and turned into an AppsObject elsewhere.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Links of a user or a sphere: each one is shown as an app in a grid.
 */
public class Apps {

    /**
     * Every field stays null when its key is missing from the JSON, so callers test each getter
     * before adding an entry.
     */
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("website")
    private String website;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("facebook")
    private String facebook;
    @Expose
    @SerializedName("linkedin")
    private String linkedin;
    @Expose
    @SerializedName("twitter")
    private String twitter;
    @Expose
    @SerializedName("instagram")
    private String instagram;
    @Expose
    @SerializedName("youtube")
    private String youtube;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }
}
