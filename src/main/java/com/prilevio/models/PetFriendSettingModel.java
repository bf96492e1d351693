package com.prilevio.models;

/**
 * Which pet friends' cards the user wants: friendsSex "1" male, "0" female, null any; an age
 * range, each end null when open.
 */
public class PetFriendSettingModel {
    private String friendsSex;
    private Integer ageMin;
    private Integer ageMax;

    public String getFriendsSex() {
        return friendsSex;
    }

    public void setFriendsSex(String friendsSex) {
        this.friendsSex = friendsSex;
    }

    public Integer getAgeMin() {
        return ageMin;
    }

    public void setAgeMin(Integer ageMin) {
        this.ageMin = ageMin;
    }

    public Integer getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(Integer ageMax) {
        this.ageMax = ageMax;
    }
}
