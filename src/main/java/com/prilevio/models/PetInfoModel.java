/*
 * Holds the answer for one pet page as two plain nested value types, the pet and its owner, with
 * no logic. The outer object only exposes the two halves through getters, so only the code that
 * builds it from the answer decides which halves are set.
 */
package com.prilevio.models;

/**
 * A pet page: the pet and its owner. Either half may be missing.
 */
public class PetInfoModel {
    private Pet pet;
    /**
     * Inside this file the name User means the nested PetInfoModel.User, not
     * com.prilevio.models.User. The two classes have different fields and are not interchangeable.
     */
    private User user;

    public Pet getPet() {
        return pet;
    }

    public User getUser() {
        return user;
    }

    /**
     * The pet. sex "1" is male. nextFeedTimeDiffSeconds is the time left until it can be fed
     * again; it has no null default, so check it before unboxing. amrTime is "goodMorning",
     * "goodNight" or empty.
     */
    public static class Pet {
        private String petId;
        private String userId;
        private String petName;
        private String petWholeImg;
        private String sex;
        private String petAgeDesc;
        /**
         * Favor and intimacy are kept as strings exactly as sent. Nothing here parses them into
         * numbers.
         */
        private String favor;
        private String intimacy;
        /**
         * Boxed so that an absent value stays null. CommonUtils.getMoodValue turns null into 0
         * stars and 60 into 3.0 stars.
         */
        private Integer moodValue;
        /**
         * Primitive booleans: when the answer omits them they read as false, so the pet looks
         * neither feedable nor playable.
         */
        private boolean canFeed;
        private boolean canPlay;
        /**
         * The boxed Long here and the primitive newCardNum below differ on absence: newCardNum
         * reads as 0, while this field reads as null.
         */
        private Long nextFeedTimeDiffSeconds;
        private long newCardNum;
        /**
         * Boxed, so assigning a missing visit count to an int throws NullPointerException. Check
         * it for null first.
         */
        private Integer visitNum;
        private String amrTime;

        public String getPetId() {
            return petId;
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

        public String getPetWholeImg() {
            return petWholeImg;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getPetAgeDesc() {
            return petAgeDesc;
        }

        public String getFavor() {
            return favor;
        }

        public String getIntimacy() {
            return intimacy;
        }

        /**
         * Mood out of 100; null when not sent.
         */
        public Integer getMoodValue() {
            return moodValue;
        }

        public boolean getCanFeed() {
            return canFeed;
        }

        public void setCanFeed(boolean canFeed) {
            this.canFeed = canFeed;
        }

        public boolean getCanPlay() {
            return canPlay;
        }

        public Long getNextFeedTimeDiffSeconds() {
            return nextFeedTimeDiffSeconds;
        }

        /**
         * Passing null puts the countdown back into the unknown state that every reader must check
         * before unboxing.
         */
        public void setNextFeedTimeDiffSeconds(Long nextFeedTimeDiffSeconds) {
            this.nextFeedTimeDiffSeconds = nextFeedTimeDiffSeconds;
        }

        public long getNewCardNum() {
            return newCardNum;
        }

        public Integer getVisitNum() {
            return visitNum;
        }

        public String getAmrTime() {
            return amrTime;
        }
    }

    /**
     * The pet's owner.
     */
    public static class User {
        private String userId;
        /**
         * petId links the owner back to the pet shown on the same page.
         */
        private String petId;
        private String userName;
        private String headImg;
        private String remark;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPetId() {
            return petId;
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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
