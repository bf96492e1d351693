/*
 * Drives phone-number login. The user requests a verification code, LoginPresenter's login returns
 * a token and profile, and then the chat connection is set up, registering an XMPP account first
 * when the login result asks for it. The chat login itself runs in MsfService, which reports back
 * by broadcast; the receiver turns each broadcast into a handler message, and the handler stores
 * the user, starts the heartbeat and picks the next screen. Fields such as userId, petName and
 * userPhone are filled by the click handlers and onLoginSuccess and read later by the handler and
 * register, so they must be set before those run.
 */
package com.prilevio.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.presenter.LoginPresenter;
import com.prilevio.activity.login.view.LoginView;
import com.prilevio.activity.pet_test.PetHintActivity;
import com.prilevio.base.BaseModel;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.LoginModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.ToastUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;

public class LoginActivity extends IBaseActivity implements LoginView {
    private EditText edMobile, edVerifyCode, edInvitationCode;
    private TextView tvVerifyCode, btnLogin, tvProtocol;
    private CheckBox chkBox;//协议

    private boolean firstTap = true;
    private CountDownTimer timer;
    /**
     * Copied from the login result's isRegistered flag. In onLoginSuccess it decides whether
     * register runs before the chat login, and it is saved into the stored user.
     */
    private boolean needRegistered = false;
    private boolean isAgreed = false;
    /**
     * True when the screen was opened with the tokenInvalid extra. In that case a successful login
     * only finishes this screen instead of starting MainActivity.
     */
    private boolean tokenInvalid = false;
    private String userPhone;
    private String verifyCode;
    private String invitationCode;
    private SPUtils spUtils;
    private String userId;
    private String userName;
    private String headImage;
    private String petName;
    private LoginPresenter loginPresenter;

