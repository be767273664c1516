package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as seen by the current user in a sphere: the label chosen there and the state of the
 * chat between the two (notification).
 */
public class UserProfile {

    @Expose
    @SerializedName("user")
    private User user;
    @Expose
    @SerializedName("sphere_label")
    private SphereLabel sphereLabel;
    @Expose
    @SerializedName("notification")
    private Notification notification;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public SphereLabel getSphereLabel() {
        return sphereLabel;
    }

    public Notification getNotification() {
        return notification;
    }
}
