/*
 * Shows one two-choice question of a pet test per screen and chains copies of itself to walk
 * through the questions. Each instance reads its question number, the answers so far and the user
 * from its intent, then fetches that question from the server. A choice either restarts this
 * screen with the next number and the answer appended, or, from question 5 on, parses the choice
 * as a pet sex and hands it, the answers and the user to the hobby screen. Back asks before
 * quitting; confirming sends a broadcast and finishes.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.models.PetTest;
import com.prilevio.models.ResModel;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 宠物测试页
 */
public class PetTestActivity extends BaseActivity {

    /**
     * Question number sent to the server as "order"; a missing or zero extra becomes 2, and from 5
     * upward a choice leaves the test.
     */
    private int postion;

    private TextView tvContent, tvQ1, tvQ2;

    /**
     * Values picked on earlier screens, joined in order; onCreate guarantees it is never null.
     */
    private String formerAnswer;

    private List<PetTest> petTestList = new ArrayList<>();

    private PetTest petTest;

    /**
     * onCreate replaces this instance with the user carried in the intent, which is forwarded
     * unchanged to the next screen.
     */
    private User user = new User();

    private String answer;

    /**
     * Filled only when the last question is answered, from that answer's value.
     */
    private int petSex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_test);
        // The sex screen starts this page without "position", so the first question asked is order
        // 2.
        postion = getIntent().getIntExtra("position", 0);
        if (postion == 0) {
            postion = 2;
        }
        // A null value would be appended as the text "null" by +=, so a missing extra becomes "".
        formerAnswer = getIntent().getStringExtra("answer");
        if (CommonUtils.isNullOrEmpty(formerAnswer)) {
            formerAnswer = "";
        }
        user = (User) getIntent().getSerializableExtra("user");

        initView();

        // Runs after initView because the response handler writes into those views.
        queryPetTest();

    }

    private void initView() {
        tvContent = findViewById(R.id.tvContent);
        tvQ1 = findViewById(R.id.tvQ1);
        tvQ2 = findViewById(R.id.tvQ2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }

    /**
     * 查询测试问题
     */
    private void queryPetTest() {
        Map<String, Object> map = new HashMap<>();
        // Type 1 and the current order select a single question; only the first element of the
        // returned array is shown.
        map.put("type", 1);
        map.put("order", postion);
        String reqJson = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_PET_TEST, reqJson);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Confirming the tip asks for the question again.
                runOnUiThread(() -> showTipDialog(activity, R.string.net_error, (dialog, which) -> queryPetTest(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp worker thread, so views are touched only inside
                // runOnUiThread. A code other than 10000 leaves the page blank with no retry.
                String result = response.body().string();
                // Parsed on the worker thread; the data is then read as a JSONArray of questions.
                final ResModel resModel = ResModel.initDataArray(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resModel.getCode() == 10000) {
                            JSONArray arr = (JSONArray) resModel.getData();
                            petTestList = JSONObject.parseArray(arr.toJSONString(), PetTest.class);
                            if (petTestList != null && petTestList.size() > 0) {
                                petTest = petTestList.get(0);
                                if (petTest != null) {
                                    tvContent.setText(petTest.getContent());
                                    // The first two answers fill the two options, and each
                                    // option's click passes its own answer's value on.
                                    tvQ1.setText(petTest.getAnswer().get(0).getContent());
                                    tvQ2.setText(petTest.getAnswer().get(1).getContent());
                                    tvQ1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initIntent(petTest.getAnswer().get(0).getValue());
                                        }
                                    });
                                    tvQ2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initIntent(petTest.getAnswer().get(1).getValue());
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void initIntent(String value) {
        /**
         * 如果postion<5,则跳转测试页，类型仍为测试页，
         * 如果postion>=5,跳转下一个页面，爱好选择
         */
        Intent intent = new Intent(activity, PetTestActivity.class);
        // Trace from question 2: picking "A" opens question 3 with "A", picking "B" there opens
        // question 4 with "AB", and so on until question 5.
        if (postion < 5) {
            intent.putExtra("position", postion + 1);
            intent.putExtra("answer", value);
            formerAnswer += value;
            // The second put under the same key replaces the first, so the next screen gets the
            // whole joined string rather than just this value.
            intent.putExtra("answer", formerAnswer);
            intent.putExtra("user", user);
            startActivity(intent);
            // Finishing each question screen keeps only one of them on the back stack.
            finish();
        } else {
            // The last answer is not appended to the string; it must be an integer text, as
            // Integer.valueOf throws NumberFormatException otherwise.
            petSex = Integer.valueOf(value);
            Intent intentHobby = new Intent(activity, PetUserHobbyActivity.class);
            intentHobby.putExtra("answer", formerAnswer);
            intentHobby.putExtra("petSex", petSex);
            intentHobby.putExtra("user", user);
            startActivity(intentHobby);
            finish();
        }
    }

    /**
     * Back only shows the quit tip and returns false without calling super, so the screen stays;
     * confirm broadcasts CONFLICT_LOGIN with an empty message and finishes, cancel does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returns;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showTipDialog(activity, R.string.quit_tip, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BroadcastCenter.sendBroadcastMsg(activity, "", Constant.CONFLICT_LOGIN);
                        finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
                returns = false;
                break;
            default:
                returns = super.onKeyDown(keyCode, event);
                break;
        }
        return returns;
    }
}
