/*
 * Lets the user report a user or a piece of content, checking the report text and a phone number
 * before sending. The intent supplies the target ids and a type code. On confirm the inputs are
 * checked in order, and complainUser posts a JSON body to the report endpoint only when every
 * check passes. The reply arrives on OkHttp's background thread and is handed to the UI thread. A
 * code of 10000 closes the screen, and any other code shows a failure toast.
 */
package com.prilevio.activity.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.ResModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 举报
 */
public class ComplainActivity extends BaseActivity {
    private LinearLayout layoutReturn;
    private RelativeLayout layoutConfirm;
    private EditText edComplain, edPhone;
    private TextView tvTitle;
    private String fromUserId, id, content, userPhone;
    /**
     * Type code from the intent, defaulting to 0 when absent; it chooses which id key goes into
     * the request.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        // initView must run before tvTitle and layoutConfirm are used, because it looks those
        // views up.
        initView();
        tvTitle.setText("举报");
        fromUserId = getIntent().getStringExtra("fromUserId");
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);

        layoutConfirm.setVisibility(View.VISIBLE);
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text and phone are kept in fields because complainUser reads them from there
                // when it builds the request.
                content = edComplain.getText().toString();
                userPhone = edPhone.getText().toString();
                // Checks run in a fixed order and stop at the first failure, so a 250-character
                // report with no phone shows only the length message.
                if (CommonUtils.isNullOrEmpty(content)) {
                    ToastUtils.showShort(activity, "请输入举报内容！");
                } else if (content.length() > 200) {
                    ToastUtils.showShort(activity, "举报内容超过200字！");
                } else if (CommonUtils.isNullOrEmpty(userPhone)) {
                    ToastUtils.showShort(activity, "请输入手机号！");
                } else if (!CommonUtils.isMobile(userPhone)) {
                    ToastUtils.showShort(activity, "请输入正确的手机号！");
                } else {
                    complainUser();
                }
            }
        });

        layoutReturn.setOnClickListener(v -> finish());
    }

    private void initView() {
        layoutConfirm = (RelativeLayout) findViewById(R.id.layoutConfirm);
        edComplain = (EditText) findViewById(R.id.edContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        edPhone = (EditText) findViewById(R.id.edPhone);
        layoutReturn = (LinearLayout) findViewById(R.id.layoutReturn);
    }

    private void complainUser() {
        Map<String, String> map = new HashMap<>();
        // Type 0 reports the user via fromUserId, 1 sends id as feelingId, and 3 sends it as
        // amrId; every other value, including 2, sends it as commentsId.
        if (type == 0) {
            map.put("reportedId", fromUserId);
        } else if (type == 1) {
            map.put("feelingId", id);
        } else if (type == 3) {
            map.put("amrId", id);
        } else {
            map.put("commentsId", id);
        }
        map.put("content", content);
        map.put("phone", userPhone);
        String reqJson = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.COMPLAIN_USER, reqJson);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, so the body is read here and the toast
                // and finish are moved to the UI thread.
                final String result = response.body().string();
                final ResModel resModel = ResModel.init(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 10000 counts as success and closes the screen; the user stays
                        // on the form after any other code.
                        if (resModel.getCode() == 10000) {
                            ToastUtils.showShort(activity, "举报成功！");
                            finish();
                        } else {
                            ToastUtils.showShort(activity, "举报失败！");
                        }
                    }
                });
            }
        });
    }
}
