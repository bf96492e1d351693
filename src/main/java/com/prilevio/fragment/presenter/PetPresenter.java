/*
 * Sends the pet-page requests for PetFragment as JSON posts tagged with the fragment. Most use
 * CustomJsonCallback, where errors become a toast and success goes to a matching viewer callback.
 * petPlay, petEat, loginPetPage and recordOnline use NJsonCallback instead and check the reply
 * code themselves, so a reply whose code is not BaseException.SUCCESS, or a null body, produces no
 * toast and no callback. loginPetPage chains into getPetData, whose result arrives at
 * onGetPetData.
 */
package com.prilevio.fragment.presenter;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.NJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.PetFragment;
import com.prilevio.models.AmrRecordModel;
import com.prilevio.models.LoginPetPageModel;
import com.prilevio.models.PetFriendSettingModel;
import com.prilevio.models.PetInfoModel;
import com.prilevio.models.PetMailBoxModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.List;

/**=====================================================================
 * FileName : PetPresenter
 *
 * @function : 宠查询查询
 =====================================================================*/
public class PetPresenter extends BasePresenter<PetFragment> {
    /**
     * 查询宠物信息
     */
    public void getPetData() {
        // The body is an empty JSON object; no pet or owner id is sent.
        GsonBuilder builder = new GsonBuilder();
        OkGo.<PetInfoModel>post(RequestUrls.QUERY_PET_INFO).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<PetInfoModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }
            @Override
            public void _onSuccess(Response<PetInfoModel> response) {
                // Reached both from a direct call and after loginPetPage succeeds, so the viewer
                // handles both cases through this one callback.
                viewer.onGetPetData(response.body());
            }
        });

    }

    /**
     * Reports only on a success code: it shows the server's msg, then calls onPetPlay; any other
     * code or a null body is ignored.
     */
    public void petPlay(String petId) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("petId", petId);
        OkGo.<LoginPetPageModel>post(RequestUrls.PET_PLAY).tag(viewer).upJson(builder.build()).execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel loginPetPageModel = response.body();
                if (loginPetPageModel != null && BaseException.SUCCESS.equals(loginPetPageModel.getCode())) {
                    viewer.showToast(loginPetPageModel.getMsg());
                    viewer.onPetPlay();
                }
            }

        });
    }

    /**
     * Same flow as petPlay against PET_EAT, ending in onPetEat.
     */
    public void petEat(String petId) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("petId", petId);
        OkGo.<LoginPetPageModel>post(RequestUrls.PET_EAT).tag(viewer).upJson(builder.build()).execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel loginPetPageModel = response.body();
                if (loginPetPageModel != null && BaseException.SUCCESS.equals(loginPetPageModel.getCode())) {
                    viewer.showToast(loginPetPageModel.getMsg());
                    viewer.onPetEat();
                }
            }
        });


    }

    /**
     * 获取新朋友数据
     */
    public void getNewFriends() {
        GsonBuilder builder = new GsonBuilder();
        // Fetches the first 100 entries as one page; no later page is requested here.
        builder.putObject("pageSize", 100);
        builder.putObject("pageNum", 1);
        OkGo.<PetMailBoxModel>post(RequestUrls.PET_NEW_FRIENDS).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<PetMailBoxModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<PetMailBoxModel> response) {
                viewer.onGetNewFriends(response.body());
            }
        });
    }

    public void removeNewFriends(String petOwnerId) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("petOwnerId", petOwnerId);
        OkGo.<String>post(RequestUrls.REMOVE_PET_NEW_FRIEND).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<String>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<String> response) {
                // No data reaches the viewer; onRemoveNewFriends only signals that the server
                // accepted the removal.
                viewer.onRemoveNewFriends();
            }
        });
    }

    public void getFriendsSetting() {
        GsonBuilder builder = new GsonBuilder();
        // Empty body, like getPetData; the friend card comes back through onGetFriendsSetting.
        OkGo.<PetFriendSettingModel>post(RequestUrls.QUERY_FRIEND_CARD).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<PetFriendSettingModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<PetFriendSettingModel> response) {
                viewer.onGetFriendsSetting(response.body());
            }
        });
    }

    public void updateFriendsSetting(PetFriendSettingModel petFriendSettingModel) {
        // A null model sends nothing and calls no viewer method.
        if (petFriendSettingModel != null) {
            // The whole model is serialised as the body rather than wrapped in a GsonBuilder
            // object.
            OkGo.<String>post(RequestUrls.UPDATE_FRIEND_CARD).tag(viewer).upJson(GsonBuilder.toJson(petFriendSettingModel)).execute(new CustomJsonCallback<String>(viewer) {
                @Override
                public void _onError(BaseException baseException, String errMsg) {
                    viewer.showToast(errMsg);
                }

                @Override
                public void _onSuccess(Response<String> response) {
                    viewer.onUpdateFriendsSetting();
                }
            });
        }
    }

    /**
     * 进入宠物空间
     */
    public void loginPetPage(String petOwnerId, String petId) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("petOwnerId", petOwnerId);
        builder.putObject("petId", petId);
        OkGo.<LoginPetPageModel>post(RequestUrls.LOGIN_PET_PAGE).tag(viewer).upJson(builder.build()).execute(new NJsonCallback<LoginPetPageModel>() {
            @Override
            public void onSuccess(Response<LoginPetPageModel> response) {
                LoginPetPageModel loginPetPageModel = response.body();
                // On a success code the server message is shown and pet data is reloaded; the
                // viewer gets no dedicated callback for entering the page.
                if (loginPetPageModel != null && BaseException.SUCCESS.equals(loginPetPageModel.getCode())) {
                    viewer.showToast(loginPetPageModel.getMsg());
                    getPetData();
                }
            }
        });
    }

    /**
     * 添加宠的记录
     *
     * @param type space主页、gallery相册、dynamic动态、surprise惊喜、eat喂食、play带玩
     */
    public void recordOnline(String type) {
        // A null or empty type skips the request entirely.
        if (!TextUtils.isEmpty(type)) {
            GsonBuilder builder = new GsonBuilder();
            builder.putObject("type", type);
            OkGo.<LoginPetPageModel>post(RequestUrls.RECORD_ONLINE).tag(viewer).upJson(builder.build()).execute(new NJsonCallback<LoginPetPageModel>() {
                @Override
                public void onSuccess(Response<LoginPetPageModel> response) {
                }
            });
        }
    }

    public void getHiData(List<String> ids) {
        GsonBuilder builder = new GsonBuilder();
        // All ids go out in one request, and the records for them arrive together in a single
        // onGetHiData call.
        builder.putObject("ids", ids);
        OkGo.<AmrRecordModel>post(RequestUrls.QUERY_AMR).tag(viewer).upJson(builder.build()).execute(new CustomJsonCallback<AmrRecordModel>(viewer) {
            @Override
            public void _onError(BaseException baseException, String errMsg) {
                viewer.showToast(errMsg);
            }

            @Override
            public void _onSuccess(Response<AmrRecordModel> response) {
                viewer.onGetHiData(response.body());
            }
        });
    }

}
