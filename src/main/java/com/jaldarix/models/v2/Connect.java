package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of connect and registration: the user, the user's token and whether the account is new.
 */
public class Connect {

    @Expose
    @SerializedName("user")
    private User user;
    @Expose
    @SerializedName("token")
    private Token token;
    @Expose
    @SerializedName("register")
    private Boolean register;

    public User getUser() {
        return user;
    }

    public Token getToken() {
        return token;
    }

    public Boolean getRegister() {
        return register;
    }
}
