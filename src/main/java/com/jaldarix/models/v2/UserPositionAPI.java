package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A position sent with the registration (userPositions, as JSON).
 */
public class UserPositionAPI {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("date_start")
    private Long dateStart;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDateStart(Long dateStart) {
        this.dateStart = dateStart;
    }
}
