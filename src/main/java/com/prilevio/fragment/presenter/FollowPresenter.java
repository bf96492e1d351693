/*
 * Sends the follow-list query and the follow-state change as JSON posts and reports results to
 * FollowFragment. Unlike the other presenters these requests carry no tag, and errors only show a
 * toast without stopping any loading indicator.
 */
package com.prilevio.fragment.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.FollowFragment;
import com.prilevio.models.FollowListModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * FileName : FollowPresenter
 */

public class FollowPresenter extends BasePresenter<FollowFragment> {
    /**
     * 查询关注人列表
     *
     * @param pageNum       当前页码
     * @param searchContent 搜索关键词，ALL查询全部
     * @param type          0，查询关注人，1查询粉丝
     * @param loadMore
     */
    public void findFollowers(int type, final boolean loadMore, String searchContent, int pageNum) {
        GsonBuilder builder = new GsonBuilder();
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("wd", searchContent);
        builder.putObject("params", map);
        // pageNum is sent as given, so the caller picks the page itself; loadMore only travels
        // back to onFindFollowers.
        builder.putObject("pageNum", pageNum);
        builder.putObject("pageSize", 10);
        OkGo.<FollowListModel>post(RequestUrls.QUERY_FOLLOWED_PERSON).upJson(builder.build()).execute(new CustomJsonCallback<FollowListModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<FollowListModel> response) {
                viewer.onFindFollowers(response.body(), loadMore);
            }
        });
    }


    /**
     * 取消关注
     *
     * @param followerId 关注人id
     * @param isFollowed 0,已关注 1，未关注
     */
    public void cancelFollowers(String followerId, int isFollowed) {
        GsonBuilder builder = new GsonBuilder();
        // isFollowed 1 sends disable 0 and any other value sends disable 1, so the same FOLLOW
        // endpoint both follows and unfollows depending on the current state.
        if(isFollowed == 1){
            builder.putObject("disable", 0);
        }else {
            builder.putObject("disable", 1);
        }
        builder.putObject("followerId", followerId);
        OkGo.<Integer>post(RequestUrls.FOLLOW).upJson(builder.build()).execute(new CustomJsonCallback<Integer>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<Integer> response) {
                // The Integer body is ignored; the viewer only learns that the call succeeded.
                viewer.onCancelFollower();
            }
        });
    }
}
