/*
 * Shows a user's profile page: a RecyclerView feed of that user's feelings with pull-to-refresh,
 * load-more and inline video control. Every load starts with queryOtherInf; onQueryOtherInf stores
 * the user and requests feelings, and onGetFeelings either rebuilds the list behind a header entry
 * or appends to it. loadMore and tabNo are shared by refresh, load-more, the broadcast and the
 * callbacks. Scroll state and the lifecycle decide when video is stopped, released or resumed.
 */
package com.prilevio.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.SPUtils;
import com.prilevio.R;
import com.prilevio.activity.my.presenter.MainPagePresenter;
import com.prilevio.activity.my.view.MainPageView;
import com.prilevio.adapter.MyFeelingAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.Tag;
import com.prilevio.models.User;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends IBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, MainPageView {
    @Override
    public int generateLayout() {
        return R.layout.activity_mainpage;
    }

    @BindView(R.id.rvMyFeeling)
    RecyclerView rvMyFeeling;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.imgStop)
    ImageView imgStop;

    private MainPagePresenter mainPagePresenter;

    private String otherId;//他人用户ID
    private int pageNum = 1;
    private MyFeelingAdapter feelingAdapter;
    /**
     * Video holder looked up in onResume to restore playback when the "fromVideo" flag is set.
     */
    private MyFeelingAdapter.NormalViewHolder holder;
    private List<Feeling> feelingList = new ArrayList<>();// 心情
    private User otherUser = new User();// 用户信息
    /**
     * Set once in onCreate, when otherId equals the signed-in user's ID; passed to every query and
     * to the adapter.
     */
    private boolean isMine = false; //是否查看自己信息
    private boolean loadMore = false; // 是否加载更多动态
    private int tabNo = 1;


    @Override
    public void onQueryOtherInf(User user) {
        // A null user ends the chain: no feelings are requested and only a toast is shown.
        if (user != null) {
            otherUser = user;
            // 获取心情
            mainPagePresenter.getFeelings(otherId, pageNum, isMine, loadMore, tabNo);
            // pageNum follows the page asked for (the presenter adds the 1 itself on load-more).
            pageNum = loadMore ? pageNum + 1 : 1;
        } else {
            ToastUtils.showShort(activity, "没有找到该用户的信息！");
        }
    }

    @Override
    public void onGetFeelings(FeelingListModel feelingListModel, boolean loadMore) {
        if (feelingListModel != null && feelingListModel.getList() != null) {
            // Refresh path: the list is cleared and a header Feeling (empty tags, true, tabNo) is
            // put at index 0, so real feelings start at position 1. A new adapter and layout
            // manager are set each time.
            if (loadMore == false) {
                refreshLayout.endRefreshing();
                feelingList.clear();
                feelingList.add(new Feeling(new ArrayList<Tag>(), true, tabNo));
                feelingList.addAll(feelingListModel.getList());
                feelingAdapter = new MyFeelingAdapter(activity, feelingList, otherUser, isMine, tabNo, this);
                rvMyFeeling.setLayoutManager(new LinearLayoutManager(activity));
                rvMyFeeling.setAdapter(feelingAdapter);
            } else {
                refreshLayout.endLoadingMore();
                feelingList.addAll(feelingListModel.getList());
                feelingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBroadcastReceiver(Constant.QUERY_MY_FEELINGS);

        // 传递的用户Id
        Intent intent = getIntent();
        // The intent must carry "otherId"; if it is missing, equals throws a NullPointerException.
        otherId = intent.getStringExtra("otherId");
        if (otherId.equals(myUser.getUserId())) {  //是否点击自身头像进来
            isMine = true;
        }

        // The QUERY_MY_FEELINGS broadcast reloads user and feelings from the first page with the tab
        // from "tabNo", defaulting to 1.
        setOnReceiveListener((context, broadcastIntent) -> {
            if (broadcastIntent != null && broadcastIntent.getAction() != null && broadcastIntent.getAction().equals(Constant.QUERY_MY_FEELINGS)) {
                tabNo = broadcastIntent.getIntExtra("tabNo", 1);
                loadMore = false;
                mainPagePresenter.queryOtherInf(otherId, isMine);
            }
        });

        mainPagePresenter = new MainPagePresenter();
        mainPagePresenter.setViewer(this);
        // The first load runs as a refresh, since loadMore starts false.
        mainPagePresenter.queryOtherInf(otherId, isMine);
        initRefreshLayout();

        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgStop.setVisibility(View.GONE);
                // Hides the stop button and tells the playing holder that its item is outside, if
                // a holder is playing.
                MyFeelingAdapter.NormalViewHolder vh = feelingAdapter.getPlayingVH();
                if (vh != null) {
                    vh.mItemOutsideListener.itemIsOutside();
                }
            }
        });

        rvMyFeeling.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    // Example: visible items 3 to 7 with the playing item at 9 shows the stop
                    // button, but only if a playing holder exists; a playing item at 5 hides it.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) { //当不滚动时

                        int pos = feelingAdapter.getPlayingPos();
                        MyFeelingAdapter.NormalViewHolder vh = feelingAdapter.getPlayingVH();
                        if (pos >= firstItemPosition && pos <= lastItemPosition) {
                            imgStop.setVisibility(View.GONE);
                        } else {
                            if (vh != null)
                                imgStop.setVisibility(View.VISIBLE);
                        }

                        // Any video whose position lies outside the visible range has all players
                        // released.
                        int vPos = feelingAdapter.getPlayVideoPos();
                        if (vPos < firstItemPosition || vPos > lastItemPosition) {
                            //视频项不在可见范围内时，释放视频资源
                            JzvdStd.releaseAllVideos();
                        }

                        System.out.println(lastItemPosition + "   " + firstItemPosition);
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    public void endRefreshing() {
        refreshLayout.endRefreshing();
    }

    public void endLoadingMore() {
        refreshLayout.endLoadingMore();
    }

    /**
     * 初始化下拉刷新组件
     */
    private void initRefreshLayout() {
        // 为BGARefreshLayout设置代理
        refreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity, true));
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 刷新
        Handler handler = new Handler();
        // Posting defers the reload to a later pass of the main loop instead of running it inside
        // the refresh callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadMore = false;
                mainPagePresenter.queryOtherInf(otherId, isMine);
            }
        });

    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more is allowed only when the list has at least 10 entries, header included; for
        // example, a header plus 9 feelings qualifies. Returning false tells BGARefreshLayout that
        // no loading has started.
        if (feelingList.size() >= 10) {
            loadMore = true;
            mainPagePresenter.queryOtherInf(otherId, isMine);
            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        //继续播放视频
        JzvdStd.goOnPlayOnResume();
        // When "fromVideo" is set and a video holder exists, a playing video is paused, a paused
        // one resumes, and any other state starts playback. The flag is cleared only in that case.
        if (SPUtils.getInstance().getBoolean("fromVideo") && feelingAdapter != null) {
            holder = feelingAdapter.getVideoVH();
            if (holder != null) {
                if (holder.video.currentState == JzvdStd.CURRENT_STATE_PLAYING) {
                    JzvdStd.goOnPlayOnPause();
                } else if (holder.video.currentState == JzvdStd.CURRENT_STATE_PAUSE) {
                    JzvdStd.goOnPlayOnResume();
                } else {
                    holder.video.startVideo();
                }
                SPUtils.getInstance().put("fromVideo", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every video is released whenever the page leaves the foreground.
        JzvdStd.releaseAllVideos();
    }


}
