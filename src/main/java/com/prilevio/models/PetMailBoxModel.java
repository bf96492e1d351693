/*
 * Wraps one page of mailbox cards as a list of flat value objects. Each card holds owner fields
 * and pet fields side by side. After deserialisation only the user id, user name, user sex and pet
 * name can be changed.
 */
package com.prilevio.models;

import java.util.List;

/**
 * The pet's mailbox: cards of users (and their pets) who could become pet friends.
 */
public class PetMailBoxModel {

    /**
     * Returns the stored list itself, not a copy, and it is null when the answer had no list.
     * CommonUtils.listHasData treats null and empty alike.
     */
    public List<PetMailBoxModelInfo> getList() {
        return list;
    }

    private List<PetMailBoxModelInfo> list;

    /**
     * One card. userSex and petSex are "1" for male.
     */
    public static class PetMailBoxModelInfo {
        private String userId;
        private String userName;
        private String userImg;
        /**
         * Both sexes are Strings here, unlike FollowRecord's int userSex. Test them with
         * "1".equals(...), which also copes with null.
         */
        private String userSex;
        private String petName;
        private String petImg;
        private String petSex;
        private String petAgeDesc;
        /**
         * A text description of how the two met, rather than the numeric followType that
         * FollowRecord carries.
         */
        private String followTypeDesc;
        private String followTime;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserImg() {
            return userImg;
        }

        public String getUserSex() {
            return userSex;
        }

        public void setUserSex(String userSex) {
            this.userSex = userSex;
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

        public String getPetSex() {
            return petSex;
        }

        public String getPetAgeDesc() {
            return petAgeDesc;
        }

        public String getFollowTypeDesc() {
            return followTypeDesc;
        }

        public String getFollowTime() {
            return followTime;
        }
    }
}
