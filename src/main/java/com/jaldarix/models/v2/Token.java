/*
 * Gson model of the four keys of an OAuth2 token answer. Connect carries one, and Login reuses it
 * through inheritance.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token answer.
 */
public class Token {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("expires_in")
    private Integer expiresIn;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token's lifetime in seconds, as OAuth2 defines expires_in; it is null when the key is
     * absent.
     */
    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
