// Stand-in for textutillib (com.shuyu.textutillib), which no registry serves: only the members this app calls.
package com.shuyu.textutillib.model;

/** A topic named in rich text as "#topicName#". */
public class TopicModel {
    private String topicId;
    private String topicName;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
