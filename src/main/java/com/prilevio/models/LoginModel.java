package com.prilevio.models;

/**
 * The answer to a login. isRegistered is true when the user still has to be registered on the
 * chat server (a new user).
 */
public class LoginModel {
    private String token;
    private String userId;
    private String petName;
    private String headImg;
    private boolean isRegistered;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public boolean isRegistered() {
        return isRegistered;
    }
}
