/*
 * Edits the note the user keeps about a chat partner and saves it first to the server and then
 * locally. The current note and the partner id come from intent extras, and the note prefills the
 * edit box. On confirm, the box is read and editRemark posts chatterId and note as JSON. When the
 * server answers with code 10000, the UI thread writes the note to the local database, broadcasts
 * REFRESH_REMARK and closes the screen.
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
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.greenDao.CustomMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 备注
 */
public class RemarkActivity extends BaseActivity {

    private EditText edRemark;
    /**
     * remark starts as the note from the intent and is overwritten with the edited text on
     * confirm; the success path then stores that same value locally.
     */
    private String remark, fromUserId;
    private LinearLayout layoutReturn;
    private TextView tvTitle;
    private RelativeLayout layoutConfirm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        remark = getIntent().getStringExtra("remark");
        fromUserId = getIntent().getStringExtra("fromUserId");
        initView();
    }

    private void initView() {
        edRemark = (EditText) findViewById(R.id.edRemark);
        layoutConfirm = (RelativeLayout) findViewById(R.id.layoutConfirm);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layoutReturn = (LinearLayout) findViewById(R.id.layoutReturn);
        tvTitle.setText("修改备注");
        // A missing extra leaves remark null, which a TextView shows as empty text.
        edRemark.setText(remark);

        layoutConfirm.setVisibility(View.VISIBLE);
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note is not checked, so an empty or unchanged note is still sent to the
                // server.
                remark = edRemark.getText().toString();
                editRemark();
            }
        });

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void editRemark() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("chatterId", fromUserId);
        map.put("note", remark);
        String reqJson = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.UPDATE_REMARK, reqJson);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, so the body is read here and the
                // database update, toast, broadcast and finish are moved to the UI thread.
                final String result = response.body().string();
                final ResModel resModel = ResModel.init(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resModel.getCode() == 10000) {
                            // The local note is written only after the server reports code 10000,
                            // so the stored note follows the server's.
                            CustomMethod.updateRemark(remark, fromUserId);
                            ToastUtils.showShort(activity, "修改成功！");
                            // Sends an empty message under the REFRESH_REMARK action so that
                            // listening screens can reload the note before this one closes.
                            BroadcastCenter.sendBroadcastMsg(activity, "", Constant.REFRESH_REMARK);
                            finish();
                        } else {
                            ToastUtils.showShort(activity, "修改失败！");
                        }
                    }
                });
            }
        });
    }
}
