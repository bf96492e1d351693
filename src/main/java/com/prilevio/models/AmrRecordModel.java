package com.prilevio.models;

import java.util.List;

/**
 * The morning/night greetings: type "goodMorning" or "goodNight", the title and text shown, the
 * friends' recorded greetings and the user's own one (myAmr, may be missing).
 */
public class AmrRecordModel {
    private String type;
    private String title;
    private String text;
    private List<AmrRecord> amrs;
    private AmrRecord myAmr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<AmrRecord> getAmrs() {
        return amrs;
    }

    public AmrRecord getMyAmr() {
        return myAmr;
    }

    /**
     * One recorded greeting: url relative to BASE_URL, size its length in whole seconds as text,
     * isLike 1 when the signed-in user liked it, amrUser the user who recorded it.
     */
    public static class AmrRecord {
        private String id;
        private String userId;
        private String url;
        private String size;
        private int isLike;
        private int likeCount;
        private User amrUser;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public User getAmrUser() {
            return amrUser;
        }
    }
}
