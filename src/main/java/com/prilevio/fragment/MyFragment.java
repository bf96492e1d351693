/*
 * Shows the user's own feelings in two tabs, with a separate page counter for tabNo 1 and for any
 * other tab, loaded through MyPresenter. Refresh and load-more call queryMyInf on a new thread.
 * onQueryMyInf then settles the user, works out the page for the current tab and calls
 * queryMyFeelings, whose result reaches onQueryMyFeelings. The fragment also handles video: when
 * scrolling stops it shows a stop button if the playing item is off screen and releases videos
 * whose row left view, and onResume and onPause resume or release playback.
 */
package com.prilevio.fragment;

import android.content.Context;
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
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.prilevio.R;
import com.prilevio.adapter.MyFeelingAdapter;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.fragment.presenter.MyPresenter;
import com.prilevio.fragment.view.MyView;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.Tag;
import com.prilevio.models.User;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.prilevio.fragment
 */
public class MyFragment extends BaseLazyFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, MyView {

    @BindView(R.id.rvMyFeeling)
    RecyclerView rvMyFeeling;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.imgStop)
    ImageView imgStop;

    /**
     * Page counter for tabNo 1; getPageNum resets it to 1 on refresh and adds 1 on load-more.
     */
    private int myPublishPageNum = 1;
    /**
     * Page counter used for any tabNo other than 1.
     */
    private int myCollectPageNum = 1;
    private List<Feeling> feelingList = new ArrayList<>();
    private User myUser = new User();
    /**
     * Set by a QUERY_MY_FEELINGS broadcast from its "tabNo" extra, which defaults to 1.
     */
    private int tabNo = 1;
    private MyPresenter myPresenter;
    private MyFeelingAdapter.NormalViewHolder holder;
    private MyFeelingAdapter feelingAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_my_feeling);
        myPresenter = new MyPresenter();
        myPresenter.setViewer(this);
        //用来 进入我的动态页面查询数据
        initBroadcastReceiver(Constant.QUERY_MY_FEELINGS);
        initBroadcastReceiver(Constant.RESUME_VIDEO);
        initRefreshLayout();

        setOnReceiveListener(new BaseFragment.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals(Constant.QUERY_MY_FEELINGS)) {
                        // Switching tab reloads page 1 by calling queryMyInf(false) directly, not
                        // on a new thread as the refresh path does.
                        tabNo = intent.getIntExtra("tabNo", 1);
                        myPresenter.queryMyInf(false);
                    } else if (intent.getAction().equals(Constant.RESUME_VIDEO)) {
                        //进入视频回来
                    }

                }
            }
        });

        // Hides the button and tells the playing row's holder, if there is one, that it is outside
        // the view.
        imgStop.setOnClickListener(v -> {
            imgStop.setVisibility(View.GONE);
            MyFeelingAdapter.NormalViewHolder holder = feelingAdapter.getPlayingVH();
            if (null != holder) {
                holder.mItemOutsideListener.itemIsOutside();
            }
        });

        rvMyFeeling.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

                    int lastItemPosition = manager.findLastVisibleItemPosition();
                    int firstItemPosition = manager.findFirstVisibleItemPosition();

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position = feelingAdapter.getPlayingPos();
                        MyFeelingAdapter.NormalViewHolder holder = feelingAdapter.getPlayingVH();
                        // For example, with rows 3 to 7 visible and the playing position 9, the
                        // stop button is shown if a playing holder exists.
                        if (position >= firstItemPosition && position <= lastItemPosition) {
                            imgStop.setVisibility(View.GONE);
                        } else {
                            if (null != holder) {
                                imgStop.setVisibility(View.VISIBLE);
                            }
                        }

                        int videoPosition = feelingAdapter.getPlayVideoPos();
                        // Any video whose row is outside the visible range is released when
                        // scrolling stops.
                        if (videoPosition < firstItemPosition || videoPosition > lastItemPosition) {
                            Jzvd.releaseAllVideos();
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

        // Starting a refresh calls the delegate method, which makes the first load.
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onQueryMyInf(User user, boolean isLoadmore) {
        myUser = user;
        // A null user falls back to the user info saved in shared preferences.
        if (myUser == null) {
            SPUtils spUtils = new SPUtils(activity, Constant.SP_FILE_NAME);

            myUser = spUtils.getMyUserInfo();
        }
        if (tabNo == 1) {
            // For example, a publish counter of 2 becomes 3 on load-more and 1 on refresh.
            myPublishPageNum = getPageNum(isLoadmore, myPublishPageNum);
            myPresenter.queryMyFeelings(isLoadmore, myPublishPageNum, tabNo);
        } else {
            myCollectPageNum = getPageNum(isLoadmore, myCollectPageNum);
            myPresenter.queryMyFeelings(isLoadmore, myCollectPageNum, tabNo);
        }

    }

    @Override
    public void onQueryMyFeelings(FeelingListModel feelingListModel, boolean isLoadmore, int tabNo) {
        if (!isLoadmore) {
            refreshLayout.endRefreshing();
            feelingList.clear();
            // Row 0 is always a header Feeling built with an empty tag list and the tab number.
            // When no items come back, a Feeling(false) entry is added, so the list holds two
            // rows.
            feelingList.add(new Feeling(new ArrayList<Tag>(), true, tabNo));
            feelingList.addAll(feelingListModel.getList());
            if (feelingList.size() == 1) {
                feelingList.add(new Feeling(false));
            }
            // A new adapter is built on each refresh with the user from onQueryMyInf.
            feelingAdapter = new MyFeelingAdapter(activity, feelingList, myUser, true, tabNo, this);
            rvMyFeeling.setLayoutManager(new LinearLayoutManager(activity));
            rvMyFeeling.setAdapter(feelingAdapter);
        } else {
            refreshLayout.endLoadingMore();
            // Load-more rows are appended after the existing header and items, with no new header.
            feelingList.addAll(feelingListModel.getList());
            feelingAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        JzvdStd.goOnPlayOnResume();
        // Acts only when the "fromVideo" preference is set and an adapter exists. A playing video
        // is paused, a paused one resumed and any other started. The flag is cleared only when a
        // video holder was found.
        if (com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("fromVideo") && feelingAdapter != null) {
            holder = feelingAdapter.getVideoVH();
            if (null != holder) {
                if (holder.video.currentState == Jzvd.CURRENT_STATE_PLAYING) {
                    JzvdStd.goOnPlayOnPause();
                } else if (holder.video.currentState == Jzvd.CURRENT_STATE_PAUSE) {
                    JzvdStd.goOnPlayOnResume();
                } else {
                    holder.video.startVideo();
                }
                com.blankj.utilcode.util.SPUtils.getInstance().put("fromVideo", false);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Every video is released whenever the fragment pauses.
        JzvdStd.releaseAllVideos();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(activity, true);
        refreshLayout.setRefreshViewHolder(viewHolder);
    }

    /**
     * Posted to the main thread, which then starts a new thread to run queryMyInf(false).
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myPresenter.queryMyInf(false);
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean flag = false;
        //没有返回10个的就表示没有更多数据
        if (feelingList.size() >= 10) {
            flag = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myPresenter.queryMyInf(true);

                        }
                    }).start();

                }
            });
        }
        return flag;
    }

    /**
     * Returns 1 when not loading more, otherwise the given page plus 1.
     */
    private int getPageNum(boolean isLoadmore, int pageNum) {
        if (isLoadmore) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        return pageNum;
    }

    /**
     * Lets other code stop the refresh indicator; endLoadingMore below does the same for loading
     * more.
     */
    public void endRefreshing() {
        refreshLayout.endRefreshing();
    }

    public void endLoadingMore() {
        refreshLayout.endLoadingMore();
    }
}
