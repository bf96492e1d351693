/*
 * Holds one chat message as a serializable bean. It stores sender and receiver names, ids and head
 * values, the content, a type code, a date string, a seconds value, display and pet flags, an
 * unread count, a remark, a sex code and a timestamp. An instance is built through one of three
 * constructors and then read or changed through getters and setters. Apart from toString, every
 * method only returns or stores a single field.
 */
package com.prilevio.models;

import java.io.Serializable;

public class ChatMsg implements Serializable {
    /**
     * Pinned so that Java serialization does not derive a version from the class shape; changing
     * it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String msgId;
    private String fromName;
    private String fromId;
    private String fromHead;
    private String toName;
    private String toId;
    private String toHead;
    private String content;
    private String myself;
    private int type;
    private String date;
    private float seconds;
    private boolean showDate;
    private boolean isPet;
    /**
     * Starts at 1, so a message built with the no-argument or two-argument constructor counts as
     * unread until setUnread changes it; the full constructor overwrites it.
     */
    private int unread = 1;
    private String remark;
    /**
     * Defaults to 0 for the same two short constructors.
     */
    private int userSex = 0;
    private long timeStamp;


    public ChatMsg() {
    }

    /**
     * Sets only type and fromName. Every other reference field stays null, unread stays 1, userSex
     * stays 0, and seconds and timeStamp stay 0.
     */
    public ChatMsg(int type,String fromName) {
        this.type = type;
        this.fromName = fromName;
    }

    /**
     * Assigns every field. remark is the second argument, ahead of the sender fields, even though
     * it is declared later in the class, so positional calls must follow this parameter order
     * exactly.
     */
    public ChatMsg(String msgId, String remark,String fromName, String fromId, String fromHead, String toName, String toId, String toHead, String content, String myself, int type, String date, float seconds, boolean showDate,boolean isPet, int unread, int userSex,long timeStamp) {
        this.msgId = msgId;
        this.remark = remark;
        this.fromName = fromName;
        this.fromId = fromId;
        this.fromHead = fromHead;
        this.toName = toName;
        this.toId = toId;
        this.toHead = toHead;
        this.content = content;
        this.myself = myself;
        this.type = type;
        this.date = date;
        this.seconds = seconds;
        this.showDate = showDate;
        this.isPet = isPet;
        this.unread = unread;
        this.userSex = userSex;
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    /**
     * Boolean getter named getIsPet rather than isPet; setIsPet is its pair.
     */
    public boolean getIsPet() {
        return isPet;
    }

    public void setIsPet(boolean isPet) {
        this.isPet = isPet;
    }

    /**
     * Returns the unread count as an int despite the is- prefix, giving the same value as
     * getUnread.
     */
    public int isUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Lists only the fields from msgId through seconds. showDate, isPet, unread, remark,
        // userSex and timeStamp never appear in the output, and null fields print as the text
        // null.
        return "Msg{" +
                "msgId='" + msgId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromId='" + fromId + '\'' +
                ", fromHead='" + fromHead + '\'' +
                ", toName='" + toName + '\'' +
                ", toId='" + toId + '\'' +
                ", toHead='" + toHead + '\'' +
                ", content='" + content + '\'' +
                ", myself='" + myself + '\'' +
                ", type=" + type +
                ", date='" + date + '\'' +
                ", seconds=" + seconds +
                '}';
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public float getSeconds() {
        return seconds;
    }

    public void setSeconds(float seconds) {
        this.seconds = seconds;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMyself() {
        return myself;
    }

    public void setMyself(String myself) {
        this.myself = myself;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public String getToHead() {
        return toHead;
    }

    public void setToHead(String toHead) {
        this.toHead = toHead;
    }


    /**
     * Returns the same showDate field as isShowDate, so both names give identical results.
     */
    public boolean getShowDate() {
        return showDate;
    }

    public int getUnread() {
        return unread;
    }


}
