/*
 * Shows and edits the user's hobby tags in two grids: the tags the user already has, and the full
 * set to pick from. Loading is chained: queryMyInf fetches the profile, splits its comma-separated
 * hobby field into myTagList and builds the chosen-tag adapter, and only then calls getAllTag,
 * which builds the pick list from the same myTagList and chosen-tag adapter. Add and remove
 * broadcasts update the grids and the counter text. The confirm button posts myTagList and closes
 * the screen when the server accepts it. Each network callback reads the body on the OkHttp thread
 * and touches views only inside runOnUiThread.
 */
package com.prilevio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.adapter.HobbyAdapter;
import com.prilevio.adapter.HobbyChooseAdapter;
import com.prilevio.models.ResModel;
import com.prilevio.models.Tag;
import com.prilevio.models.TagChosen;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TagActivity extends BaseActivity {
    private EditText edTag;
    private TextView tvAddTag;
    private TextView tvChosenNum;
    private RecyclerView rvChosenTag;
    private RecyclerView rvHobbyTag;
    private RelativeLayout layoutConfirm;
    private TextView tvTitle;
    private LinearLayout layoutReturn;
    private GridLayoutManager myGridLayoutManager;
    private GridLayoutManager allGridLayoutManager;
    private HobbyAdapter myHobbyAdapter;
    private HobbyChooseAdapter allHobbyAdapter;
    /**
     * Tags parsed from the list array of the getAllTag reply; replaced on each parse and used only
     * to build allTagList.
     */
    private List<Tag> tagList = new ArrayList<>();
    /**
     * Names of the user's current tags; replaced by the split hobby string in queryMyInf, passed
     * to both adapters, and sent as the tags field on confirm, where an empty list blocks the
     * request.
     */
    private List<String> myTagList = new ArrayList<>();
    /**
     * Every server tag wrapped as a TagChosen, each starting unselected; it only grows, and once
     * it is non-empty its size becomes maxTagNum.
     */
    private List<TagChosen> allTagList = new ArrayList<>();
    /**
     * Denominator of the counter text and the limit handed to HobbyAdapter; 12 until the full tag
     * list has loaded, then the number of loaded tags, e.g. 40 tags gives "3/40".
     */
    private int maxTagNum = 12;
    /**
     * Profile filled by queryMyInf; only its hobby field is read here.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initView sets the receive listener and the click handlers before the requests start, and
        // the two broadcast actions are registered for that listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        initView();
        queryMyInf();
        initBroadcastReceiver(Constant.ADD_MY_TAG);
        initBroadcastReceiver(Constant.REMOVE_MY_TAG);
    }

    private void initView() {
        edTag = findViewById(R.id.edTag);
        tvAddTag = findViewById(R.id.tvAddTag);
        tvChosenNum = findViewById(R.id.tvChosenNum);
        rvChosenTag = findViewById(R.id.rvChosenTag);
        rvHobbyTag = findViewById(R.id.rvHobbyTag);
        layoutConfirm = findViewById(R.id.layoutConfirm);
        tvTitle = findViewById(R.id.tvTitle);
        layoutReturn = findViewById(R.id.layoutReturn);
        tvTitle.setText("我的标签");
        layoutConfirm.setVisibility(View.VISIBLE);
        // Both grids lay tags out four per row.
        myGridLayoutManager = new GridLayoutManager(activity, 4);
        rvChosenTag.setLayoutManager(myGridLayoutManager);
        allGridLayoutManager = new GridLayoutManager(activity, 4);
        rvHobbyTag.setLayoutManager(allGridLayoutManager);
        setOnReceiveListener(new OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Added tags go into the chosen-tag adapter and removed tags are handed to the
                // all-tag adapter, once it exists (built later, it reads the chosen list itself);
                // both extras are checked for null or empty before use.
                if (intent!=null && intent.getAction()!=null) {
                    if (intent.getAction().equals(Constant.ADD_MY_TAG)) {
                        TagChosen tagChosen = (TagChosen) intent.getSerializableExtra("tagChosen");
                        if (tagChosen!=null && !CommonUtils.isNullOrEmpty(tagChosen.getName())) {
                            myHobbyAdapter.addData(tagChosen.getName());
                        }
                    } else if (intent.getAction().equals(Constant.REMOVE_MY_TAG)) {
                        String tagName = intent.getStringExtra("tagName");
                        if (!CommonUtils.isNullOrEmpty(tagName) && allHobbyAdapter != null) {
                            allHobbyAdapter.removeTag(tagName);
                        }
                    }
                    // Recomputed on every broadcast because the full tag list may have loaded
                    // since the counter was last drawn.
                    if (CommonUtils.listHasData(allTagList)) {
                        maxTagNum = allTagList.size();
                    }
                    // Counter reads chosen/max, e.g. 5 chosen with the limit still at 12 gives
                    // "5/12".
                    tvChosenNum.setText(myHobbyAdapter.getItemCount()+"/"+maxTagNum);
                }
            }
        });
        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one tag is needed to send; otherwise a toast asks the user to choose
                // tags and no request is made.
                if (myTagList!=null && myTagList.size() > 0) {
                    updateMyTags();
                } else {
                    ToastUtils.showShort(activity, "请选择标签！");
                }
            }
        });
    }

    /**
     * Asks for page 1 with a page size of 100, so at most 100 tags can reach the pick list. Called
     * only from queryMyInf after myHobbyAdapter exists, because the new HobbyChooseAdapter is
     * given that adapter.
     */
    private void getAllTag() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageSize", 100);
        map.put("pageNum", 1);
        String json = JSONObject.toJSONString(map);
        final Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_MY_TAG, json);
        call.enqueue(new Callback() {
            // A failed request is dropped without a message, and the pick grid stays empty.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread; the views below may only be changed on
                // the main thread, hence runOnUiThread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        // Only code 10000 is parsed as data.list; any code other than 10000 and
                        // 10001 leaves the screen unchanged.
                        if (resModel.getCode() == 10000) {
                            JSONObject dataObj = (JSONObject) resModel.getData();
                            JSONArray array = dataObj.getJSONArray("list");
                            // The array is written back to text and reparsed by fastjson into Tag
                            // objects.
                            tagList = JSONObject.parseArray(array.toJSONString(), Tag.class);
                            if (tagList!=null && tagList.size() > 0) {
                                for (Tag t : tagList) {
                                    // Each tag starts unselected here; HobbyChooseAdapter also
                                    // receives myTagList, so matching against the user's tags is
                                    // not done in this loop.
                                    TagChosen tagChosen = new TagChosen(t.getName(), false);
                                    allTagList.add(tagChosen);
                                }
                            }
                            // allHobbyAdapter is non-null only from this point, which is why the
                            // receiver's remove branch checks it.
                            allHobbyAdapter = new HobbyChooseAdapter(activity, allTagList, myTagList, myHobbyAdapter);
                            rvHobbyTag.setAdapter(allHobbyAdapter);
                        } else if (resModel.getCode() == 10001) {
                            // session no longer valid: back to login
                            getActivityManager().exit();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // The login screen is started in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts an empty JSON object to fetch the current user's profile; its result seeds myTagList
     * and the chosen grid before getAllTag runs.
     */
    private void queryMyInf() {
        Map<String, String> map = new HashMap<>();
        String json = JSONObject.toJSONString(map);
        final Call call = OkHttpUtils.requestPost(activity, RequestUrls.QUERY_MY_INF, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            JSONObject dataObj = (JSONObject) resModel.getData();
                            user = JSONObject.parseObject(dataObj.toJSONString(), User.class);
                            // This already runs on the main thread, so the inner runOnUiThread
                            // executes its body at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (user.getHobby()!=null) {
                                        // For example, "music,travel" gives two tags; an empty
                                        // hobby string still gives one element, an empty name.
                                        String[] hobbies = user.getHobby().split(",");
                                        if (hobbies!=null && hobbies.length > 0) {
                                            myTagList = new ArrayList<>(Arrays.asList(hobbies));
                                        }
                                    }

                                    // Built with maxTagNum still at 12, since allTagList is filled
                                    // only after getAllTag below has answered.
                                    myHobbyAdapter = new HobbyAdapter(activity, myTagList, maxTagNum);
                                    rvChosenTag.setAdapter(myHobbyAdapter);
                                    // getAllTag is called only below, so allTagList is still empty
                                    // here and the counter shows e.g. "3/12".
                                    if (CommonUtils.listHasData(allTagList)) {
                                        maxTagNum = allTagList.size();
                                    }
                                    tvChosenNum.setText(myHobbyAdapter.getItemCount()+"/"+maxTagNum);
                                    // Started only now, so the pick list is built with the
                                    // chosen-tag adapter already present.
                                    getAllTag();
                                }
                            });
                        } else if (resModel.getCode() == 10001) {
                            // session no longer valid: back to login
                            getActivityManager().exit();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends myTagList as the tags array with type 1; code 10000 closes the screen.
     */
    private void updateMyTags() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        map.put("tags", myTagList);
        String json = JSONObject.toJSONString(map);
        final Call call = OkHttpUtils.requestPost(activity, RequestUrls.EDIT_MY_TAG, json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResModel resModel = ResModel.init(result);
                        if (resModel.getCode() == 10000) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else if (resModel.getCode() == 10001) {
                            // session no longer valid: back to login
                            getActivityManager().exit();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        // The server message is toasted for every code, including after finish or
                        // the jump to login.
                        ToastUtils.showShort(activity, resModel.getMsg());
                    }
                });
            }
        });
    }
}
