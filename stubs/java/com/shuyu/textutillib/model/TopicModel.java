// Stand-in for textutillib (com.shuyu.textutillib), which no registry serves: only the members this app calls.
package com.shuyu.textutillib.model;

/** A topic named in rich text as "#topicName#". */
public class TopicModel {
    private String topicName;

    /** Only the name is shown; the id is not kept. */
    public void setTopicId(String topicId) {
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
