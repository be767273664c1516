/*
 * Gson model for a positions list, with the "_total" key mapped to Total and an exposed list of
 * LiValue entries. values starts as an empty list, so it stays non-null when the JSON omits the
 * key.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiPositions {
    @Expose
    @SerializedName("_total")
    private Integer Total;
    @Expose
    private List<LiValue> values = new ArrayList<>();


    public Integer getTotal() {
        return Total;
    }

    public void setTotal(Integer Total) {
        this.Total = Total;
    }

    public List<LiValue> getValues() {
        return values;
    }

    public void setValues(List<LiValue> values) {
        this.values = values;
    }
}
