package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings of the app: terms URL, contact e-mail and the user's e-mail permission.
 */
public class Settings {

    @Expose
    @SerializedName("cgu")
    private String cgu;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mb_company_user_setting")
    private MbCompanyUserSetting mbCompanyUserSetting;

    public String getCgu() {
        return cgu;
    }

    public String getEmail() {
        return email;
    }

    public MbCompanyUserSetting getMbCompanyUserSetting() {
        return mbCompanyUserSetting;
    }
}
