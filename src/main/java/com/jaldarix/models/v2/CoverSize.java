package com.jaldarix.models.v2;

/**
 * Width and height of a sphere cover in pixels, computed locally.
 */
public class CoverSize {

    private Integer width;
    private Integer height;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
