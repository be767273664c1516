package com.jaldarix.models.v2.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A socket frame: its event, the sender's iterator, the users it goes to and comes from, its body
 * and the id the server gave the message.
 */
public class WsMessage {

    @Expose
    @SerializedName("event")
    private String event;
    @Expose
    @SerializedName("iterator")
    private String iterator;
    @Expose
    @SerializedName("to")
    private String to;
    @Expose
    @SerializedName("from")
    private String from;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("messageId")
    private Integer messageId;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setIterator(String iterator) {
        this.iterator = iterator;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getMessageId() {
        return messageId;
    }
}
