/*
 * Searches stored chats by a typed keyword. Pressing the keyboard's done action with non-empty
 * text runs initListView. It fills the list with matching chat records from
 * CustomMethod.getChatInfo and a four-column header grid with matching users from
 * CustomMethod.getUserInfo, both scoped to the static myUser's id. Tapping a record opens
 * ChatSearchDetailsActivity with that partner and the keyword, and tapping a user opens their
 * MainPageActivity page. Cancel clears the box and closes the screen.
 */
package com.prilevio.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.adapter.ChatRecordAdapter;
import com.prilevio.adapter.SearchHeaderAdapter;
import com.prilevio.models.ChatListItem;
import com.prilevio.models.User;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.greenDao.CustomMethod;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchActivity extends BaseActivity {
    private ListView lvChatRecord;
    private EditText edSearch;
    private TextView tvTitle, tvCancel;
    private LinearLayout layoutNoRecord, layoutNoUser;
    private List<ChatListItem> chatListItemList = new ArrayList<>();
    private ChatRecordAdapter chatRecordAdapter;
    private View headerView;
    private RecyclerView rvUser;
    private List<User> userList = new ArrayList<>();
    private SearchHeaderAdapter searchHeaderAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        initView();
    }

    private void initView() {
        lvChatRecord = findViewById(R.id.lvChatRecord);
        // Inflated with no parent, because ListView supplies the header's layout params once it is
        // added.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_related_user, null);
        rvUser = headerView.findViewById(R.id.rvUser);
        layoutNoUser = headerView.findViewById(R.id.layoutNoUser);
        edSearch = findViewById(R.id.edSearch);
        tvCancel = findViewById(R.id.tvCancel);
        layoutNoRecord = findViewById(R.id.layoutNoRecord);
        // Added before any adapter is set, as older ListView versions require for headers. The
        // header then takes position 0 and shifts every record position by one.
        lvChatRecord.addHeaderView(headerView);
        tvCancel.setVisibility(View.VISIBLE);
        CommonUtils.initSearchEdit(activity, edSearch);
        edSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edSearch.setSingleLine(true);
        // Puts the cursor after any text already in the box.
        edSearch.setSelection(edSearch.getText().toString().length());//设置光标
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    UIUtils.hideKeyboard(activity);
                    // Empty input only shows a hint toast and leaves the previous results on
                    // screen.
                    if(!CommonUtils.isNullOrEmpty(edSearch.getText().toString())){
                        initListView(edSearch.getText().toString());
                    }else{
                        ToastUtils.showShort(activity,getResources().getString(R.string.hint_empty_text));
                    }
                    // Returning true consumes the done action so the default handling does not
                    // run; other actions fall through.
                    return true;
                }
                return false;
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edSearch.setText("");
                lvChatRecord.setVisibility(View.GONE);
                finish();
            }
        });
    }

    private void initListView(String wd) {
        lvChatRecord.setVisibility(View.VISIBLE);
        // Each search replaces the list and its adapter; the user id comes from the static myUser
        // set in BaseActivity.onCreate.
        chatListItemList = CustomMethod.getChatInfo(wd, myUser.getUserId());
        chatRecordAdapter = new ChatRecordAdapter(activity, chatListItemList);
        lvChatRecord.setAdapter(chatRecordAdapter);
        lvChatRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //位置0是头部视图，不对应聊天记录
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(ChatSearchActivity.this, ChatSearchDetailsActivity.class);
                // Subtracts one for the header row; for example, tapping position 3 opens the
                // record at index 2.
                intent.putExtra("fromUserId", chatListItemList.get(position - 1).getFromId());
                // wd is captured by this listener, so each search sends its own keyword along with
                // its own records.
                intent.putExtra("wd",wd);
                startActivity(intent);
            }
        });
        userList = CustomMethod.getUserInfo(wd, myUser.getUserId());
        if (CommonUtils.listHasData(userList)) {
            rvUser.setVisibility(View.VISIBLE);
            layoutNoUser.setVisibility(View.GONE);
            searchHeaderAdapter = new SearchHeaderAdapter(activity, userList);
            // Four users per row.
            rvUser.setLayoutManager(new GridLayoutManager(activity, 4));
            rvUser.setAdapter(searchHeaderAdapter);
            searchHeaderAdapter.setItemClickListener(new SearchHeaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, MainPageActivity.class);
                    intent.putExtra("otherId", userList.get(position).getUserId());
                    startActivity(intent);
                }
            });
        } else {
            // With no matching user the grid hides and the empty-user notice shows in its place,
            // on a white background.
            rvUser.setVisibility(View.GONE);
            layoutNoUser.setVisibility(View.VISIBLE);
            layoutNoUser.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
}
