/*
 * Gson model holding one setting, the email_permission flag. The field is a Boolean wrapper, so it
 * stays null when the JSON omits it, and callers that unbox it must check for that.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MbCompanyUserSetting {

    @SerializedName("email_permission")
    @Expose
    private Boolean emailPermission;

    /**
     * 
     * @return
     *     The emailPermission
     */
    public Boolean getEmailPermission() {
        return emailPermission;
    }

    /**
     * 
     * @param emailPermission
     *     The email_permission
     */
    public void setEmailPermission(Boolean emailPermission) {
        this.emailPermission = emailPermission;
    }

}
