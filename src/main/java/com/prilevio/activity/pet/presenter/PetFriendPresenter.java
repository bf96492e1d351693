/*
 * Sends the pet actions for a friend's pet screen as JSON POST requests and reports their results
 * back to PetFriendActivity. Every method builds its body with GsonBuilder, posts it to a
 * RequestUrls endpoint and tags the request with the viewer, so OkGo can cancel requests by that
 * tag. getPetData uses CustomJsonCallback, which splits results into _onError and _onSuccess. The
 * other three methods use NJsonCallback and check the response code themselves.
 */
package com.prilevio.activity.pet.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.prilevio.activity.pet.PetFriendActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.NJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.LoginPetPageModel;
import com.prilevio.models.PetInfoModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

public class PetFriendPresenter extends BasePresenter<PetFriendActivity> {

    /**
     * 获取宠物信息
     *
     * @param userId 用户ID
     */
    public void getPetData(String userId) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("userId", userId);
        PostRequest<PetInfoModel> request = OkGo.<PetInfoModel>post(RequestUrls.QUERY_PET_INFO)
                .tag(this.viewer)
                .upJson(gsonBuilder.build());
        // Errors are routed to _onError and shown only as a toast. Success passes the body
        // straight to onGetPetData.
        request.execute(new CustomJsonCallback<PetInfoModel>(this.viewer) {
            @Override
            public void _onError(BaseException exception, String message) {
                PetFriendPresenter.this.viewer.showToast(message);
            }

            @Override
            public void _onSuccess(Response<PetInfoModel> response) {
                PetFriendPresenter.this.viewer.onGetPetData(response.body());
            }
        });
    }

    /**
     * 宠物玩耍
     *
     * @param petId petId
     */
    public void petPlay(String petId) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("petId", petId);
        PostRequest<LoginPetPageModel> request = OkGo.<LoginPetPageModel>post(RequestUrls.PET_PLAY)
                .tag(this.viewer)
                .upJson(gsonBuilder.build());
        // Only a non-null body whose code equals BaseException.SUCCESS gets a toast and onPetPlay.
        // Any other body, and any failure that reaches onError, leaves the screen unchanged.
        request.execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel model = response.body();
                if (model != null && BaseException.SUCCESS.equals(model.getCode())) {
                    PetFriendPresenter.this.viewer.showToast(model.getMsg());
                    PetFriendPresenter.this.viewer.onPetPlay();
                }
            }
        });
    }

    /**
     * 宠物吃食
     *
     * @param petId petId
     */
    public void petEat(String petId) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("petId", petId);
        PostRequest<LoginPetPageModel> request = OkGo.<LoginPetPageModel>post(RequestUrls.PET_EAT)
                .tag(this.viewer)
                .upJson(gsonBuilder.build());
        // Same handling as petPlay, but a success calls onPetEat.
        request.execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel model = response.body();
                if (model != null && BaseException.SUCCESS.equals(model.getCode())) {
                    PetFriendPresenter.this.viewer.showToast(model.getMsg());
                    PetFriendPresenter.this.viewer.onPetEat();
                }
            }
        });
    }

    /**
     * 登录宠物界面
     *
     * @param petOwnerId 宠物主人ID
     * @param petId      petId
     */
    public void loginPetPage(String petOwnerId, String petId) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("petOwnerId", petOwnerId);
        gsonBuilder.putObject("petId", petId);
        // Both owner and pet IDs go in the body. A success only shows the server's message, and
        // the screen gets no further callback.
        PostRequest<LoginPetPageModel> request = OkGo.<LoginPetPageModel>post(RequestUrls.LOGIN_PET_PAGE)
                .tag(this.viewer)
                .upJson(gsonBuilder.build());
        request.execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel model = response.body();
                if (model != null && BaseException.SUCCESS.equals(model.getCode())) {
                    PetFriendPresenter.this.viewer.showToast(model.getMsg());
                }
            }
        });
    }
}