    @Override
    public int generateLayout() {
        return R.layout.activity_login2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginPresenter = new LoginPresenter();
        loginPresenter.setViewer(this);

        tokenInvalid = getIntent().getBooleanExtra("tokenInvalid", false);

        // Subscribes to the three login outcomes MsfService broadcasts. The listener maps both
        // failure actions to LOGIN_FAILED, so an authentication failure and any other failure look
        // the same to the handler.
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
        initView();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On chat login success, the fields collected in onLoginSuccess are assembled into a
            // User, with the jid derived from userId, and saved as JSON under USER_KEY.
            if (msg.what == Constant.LOGIN_SUCCESS) {
                User myUserInfo = new User();
                myUserInfo.setUserId(userId);
                myUserInfo.setUserName(userName);
                myUserInfo.setPhone(userPhone);
                myUserInfo.setHeadImg(headImage);
                myUserInfo.setUserJid(CommonUtils.getJid(userId));
                myUserInfo.setNeedRegistered(needRegistered);
                myUserInfo.setPetName(petName);

                String userJson = JSONObject.toJSONString(myUserInfo);
                spUtils.put(Constant.USER_KEY, userJson);

                BroadcastCenter.sendBroadcastMsg(activity, userId, Constant.START_HEARTBEAT);//通知心跳包开启

                // Users with a pet name move on and this screen closes; when the token had
                // expired, closing returns to the screen below instead of opening MainActivity.
                // Users without a pet name are sent to PetHintActivity, and this screen stays in
                // the back stack.
                if (!CommonUtils.isNullOrEmpty(petName)) {
                    ToastUtils.showShort(activity, "登录成功！");

                    if (!tokenInvalid) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, PetHintActivity.class);
                    startActivity(intent);
                }
            } else if (msg.what == Constant.LOGIN_FAILED) {
                dismissLoadingDialog();
                // register passes its reason in msg.obj. Broadcast failures send empty messages,
                // so they get the generic text.
                ToastUtils.showShort(activity, msg.obj != null ? msg.obj.toString() : "登录失败！");
            } else if (msg.what == Constant.LOGIN_ALREADY) {
                // The LoginUtils call and the repeated login run off the main thread. login reuses
                // the phone, code and invitation code kept from the last button press.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginUtils.invalidLogin(getApplicationContext());

                        login(userPhone, verifyCode, invitationCode);
                    }
                }).start();
            } else if (msg.what == Constant.LOGIN_XMPP_OUT) {
                // Rebinds all views, the countdown timer and the listeners from scratch.
                initView();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.stop();
    }

    private void initView() {
        edMobile = (EditText) findViewById(R.id.edMobile);
        edVerifyCode = (EditText) findViewById(R.id.edVerifyCode);
        edInvitationCode = (EditText) findViewById(R.id.edInvitation);
        tvVerifyCode = (TextView) findViewById(R.id.tvVerifyCode);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        chkBox = (CheckBox) findViewById(R.id.chkBox);

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProtocolActivity.class);
                intent.putExtra("url", Constant.FRONT_BASE_URL + "/agreement");
                startActivity(intent);
            }
        });

        if (myUser != null && !CommonUtils.isNullOrEmpty(myUser.getPhone())) {
            edMobile.setText(myUser.getPhone());
        }

        // Preference store for the token and the serialized user. Because it is created here,
        // onLoginSuccess and the handler depend on initView having run first.
        spUtils = new SPUtils(getApplicationContext(), Constant.SP_FILE_NAME);

        // Counts down 30050 ms in one-second ticks with the code button disabled. The first tick
        // shows 30050 / 1000 = 30, and onFinish re-enables the button for a retry. The timer is
        // started only in onSendVerifyCode.
        timer = new CountDownTimer(30050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvVerifyCode.setEnabled(false);
                tvVerifyCode.setText("(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvVerifyCode.setEnabled(true);
                tvVerifyCode.setText("重新获取");
            }

        };

        // The phone number is checked here as well as on login, so no code request goes out for an
        // empty or malformed number.
        tvVerifyCode.setOnClickListener(v -> {
            userPhone = edMobile.getText().toString();
            if (CommonUtils.isNullOrEmpty(userPhone) || !CommonUtils.isMobile(userPhone)) {
                ToastUtils.showShort(activity, "请输入正确的手机号！");
            } else {
                loginPresenter.sendVerifyCode(userPhone);
            }
        });

        // The agreement checkbox state persists in the library's default preferences, so a box
        // ticked once stays ticked on later visits. Login still checks the box itself, not the
        // stored flag.
        isAgreed = com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("is_agreed_protocol", false);
        chkBox.setChecked(isAgreed);
        chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.blankj.utilcode.util.SPUtils.getInstance().put("is_agreed_protocol", isChecked);
            }
        });

        btnLogin.setOnClickListener(v -> {
            userPhone = edMobile.getText().toString();
            verifyCode = edVerifyCode.getText().toString();
            invitationCode = edInvitationCode.getText().toString();

            // The checks run in order: phone, code, then agreement, and only the first failure
            // shows its toast. The invitation code is optional and may be empty.
            if (CommonUtils.isNullOrEmpty(userPhone) || !CommonUtils.isMobile(userPhone)) {
                ToastUtils.showShort(activity, "请输入正确的手机号！");
            } else if (CommonUtils.isNullOrEmpty(verifyCode)) {
                ToastUtils.showShort(activity, "请输入验证码！");
            } else if (!chkBox.isChecked()) {
                ToastUtils.showShort(activity, "请先同意协议！");
            } else {
                showLoadingDialog(activity);

                login(userPhone, verifyCode, invitationCode);
            }
        });
    }

    /**
     * Disables the button until onLoginSuccess or onLoginFailure re-enables it, so a second tap
     * cannot start a parallel login.
     */
    private void login(String phone, String verifyCode, String invitationCode) {
        btnLogin.setEnabled(false);
        btnLogin.setClickable(false);

        loginPresenter.login(phone, verifyCode, invitationCode);
    }

    /**
     * Starts MsfService, which performs the chat login and answers with a broadcast. The loading
     * dialog stays up until a failure dismisses it or the handler closes the screen.
     */
    private void openfireLogin(String userPhone, String userId) {
        showLoadingDialog(activity);

        if (userPhone.length() == 0) {
            ToastUtils.showShort(activity, "帐号或密码不能为空");
        } else {
            Intent intent = new Intent(activity, MsfService.class);
            startService(intent);
        }

    }

    /**
     * Registers an XMPP account named by userId with an in-band Registration IQ. This runs on a
     * worker thread because waiting for the reply blocks.
     */
    private void register() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Registration reg = new Registration();
                    reg.setType(IQ.Type.SET);
                    reg.setTo(BaseApplication.getXmppConnection().getServiceName());
                    reg.setUsername(userId);
                    reg.setPassword("XMPP_PASSWORD_PLACEHOLDER");

                    reg.addAttribute("name", userPhone);
                    reg.addAttribute("email", "");
                    reg.addAttribute("android", "geolo_createUser_android");

                    // The collector is created before the packet is sent and matches only the IQ
                    // carrying this request's packet ID. That way the reply cannot slip past, and
                    // unrelated packets are ignored.
                    PacketFilter filter = new AndFilter(new PacketIDFilter(
                            reg.getPacketID()), new PacketTypeFilter(IQ.class));
                    PacketCollector collector = BaseApplication.getXmppConnection()
                            .createPacketCollector(filter);
                    try {
                        BaseApplication.getXmppConnection().sendPacket(reg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 等待回答
                    IQ result = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    // 停止请求results（是否成功的结果）
                    collector.cancel();
                    // Three cases end in LOGIN_FAILED: no reply within Smack's reply timeout, an
                    // error reply (conflict(409) is reported as an existing account), or any
                    // exception.
                    if (result == null) {
                        Message msg = new Message();
                        msg.what = Constant.LOGIN_FAILED;
                        msg.obj = "服务器没有返回结果";
                        handler.sendMessage(msg);
                    } else if (result.getType() == IQ.Type.ERROR) {
                        if (result.getError().toString()
                                .equalsIgnoreCase("conflict(409)")) {
                            Message msg = new Message();
                            msg.what = Constant.LOGIN_FAILED;
                            msg.obj = "这个账号已经存在";
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = Constant.LOGIN_FAILED;
                            msg.obj = "注册失败";
                            handler.sendMessage(msg);
                        }
                    } else if (result.getType() == IQ.Type.RESULT) {
                        try {
                            // As for a known user, MsfService logs in, sends the presence and answers LOGIN_SUCCEED.
                            BaseApplication.getXmppConnection().disconnect();
                            // openfireLogin shows a dialog and starts a service, so it is moved
                            // back onto the UI thread.
                            runOnUiThread(() -> openfireLogin(userPhone, userId));
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Constant.LOGIN_FAILED);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Constant.LOGIN_FAILED);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onSendVerifyCode(BaseModel baseModel) {
        // The countdown starts only after the presenter reports that the code was sent.
        timer.start();
    }

    @Override
    public void onLoginSuccess(LoginModel loginModel) {
        btnLogin.setEnabled(true);
        btnLogin.setClickable(true);

        // The token is saved in preferences and also added to OkGo's common headers, so every
        // later request carries it.
        spUtils.put(Constant.LOGIN_TOKEN, loginModel.getToken());
        OkGo.getInstance().getCommonHeaders().put(Constant.LOGIN_TOKEN, loginModel.getToken());

        userId = loginModel.getUserId();
        // The display name is the pet name plus the suffix 的主人; for example, the pet name Mimi
        // gives Mimi的主人.
        userName = loginModel.getPetName() + "的主人";
        headImage = loginModel.getHeadImg();
        needRegistered = loginModel.isRegistered();
        petName = loginModel.getPetName();

        com.blankj.utilcode.util.SPUtils.getInstance().put(Constant.TEMP_USER_ID, userId);

        // Both paths end in openfireLogin: after register succeeds, or directly when no
        // registration is needed and the network is up. Without a network, only a toast is shown.
        if (needRegistered) {
            register();
        } else {
            if (CommonUtils.isNetworkConnected(activity)) {
                openfireLogin(userPhone, userId);
            } else {
                ToastUtils.showShort(activity, getResources().getString(R.string.net_error));
            }
        }
    }

    /**
     * Restores the button and dialog state set up by the click handler and login.
     */
    @Override
    public void onLoginFailure(String msg) {
        ToastUtils.showShort(activity, msg);

        dismissLoadingDialog();
        btnLogin.setEnabled(true);
        btnLogin.setClickable(true);
    }
}
