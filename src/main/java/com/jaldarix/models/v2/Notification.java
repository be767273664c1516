/*
 * Read-only Gson model. The nested classes mirror the objects the API sends: status and
 * notificationType each arrive as an object that holds one string. extraData arrives as an object
 * whose user or sphere part is filled according to the kind of notification.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification of the current user: a chat request or answer (extra_data.user) or an
 * announcement (extra_data.sphere for a sphere's).
 */
public class Notification {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("sub_title")
    private String subTitle;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("picture")
    private String picture;
    @Expose
    @SerializedName("date")
    private Long date;
    @Expose
    @SerializedName("status")
    private Status status;
    /**
     * Compare getNotificationType().getCode() with the codes listed on NotificationType. A missing
     * notification_type key leaves this null, so the chain needs a null check first.
     */
    @Expose
    @SerializedName("notification_type")
    private NotificationType notificationType;
    @Expose
    @SerializedName("extra_data")
    private ExtraData extraData;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }

    public Long getDate() {
        return date;
    }

    public Status getStatus() {
        return status;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    /**
     * STATUS_NEW until the user has seen it, then STATUS_SAW.
     */
    public static class Status {
        /**
         * Compared as a plain string with STATUS_NEW or STATUS_SAW; a missing name key gives null.
         */
        @Expose
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * CHAT_ASK, CHAT_ASKED, CHAT_ACCEPT, CHAT_ACCEPTED, SPHERE_ANNOUNCEMENT or MB_ANNOUNCEMENT.
     */
    public static class NotificationType {
        @Expose
        @SerializedName("code")
        private String code;

        public String getCode() {
            return code;
        }
    }

    /**
     * Either getter may return null, because only the part that fits the notification's kind is
     * expected in the JSON.
     */
    public static class ExtraData {
        @Expose
        @SerializedName("user")
        private User user;
        @Expose
        @SerializedName("sphere")
        private Sphere sphere;

        public User getUser() {
            return user;
        }

        public Sphere getSphere() {
            return sphere;
        }
    }
}
