/*
 * Loads one page of up to 12 tags from the server and shows them as selectable chips in a
 * four-column grid. Confirm requires at least three picks, writes the adapter's hobby value into
 * the user from the test screen, and forwards the user, the answer string and the pet sex to the
 * adoption screen. A server code of 10001 closes every activity and opens login, and a network
 * failure offers a retry. Back asks before quitting.
 */
package com.prilevio.activity.pet_test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.adapter.PetHobbyChooseAdapter;
import com.prilevio.models.ResModel;
import com.prilevio.models.Tag;
import com.prilevio.models.TagChosen;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;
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
 * 爱好
 */
public class PetUserHobbyActivity extends BaseActivity {

    private TextView tvConfirm;

    /**
     * Read from the intent and updated with the chosen hobbies before being passed on.
     */
    private User user;

    /**
     * Answer string from the test screen, passed on unchanged.
     */
    private String answer;

    /**
     * Pet sex from the last test question, defaulting to 0 when the extra is absent, passed on
     * unchanged.
     */
    private int petSex;

    private RecyclerView rvHobbyTag;

    private PetHobbyChooseAdapter allHobbyAdapter;

    private GridLayoutManager allGridLayoutManager;

    /**
     * Raw tags from the server; allTagList below is the adapter's backing list built from them.
     */
    private List<Tag> tagList = new ArrayList<>();

    /**
     * One entry per tag name, each starting unselected.
     */
    private List<TagChosen> allTagList = new ArrayList<>();

    private String hobbyStr = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.immersionStyle(activity);
        setContentView(R.layout.activity_pet_user_hobby);
        rvHobbyTag = findViewById(R.id.rvHobbyTag);
        tvConfirm = findViewById(R.id.tvConfirm);
        user = (User) getIntent().getSerializableExtra("user");
        answer = getIntent().getStringExtra("answer");
        petSex = getIntent().getIntExtra("petSex", 0);
        // The request runs asynchronously, so the adapter stays null until a successful response
        // arrives.
        getAllTag();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter yet or fewer than three picks, a toast is shown and the screen
                // stays.
                if (allHobbyAdapter != null && allHobbyAdapter.getChooseTagList().size() >= 3) {
                    user.setHobby(allHobbyAdapter.getHobby());
                    Intent intent = new Intent(PetUserHobbyActivity.this, PetAdoptActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("answer", answer);
                    intent.putExtra("petSex", petSex);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showShort(activity, "请至少选择三个标签！");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGMUtils.restart();
    }

    private void getAllTag() {
        Map<String, Object> map = new HashMap<>();
        // Only page 1 with a size of 12 is requested; further tags are never loaded.
        map.put("pageSize", 12);
        map.put("pageNum", 1);
        String json = JSONObject.toJSONString(map);
        Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_MY_TAG, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Confirming the tip asks for the tags again.
                runOnUiThread(() -> showTipDialog(activity, R.string.net_error, (dialog, which) -> getAllTag(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread; parsing and view work happen on
                // the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The data here is an object whose "list" field holds the tag array, so
                        // ResModel.init is used and the array is read by name.
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject jsonObject = (JSONObject) resModel.getData();
                            JSONArray arr = jsonObject.getJSONArray("list");
                            tagList = JSONObject.parseArray(arr.toJSONString(), Tag.class);
                            if (tagList != null && tagList.size() > 0) {
                                // Tags are appended to allTagList, so the grid shows them in the
                                // server's order.
                                for (Tag tag : tagList) {
                                    TagChosen tagChosen = new TagChosen(tag.getName(), false);
                                    allTagList.add(tagChosen);
                                }
                            }
                            // The adapter and grid are set even for an empty list, so confirm then
                            // reaches the toast rather than the null branch.
                            allHobbyAdapter = new PetHobbyChooseAdapter(activity, allTagList);
                            allGridLayoutManager = new GridLayoutManager(activity, 4);
                            rvHobbyTag.setLayoutManager(allGridLayoutManager);
                            rvHobbyTag.setAdapter(allHobbyAdapter);
                        } else if (resModel.getCode() == 10001) {
                            getActivityManager().exit();
                            Intent intentLogin = new Intent(activity, LoginActivity.class);
                            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intentLogin);
                        }
                    }
                });
            }
        });
    }

    /**
     * Back only shows the quit tip and returns false without calling super; confirming broadcasts
     * CONFLICT_LOGIN and finishes, cancel does nothing.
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
