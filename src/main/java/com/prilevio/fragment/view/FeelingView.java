/*
 * Callbacks that receive either a page of feelings with its page number, or a list of topics.
 */
package com.prilevio.fragment.view;

import com.prilevio.models.FeelingListModel;
import com.prilevio.models.Topic;

import java.util.List;

public interface FeelingView {
    void onQueryFeelings(FeelingListModel feelingList,boolean loadMore,int curPage);

    void onGetTopics(List<Topic> topics, boolean loadMore);
}
