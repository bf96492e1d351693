/*
 * Sends the two phone-login requests and hands each result back to the LoginActivity held in
 * viewer. One request asks the server for a verification code for a phone number; the other
 * submits the phone, code and invitation code. Both build a JSON body, post it with OkGo tagged
 * with the viewer, and route success or failure through CustomJsonCallback overrides.
 */
package com.prilevio.activity.login.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.base.BaseModel;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.LoginModel;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

public class LoginPresenter extends BasePresenter<LoginActivity> {

    public void sendVerifyCode(String userPhone) {
        String json = new GsonBuilder()
                .putObject("phone", userPhone)
                .build();
        // Tagging the request with viewer lets OkGo cancel it by that tag. A failed send only
        // shows the display message as a toast.
        OkGo.<BaseModel>post(RequestUrls.SEND_CODE).tag(viewer).upJson(json).execute(new CustomJsonCallback<BaseModel>(viewer) {
            @Override
            public void _onSuccess(Response<BaseModel> response) {
                viewer.onSendVerifyCode(response.body());
            }

            @Override
            public void _onError(BaseException e, String displayMessage) {
                viewer.showToast(displayMessage);
            }
        });
    }

    public void login(String phone, String code, String invitationCode) {
        String json = new GsonBuilder()
                .putObject("phone", phone)
                .putObject("verifyCode", code)
                .putObject("InvitationCode", invitationCode)
                .build();
        OkGo.<LoginModel>post(RequestUrls.LOGIN).tag(viewer).upJson(json).execute(new CustomJsonCallback<LoginModel>(viewer) {
            @Override
            public void _onSuccess(Response<LoginModel> response) {
                viewer.onLoginSuccess(response.body());
            }

            @Override
            public void _onError(BaseException e, String displayMessage) {
                // Login failures go to onLoginFailure rather than a toast, so the activity decides
                // how to show them.
                viewer.onLoginFailure(displayMessage);
            }
        });
    }
}
