/*
 * Gson model of one position: title, company, and start and end dates as Long timestamps. Title,
 * company and start date have setters, so a position can also be built on the device;
 * UserPositionAPI inherits this shape.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A past or current position of a user. A null dateEnd means current.
 */
public class UserPosition {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("date_start")
    private Long dateStart;
    /**
     * dateEnd has no setter, so a position built on the device keeps it null and reads as current;
     * only deserialized JSON can give it a value.
     */
    @Expose
    @SerializedName("date_end")
    private Long dateEnd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Long getDateStart() {
        return dateStart;
    }

    public void setDateStart(Long dateStart) {
        this.dateStart = dateStart;
    }

    public Long getDateEnd() {
        return dateEnd;
    }
}
