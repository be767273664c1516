/*
 * Gson model whose camelCase fields match LinkedIn's JSON keys as they are, so none needs a
 * SerializedName. StartDate and Company mirror the nested objects of each position.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;

/**
 * One position of a LinkedIn profile.
 */
public class LiValue {

    @Expose
    private String title;
    @Expose
    private StartDate startDate;
    @Expose
    private Company company;

    public String getTitle() {
        return title;
    }

    public StartDate getStartDate() {
        return startDate;
    }

    public Company getCompany() {
        return company;
    }

    public static class StartDate {
        @Expose
        private Integer year;
        /**
         * month and year are separate Integers, and either is null when LinkedIn omits it.
         */
        @Expose
        private Integer month;

        public Integer getYear() {
            return year;
        }

        public Integer getMonth() {
            return month;
        }
    }

    public static class Company {
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
