/*
 * Shows one profile-editing page, picked by the string resource id passed in the "title" extra:
 * birthday, sex, address, bound phone number or feedback. onCreate first fetches the user's
 * profile from the server. Only when that reply arrives, or the request fails and the stored
 * myUser is used instead, does initView show and fill the matching section, after which
 * initListener wires the confirm button. Picker dialogs write their choices into labels through
 * the shared actionListener, and the confirm handler reads those labels back, checks them and
 * posts them. Each response is parsed on the UI thread, where code 10000 means success; most
 * requests treat 10001 as an invalid login, showing a toast and running LoginUtils.conflictLogin
 * on a new thread.
 */
package com.prilevio.activity.my;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.LoginUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.widget.dialog.ActionListener;
import com.prilevio.widget.dialog.BaseDialogFragment;
import com.prilevio.widget.dialog.DatePickerDialog;
import com.prilevio.widget.dialog.DivisionPickerDialog;
import com.prilevio.widget.dialog.SingleColPickerDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import top.defaults.view.Division;

/**
 * Extends BaseActivity, which supplies the activity and myUser used throughout this class.
 */
public class SettingDetailsActivity extends BaseActivity {
    private TextView tvTitle;
    private LinearLayout layoutReturn;
    private LinearLayout layoutFeedBack;
    private LinearLayout layoutCountry;
    private LinearLayout layoutSex;
    private LinearLayout layoutMobile;
    private LinearLayout layoutBirthday;
    private LinearLayout layoutPhone;
    private RelativeLayout layoutConfirm;
    private TextView tvBirthday;
    private TextView tvSex;
    private TextView tvCountry;
    private EditText edMobile;
    private EditText edVerifyCode;
    private EditText edPhone;
    private EditText edContent;
    private TextView tvVerifyCode;
    private TextView tvOriMobile;
    private EditText edAddressDetails;
    /**
     * Last number read from edMobile. It is set both by the verify-code click and by confirm in
     * bind-phone mode.
     */
    private String userPhone;
    /**
     * Built only in bind-phone mode and started by sendVerifyCode once the server accepts the
     * request, so the verify-code button stays disabled while it counts down.
     */
    private CountDownTimer timer;
    /**
     * Profile that fills the page: the server's copy from queryMyInf, or myUser if that request
     * fails. It stays null until one of those callbacks runs, and initView reads it.
     */
    private User user;
    /**
     * String id that both titles the page and picks the mode; every branch in initView and
     * initListener compares against one specific id.
     */
    private int titleRes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_details);
        // Falls back to 0 when the caller passes no "title" extra.
        titleRes = getIntent().getIntExtra("title", 0);
        // Views are bound and listeners set only from this request's callbacks, so nothing on the
        // page reacts to taps until it returns.
        queryMyInf();
    }

    /**
     * Binds the views, sets the title and reveals only the section for titleRes, filling it from
     * user. Must run before initListener, which sets a listener on the layoutConfirm found here.
     */
    private void initView() {
        //初始化id
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        layoutBirthday = (LinearLayout)findViewById(R.id.layoutBirthday);
        layoutSex = (LinearLayout)findViewById(R.id.layoutSex);
        layoutCountry = (LinearLayout)findViewById(R.id.layoutCountry);
        layoutMobile = (LinearLayout)findViewById(R.id.layoutMobile);
        layoutBirthday = (LinearLayout)findViewById(R.id.layoutBirthday);
        tvBirthday = (TextView)findViewById(R.id.tvBirthday);
        tvSex = (TextView)findViewById(R.id.tvSex);
        tvCountry = (TextView)findViewById(R.id.tvCountry);
        edMobile = (EditText)findViewById(R.id.edMobile);
        edContent = (EditText)findViewById(R.id.edContent);
        edPhone = (EditText)findViewById(R.id.edPhone);
        edAddressDetails = (EditText)findViewById(R.id.edAddressDetails);
        tvVerifyCode = (TextView)findViewById(R.id.tvVerifyCode);
        edVerifyCode = (EditText)findViewById(R.id.edVerifyCode);
        layoutConfirm = (RelativeLayout)findViewById(R.id.layoutConfirm);
        layoutReturn = (LinearLayout)findViewById(R.id.layoutReturn);
        layoutFeedBack = (LinearLayout)findViewById(R.id.layoutFeedBack);
        layoutPhone = (LinearLayout)findViewById(R.id.layoutPhone);
        tvTitle.setText(getResources().getString(titleRes));
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(titleRes == R.string.personal_birthday){
            layoutConfirm.setVisibility(View.VISIBLE);
            // Shows the stored birthday as the server sent it. Confirm sends this label unchanged
            // unless a date is picked.
            tvBirthday.setText(user.getBirthday());
            layoutBirthday.setVisibility(View.VISIBLE);
            layoutBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen date comes back through actionListener.onDoneClick, which writes
                    // it into tvBirthday via getDateString.
                    DatePickerDialog.newInstance(0,actionListener).show(getSupportFragmentManager(),"dialog");
                }
            });
        }else if(titleRes == R.string.personal_sex){
            // Sex 1 shows "男" and any other value, none included, "女". updateMySex sends 1 only
            // for the exact label "男", so these labels must match those set in showActionDialog.
            if(user.getSex()!=null&&user.getSex()==1){
                tvSex.setText("男");
            }else{
                tvSex.setText("女");
            }
            layoutSex.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.VISIBLE);
            layoutSex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionDialog();
                }
            });
        }else if(titleRes == R.string.personal_address){
            layoutConfirm.setVisibility(View.VISIBLE);
            // The joined label is set only when province, city and district are all present, so
            // updateMyAddress can split it into three parts. Otherwise tvCountry stays empty and
            // confirm asks the user to choose a region.
            if(!CommonUtils.isNullOrEmpty(user.getProvince())&&!CommonUtils.isNullOrEmpty(user.getCity())&&!CommonUtils.isNullOrEmpty(user.getDistrict())){
                tvCountry.setText(user.getProvince()+"-"+user.getCity()+"-"+user.getDistrict());
            }

            if(!CommonUtils.isNullOrEmpty(user.getAddress())){
                edAddressDetails.setText(user.getAddress());
            }
            layoutCountry.setVisibility(View.VISIBLE);
            layoutCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked division chain returns through actionListener, which writes it
                    // into tvCountry in the same province-city-district form.
                    DivisionPickerDialog.newInstance(0, actionListener).show(getSupportFragmentManager(), "dialog");
                }
            });
        }
        else if(titleRes == R.string.personal_bind_phone){
            // The current number comes from the fetched user.
            edMobile.setText(user.getPhone());
               layoutConfirm.setVisibility(View.VISIBLE);
               layoutMobile.setVisibility(View.VISIBLE);
            // Seconds shown are millisUntilFinished / 1000 with integer division. The extra 50 ms
            // makes the first tick read 30050 / 1000 = 30 rather than dropping to 29 from timer
            // lag.
            timer = new CountDownTimer(30050, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvVerifyCode.setEnabled(false);
                    tvVerifyCode.setText("(" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    tvVerifyCode.setEnabled(true);
                    tvVerifyCode.setText("获取验证码");
                }
            };
            // Validates the typed number locally, then asks the server whether it is taken; only
            // an unused number goes on to sendVerifyCode.
            tvVerifyCode.setOnClickListener(v -> {
                userPhone = edMobile.getText().toString();
                if (!CommonUtils.isNullOrEmpty(userPhone) && CommonUtils.isMobile(userPhone)) {
                    isUsedPhone(userPhone);
                } else {
                    ToastUtils.showShort(activity, "请输入正确的手机号！");
                }
            });
            layoutMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row puts the cursor after the last character and
                    // opens the keyboard on edMobile.
                    edMobile.setSelection(edMobile.getText().toString().length());
                    edMobile.requestFocus();
                    UIUtils.showKeyboard(activity,edMobile);
                }
            });
        }else if(titleRes == R.string.setting_feed_back){
            // Feedback prefills from myUser, not from the fetched user, and moves the cursor to
            // the end of that number.
            edPhone.setText(myUser.getPhone());
            edPhone.setHint("留下您的联系方式...");
            edPhone.setSelection(myUser.getPhone().length());
            layoutFeedBack.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.VISIBLE);
            layoutPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edPhone.setSelection(edPhone.getText().toString().length());
                    edPhone.requestFocus();
                    UIUtils.showKeyboard(activity,edPhone);
                }
            });
        }
    }

    private void initListener() {
        // One confirm handler serves every mode. It checks the inputs for the current titleRes and
        // calls the matching request; a check that fails only shows a toast.
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleRes == R.string.personal_bind_phone){
                    userPhone = edMobile.getText().toString();
                    // Needs a valid mobile number and a non-empty code. Whether the code is right
                    // is left to the server.
                    if (CommonUtils.isNullOrEmpty(userPhone)||!CommonUtils.isMobile(userPhone) || CommonUtils.isNullOrEmpty(edVerifyCode.getText().toString())) {
                        ToastUtils.showShort(activity, "请填写正确的信息！");
                    } else {
                        updateMyPhone();
                    }
                }else if(titleRes == R.string.personal_birthday){
                    // A null stored birthday shows as an empty label, so this also catches the
                    // case where no date was stored or picked.
                    if(!CommonUtils.isNullOrEmpty(tvBirthday.getText().toString())){
                        updateMyBirthday();
                    }else{
                        ToastUtils.showShort(activity,"请选择您的破壳日！");
                    }
                }else if(titleRes == R.string.personal_address){
                    if(!CommonUtils.isNullOrEmpty(tvCountry.getText().toString())){
                        updateMyAddress();
                    }else{
                        ToastUtils.showShort(activity,"请选择您所在的省市区！");
                    }

                }else if(titleRes == R.string.setting_feed_back){
                    String phone = edPhone.getText().toString();
                    String content = edContent.getText().toString();
                    if(CommonUtils.isNullOrEmpty(phone)){
                        ToastUtils.showShort(activity,"请输入手机号");
                    }else if(CommonUtils.isNullOrEmpty(content)){
                        ToastUtils.showShort(activity,"请输入反馈内容");
                    }else{
                        addFeedback(content,phone);
                    }
                }else if(titleRes == R.string.personal_sex){
                    // The label text maps to the value sent: "男" sends 1 and anything else sends
                    // 0, matching the labels set in initView and showActionDialog.
                    if(tvSex.getText().toString().equals("男")){
                        updateMySex(1);
                    }else{
                        updateMySex(0);
                    }
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String userPhone) {
        // Uses the requestPost overload without the activity, unlike the other requests here.
        String url = Constant.BASE_URL + "/user/sendVerifyCode";
        // The number goes in without quotes, so the body carries it as a JSON number. The only
        // caller passes numbers that passed CommonUtils.isMobile.
        String json = "{\"phone\":" + userPhone + "}";
        Call call = OkHttpUtils.requestPost(url, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only the resulting string goes to
                // the UI thread, where the views are touched.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            // Starting the countdown only after code 10000 keeps the button usable
                            // when the server turns the request down.
                            timer.start();
                        }
                        // The server's message is shown for success and rejection alike.
                        ToastUtils.showShort(activity, resModel.getMsg());
                    }
                });
            }
        });

    }

    /**
     * 判断手机号是否已被使用
     *
     * @param userPhone
     */
    private void isUsedPhone(String userPhone) {
        // The parameter shadows the userPhone field, and the callback forwards this parameter to
        // sendVerifyCode.
        Map<String, String> map = new HashMap<>();
        map.put("phone", userPhone);
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.IS_USED_PHONE, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject jsonObject = (JSONObject) resModel.getData();
                            // data.isUsed decides the next step: true stops with a toast, false
                            // requests the SMS code.
                            boolean isUsed = jsonObject.getBoolean("isUsed");
                            if (isUsed) {
                                ToastUtils.showShort(activity, "该手机号已被使用！");
                            } else {
                                sendVerifyCode(userPhone);
                            }
                        } else if (resModel.getCode() == 10001) {
                            // conflictLogin runs off the UI thread while the toast is shown at
                            // once; codes other than 10000 and 10001 show nothing.
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                        }
                    }
                });
            }
        });
    }

    //修改我的手机号
    private void updateMyPhone() {
        Map<String, String> map = new HashMap<>();
        // Sends the current contents of edMobile again rather than the userPhone field, along with
        // the code the user typed.
        map.put("phone", edMobile.getText().toString());
        map.put("verifyCode", edVerifyCode.getText().toString());

        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.EDIT_MY_PHONE, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            // On success the page closes, and the server's message is still shown
                            // below.
                            finish();
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        }
                        // Runs for every code, so a 10001 reply shows two toasts in a row.
                        ToastUtils.showShort(activity, resModel.getMsg());
                    }
                });
            }
        });
    }

    //修改我的生日
    private void updateMyBirthday() {
        Map<String, String> map = new HashMap<>();
        // Sends the label text as is: the "年月日" form from getDateString after a pick, or the
        // stored form if unchanged.
        map.put("birthday", tvBirthday.getText().toString());
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.EDIT_MY_BIRTHDAY, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            finish();
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        }
                        ToastUtils.showShort(activity, resModel.getMsg());
                    }
                });
            }
        });
    }

    //修改我的地址
    private void updateMyAddress() {
        Map<String, String> map = new HashMap<>();
        // The label must hold three parts joined by "-", as initView and actionListener write it;
        // "A-B-C" gives province A, city B and district C.
        String[] addressArray = tvCountry.getText().toString().split("-");
        map.put("province", addressArray[0]);
        map.put("city", addressArray[1]);
        map.put("district", addressArray[2]);
        // The street detail may be empty; only the region label is checked before this request.
        map.put("address", edAddressDetails.getText().toString());
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.EDIT_MY_ADDRESS, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        // Only code 10000 shows a message here; other codes apart from 10001 leave
                        // the page open with no feedback.
                        if (resModel.getCode() == 10000) {
                            ToastUtils.showShort(activity, "修改成功！");
                            finish();
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        }
                    }
                });
            }
        });
    }


    //查询我的个人信息
    private void queryMyInf() {
        Map<String, String> map = new HashMap<>();
        // The empty map is sent as "{}", so the server presumably identifies the user from what
        // OkHttpUtils adds when given the activity.
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_MY_INF, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On network failure the page still opens.
                        ToastUtils.showNetError(activity);
                        // Without the profile the page opens on the user stored on this device.
                        user = myUser;
                        // initView must come before initListener because the listener is set on
                        // layoutConfirm, which initView looks up.
                        initView();
                        initListener();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject dataObj = (JSONObject) resModel.getData();
                            // Copies the data object into a User by round-tripping it through a
                            // JSON string.
                            user = JSONObject.parseObject(dataObj.toJSONString(), User.class);
                            // Already on the UI thread here; this posts the setup to run after the
                            // current message instead of inline.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                    initListener();
                                }
                            });
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        }
                    }
                });
            }
        });
    }


    /**
     * 意见反馈
     */
    private void addFeedback(String content, String phone) {
        Map<String, String> map = new HashMap<>();
        // Both values were checked to be non-empty by the confirm handler before this call.
        map.put("content", content);
        map.put("phone", phone);
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.ADD_FEEDBACK, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject data = (JSONObject) resModel.getData();
                            // Toast then finish. The toast is shown with the activity context just
                            // before the page closes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(activity, "我们已收到您的反馈！谢谢！");
                                    finish();
                                }
                            });
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        } else {
                            // Any code other than 10000 and 10001 counts as a failed submit.
                            ToastUtils.showShort(activity, "提交失败！");
                        }
                    }
                });
            }
        });
    }

    //修改我的性别
    private void updateMySex(int sex) {
        // A map of Object keeps sex as an Integer, so fastjson writes it as the number 1 or 0
        // rather than a string.
        Map<String, Object> map = new HashMap<>();
        map.put("sex", sex);
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.UPDATE_MY_SEX, json);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject data = (JSONObject) resModel.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(activity, "修改成功！");
                                    finish();
                                }
                            });
                        } else if (resModel.getCode() == 10001) {
                            ToastUtils.showShort(activity, activity.getResources().getString(R.string.invalid_login));
                            new Thread(() -> {
                                LoginUtils.conflictLogin(activity);
                            }).start();
                        } else {
                            ToastUtils.showShort(activity, "修改失败！");
                        }
                    }
                });
            }
        });
    }


    private void showActionDialog() {
        // Bottom sheet with male, female and cancel options. A choice only changes tvSex, and
        // confirm sends it.
        final Dialog bottomDialog = new Dialog(activity, R.style.BottomDialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_sex, null);
        TextView tvMale = (TextView) contentView.findViewById(R.id.tvMale);
        TextView tvFemale = (TextView) contentView.findViewById(R.id.tvFemale);
        TextView tvCancel = (TextView)contentView.findViewById(R.id.tvCancel);
        tvMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Writes the same "男" label that initListener compares against to send 1.
                    tvSex.setText("男");
                    bottomDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        tvFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than "男" is sent as 0.
                tvSex.setText("女");
                bottomDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(contentView);
        // Read after setContentView, because the view inflated with a null parent has no layout
        // params until the dialog adds it to its content frame.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Width is the screen width minus 16 dip, and the bottom margin lifts the sheet 8 dip off
        // the edge; on a 1080-pixel screen where 16 dip is 48 pixels, the sheet is 1032 pixels
        // wide.
        params.width = activity.getResources().getDisplayMetrics().widthPixels -UIUtils.dip2px(activity,16);
        params.bottomMargin = UIUtils.dip2px(activity,8);
        contentView.setLayoutParams(params);
        // A tap outside dismisses the sheet and leaves tvSex as it was.
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    /**
     * Formats the picked date for tvBirthday and for the birthday request.
     */
    private String getDateString(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the + 1, and %02d pads. Month index 2 and day 5 are
        // written as 03 and 05.
        return String.format(Locale.getDefault(), "%d年%02d月%02d日", year, month + 1, dayOfMonth);
    }


    /**
     * Shared callback for every picker opened here. It only updates labels; nothing is sent until
     * confirm is pressed.
     */
    ActionListener actionListener = new ActionListener() {
        @Override
        public void onCancelClick(BaseDialogFragment dialog) {

        }

        @Override
        public void onDoneClick(BaseDialogFragment dialog) {
            // Each dialog type feeds a single label, so one listener can serve all the pickers.
            if (dialog instanceof SingleColPickerDialog) {
                String sex = ((SingleColPickerDialog) dialog).getSelectedItem().getText().toString();
                tvSex.setText(sex);
            } else if (dialog instanceof DivisionPickerDialog) {
                Division division = ((DivisionPickerDialog) dialog).getSelectedDivision();
                // Walks from the selected division up to the root, putting each parent and a "-"
                // in front. A district under a city under a province gives
                // "province-city-district", the form updateMyAddress splits.
                StringBuilder text = new StringBuilder(division.getText());
                while (division.getParent() != null) {
                    division = division.getParent();
                    text.insert(0, division.getText() + "-");
                }
                tvCountry.setText(text.toString());
            } else if (dialog instanceof DatePickerDialog) {
                // The picked Calendar becomes the "年月日" text via getDateString.
                tvBirthday.setText(getDateString(((DatePickerDialog) dialog).getSelectedDate()));
            }
        }
    };
}
