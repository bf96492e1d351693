/*
 * Shows a paged, pull-to-refresh feed of posts of one type with a topics header row, and controls
 * inline audio and video playback while scrolling. A refresh or load-more first asks the presenter
 * for topics. onGetTopics stores them and requests the page of posts, and onQueryFeelings either
 * rebuilds the list and adapter or appends to them. Broadcasts either patch one post in place or
 * start a refresh without the sound. The first visible moment triggers the first refresh, and
 * pause, resume and scroll stops release, resume or flag playback through the adapter's playing
 * holders.
 */
package com.prilevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.SPUtils;
import com.prilevio.R;
import com.prilevio.adapter.FeelingAdapter;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.fragment.presenter.FeelingPresenter;
import com.prilevio.fragment.view.FeelingView;
import com.prilevio.models.Feeling;
import com.prilevio.models.FeelingListModel;
import com.prilevio.models.Topic;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FeelingFragment extends BaseLazyFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, FeelingView {

    @BindView(R.id.rvFeeling)
    RecyclerView rvFeeling;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.imgStop)
    ImageView imgStop;
    private FeelingPresenter feelingPresenter;
    private FeelingAdapter feelingAdapter;
    /**
     * The page index the presenter reports back with each result; the next request reuses it.
     */
    private int pageNum = 1;
    private List<Feeling> feelingList = new ArrayList<>();
    /**
     * Feed type from the arguments, and -1 only if none were given. It is also compared with the
     * index in REFRESH_FEELING broadcasts.
     */
    private int type = -1;
    private String keyWords;
    private List<Topic> topicList;
    /**
     * Time of the last refresh. Every load-more request reuses it, so later pages are queried with
     * the same time as the first page.
     */
    private String refreshTime;
    private FeelingAdapter.NormalViewHolder holder;
    /**
     * Makes the automatic refresh happen only on the first visible moment.
     */
    private boolean isFirstIn = true;
    /**
     * A REFRESH_SQUARE broadcast sets this false to skip the refresh sound once, and the refresh
     * thread sets it back.
     */
    private boolean needBgm = true;

    /**
     * 创建一个FeelingFragment类型的fragment实例。
     */
    public static FeelingFragment newInstance(String keyWords, int type) {
        // Arguments survive fragment re-creation and are read back in onCreate and initView.
        FeelingFragment feelingFragment = new FeelingFragment();

        Bundle args = new Bundle();
        args.putString("keyWords", keyWords);
        args.putInt("type", type);

        feelingFragment.setArguments(args);
        return feelingFragment;
    }

    @Override
    public void onQueryFeelings(FeelingListModel feelingListModel, boolean loadMore, int pageNum) {
        // Taking pageNum from the result keeps this field in step with the page the presenter
        // fetched.
        this.pageNum = pageNum;
        if (loadMore) {
            // Load-more appends the page to the existing list and only notifies the current
            // adapter.
            refreshLayout.endLoadingMore();
            feelingList.addAll(feelingListModel.getList());
            feelingAdapter.notifyDataSetChanged();
        } else {
            // A refresh rebuilds from scratch. Index 0 is a header Feeling that wraps the current
            // topics, followed by the posts, so post k of the page sits at position k+1. A new
            // adapter and layout manager are set each time.
            feelingList.clear();
            refreshLayout.endRefreshing();
            Feeling feeling = new Feeling(topicList);
            feelingList.add(feeling);
            feelingList.addAll(feelingListModel.getList());
            feelingAdapter = new FeelingAdapter(activity, feelingList, type, this);
            rvFeeling.setLayoutManager(new LinearLayoutManager(activity));
            rvFeeling.setAdapter(feelingAdapter);
        }
    }

    @Override
    public void onGetTopics(List<Topic> listResponse, boolean loadMore) {
        topicList = listResponse;
        // Only a refresh takes a new time, in yyyy-MM-dd HH:mm:ss form; load-more keeps the
        // previous one.
        if (!loadMore) {
            refreshTime = CommonUtils.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss");
        }
        // Posts are always requested after topics, so the header row is built from the topics just
        // stored.
        feelingPresenter.queryFeelings(type, loadMore, pageNum, keyWords, refreshTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feelingPresenter = new FeelingPresenter();
        feelingPresenter.setViewer(this);
        if (getArguments() != null) {
            keyWords = getArguments().getString("keyWords");
            type = getArguments().getInt("type");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_feeling);
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt("type");
        }
        initRefreshLayout();
        initBroadcastReceiver(Constant.REFRESH_FEELING);
        initBroadcastReceiver(Constant.REFRESH_SQUARE);
        setOnReceiveListener(new BaseFragment.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {

                    if (intent.getAction().equals(Constant.REFRESH_FEELING)) {
                        // Handled on the main thread, which alone changes the list the adapter
                        // shows. notifyFeeling hands the adapter update to handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> feelingMap = (Map<String, Object>) intent.getSerializableExtra("feelingMap");
                                int index = (int) feelingMap.get("index");
                                // Broadcasts for another feed type are ignored. The map carries
                                // the entries index, feeling and feelingPos.
                                if (type == index) {
                                    Feeling feeling = (Feeling) feelingMap.get("feeling");
                                    int feelingPos = (int) feelingMap.get("feelingPos");
                                    // Another feed of this type may be open too: a row changes
                                    // only where this list holds the same post.
                                    if (feelingPos < feelingList.size()
                                            && feeling.getId().equals(feelingList.get(feelingPos).getId())) {
                                        notifyFeeling(feeling, feelingPos);
                                    }
                                }
                            }
                        });
                    } else if (intent.getAction().equals(Constant.REFRESH_SQUARE)) {
                        // The refresh thread reads this flag, skips the sound and resets the flag.
                        needBgm = false;
                        refreshLayout.beginRefreshing();
                    }
                }
            }
        });
        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the stop button and calls the playing row's itemIsOutside callback, the
                // same one onPause uses.
                imgStop.setVisibility(View.GONE);
                FeelingAdapter.NormalViewHolder vh = feelingAdapter.getPlayingVH();
                if(vh != null) {
                    vh.mItemOutsideListener.itemIsOutside();
                }
            }
        });
        rvFeeling.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    // These checks run only when scrolling stops, not on every scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int pos = feelingAdapter.getPlayingPos();
                        FeelingAdapter.NormalViewHolder vh = feelingAdapter.getPlayingVH();
                        // Example: with rows 3 to 6 visible and the playing row at 8, the stop
                        // button appears if a playing holder exists. With the playing row at 5,
                        // the button is hidden.
                        if (pos >= firstItemPosition && pos <= lastItemPosition) {
                            imgStop.setVisibility(View.GONE);
                        } else {
                            if(vh != null) {
                                imgStop.setVisibility(View.VISIBLE);
                            }
                        }
                        int vPos = feelingAdapter.getPlayVideoPos();
                        // Videos are released once the video row leaves the visible range.
                        if(vPos < firstItemPosition || vPos > lastItemPosition) {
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

    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser && isFirstIn) {
            refreshLayout.beginRefreshing();
            isFirstIn = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
        // Leaving the screen releases every video, hides the stop button and notifies the playing
        // row as a stop tap does. The adapter null check covers a pause before the first page has
        // loaded.
        imgStop.setVisibility(View.GONE);
        FeelingAdapter.NormalViewHolder vh = null;
        if(feelingAdapter != null) {
            vh = feelingAdapter.getPlayingVH();
        }
        if(vh != null) {
            vh.mItemOutsideListener.itemIsOutside();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        JzvdStd.goOnPlayOnResume();
        // fromVideo is a stored flag. Only when it is true and a video holder exists does the code
        // pause, resume or start that video and then clear the flag, so the flag stays set when no
        // holder is found.
        boolean fromVideo = SPUtils.getInstance().getBoolean("fromVideo");
        if(fromVideo && feelingAdapter != null) {
            holder = feelingAdapter.getVideoVH();
            if(holder != null){
                if(holder.video.currentState == Jzvd.CURRENT_STATE_PLAYING){
                    JzvdStd.goOnPlayOnPause();
                }else if(holder.video.currentState == Jzvd.CURRENT_STATE_PAUSE){
                    JzvdStd.goOnPlayOnResume();
                }else{
                    holder.video.startVideo();
                }
                SPUtils.getInstance().put("fromVideo", false);
            }
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The presenter call runs on a new thread posted through a handler. The refresh sound
        // plays on that thread first unless needBgm was cleared.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (needBgm) {
                            BGMUtils.playRawRing(activity, Constant.AUDIO_REFRESH_SUCCESS, false);
                        } else {
                            needBgm = true;
                        }
                        feelingPresenter.getTopics(false);

                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        feelingPresenter.getTopics(true);
                    }
                }).start();
            }
        });
        // Returning true keeps the load-more state; onQueryFeelings later ends it with
        // endLoadingMore.
        return true;
    }

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);

        // 设置下拉刷新和上拉加载更多的风格
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(activity, true);
        // 设置下拉刷新和上拉加载更多的风格
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

    }

    /**
     * Lets code outside the fragment end the refresh or load-more state of the layout.
     */
    public void endRefreshing() {
        refreshLayout.endRefreshing();
    }

    public void endLoadingMore() {
        refreshLayout.endLoadingMore();
    }

    /**
     * Replacing the item at the same index keeps every other row in place. The redraw is sent to
     * handler as message 1 instead of being done here.
     */
    private void notifyFeeling(Feeling feeling, int feelingPos) {
        feelingList.remove(feelingPos);
        feelingList.add(feelingPos, feeling);
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);

    }

    /**
     * Created with no looper argument, so it binds to the thread that constructs the fragment.
     * Message 1 redraws the whole list, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    feelingAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
