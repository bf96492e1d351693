/*
 * A serialisable follow relation as the server sends it, plus one flag used only on the device.
 * Only some fields have setters; followerId, followTime, followType and isMutualFollowed can be
 * read but not changed here, so they keep whatever deserialisation put in them.
 */
package com.prilevio.models;

import java.io.Serializable;

/**
 * One follow relation: followerId follows userId. isSelected is local, for picking @-users.
 */
public class FollowRecord implements Serializable {
    /**
     * A fixed serialVersionUID keeps records written by an older build readable after fields are
     * added. Changing it makes Java serialisation reject those stored objects.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    private String followerId;
    private String userName;
    private String headImg;
    /**
     * Sex is an int here, but PetMailBoxModel and PetInfoModel carry sex as a String, so compare
     * it as a number, not with "1".
     */
    private int userSex;
    private String followTime;
    private int followType;
    /**
     * isFollowed and isMutualFollowed are int flags rather than booleans. When the server leaves
     * them out they default to 0.
     */
    private int isFollowed;
    private int isMutualFollowed;
    /**
     * isSelected is not part of the server data, so each fresh record starts at 0 until the
     * picking screen sets it. Nothing here limits it to 0 or 1.
     */
    private int isSelected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFollowerId() {
        return followerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getFollowTime() {
        return followTime;
    }

    /**
     * 1 when met on the square, otherwise met through the pets.
     */
    public int getFollowType() {
        return followType;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getIsMutualFollowed() {
        return isMutualFollowed;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
