/*
 * Its constructor sets the event; the setters then add the message id, whether the message was
 * seen, a code and a success flag before serialization.
 */
package com.jaldarix.models.v2.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Acknowledges a received message to the server.
 */
public class WsMessageTextAck extends WsMessage {

    @Expose
    @SerializedName("messageId")
    private Integer messageId;
    /**
     * saw, code and success stay null until they are set, and Gson omits null fields unless its
     * builder enables serializeNulls.
     */
    @Expose
    @SerializedName("saw")
    private Boolean saw;
    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("success")
    private Boolean success;

    public static final String EVENT = "message-text-ack";

    public WsMessageTextAck() {
        setEvent(EVENT);
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public void setSaw(Boolean saw) {
        this.saw = saw;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
