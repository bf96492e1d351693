/*
 * Callbacks a chat screen implements for upload, chatter-parameter and other-user results.
 */
package com.prilevio.activity.chat.view;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.base.BaseModel;
import com.prilevio.models.User;

public interface ChatView {
    void onUploadFiles(BaseModel response);

    void onQueryPetInfo(JSONObject response, String content, int msgType);

    void onQueryOtherInf(User model);
}
