/*
 * Asks the server whether the current token is still enabled and passes the response text to
 * SplashActivity.onCheckToken; a failure only shows a toast.
 */
package com.prilevio.activity.login.presenter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.activity.login.SplashActivity;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

public class SplashPresenter extends BasePresenter<SplashActivity> {
    public void checkToken() {
        String json = new GsonBuilder()
                .build();
        // The response is typed as String, so the body reaches onCheckToken unparsed and the
        // splash screen must read it itself.
        OkGo.<String>post(RequestUrls.TOKEN_IS_ENABLE).tag(viewer).upJson(json).execute(new CustomJsonCallback<String>(viewer) {
            @Override
            public void _onSuccess(Response<String> response) {
                viewer.onCheckToken(response.body());
            }

            @Override
            public void _onError(BaseException e, String displayMessage) {
                viewer.showToast(displayMessage);
            }
        });
    }
}
