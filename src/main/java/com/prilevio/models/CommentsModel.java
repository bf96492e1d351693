package com.prilevio.models;

import java.util.List;

/**
 * A page of comments of one post.
 */
public class CommentsModel {

    public List<Comments> getList() {
        return list;
    }

    private List<Comments> list;

    /**
     * One comment. For a reply, replyId is the comment answered and replyUserName its writer.
     */
    public static class Comments {
        private String id;
        private String userId;
        private String userName;
        private String headImg;
        private int sex;
        private String comments;
        private String createTime;
        private String replyId;
        private String replyUserName;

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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getComments() {
            return comments;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getReplyUserName() {
            return replyUserName;
        }
    }
}
