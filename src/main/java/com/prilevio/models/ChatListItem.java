package com.prilevio.models;

/**
 * One conversation of the chat list, a row of the local CHAT_LIST_ITEM table (see
 * ChatListItemDao): the partner (from) and the signed-in user (to), with the last message's text
 * and time. isTop is 1 for a pinned conversation.
 */
public class ChatListItem {
    private Long id;
    private String fromName;
    private String fromId;
    private String fromHead;
    private String content;
    private String toId;
    private String time;
    private int isTop;
    private String sessionId;
    private int userSex;
    private long timeStamp;

    public ChatListItem() {
    }

    public ChatListItem(Long id, String fromName, String fromId, String fromHead, String content, String toId, String time, int isTop, String sessionId, int userSex, long timeStamp) {
        this.id = id;
        this.fromName = fromName;
        this.fromId = fromId;
        this.fromHead = fromHead;
        this.content = content;
        this.toId = toId;
        this.time = time;
        this.isTop = isTop;
        this.sessionId = sessionId;
        this.userSex = userSex;
        this.timeStamp = timeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
