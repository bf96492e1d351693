/*
 * Shows square messages in a paged pull-to-refresh list, twenty per page, as the view of
 * NewMessagePresenter. Pages come back through onGetSquareMessage, where loadMore decides whether
 * a page replaces the list or is appended to it. The refresh callbacks set pageNum and loadMore,
 * and the result callback reads them and rolls pageNum back when a further page is empty.
 */
package com.prilevio.activity.square;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;
import com.prilevio.activity.square.presenter.NewMessagePresenter;
import com.prilevio.activity.square.view.NewMessageView;
import com.prilevio.adapter.NewMessageAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.NewMessageModel;
import com.prilevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends IBaseActivity implements NewMessageView, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.rvNewMessage) RecyclerView rvNewMessage;
    @BindView(R.id.refreshLayout) BGARefreshLayout refreshLayout;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.layoutReturn) LinearLayout layoutReturn;

    private NewMessagePresenter presenter;
    private NewMessageAdapter messageAdapter;
    private int pageSize = 20;
    /**
     * Page index starting at 1; refresh resets it to 1 and each load-more adds one.
     */
    private int pageNum = 1;
    private boolean loadMore = false;
    private List<NewMessageModel.NewMessage> list = new ArrayList<>();
    @Override
    public int generateLayout() {
        return R.layout.activity_new_message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NewMessagePresenter();
        presenter.setViewer(this);

        tvTitle.setText("动态消息");
        layoutReturn.setOnClickListener(v -> finish());

        initRefreshLayout();
        // The first page is fetched directly, with loadMore still false and pageNum at 1, so it
        // takes the replace path.
        getSquareMessage();
    }


    @Override
    public void getSquareMessage() {
        presenter.getSquareMessage(pageSize,pageNum);
    }

    @Override
    public void onGetSquareMessage(NewMessageModel newMessageModel) {
        // A null model or an empty page leaves the list as it is.
        if (newMessageModel !=null && CommonUtils.listHasData(newMessageModel.getList())){
            if (!loadMore){
                refreshLayout.endRefreshing();
                // The old page is cleared before the new list is taken; the adapter is rebuilt
                // around that list object, so pages appended to it later appear through
                // notifyDataSetChanged.
                list.clear();
                list = newMessageModel.getList();
                messageAdapter = new NewMessageAdapter(list);
                rvNewMessage.setLayoutManager(new LinearLayoutManager(this));
                rvNewMessage.setAdapter(messageAdapter);
            }else {
                refreshLayout.endLoadingMore();
                // Relies on a first page having built messageAdapter, and on list being the same
                // object that adapter holds.
                list.addAll(newMessageModel.getList());
                messageAdapter.notifyDataSetChanged();
            }
        } else {
            // Nothing came: the indicator ends, and a load-more past the end asks for the same
            // page next time.
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
            if (loadMore) {
                // For example, page 3 comes back empty: pageNum returns to 2, so the next
                // load-more asks for page 3 again.
                pageNum -= 1;
            }
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Posting runs the reset and request on a later pass of this thread's message loop rather
        // than inside the layout callback.
        new Handler().post(() -> {
            loadMore = false;
            pageNum = 1;
            presenter.getSquareMessage(pageSize,pageNum);
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(() -> {
            loadMore = true;
            pageNum += 1;
            presenter.getSquareMessage(pageSize,pageNum);
        });
        // Returning true tells the layout a load is under way, so it shows its loading-more state
        // until endLoadingMore is called.
        return true;
    }
    private  void initRefreshLayout(){
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity,true));
    }

}
