package com.prilevio.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One post of the square, as the server sends it. The lists also hold local rows built with the
 * other constructors: a header row (with the topics, or with the tab number of the profile page)
 * and a "no data" placeholder.
 */
public class Feeling implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String userId;
    private String userName;
    private String headImg;
    private int sex;
    private String content;
    private String createTime;
    private Integer commentsCount;
    private Integer likeCount;
    private Integer repsotCount;
    private int isCollected;
    private int isLiked;
    private int isTop;
    private List<Map<String, Object>> atUsersNames;
    private String topic;
    private String locatin;
    private String h5ShareUrl;
    private int auviType;
    private String aUrl;
    private String thumbnail;
    private String size;
    private List<FeelingImg> imgUrls;

    private boolean header;
    private boolean hasData = true;
    private int tabNo;
    private List<Topic> topicList;
    private List<Tag> tags;

    /**
     * Used by Gson for server items, so the initialisers run: hasData is true, header false.
     */
    public Feeling() {
    }

    /**
     * Header row of the square list, carrying the topics.
     */
    public Feeling(List<Topic> topicList) {
        this.topicList = topicList;
        this.header = true;
    }

    /**
     * Header row of a profile page, carrying the selected tab.
     */
    public Feeling(List<Tag> tags, boolean header, int tabNo) {
        this.tags = tags;
        this.header = header;
        this.tabNo = tabNo;
    }

    /**
     * With false: the placeholder row shown when a profile tab has no posts.
     */
    public Feeling(boolean hasData) {
        this.hasData = hasData;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getRepsotCount() {
        return repsotCount;
    }

    public void setRepsotCount(Integer repsotCount) {
        this.repsotCount = repsotCount;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public List<Map<String, Object>> getAtUsersNames() {
        return atUsersNames;
    }

    /**
     * Topic names joined with ",".
     */
    public String getTopic() {
        return topic;
    }

    public String getLocatin() {
        return locatin;
    }

    public String getH5ShareUrl() {
        return h5ShareUrl;
    }

    /**
     * 1 for a voice post, 2 for a video post.
     */
    public int getAuviType() {
        return auviType;
    }

    /**
     * Path of the voice or video file, relative to BASE_URL.
     */
    public String getaUrl() {
        return aUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Length of the voice or video in seconds, as text.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public List<FeelingImg> getImgUrls() {
        return imgUrls;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isHasData() {
        return hasData;
    }

    public int getTabNo() {
        return tabNo;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }
}
