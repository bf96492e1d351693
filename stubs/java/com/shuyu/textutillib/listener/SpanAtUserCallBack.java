// Stand-in for textutillib (com.shuyu.textutillib), which no registry serves: only the members this app calls.
package com.shuyu.textutillib.listener;

import android.view.View;

import com.shuyu.textutillib.model.UserModel;

/** Called when an "@user" span of a {@link com.shuyu.textutillib.RichTextView} is tapped. */
public interface SpanAtUserCallBack {
    void onClick(View view, UserModel userModel);
}
