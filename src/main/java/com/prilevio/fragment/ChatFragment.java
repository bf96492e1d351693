/*
 * Shows the current user's chat list, read from the local greenDao store, in a swipeable
 * RecyclerView, and keeps it current from broadcasts. onCreate registers three refresh actions,
 * and initView builds the adapter from the stored list. The receiver set in initListeners reloads
 * the whole list from the store on each of these actions. The first time the tab becomes visible,
 * it fetches related users from the server once and writes them and their avatars back into the
 * store, where later reloads read them. The title bar opens the follow list, and the search view
 * opens the search screen.
 */
package com.prilevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.prilevio.BaseApplication;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatSearchActivity;
import com.prilevio.activity.chat.FollowListActivity;
import com.prilevio.adapter.ChatListAdapter;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.fragment.base.BaseFragment;
import com.prilevio.models.ChatListItem;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.greenDao.DaoSession;
import com.prilevio.widget.SwipeItemLayout;

import java.util.List;

/**
 * Description:聊天列表
 */

public class ChatFragment extends BaseLazyFragment {

    @BindView(R.id.lvChatMain)
    RecyclerView lvChatMain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvRight)
    TextView tvRight;
    @BindView(R.id.tvSearch)
    TextView tvSearch;
    @BindView(R.id.layoutRight)
    RelativeLayout layoutRight;
    /**
     * Replaced, not edited, on every reload; the adapter gets each new list through setAllData.
     */
    private List<ChatListItem> msgList;
    private ChatListAdapter chatListAdapter;
    private DaoSession mDaoSession;
    /**
     * Guards the single server fetch of related users; it is cleared on first visibility and never
     * set back.
     */
    private boolean isFirstLoad = true;
    private List<User> userList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each action registered here is matched by name in the receiver built in initListeners.
        initBroadcastReceiver(Constant.REFRESH_CHAT);
        initBroadcastReceiver(Constant.REFRESH_REMARK);
        initBroadcastReceiver(Constant.REFRESH_UNREAD);
        mDaoSession = BaseApplication.getDaoSession();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chat);
        initView();
        initListeners();
    }

    private void initView() {
        tvTitle.setText(getResources().getString(R.string.tab_chat));
        // Initial rows come only from local storage, so the list can show before this fragment's
        // own network fetch runs.
        msgList = CustomMethod.getChatList(myUser.getUserId());
        chatListAdapter = new ChatListAdapter(activity, msgList);
        lvChatMain.setAdapter(chatListAdapter);
        lvChatMain.setLayoutManager(new LinearLayoutManager(activity));
        tvRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // The fetch waits until the user first sees the tab and is not repeated on later visits or
        // resumes.
        if (isVisibleToUser && isFirstLoad) {
            isFirstLoad = false;
            getRelatedUsers();
        }
    }

    private void initListeners() {
        setOnReceiveListener(new BaseFragment.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    // A new-chat reload jumps to the last row; with 5 chats that is position 4.
                    if (intent.getAction().equals(Constant.REFRESH_CHAT)) {
                        msgList = CustomMethod.getChatList(myUser.getUserId());
                        chatListAdapter.setAllData(msgList);
                        lvChatMain.scrollToPosition(chatListAdapter.getItemCount() - 1);
                    } else if (intent.getAction().equals(Constant.REFRESH_REMARK) || intent.getAction().equals(Constant.REFRESH_UNREAD)) {
                        msgList = CustomMethod.getChatList(myUser.getUserId());
                        chatListAdapter.setAllData(msgList);
                    }
                }
            }
        });
        layoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FollowListActivity.class);
                startActivity(intent);
            }
        });
        // Routes touch events to SwipeItemLayout rows so that they can be swiped.
        lvChatMain.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChatSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getRelatedUsers() {
        GsonBuilder builder = new GsonBuilder();
        // The request body holds one key, wd, with an empty string.
        builder.putObject("wd", "");
        OkGo.<List<User>>post(RequestUrls.QUERY_USERS)
                .upJson(builder.build())
                .execute(new CustomJsonCallback<List<User>>(this) {
                    @Override
                    public void _onError(BaseException e, String msg) {
                        // Errors only show the message. isFirstLoad is already false, so the fetch
                        // is not retried on the next visibility.
                        showToast(msg);
                    }

                    @Override
                    public void _onSuccess(Response<List<User>> response) {
                        // A null response or an empty body is ignored, leaving the stored users
                        // unchanged.
                        if (response != null && CommonUtils.listHasData(response.body())) {
                            userList = response.body();
                            // Both writes are keyed by the current user id, and insertion runs
                            // before the avatar update.
                            CustomMethod.insertUserInfo(userList, myUser.getUserId());
                            CustomMethod.updateUserHead(userList, myUser.getUserId());
                        }
                    }
                });
    }
}
