/*
 * Fetches one page of the pet friends list for PetFriendsActivity. The page size is fixed at 20,
 * and an optional keyword can be sent as a search parameter. Results go to onGetPetFriends.
 * Failures are shown as a toast and also passed to onError, so the screen can end its refresh
 * state.
 */
package com.prilevio.activity.pet.presenter;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.prilevio.activity.pet.PetFriendsActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.PetFriendModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.HashMap;
import java.util.Map;

public class PetFriendsPresenter extends BasePresenter<PetFriendsActivity> {

    /**
     * 获取宠物好友
     *
     * @param pageNum 页数
     * @param wd      关键字
     */
    public void getPetFriends(int pageNum, String wd) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("pageNum", pageNum);
        gsonBuilder.putObject("pageSize", 20);
        // Any keyword that is not empty is nested under "params" as {"wd": keyword}. A null or
        // empty keyword leaves "params" out of the body.
        if (!TextUtils.isEmpty(wd)) {
            Map<String, Object> params = new HashMap<>();
            params.put("wd", wd);
            gsonBuilder.putObject("params", params);
        }
        PostRequest<PetFriendModel> request = OkGo.<PetFriendModel>post(RequestUrls.QUERY_PRILEVIO_LIST)
                .tag(viewer)
                .upJson(gsonBuilder.build());
        request.execute(new CustomJsonCallback<PetFriendModel>(viewer) {
            @Override
            public void _onError(BaseException exception, String message) {
                // The toast is shown here, and onError is then called so the screen can react to
                // the failure as well.
                PetFriendsPresenter.this.viewer.showToast(message);
                PetFriendsPresenter.this.viewer.onError(message);
            }

            @Override
            public void _onSuccess(Response<PetFriendModel> response) {
                PetFriendsPresenter.this.viewer.onGetPetFriends(response.body());
            }
        });
    }
}
