/*
 * Gson model filled from the "linkedin_infos" string that LinkedinConnectWebActivity returns. Its
 * fields match the keys that PROFILE_PATH requests, and Gson leaves null any key the profile
 * lacks. Nothing here sets a field, so every value comes from that JSON.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in member's profile as LinkedIn's people API gives it (camelCase keys). accessToken
 * is added by LinkedinConnectWebActivity.
 */
public class Linkedin {

    @Expose
    private String id;
    @Expose
    private String emailAddress;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String summary;
    @Expose
    private String headline;
    @Expose
    private String publicProfileUrl;
    @Expose
    private LiPositions positions;
    @Expose
    private PictureUrls pictureUrls;
    @Expose
    private String pictureUrl;
    /**
     * This is not a LinkedIn key: GetProfileTask writes it into the profile JSON with addProperty,
     * so it is present whenever that task succeeded.
     */
    @Expose
    private String accessToken;

    public String getId() {
        return id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSummary() {
        return summary;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPublicProfileUrl() {
        return publicProfileUrl;
    }

    public LiPositions getPositions() {
        return positions;
    }

    public PictureUrls getPictureUrls() {
        return pictureUrls;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Holds the picture-urls object. values starts as an empty list, so it stays empty rather than
     * null when that key is absent.
     */
    public static class PictureUrls {
        @Expose
        @SerializedName("_total")
        private Integer total;
        @Expose
        private List<String> values = new ArrayList<>();

        public List<String> getValues() {
            return values;
        }
    }
}
