/*
 * Waits two seconds, then sends a user with no stored id to LoginActivity, or asks SplashPresenter
 * to check the saved token. A valid token leads to the chat login through MsfService, whose
 * broadcasts become handler messages that open MainActivity or report failure; an invalid token
 * goes back to login. Users without a pet name are sent to PetHintActivity first, while the chat
 * login still runs.
 */
package com.prilevio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.presenter.SplashPresenter;
import com.prilevio.activity.login.view.SplashView;
import com.prilevio.activity.pet_test.PetHintActivity;
import com.prilevio.base.IBaseActivity;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.ToastUtils;

/**
 * 启动界面
 */
public class SplashActivity extends IBaseActivity implements SplashView {
    private SplashPresenter splashPresenter;

    @Override
    public int generateLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void onCheckToken(String isValid) {
        try {
            if (isValid.equals("true")) {
                // Without a pet name, the hint screen opens and the splash finishes, but
                // openfireLogin below still runs so the chat connection is made.
                if (CommonUtils.isNullOrEmpty(myUser.getPetName())) {
                    Intent intent = new Intent(this, PetHintActivity.class);
                    startActivity(intent);
                    finish();
                }

                openfireLogin();
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashPresenter = new SplashPresenter();
        splashPresenter.setViewer(this);

        // Same broadcast-to-message mapping as the login screen: both failure actions become
        // LOGIN_FAILED.
        initBroadcastReceiver(Constant.LOGIN_SUCCEED);
        initBroadcastReceiver(Constant.LOGIN_FAIL);
        initBroadcastReceiver(Constant.LOGIN_AUTH_FAIL);
        setOnReceiveListener((context, intent) -> {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action.equals(Constant.LOGIN_SUCCEED)) {
                    handler.sendEmptyMessage(Constant.LOGIN_SUCCESS);
                } else if (action.equals(Constant.LOGIN_FAIL)) {
                    handler.sendEmptyMessage(Constant.LOGIN_FAILED);
                } else if (action.equals(Constant.LOGIN_AUTH_FAIL)) {//认证失败
                    handler.sendEmptyMessage(Constant.LOGIN_FAILED);
                }
            }
        });

        // The Runnable is posted to the main-thread handler, so run() executes on the main thread
        // after 2000 ms. The Thread object itself is never started.
        handler.postDelayed(new Thread(new Runnable() {
            @Override
            public void run() {
                if (myUser == null || myUser.getUserId() == null) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    splashPresenter.checkToken();
                }
            }
        }), 2000);
    }

    /**
     * Created on the main thread, so every branch runs there. LOGIN_SUCCESS arrives both from the
     * broadcast listener and directly from openfireLogin.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.LOGIN_SUCCESS) {
                // A user without a pet is already on the adoption screens (onCheckToken finished
                // the splash); the chat login was all that was left to do.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.what == Constant.LOGIN_FAILED) {
                // LoginUtils.conflictLogin runs on a worker thread while the toast is shown at
                // once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginUtils.conflictLogin(activity);
                    }
                }).start();

                ToastUtils.showShort(activity, "登录失败！");
            } else if (msg.what == Constant.LOGIN_ALREADY) {
                // Repeats the startup check after another two seconds.
                handler.postDelayed(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (myUser == null || myUser.getUserId() == null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            splashPresenter.checkToken();
                        }
                    }
                }), 2000);
            }
        }
    };

    private void openfireLogin() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If MsfService is already running, the chat login is treated as done and success
                // is posted at once. Otherwise, starting the service leads to a LOGIN_SUCCEED or
                // failure broadcast.
                if (!CommonUtils.isServiceRunning(activity, "com.prilevio.notify.MsfService")) {
                    Intent intent = new Intent(activity, MsfService.class);
                    startService(intent);
                } else {
                    handler.sendEmptyMessage(Constant.LOGIN_SUCCESS);
                }
            }
        });
        thread.start();
    }

}
