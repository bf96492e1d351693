/*
 * Shows feeling search results in a pull-to-refresh list, ten per page. Requests go through
 * SearchFeelingPresenter with a fixed parameter map plus page size and number. Results arrive in
 * onSearchFeeling, where loadMore, set by whichever refresh callback fired, decides between
 * replacing the list and appending to it. An empty or missing page rolls back a load-more's page
 * number.
 */
package com.prilevio.activity.square;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;
import com.prilevio.activity.square.presenter.SearchFeelingPresenter;
import com.prilevio.activity.square.view.SearchFeelingView;
import com.prilevio.adapter.FeelingNewAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.UserModel;
import com.prilevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFeelingActivity extends IBaseActivity implements SearchFeelingView, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.refreshLayout) BGARefreshLayout refreshLayout;
    @BindView(R.id.rvSearchFeeling) RecyclerView rvSearchFeeling;
    private SearchFeelingPresenter presenter;
    private boolean loadMore = false;
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Sent unchanged with every page request; filled once in onCreate before the first refresh.
     */
    private Map<String,Object> reqMap = new HashMap<>();
    private FeelingNewAdapter adapter;
    private List<Feeling> list = new ArrayList<>();

    @Override
    public void onSearchFeeling(FeelingListModel feelingListModel) {
        // A null result or an empty page leaves the list as it is.
        if (feelingListModel !=null && CommonUtils.listHasData(feelingListModel.getList())){
            if (!loadMore){
                refreshLayout.endRefreshing();
                list.clear();
                // The adapter is built around this list object, so later pages appended to it show
                // up through notifyDataSetChanged.
                this.list = feelingListModel.getList();
                adapter = new FeelingNewAdapter(this, activity,list);
                rvSearchFeeling.setLayoutManager(new LinearLayoutManager(this));
                rvSearchFeeling.setAdapter(adapter);
            }else {
                refreshLayout.endLoadingMore();
                // Needs the adapter created by an earlier first page.
                this.list.addAll(feelingListModel.getList());
                adapter.notifyDataSetChanged();
            }
        } else {
            // Nothing came: the indicator ends, and a load-more past the end asks for the same
            // page next time.
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
            if (loadMore) {
                // For example, with ten per page, an empty page 2 sets pageNum back to 1, so the
                // next load-more retries page 2.
                pageNum = pageNum - 1;
            }
        }
    }

    @Override
    public void onSearchUsers(UserModel model) {

    }

    @Override
    public int generateLayout() {
        return R.layout.activity_search_feeling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchFeelingPresenter();
        presenter.setViewer(this);

        // Sets the delegate before the refresh below, so the refresh callback reaches this
        // activity.
        initRefreshLayout();

        reqMap.put("wd","w");
        // Starts the first request through onBGARefreshLayoutBeginRefreshing rather than calling
        // the presenter directly, which shows the refresh header while the request runs.
        refreshLayout.beginRefreshing();
    }
    private void initRefreshLayout() {

        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity, true));
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Deferred to a later pass of the main message loop; the reset puts the next result in
        // replace mode at page 1.
        new Handler().post(()->{
            loadMore = false;
            pageNum = 1;
            presenter.searchFeeling(reqMap,pageSize,pageNum);
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(()->{
            loadMore = true;
            pageNum = pageNum + 1;
            presenter.searchFeeling(reqMap,pageSize,pageNum);
        });
        // Returning true keeps the layout in its loading-more state until onSearchFeeling ends it.
        return true;
    }
}
