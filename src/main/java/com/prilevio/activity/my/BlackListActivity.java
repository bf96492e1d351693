/*
 * Shows the user's blacklist as a paged, pull-to-refresh list. onCreate sets the title, wires the
 * presenter and asks for page 1. The refresh layout's delegate callbacks then request page 1 again
 * on pull-down, or the next page on load-more. Every response comes back through
 * onQueryBlackListView, and pageNum, shared by these paths, decides whether a response replaces
 * the list and adapter or is appended to the rows already shown.
 */
package com.prilevio.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;
import com.prilevio.activity.my.presenter.BlackListPresenter;
import com.prilevio.activity.my.view.BlackListView;
import com.prilevio.adapter.BlackListAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.UserChatterRecordModel;
import com.prilevio.utils.CommonUtils;
import com.prilevio.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends IBaseActivity implements BlackListView, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.rvBlackList)
    RecyclerView rvBlackList;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.layoutReturn)
    LinearLayout layoutReturn;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.layoutNoData)
    LinearLayout layoutNoData;

    private BlackListPresenter presenter;
    private boolean loadMore = false;
    /**
     * Page last requested: it starts at 1, is reset to 1 on refresh, and goes up by one for each
     * load-more.
     */
    private int pageNum = 1;
    private BlackListAdapter blackListAdapter;
    private List<UserChatterRecordModel.UserChatterRecord> list = new ArrayList<>();

    @Override
    public void onQueryBlackListView(UserChatterRecordModel body) {
        // A null body or an empty list shows the no-data layout on page 1; on a later page it only
        // ends loading more, and the rows already shown stay.
        if (null != body && CommonUtils.listHasData(body.getList())) {
            if (pageNum == 1) {
                list.clear();
                // list is set to the same object passed to the new adapter, and later pages are
                // appended to this object before notifyDataSetChanged.
                list = body.getList();
                blackListAdapter = new BlackListAdapter(this, body.getList());
                rvBlackList.setLayoutManager(new LinearLayoutManager(this.activity));
                rvBlackList.setAdapter(blackListAdapter);
                rvBlackList.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this.getContext()));
                refreshLayout.endRefreshing();
            } else {
                list.addAll(body.getList());
                blackListAdapter.notifyDataSetChanged();
                refreshLayout.endLoadingMore();
            }
        } else if (pageNum == 1) {
            layoutNoData.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.endLoadingMore();
        }
    }

    @Override
    public int generateLayout() {
        return R.layout.activity_black_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("黑名单管理");
        presenter = new BlackListPresenter();
        presenter.setViewer(this);
        presenter.queryBlackList(1);

        layoutReturn.setOnClickListener(v -> {
            finish();
        });
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);
        // Passing true lets the refresh layout offer load-more as well as pull-down refresh.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity, true));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets pageNum before the request so the response takes the page-1 branch, which
        // rebuilds the adapter and ends refreshing.
        new Handler().post(() -> {
            new Thread(() -> {
                pageNum = 1;
                presenter.queryBlackList(pageNum);
            }).start();
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(() -> {
            new Thread(() -> {
                // Example: after pages 1 and 2 are shown, pageNum is 2, so this asks for page 3
                // and the response is appended.
                pageNum++;
                presenter.queryBlackList(pageNum);
            }).start();
        });
        // Returning true tells BGARefreshLayout a load is under way, so it keeps its loading-more
        // state until endLoadingMore is called.
        return true;
    }

    /**
     * Lets other code reload from page 1: beginRefreshing shows the refresh header and calls
     * onBGARefreshLayoutBeginRefreshing.
     */
    public void refreshLayout() {
        refreshLayout.beginRefreshing();
    }

}
