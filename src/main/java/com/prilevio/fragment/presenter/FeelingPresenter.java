/*
 * Builds JSON request bodies for the feed queries and the recommended-topic list, posts them with
 * OkGo under the viewer fragment's tag, and returns results to FeelingFragment through its
 * callbacks. On failure both requests show the error text and stop the refresh and load-more
 * indicators.
 */
package com.prilevio.fragment.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.FeelingFragment;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.Topic;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileName : FeelingPresenter
 */
public class FeelingPresenter extends BasePresenter<FeelingFragment> {
    /**
     * 按类型查查询动态
     *
     * @param type         type 0发现 1 关注 2 话题 3 位置
     * @param loadMore     是否是加载更多
     * @param pageNum      当前页码
     * @param keyWords     关键词
     * @param time
     */
    public void queryFeelings(int type, final boolean loadMore, int pageNum, String keyWords, String time) {
        String url = "";
        // Load-more asks for the page after the one given, and a refresh restarts at 1: pageNum 3
        // requests page 4 when loading more and page 1 otherwise.
        final int mPageNum = loadMore ? pageNum + 1 : 1;
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("pageNum", mPageNum);
        builder.putObject("pageSize", 10);
        Map<String, Object> params = new HashMap<>();
        // type 0 or 1 is sent unchanged as isFollowed, e.g. type 1 gives isFollowed 1; a type
        // outside 0 to 3 leaves url and params empty.
        if (type == 0 || type == 1) {
            url = RequestUrls.QUERY_FEELINGS;
            params.put("isFollowed", type);
            params.put("time", time);
        } else if (type == 2) {
            url = RequestUrls.SEARCH_TOPICS;
            params.put("topic", keyWords);
        } else if (type == 3) {
            //通过经纬度搜索
            url = RequestUrls.SEARCH_LOCATION;
            params.put("location", keyWords);
        }
        builder.putObject("params", params);
        // The tag groups the request under the fragment, so it can be cancelled by that tag.
        OkGo.<FeelingListModel>post(url).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<FeelingListModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
                viewer.endLoadingMore();
                viewer.endRefreshing();
            }

            @Override
            public void _onSuccess(Response<FeelingListModel> response) {
                // mPageNum is passed back so the viewer can record the page actually fetched.
                viewer.onQueryFeelings(response.body(), loadMore, mPageNum);
            }
        });
    }

    /**
     * 查询推荐话题
     *
     * @param loadMore
     */
    public void getTopics(final boolean loadMore) {
        GsonBuilder builder = new GsonBuilder();
        // Always asks for 10 topics; loadMore is not sent and only travels back to the viewer.
        builder.putObject("size", 10);
        OkGo.<List<Topic>>post(RequestUrls.QUERY_REC_TOPICS).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<List<Topic>>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
                viewer.endRefreshing();
                viewer.endLoadingMore();
            }

            @Override
            public void _onSuccess(Response<List<Topic>> response) {
                viewer.onGetTopics(response.body(), loadMore);
            }
        });
    }
}
