package com.prilevio.models;

/**
 * A background colour for the avatar, as "#rrggbb".
 */
public class UserHeadImgColor {
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
