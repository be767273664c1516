/*
 * Data holder for an "auth-ack" web socket event. It carries an event name, an iterator string, a
 * numeric code and a success flag, each marked @Expose for Gson, with plain accessors.
 */
package com.jaldarix.models.v2.WebSocket;

import com.google.gson.annotations.Expose;

public class WsAuthAck
{
    /**
     * Event name this type stands for. Nothing in this class writes it into the event field.
     */
    public static final String EVENT = "auth-ack";

    @Expose
    private String event;
    @Expose
    private String iterator;
    @Expose
    private Integer code;

    @Expose
    private Boolean success;

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        this.event = event;
    }

    public String getIterator()
    {
        return iterator;
    }

    public void setIterator(String iterator)
    {
        this.iterator = iterator;
    }

    public Integer getCode()
    {
        return code;
    }

    public void setCode(Integer code)
    {
        this.code = code;
    }

    public Boolean getSuccess()
    {
        return success;
    }

    /**
     * The only setter for success. getSuccess reads back whatever is passed here, including null.
     */
    public void setTo(Boolean success)
    {
        this.success = success;
    }
}
