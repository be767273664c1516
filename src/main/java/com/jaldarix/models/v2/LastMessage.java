/*
 * Read-only Gson model with no setters, so every value comes from deserialized JSON.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The last message of a conversation, as the contact list gives it.
 */
public class LastMessage {

    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("user_from")
    private String userFrom;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Same key name and Long type as ChatMessage.date, so both can be compared directly.
     */
    @Expose
    @SerializedName("date")
    private Long date;

    public String getMessage() {
        return message;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public String getStatus() {
        return status;
    }

    public Long getDate() {
        return date;
    }
}
