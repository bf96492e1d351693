/*
 * Issues the profile and personal-feed queries for MyFragment as tagged JSON posts. Each passes
 * loadMore, and the feed query also its tab, back unchanged to the fragment, and each error shows
 * the message and ends both refresh and load-more.
 */
package com.prilevio.fragment.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.MyFragment;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.User;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

/**
 * FileName : MyPresenter
 */

public class MyPresenter extends BasePresenter<MyFragment> {
    /**
     * 查询个人信息
     *
     * @param loadMore 加载更多
     */
    public void queryMyInf(final boolean loadMore) {
        GsonBuilder builder = new GsonBuilder();
        // The body is an empty JSON object; loadMore is not sent, only echoed to onQueryMyInf.
        OkGo.<User>post(RequestUrls.QUERY_MY_INF).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<User>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
                viewer.endLoadingMore();
                viewer.endRefreshing();
            }

            @Override
            public void _onSuccess(Response<User> response) {
                viewer.onQueryMyInf(response.body(), loadMore);
            }
        });

    }

    /**
     * 查询我的动态
     *
     * @param loadMore 加载更多
     * @param pageNum  当前页码
     * @param tabNo    1 动态，2 收藏
     */
    public void queryMyFeelings(final boolean loadMore, int pageNum, final int tabNo) {
        GsonBuilder builder = new GsonBuilder();
        String url;
        // tabNo 1 selects posts; any other value, not only 2, selects collections.
        if (tabNo == 1) {
            url = RequestUrls.QUERY_MY_POSTS;
        } else {
            url = RequestUrls.QUERY_MY_COLLECTS;
        }
        // pageNum is sent unchanged, unlike FeelingPresenter which increments it, so the caller
        // must pass the page to fetch.
        builder.putObject("pageNum", pageNum);
        builder.putObject("pageSize", 10);
        OkGo.<FeelingListModel>post(url).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<FeelingListModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
                viewer.endLoadingMore();
                viewer.endRefreshing();
            }

            @Override
            public void _onSuccess(Response<FeelingListModel> response) {
                // tabNo is returned so the viewer updates the tab the request was made for, even
                // if another tab is showing by then.
                viewer.onQueryMyFeelings(response.body(), loadMore, tabNo);
            }
        });

    }
}
