/*
 * Lists pet friends page by page with a search box: the presenter is queried with pageNum and the
 * trimmed search text, and onGetPetFriends replaces the list for page 1 or appends later pages.
 * Each friend who cannot be fed yet gets a CustomerCountDownTimer tied to the adapter and pet id,
 * and all timers are kept in one list that a page-1 load and onDestroy cancel. Pull-to-refresh,
 * load-more, typing and the cancel button all set pageNum before querying. While registered with
 * EventBus, a FriendPetFeedEvent saying a pet can't be fed starts a timer for it and updates the
 * matching rows.
 */
package com.prilevio.activity.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prilevio.R;
import com.prilevio.activity.pet.presenter.PetFriendsPresenter;
import com.prilevio.activity.pet.view.PetFriendsView;
import com.prilevio.adapter.PetFriendsAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.event.FriendPetFeedEvent;
import com.prilevio.models.PetFriendModel;
import com.prilevio.utils.CustomerCountDownTimer;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.PetBgBGMUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetFriendsActivity extends IBaseActivity implements PetFriendsView, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.rv_friends)
    RecyclerView rvFriends;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    private PetFriendsPresenter petFriendsPresenter;
    PetFriendsAdapter petFriendsAdapter;
    /**
     * 1-based page number; refresh, search and cancel reset it to 1, load-more raises it, and it
     * decides between replacing and appending results.
     */
    private int pageNum = 1;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_layout)
    LinearLayout llLayout;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    /**
     * Every started timer; entries are removed only by clearCountTimer.
     */
    private List<CustomerCountDownTimer> countDownTimerList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it, feed events from PetFriendActivity
        // would not reach this list.
        EventBus.getDefault().register(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the search icon and hides cancel; any text does the reverse.
                tvCancel.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                ivSearch.setVisibility(s.toString().length() == 0 ? View.VISIBLE : View.GONE);
                // Each text change restarts at page 1 and queries right away, so results follow
                // the current text.
                pageNum = 1;
                getPetFriends();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        petFriendsPresenter = new PetFriendsPresenter();
        petFriendsPresenter.setViewer(this);


        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
        rvFriends.setLayoutManager(new LinearLayoutManager(getContext()));
        petFriendsAdapter = new PetFriendsAdapter();
        petFriendsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item is skipped, so a stale position opens nothing.
                PetFriendModel.PetFriend petFriend = (PetFriendModel.PetFriend) adapter.getItem(position);
                if (petFriend != null) {
                    // A friend marked new is cleared locally and the list redrawn, so the mark
                    // disappears without a reload.
                    if ("1".equals(petFriend.getIsNew())) {
                        petFriend.setIsNew("0");
                        adapter.notifyDataSetChanged();
                    }
                    PetFriendActivity.start(PetFriendsActivity.this, petFriend.getUserId());
                }
            }
        });
        rvFriends.setAdapter(petFriendsAdapter);
        getPetFriends();
    }

    @OnClick({R.id.iv_back, R.id.tv_cancel})
    public void onClickedView(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_cancel:
                // Clearing the text also fires the TextWatcher, which resets to page 1 and queries
                // on its own.
                etSearch.setText("");
                pageNum = 1;
                getPetFriends();
                // Moves focus to the outer layout so it leaves the search field.
                llLayout.requestFocus();
                break;
        }
    }

    @Override
    public int generateLayout() {
        return R.layout.activity_prilevio;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PetFriendsActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void getPetFriends() {
        // Text is trimmed, so text of only spaces queries like an empty search.
        petFriendsPresenter.getPetFriends(pageNum, etSearch.getText().toString().trim());
    }

    @Override
    public void onGetPetFriends(PetFriendModel petFriendModel) {
        // Page 1 or lower replaces both the list and every timer; later pages append and keep the
        // existing timers.
        if (pageNum <= 1) {
            clearCountTimer();
            addCountTimer(petFriendModel.getList());
            petFriendsAdapter.setNewData(petFriendModel.getList());
        } else {
            addCountTimer(petFriendModel.getList());
            petFriendsAdapter.addData(petFriendModel.getList());
        }
        // Both spinners are stopped, whichever one started the request.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    private void addCountTimer(List<PetFriendModel.PetFriend> list) {
        // A null or empty page adds no timers.
        if (list == null || list.size() == 0) {
            return;
        }
        for (PetFriendModel.PetFriend petFriend : list) {
            // Only friends that can't be fed and still have time left get a timer; canFeed false
            // with 0 seconds gets none, and no time text is set here.
            if (!petFriend.getCanFeed() && petFriend.getNextFeedTimeDiffSeconds() > 0) {
                // The long multiply keeps large second counts from overflowing int; ticks are one
                // minute apart.
                CustomerCountDownTimer customerCountDownTimer = new CustomerCountDownTimer(petFriend.getNextFeedTimeDiffSeconds() * 1000L, 1000 * 60, petFriendsAdapter, petFriend.getPetId());
                customerCountDownTimer.start();
                countDownTimerList.add(customerCountDownTimer);
                // Sets the starting display text from the same value, e.g. 7200 s passed as
                // 7200000 ms to DateTimeUtils.generateToMin.
                petFriend.setShowNextFeedTime(DateTimeUtils.generateToMin(petFriend.getNextFeedTimeDiffSeconds() * 1000L));
            }
        }
    }

    private void clearCountTimer() {
        // Cancels every timer, then empties the list.
        for (CustomerCountDownTimer customerCountDownTimer : countDownTimerList) {
            customerCountDownTimer.cancel();
        }
        countDownTimerList.clear();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageNum = 1;
        getPetFriends();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Advanced before the request is sent; onError steps it back if the load fails.
        pageNum++;
        getPetFriends();
        // Returning true tells BGARefreshLayout that loading has started, and endLoadingMore stops
        // it later.
        return true;
    }

    /**
     * Stops both spinners so the list can be pulled again after a failure. A failed load-more
     * steps the page back, so the next one asks for the same page again.
     */
    @Override
    public void onError(String msg) {
        super.onError(msg);
        if (pageNum > 1) {
            pageNum--;
        }
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }


    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this activity, then cancels every countdown still running.
        EventBus.getDefault().unregister(this);
        clearCountTimer();
    }

    /**
     * Delivered on the main thread, where the adapter is changed and the timer is created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendPetFeedEvent(FriendPetFeedEvent event) {
        // Events saying the pet can be fed are ignored; the new timer is added next to any timer
        // already held for the same pet.
        if (petFriendsAdapter != null && event.getPetId() != null && !event.isCanFeed()) {
            CustomerCountDownTimer customerCountDownTimer = new CustomerCountDownTimer(event.getNextFeedDiff() * 1000L, 1000 * 60, petFriendsAdapter, event.getPetId());
            customerCountDownTimer.start();
            countDownTimerList.add(customerCountDownTimer);
            List<PetFriendModel.PetFriend> list = petFriendsAdapter.getData();
            for (PetFriendModel.PetFriend petFriend : list) {
                // Every row with the event's pet id is updated; a pet not in the loaded pages only
                // gets the timer.
                if (event.getPetId().equals(petFriend.getPetId())) {
                    petFriend.setCanFeed(false);
                    petFriend.setShowNextFeedTime(DateTimeUtils.generateToMin(event.getNextFeedDiff() * 1000L));
                }
            }
            // Redraws all rows so the changed feed state shows.
            petFriendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PetBgBGMUtils.checkBgPlayer(getContext());
    }
}
