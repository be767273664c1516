/*
 * Its constructor fixes the event, and the caller fills the token and the user before the frame is
 * serialized.
 */
package com.jaldarix.models.v2.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * First frame on a socket: the user's access token and user_url.
 */
public class WsAuth extends WsMessage {

    /**
     * The keys are camelCase, unlike the snake_case keys of the REST models.
     */
    @Expose
    @SerializedName("accessToken")
    private String accessToken;
    @Expose
    @SerializedName("userUrl")
    private String userUrl;

    public static final String EVENT = "auth";

    public WsAuth() {
        setEvent(EVENT);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }
}
