/*
 * A plain value holder with no logic. The six-argument constructor fills the stored columns except
 * remark. Every other field is set through setters or by deserialisation.
 */
package com.prilevio.models;

import java.io.Serializable;

/**
 * A user as the server sends it, the signed-in user stored under USER_KEY, and a row of the local
 * USER table (see UserDao). Only userId, userJid, phone, headImg, userName, withUserId and remark
 * are stored in the table; withUserId is the signed-in user the row was saved for.
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps a user serialised by an older build, such as the signed-in
     * user stored under USER_KEY, readable after fields are added.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String userJid;
    private String phone;
    private String headImg;
    private String userName;
    private String withUserId;
    /**
     * Remark is a stored column, yet no constructor takes it. It stays null until setRemark is
     * called.
     */
    private String remark;

    /**
     * The fields from here down are outside the stored set. A User filled only from a table row
     * keeps them at their defaults: false for needRegistered, 0 for isFollowed, and null for the
     * rest.
     */
    private boolean needRegistered;
    private String petName;
    private String petImg;
    /**
     * Boxed so that "not sent" stays distinct from 0 (female). Unboxing a null sex into an int
     * throws NullPointerException.
     */
    private Integer sex;
    private String birthday;
    /**
     * Splitting on "," gives the separate names back. A null hobby must be checked first, because
     * calling split on it throws.
     */
    private String hobby;
    private String province;
    private String city;
    private String district;
    private String address;
    private String backgroundImg;
    /**
     * An int flag, so when the server omits it the user reads as not followed (0).
     */
    private int isFollowed;

    /**
     * Leaves every field at its default, for callers that fill the user through setters.
     */
    public User() {
    }

    /**
     * The argument order matches the stored columns. Swapping two String arguments, such as userId
     * and userJid, compiles but stores the wrong values.
     */
    public User(String userId, String userJid, String phone, String headImg, String userName, String withUserId) {
        this.userId = userId;
        this.userJid = userJid;
        this.phone = phone;
        this.headImg = headImg;
        this.userName = userName;
        // withUserId scopes the row to one signed-in user, so the same userId can appear in rows
        // saved for different accounts.
        this.withUserId = withUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWithUserId() {
        return withUserId;
    }

    public void setWithUserId(String withUserId) {
        this.withUserId = withUserId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isNeedRegistered() {
        return needRegistered;
    }

    public void setNeedRegistered(boolean needRegistered) {
        this.needRegistered = needRegistered;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getPetImg() {
        return petImg;
    }

    public void setPetImg(String petImg) {
        this.petImg = petImg;
    }

    /**
     * 1 is male, 0 female; null when the server sent none.
     */
    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Hobby names joined with ",".
     */
    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    /**
     * 1 when the signed-in user follows this user.
     */
    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
