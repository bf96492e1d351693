/*
 * Declares the single method through which an implementing view is handed a
 * UserChatterRecordModel.
 */
package com.prilevio.activity.my.view;

import com.prilevio.models.UserChatterRecordModel;

public interface BlackListView {
    void onQueryBlackListView(UserChatterRecordModel userChatterRecordModel);
}
