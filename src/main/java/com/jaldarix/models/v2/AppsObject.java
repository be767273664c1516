package com.jaldarix.models.v2;

/**
 * One entry of an apps grid, built locally by Helper.createAppsObject. type is one of address, email,
 * phone or url and tells the grid how to open the value.
 */
public class AppsObject {

    private String label;
    private String value;
    private String type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
