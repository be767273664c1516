/*
 * Gson model of one chat message, filled either from the history API's JSON or through its setters
 * when a message is built on the device. All fields are wrappers, so a key absent from the JSON
 * leaves null rather than zero or false.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message, from the history API or built locally. date is a timestamp.
 */
public class ChatMessage {

    /**
     * The server id of the message; a message built on the device has none until setId is called.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_from")
    private String userFrom;
    @Expose
    @SerializedName("user_to")
    private String userTo;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("date")
    private Long date;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * isMine is a Boolean, so unboxing it in a condition throws when the key was missing and
     * setIsMine was never called.
     */
    @Expose
    @SerializedName("is_mine")
    private Boolean isMine;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public String getUserTo() {
        return userTo;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsMine() {
        return isMine;
    }

    public void setIsMine(Boolean isMine) {
        this.isMine = isMine;
    }
}
