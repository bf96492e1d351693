/*
 * Holds one head-image piece for each of the middle, up and down positions, plus a background
 * colour string. The fields have package access, so classes in com.prilevio.models can read and
 * write them directly, bypassing the getters and setters.
 */
package com.prilevio.models;

import java.io.Serializable;

public class MyParts implements Serializable{
    PartOfHeadImg middle;
    PartOfHeadImg up;
    PartOfHeadImg down;
    String userBackgroundColor;

    public String getUserBackgroundColor() {
        return userBackgroundColor;
    }

    public void setUserBackgroundColor(String userBackgroundColor) {
        this.userBackgroundColor = userBackgroundColor;
    }

    public PartOfHeadImg getMiddle() {
        return middle;
    }

    public void setMiddle(PartOfHeadImg middle) {
        this.middle = middle;
    }

    public PartOfHeadImg getUp() {
        return up;
    }

    public void setUp(PartOfHeadImg up) {
        this.up = up;
    }

    public PartOfHeadImg getDown() {
        return down;
    }

    public void setDown(PartOfHeadImg down) {
        this.down = down;
    }

}
