package com.prilevio.models;

import java.io.Serializable;

/**
 * One picture of a post; imgUrl is relative to BASE_URL.
 */
public class FeelingImg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
