/*
 * Callbacks that receive a page of the user's own feelings for a given tab, or the user's details.
 */
package com.prilevio.fragment.view;

import com.prilevio.models.FeelingListModel;
import com.prilevio.models.User;

public interface MyView{
    void onQueryMyFeelings(FeelingListModel feelingListModel, boolean isLoadmore, int tabNo);

    void onQueryMyInf(User user, boolean isLoadmore);
}
