/*
 * Search-screen callbacks: the post search and the user search each deliver their parsed result
 * through a separate method.
 */
package com.prilevio.activity.square.view;

import com.prilevio.models.FeelingListModel;
import com.prilevio.models.UserModel;

public interface SearchFeelingView {
    /**
     * 模糊搜索说说
     * @param feelingListModel
     */
    void onSearchFeeling(FeelingListModel feelingListModel);

    /**
     * 模糊搜索用户
     * @param userModel
     */
    void onSearchUsers(UserModel userModel);
}
