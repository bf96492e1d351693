/*
 * Holds the requests behind HeadActivity's avatar screen: loading the available avatars and
 * background colors, checking whether an image name exists, and saving the chosen image and color.
 * Each method posts JSON through OkGo and passes the parsed reply to a matching viewer method.
 * Every error shows as a toast.
 */
package com.prilevio.activity.my.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.my.HeadActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.HeadItem;
import com.prilevio.models.UserHeadImgColor;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.util.List;

public class HeadPresenter extends BasePresenter<HeadActivity> {


    /**
     * Posts an empty body; the parsed HeadItem goes to onQueryHeads as it is.
     */
    public void queryHead() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        OkGo.<HeadItem>post(RequestUrls.QUERY_HEAD).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<HeadItem>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<HeadItem> response) {
                        viewer.onQueryHeads(response.body());
                    }
                });
    }

    /**
     * Expects the reply data to be a JSON array, parsed as a list of colors.
     */
    public void queryColors() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        OkGo.<List<UserHeadImgColor>>post(RequestUrls.QUERY_COLORS).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<List<UserHeadImgColor>>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<List<UserHeadImgColor>> response) {
                        viewer.onQueryColors(response.body());
                    }
                });
    }


    /**
     * imgName is kept so the answer can be paired with the name that was asked about; isExists is
     * read directly from the reply body.
     */
    public void isExistsHeadImg(final String imgName){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("imgName", imgName);
        OkGo.<JSONObject>post(RequestUrls.IS_EXIST_HEAD).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<JSONObject>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<JSONObject> response) {
                        boolean isExists = response.body().getBoolean("isExists");
                        viewer.onCheckExistingHead(isExists,imgName);
                    }
                });
    }

    /**
     * Saves the image URL together with the color under userBackgroundColor. The reply text is
     * ignored, and on success the activity gets back the URL it sent.
     */
    public void updateMyHead(final String imgUrl,String chosenColor){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("imgUrl", imgUrl);
        gsonBuilder.putObject("userBackgroundColor", chosenColor);
        OkGo.<String>post(RequestUrls.UPDATE_MY_HEAD).upJson(gsonBuilder.build())
                .execute(new CustomJsonCallback<String>(viewer) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        viewer.showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<String> response) {
                        viewer.onUpdateMyHeadImg(imgUrl);
                    }
                });
    }
}
