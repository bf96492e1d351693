/*
 * Loads a user's profile and paged post lists for MainPageActivity, choosing the current user's
 * endpoints or another user's by isMine. Requests are tagged with the viewer, so OkGo can cancel
 * them by that tag. Any error shows a toast and stops both the refresh and the load-more
 * indicators.
 */
package com.prilevio.activity.my.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.User;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.HashMap;
import java.util.Map;

public class MainPagePresenter extends BasePresenter<MainPageActivity> {

    /**
     * userId is sent for both endpoints, including the current user's own profile.
     */
    public void queryOtherInf(String userId,boolean isMine) {
        GsonBuilder gsonBuilder = new GsonBuilder()
                .putObject("userId", userId);
        String url;
        if (isMine) {
            url = RequestUrls.QUERY_MY_INF;
        } else {
            url = RequestUrls.QUERY_OTHER_INF;
        }
        OkGo.<User>post(url).tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<User>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                        viewer.endLoadingMore();
                        viewer.endRefreshing();
                    }

                    @Override
                    public void _onSuccess(Response<User> response) {
                        viewer.onQueryOtherInf(response.body());
                    }
                });
    }

    /**
     * pageNum is the page the caller last loaded: loading more asks for the next page, and
     * anything else restarts at 1, e.g. 3 becomes 4 or 1. The change stays local, so the caller
     * must track its own page number; loadMore is passed back with the result.
     */
    public void getFeelings(String userId,int pageNum,boolean isMine,final boolean loadMore,int tabNo) {
        if (loadMore) {
            pageNum++;
        } else {
            pageNum=1;
        }
        Map<String,Object> map=new HashMap<>();
        // userId goes inside the nested params object, next to the top-level pageNum and a page
        // size of 10.
        map.put("userId",userId);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("pageNum", pageNum);
        gsonBuilder.putObject("pageSize",10);
        gsonBuilder.putObject("params",map);
        String url;
        // On the user's own page, tab 1 lists posts and any other tab lists collects; on another
        // user's page, posts are listed whatever tabNo is.
        if(isMine){
            if(tabNo == 1){
                url = RequestUrls.QUERY_MY_POSTS;
            }else{
                url = RequestUrls.QUERY_MY_COLLECTS;
            }
        }else {
            url = RequestUrls.QUERY_OTHER_POSTS;
        }
        OkGo.<FeelingListModel>post(url).tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<FeelingListModel>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                        viewer.endLoadingMore();
                        viewer.endRefreshing();
                    }

                    @Override
                    public void _onSuccess(Response<FeelingListModel> response) {
                        viewer.onGetFeelings(response.body(),loadMore);
                    }
                });
    }
}
