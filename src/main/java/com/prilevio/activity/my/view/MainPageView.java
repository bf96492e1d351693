/*
 * Declares the methods an implementing view is handed a FeelingListModel with a load-more flag and
 * a User through.
 */
package com.prilevio.activity.my.view;

import com.prilevio.models.FeelingListModel;
import com.prilevio.models.User;

public interface MainPageView {
    void onGetFeelings(FeelingListModel feelingListModel, boolean loadMore);

    void onQueryOtherInf(User user);
}
