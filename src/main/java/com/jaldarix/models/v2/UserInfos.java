/*
 * Read-only Gson model with no setters, so every value comes from JSON. The API sends fullname
 * alongside firstname and lastname, so nothing here joins the two. profil_picture and user_url are
 * kept as raw strings.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Identity and profile texts of a user.
 */
public class UserInfos {

    @Expose
    @SerializedName("user_url")
    private String userUrl;
    @Expose
    @SerializedName("firstname")
    private String firstname;
    @Expose
    @SerializedName("lastname")
    private String lastname;
    @Expose
    @SerializedName("fullname")
    private String fullname;
    @Expose
    @SerializedName("job")
    private String job;
    @Expose
    @SerializedName("job_society")
    private String jobSociety;
    @Expose
    @SerializedName("resume")
    private String resume;
    @Expose
    @SerializedName("profil_picture")
    private String profilPicture;

    /**
     * Every getter returns null when its key is missing from the JSON.
     */
    public String getUserUrl() {
        return userUrl;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullname() {
        return fullname;
    }

    public String getJob() {
        return job;
    }

    public String getJobSociety() {
        return jobSociety;
    }

    public String getResume() {
        return resume;
    }

    public String getProfilPicture() {
        return profilPicture;
    }
}
