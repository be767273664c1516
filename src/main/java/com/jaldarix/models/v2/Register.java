/*
 * Gson model for a registration response: the user, a Login object under "token", a numeric code
 * and a register flag. Only user has a setter; the other fields are filled by Gson and read
 * through getters.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Register {

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("token")
    @Expose
    private Login token;


    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("register")
    @Expose
    private Boolean register;

    public Integer getCode() {
        return code;
    }

    public Boolean getRegister() {
        return register;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Login getToken() {
        return token;
    }
}
