/*
 * Lets the user build a list of topic tags. Text typed into the search box is offered as a custom
 * topic and also starts a paged server search, whose hits fill a list. Picking either one adds the
 * text to a chosen list shown as wrapping chips. The chosen list starts from the "topic"
 * string-list extra and is returned as the "chosenTopics" extra with RESULT_OK when confirm is
 * tapped. Searches run through getTopic, which the text watcher and the pull-to-refresh callbacks
 * start; all three share wd, pageNum and topics, and noTopics undoes a failed load-more's page
 * step. Adding a chip clears the box, which in turn hides the suggestions.
 */
package com.prilevio.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.R;
import com.prilevio.adapter.TopicAdapter;
import com.prilevio.adapter.TopicChosenAdapter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.IBaseActivity;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.Topic;
import com.prilevio.models.TopicListModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @Description: 添加话题页面
*/
public class TopicActivity extends IBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView rvChosenTopic;
    private EditText edTopic;
    private ListView rvTopic;
    private BGARefreshLayout topicRefreshLayout;
    /**
     * Ten hits per request. pageNum is the page last asked for: each fresh search resets it to 1
     * and each load-more raises it by one.
     */
    private int pageSize = 10, pageNum = 1;
    private TopicAdapter topicAdapter;
    /**
     * Reused request map; on every call getTopic puts the current wd into it under "wd",
     * overwriting the previous word.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Latest search text, set by the text watcher and read by getTopic, so refresh and load-more
     * repeat the last word typed.
     */
    private String wd = "";
    /**
     * Suggestions shown by rvTopic. A fresh search replaces the whole list and load-more appends
     * to it; the item click indexes into it by list position.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    private LinearLayout layoutReturn;
    private TextView tvTitle, tvTopic;
    private LinearLayout customTopic;
    private FlexboxLayoutManager flexboxLayoutManager;
    /**
     * Chosen topic texts in the order added. The chip adapter is built over this same list object,
     * so edits here appear once notifyDataSetChanged runs.
     */
    private ArrayList<String> chosenTopics = new ArrayList<>();
    private TopicChosenAdapter topicChosenAdapter;
    private RelativeLayout layoutConfirm;

    @Override
    public int generateLayout() {
        return R.layout.activity_topic;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvChosenTopic = findViewById(R.id.rvChosenTopic);
        edTopic = findViewById(R.id.edTopic);
        rvTopic = findViewById(R.id.rvTopic);
        topicRefreshLayout = findViewById(R.id.topicRefreshLayout);
        tvTitle = findViewById(R.id.tvTitle);
        tvTopic = findViewById(R.id.tvTopic);
        customTopic = findViewById(R.id.customTopic);
        layoutConfirm = findViewById(R.id.layoutConfirm);
        layoutReturn = findViewById(R.id.layoutReturn);

        initRefreshLayout();
        // Chips flow left to right and wrap onto a new row when one fills. The manager is attached
        // to rvChosenTopic the first time initChoseTopic builds its adapter.
        flexboxLayoutManager = new FlexboxLayoutManager(activity);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

        tvTitle.setText("#话题");
        layoutConfirm.setVisibility(View.VISIBLE);
        // A caller may pass topics already chosen. With none (a missing extra or an empty list), a
        // fresh list is used and the chip row keeps its layout visibility.
        chosenTopics = getIntent().getStringArrayListExtra("topic");
        if (chosenTopics != null && chosenTopics.size() > 0) {
            rvChosenTopic.setVisibility(View.VISIBLE);
            initChoseTopic();
        } else {
            chosenTopics = new ArrayList<>();
        }

        customTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvTopic holds the last accepted search text. An exact, case-sensitive match
                // against any chosen topic stops with a toast, so "Cat" and "cat" can both be
                // added but "cat" twice cannot.
                String chosenTopic = tvTopic.getText().toString();
                for (String topic : chosenTopics) {
                    if (topic.equals(chosenTopic)) {
                        ToastUtils.showShort(activity, "该话题已经添加！");
                        return;
                    }
                }
                rvChosenTopic.setVisibility(View.VISIBLE);
                chosenTopics.add(tvTopic.getText().toString());
                initChoseTopic();
            }
        });

        edTopic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change stores the text. Text of up to 10 characters becomes the
                // custom-topic row and starts a first-page search, so typing "dog" key by key
                // searches "d", "do" and "dog". Longer text only toasts and leaves the row and
                // list as they were. Empty text, including the clear done by initChoseTopic, hides
                // both.
                wd = s.toString();
                if (!CommonUtils.isNullOrEmpty(wd)) {
                    if (wd.length() <= 10) {
                        tvTopic.setText(wd);
                        customTopic.setVisibility(View.VISIBLE);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getTopic(false);
                            }
                        });
                        thread.start();
                    } else {
                        ToastUtils.showShort(activity, "单个话题不能超过10个字！");
                    }

                } else {
                    rvTopic.setVisibility(View.GONE);
                    customTopic.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rvChosenTopic.setVisibility(View.VISIBLE);
                // position comes from the list view, whose adapter getTopic built over this same
                // topics list, so the index matches the row tapped.
                String chosenTopic = topics.get(position).getTopic();
                for (String topic : chosenTopics) {
                    if (topic.equals(chosenTopic)) {
                        ToastUtils.showShort(activity, "该话题已经添加！");
                        return;
                    }
                }
                chosenTopics.add(topics.get(position).getTopic());
                initChoseTopic();
            }
        });

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hands the whole chosen list back; the return button below finishes
                // without setting a result.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("chosenTopics", chosenTopics);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a JSON body such as {pageSize:10, pageNum:1, params:{wd:"dog"}} for a fresh search.
     * isLoadMore bumps pageNum before sending, so after page 2 the next load-more asks for page 3;
     * a fresh search sets it back to 1.
     */
    private void getTopic(boolean isLoadMore) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.putObject("pageSize", pageSize);
        if (isLoadMore)
            gsonBuilder.putObject("pageNum", ++pageNum);
        else
            gsonBuilder.putObject("pageNum", pageNum = 1);
        params.put("wd", wd);
        gsonBuilder.putObject("params", params);
        OkGo.<TopicListModel>post(RequestUrls.SEARCH_TOPIC).upJson(gsonBuilder.build()).execute(new CustomJsonCallback<TopicListModel>(this) {
            @Override
            public void _onError(BaseException baseException, String msg) {
                showToast(msg);
                noTopics(isLoadMore);
            }

            @Override
            public void _onSuccess(Response<TopicListModel> response) {
                // Only a body with a non-empty list counts as data. A null response, a null body
                // or an empty list goes the same way as an error, through noTopics.
                if (response != null && response.body() != null && CommonUtils.listHasData(response.body().getList())) {
                    rvTopic.setVisibility(View.VISIBLE);
                    if (isLoadMore) {
                        topics.addAll(response.body().getList());
                        topicAdapter.notifyDataSetChanged();
                        topicRefreshLayout.endLoadingMore();
                    } else {
                        // A fresh search swaps in the returned list and a new adapter over it, so
                        // the adapter and the item-click lookups see the same list. Load-more
                        // instead appends to that list and notifies the existing adapter.
                        topics = response.body().getList();
                        topicAdapter = new TopicAdapter(activity, topics);
                        rvTopic.setAdapter(topicAdapter);
                        topicRefreshLayout.endRefreshing();
                    }
                } else {
                    noTopics(isLoadMore);
                }
            }
        });
    }

    /**
     * Nothing (more) came: the indicator ends. A new search no longer shows the earlier word's
     * topics, and a load-more past the end asks for the same page next time.
     */
    private void noTopics(boolean isLoadMore) {
        if (isLoadMore) {
            pageNum--;
            topicRefreshLayout.endLoadingMore();
        } else {
            rvTopic.setVisibility(View.GONE);
            topicRefreshLayout.endRefreshing();
        }
    }

    private void initRefreshLayout() {
        // Registers this activity so the two BGARefreshLayout callbacks below run on pull-down and
        // pull-up.
        topicRefreshLayout.setDelegate(TopicActivity.this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(activity, true);

        topicRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down reruns the first page for the current wd.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getTopic(false);
                    }
                });
                thread.start();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Pull-up fetches the next page for the current wd. Returning true tells the layout that
        // loading has begun; getTopic's callback or noTopics ends it with endLoadingMore.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getTopic(true);
                    }
                });
                thread.start();
            }
        });
        return true;
    }

    /**
     * Shows the chosen list as chips. Clearing the search box first makes the text watcher hide
     * the suggestion list and the custom-topic row. The adapter is made once, over chosenTopics
     * itself, and later calls just refresh it.
     */
    private void initChoseTopic() {
        edTopic.setText("");
        if (topicChosenAdapter == null) {
            topicChosenAdapter = new TopicChosenAdapter(activity, chosenTopics);
            rvChosenTopic.setLayoutManager(flexboxLayoutManager);
            rvChosenTopic.setAdapter(topicChosenAdapter);
            topicChosenAdapter.setItemClickListener(new TopicChosenAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a chip removes that topic by position from the shared list, which is
                    // also what confirm returns.
                    chosenTopics.remove(position);
                    topicChosenAdapter.notifyDataSetChanged();
                }
            });
        } else {
            topicChosenAdapter.notifyDataSetChanged();
        }
    }
}
