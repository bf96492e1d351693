package com.prilevio.models;

import java.util.List;

/**
 * A page of square messages: what others did to my posts and comments.
 */
public class NewMessageModel {

    public List<NewMessage> getList() {
        return list;
    }

    private List<NewMessage> list;

    /**
     * handle: 1 like, 2 comment, 3 reply, 4 repost, 5 collect. contentType 1 is a post, otherwise
     * a comment. handlerId is the user who acted.
     */
    public static class NewMessage {
        private String handlerId;
        private String userName;
        private String headImg;
        private int handle;
        private int contentType;
        private String content;
        private String feelingId;

        public String getHandlerId() {
            return handlerId;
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

        public int getHandle() {
            return handle;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFeelingId() {
            return feelingId;
        }
    }
}
