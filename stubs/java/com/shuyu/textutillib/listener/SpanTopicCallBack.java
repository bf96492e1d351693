// Stand-in for textutillib (com.shuyu.textutillib), which no registry serves: only the members this app calls.
package com.shuyu.textutillib.listener;

import android.view.View;

import com.shuyu.textutillib.model.TopicModel;

/** Called when a "#topic#" span of a {@link com.shuyu.textutillib.RichTextView} is tapped. */
public interface SpanTopicCallBack {
    void onClick(View view, TopicModel topicModel);
}
