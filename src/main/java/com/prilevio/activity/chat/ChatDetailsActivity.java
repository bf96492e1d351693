/*
 * Shows the options for one chat partner, whose id arrives in the fromUserId extra. From here the
 * user can open the chat record search, a complaint form, the partner's page or the remark editor,
 * or toggle the isDefriend flag. On creation the activity asks the server for the saved remark and
 * flag and keeps them in the remark and isDefriend fields, which the remark button and defriend
 * read later. Both requests post JSON and handle the reply on the UI thread. Code 10000 updates
 * the fields and label, 10001 calls the shared ActivityManager's exit() and opens LoginActivity in
 * a new task, and any other code is ignored.
 */
package com.prilevio.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.ResModel;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChatDetailsActivity extends IBaseActivity implements View.OnClickListener {
    private TextView tvChatRecord;
    private TextView tvRemark;
    private TextView tvComplain;
    private TextView tvBlackList;
    private TextView tvTitle,tvOtherPage;
    private LinearLayout layoutReturn;
    /**
     * Partner id from the launching intent, put into both request bodies and every outgoing
     * intent.
     */
    private String fromUserId;
    /**
     * Null until getRemarkAndDefriend succeeds, so tapping the remark row before then passes a
     * null remark.
     */
    private String remark;
    /**
     * Server flag, 0 until the query answers; both the label and defriend treat any nonzero value
     * as set.
     */
    private int isDefriend;
    @Override
    public int generateLayout() {
        return R.layout.activity_chat_details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks views up by id, so the layout has to be in place by the time
        // super.onCreate returns.
        initView();
    }

    private void initView() {
        tvChatRecord=findViewById(R.id.tvChatRecord);
        tvRemark=findViewById(R.id.tvRemark);
        tvComplain=findViewById(R.id.tvComplain);
        tvBlackList=findViewById(R.id.tvBlackList);
        tvTitle=findViewById(R.id.tvTitle);
        tvOtherPage=findViewById(R.id.tvOtherPage);
        layoutReturn=findViewById(R.id.layoutReturn);
        tvChatRecord.setOnClickListener(this);
        tvRemark.setOnClickListener(this);
        tvComplain.setOnClickListener(this);
        tvBlackList.setOnClickListener(this);
        tvOtherPage.setOnClickListener(this);
        tvTitle.setText("更多");
        fromUserId=getIntent().getStringExtra("fromUserId");
        // Runs only after fromUserId is read, since the request body needs it.
        getRemarkAndDefriend();
        setOnReceiveListener(new BaseActivity.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null&&intent.getAction()!=null&&!intent.getAction().equals(Constant.REFRESH_CHAT)
                        &&intent.getAction().equals(Constant.REFRESH_REMARK)){
                    //不做处理
                }
            }
        });
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Every navigation passes the partner id; MainPageActivity gets it as otherId and the
        // others as fromUserId.
        switch (view.getId()){
            case R.id.tvBlackList:
                defriend();
                break;
            case R.id.tvChatRecord:
                intent=new Intent(this,ChatSearchDetailsActivity.class);
                intent.putExtra("fromUserId",fromUserId);
                startActivity(intent);
                break;
            case R.id.tvComplain:
                intent=new Intent(this,ComplainActivity.class);
                intent.putExtra("fromUserId",fromUserId);
                startActivity(intent);
                break;
            case R.id.tvOtherPage:
                intent=new Intent(this, MainPageActivity.class);
                intent.putExtra("otherId",fromUserId);
                startActivity(intent);
                break;
            case R.id.tvRemark:
                intent=new Intent(this,RemarkActivity.class);
                intent.putExtra("fromUserId",fromUserId);
                intent.putExtra("remark",remark);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getRemarkAndDefriend() {
        Map<String,String> map=new HashMap<>();
        map.put("chatterId",fromUserId);
        String reqJson= JSONObject.toJSONString(map);
        // The body is {"chatterId": fromUserId}. enqueue runs the call asynchronously, so
        // onFailure and onResponse run on an OkHttp worker thread.
        Call call=OkHttpUtils.requestPost(activity, RequestUrls.QUERY_REMARK_AND_DEFRIEND,reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be read only once.
                String result=response.body().string();
                final ResModel resModel= ResModel.init(result);
                // Views may only be touched on the UI thread, hence the hop before acting on the
                // result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(resModel.getCode()==10000){
                            JSONObject dataObj= (JSONObject) resModel.getData();
                            // note holds the remark text. isDefriend picks the label: 0 shows the
                            // dislike text, anything else cancel_dislike.
                            remark=dataObj.getString("note");
                            isDefriend=dataObj.getInteger("isDefriend");
                            if(isDefriend==0){
                                tvBlackList.setText(getResources().getString(R.string.dislike));
                            }else{
                                tvBlackList.setText(getResources().getString(R.string.cancel_dislike));
                            }
                        }else if(resModel.getCode()==10001){
                            BaseActivity.getActivityManager().exit();
                            Intent intent=new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the opposite of the current flag: with isDefriend 0 it asks for 1, and with 1 or any
     * other value it asks for 0.
     */
    private void defriend() {
        Map<String,Object> map=new HashMap<>();
        map.put("chatterId",fromUserId);
        if(isDefriend==0){
            map.put("isDefriend",1);
        }else{
            map.put("isDefriend",0);
        }
        String reqJson= JSONObject.toJSONString(map);
        Call call=OkHttpUtils.requestPost(activity, RequestUrls.DEFRIEND,reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showNetError(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                final ResModel resModel= ResModel.init(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local flag and label flip only after the server answers 10000. A
                        // failure or other code leaves both unchanged, so the next tap sends the
                        // same request again.
                        if(resModel.getCode()==10000){
                            if (isDefriend==0){
                                isDefriend=1;
                                tvBlackList.setText("取消拉黑");
                            }else{
                                isDefriend=0;
                                tvBlackList.setText("拉黑");
                            }
                        }else if(resModel.getCode()==10001){
                            BaseActivity.getActivityManager().exit();
                            Intent intent=new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}
