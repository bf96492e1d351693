/*
 * Callbacks the login screen implements to receive verification-code, login-success and
 * login-failure results.
 */
package com.prilevio.activity.login.view;

import com.prilevio.base.BaseModel;
import com.prilevio.models.LoginModel;

public interface LoginView {
    void onSendVerifyCode(BaseModel body);

    void onLoginSuccess(LoginModel body);

    void onLoginFailure(String displayMessage);
}
