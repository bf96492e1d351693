/*
 * Holds one page of pet-friend entries and a last-page flag. Each entry is a PetFriend that
 * carries the pet's ids, name and image, its follow details, favor and mood values, feeding state
 * and colours. Both the page and its entries are serializable beans. Almost every entry field is a
 * String, including numeric-looking ones such as favor, moodValue, feedIngNum and isNew. Only
 * canFeed and nextFeedTimeDiffSeconds are boxed non-String types, and they are read differently:
 * one getter supplies a default and the other does not.
 */
package com.prilevio.models;

import java.io.Serializable;
import java.util.List;

public class PetFriendModel implements Serializable{
    private Boolean isLastPage;

    /**
     * Maps an unset or null flag to false, so a page without the flag reads as not being the last
     * one.
     */
    public Boolean getLastPage() {
        return isLastPage == null?false:isLastPage;
    }

    public void setLastPage(Boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<PetFriend> getList() {
        return list;
    }

    public void setList(List<PetFriend> list) {
        this.list = list;
    }

    private List<PetFriend> list;

    /**
     * Static nested bean for one friend entry. Being static, it can be created without an
     * enclosing PetFriendModel, and because it implements Serializable it can also be serialized
     * on its own.
     */
    public static class PetFriend implements Serializable {

        private String petId;
        private String petName;
        private String userId;
        private String sex;
        private String petImg;
        private String followTime;
        private String followType;
        private String followTypeDesc;
        /**
         * Kept as a String rather than a Boolean, so checks on it must compare text instead of
         * testing a truth value.
         */
        private String isNew;
        private String favor;
        private String moodValue;
        private String moodValueDesc;
        /**
         * Boxed so that it can be absent; getCanFeed reads an absent value as false.
         */
        private Boolean canFeed;
        private String nextFeedTime;
        private String feedIngNum;
        /**
         * The only Long field; unlike canFeed, its getter supplies no default.
         */
        private Long nextFeedTimeDiffSeconds;
        private String backgroundColor;
        private String showNextFeedTime;

        public String getPetId() {
            return petId;
        }

        public void setPetId(String petId) {
            this.petId = petId;
        }

        public String getPetName() {
            return petName;
        }

        public void setPetName(String petName) {
            this.petName = petName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getPetImg() {
            return petImg;
        }

        public void setPetImg(String petImg) {
            this.petImg = petImg;
        }

        public String getFollowTime() {
            return followTime;
        }

        public void setFollowTime(String followTime) {
            this.followTime = followTime;
        }

        public String getFollowType() {
            return followType;
        }

        public void setFollowType(String followType) {
            this.followType = followType;
        }

        public String getFollowTypeDesc() {
            return followTypeDesc;
        }

        public void setFollowTypeDesc(String followTypeDesc) {
            this.followTypeDesc = followTypeDesc;
        }

        public String getIsNew() {
            return isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getFavor() {
            return favor;
        }

        public void setFavor(String favor) {
            this.favor = favor;
        }

        public String getMoodValue() {
            return moodValue;
        }

        public void setMoodValue(String moodValue) {
            this.moodValue = moodValue;
        }

        public String getMoodValueDesc() {
            return moodValueDesc;
        }

        public void setMoodValueDesc(String moodValueDesc) {
            this.moodValueDesc = moodValueDesc;
        }

        /**
         * Returns false for null, so an entry without feeding data counts as not feedable.
         */
        public Boolean getCanFeed() {
            return canFeed == null ? false : canFeed;
        }

        public void setCanFeed(Boolean canFeed) {
            this.canFeed = canFeed;
        }

        public String getNextFeedTime() {
            return nextFeedTime;
        }

        public void setNextFeedTime(String nextFeedTime) {
            this.nextFeedTime = nextFeedTime;
        }

        public String getFeedIngNum() {
            return feedIngNum;
        }

        public void setFeedIngNum(String feedIngNum) {
            this.feedIngNum = feedIngNum;
        }

        /**
         * Returns the stored Long as is, null included; assigning an unset value to a primitive
         * long throws NullPointerException.
         */
        public Long getNextFeedTimeDiffSeconds() {
            return nextFeedTimeDiffSeconds;
        }

        public void setNextFeedTimeDiffSeconds(Long nextFeedTimeDiffSeconds) {
            this.nextFeedTimeDiffSeconds = nextFeedTimeDiffSeconds;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getShowNextFeedTime() {
            return showNextFeedTime;
        }

        public void setShowNextFeedTime(String showNextFeedTime) {
            this.showNextFeedTime = showNextFeedTime;
        }
    }
}
