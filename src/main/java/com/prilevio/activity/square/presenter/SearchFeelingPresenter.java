/*
 * Runs the two fuzzy searches of the search screen, one over posts and one over users. Both
 * methods send the caller's filter map under params, together with pageSize and pageNum, and post
 * it with OkGo tagged with the viewer. Each hands its parsed result to SearchFeelingActivity's
 * onSearchFeeling or onSearchUsers, or shows the error text as a toast. Neither keeps state, so
 * overlapping searches each report through their own callback.
 */
package com.prilevio.activity.square.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.square.SearchFeelingActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.UserModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.Map;

public class SearchFeelingPresenter extends BasePresenter<SearchFeelingActivity> {

    /**
     * 模糊搜索说说
     * @param paramsMap
     * @param pageSize
     * @param pageNum
     */
    public void searchFeeling(Map<String, Object> paramsMap,
                              int pageSize, int pageNum){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The filter map is inserted as given, so its keys are whatever the caller chose. A map
        // {k: "sun"} with pageSize 20 and pageNum 1 yields params {k sun}, pageSize 20, pageNum 1.
        gsonBuilder.putObject("params", paramsMap);
        gsonBuilder.putObject("pageSize", pageSize);
        gsonBuilder.putObject("pageNum", pageNum);
        OkGo.<FeelingListModel>post(RequestUrls.SEARCH_FEELINGS)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<FeelingListModel>(viewer) {
                    @Override
                    public void _onSuccess(Response<FeelingListModel> response) {
                        viewer.onSearchFeeling(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }

    /**
     * 模糊搜索用户
     * @param paramsMap
     * @param pageSize
     * @param pageNum
     */
    public void searchUsers(Map<String, Object> paramsMap,
                              int pageSize, int pageNum){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("params", paramsMap);
        gsonBuilder.putObject("pageSize", pageSize);
        gsonBuilder.putObject("pageNum", pageNum);
        // The body has the same shape as the post search, but the response is parsed as a
        // UserModel and sent to onSearchUsers.
        OkGo.<UserModel>post(RequestUrls.SEARCH_FEELINGS)
                .tag(viewer)
                .upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<UserModel>(viewer) {
                    @Override
                    public void _onSuccess(Response<UserModel> response) {
                        viewer.onSearchUsers(response.body());
                    }

                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }
                });
    }
}
