/*
 * Shows stored chat records that match a keyword for one chat partner, and lets the user search
 * again or open a chat with a result's sender. The keyword and partner id come from intent extras.
 * They are passed, with the signed-in user's id, to CustomMethod.getChatDetails, and the returned
 * list feeds a ChatSearchAdapter that also receives the keyword. The search handler and the
 * item-click handler share one list field, so a click reads the list behind the adapter currently
 * shown.
 */
package com.prilevio.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevio.R;
import com.prilevio.activity.base.BaseActivity;
import com.prilevio.adapter.ChatSearchAdapter;
import com.prilevio.models.ChatListItem;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.greenDao.CustomMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天搜索详情页
 */
public class ChatSearchDetailsActivity extends BaseActivity {
    private EditText edSearch;
    private LinearLayout layoutSearch;
    private TextView tvTitle, tvCancel;
    private ChatSearchAdapter chatRecordAdapter;
    /**
     * searchKey comes from the "wd" extra and only seeds the first query and the edit box; later
     * searches read the edit box directly.
     */
    private String fromUserId, searchKey;
    private ListView lvChatRecord;
    /**
     * Each search replaces this list as a whole, and the item-click handler indexes into it by row
     * position, so it must stay the list the current adapter was built from.
     */
    private List<ChatListItem> chatListItemList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_details);
        searchKey = getIntent().getStringExtra("wd");
        fromUserId = getIntent().getStringExtra("fromUserId");
        // initView runs after both extras are read because it issues the first query with them.
        initView();
    }

    private void initView() {
        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        lvChatRecord = (ListView) findViewById(R.id.lvChatRecord);
        edSearch = (EditText) findViewById(R.id.edSearch);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setVisibility(View.VISIBLE);
        // This first query runs even when searchKey is null or empty, and whatever it returns is
        // shown unchanged.
        chatListItemList = CustomMethod.getChatDetails(searchKey, fromUserId, myUser.getUserId());
        chatRecordAdapter = new ChatSearchAdapter(activity, chatListItemList,searchKey);
        lvChatRecord.setAdapter(chatRecordAdapter);

        CommonUtils.initSearchEdit(activity, edSearch);
        // The editor listener below reacts only to the Done action; any other action returns
        // false.
        edSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edSearch.setSingleLine(true);
        if (!CommonUtils.isNullOrEmpty(searchKey)) {
            edSearch.setText(searchKey);
            // Puts the cursor after the prefilled keyword, so a 3-character keyword leaves it at
            // index 3.
            edSearch.setSelection(searchKey.length());
        }
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean isFlag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    UIUtils.hideKeyboard(activity);
                    if (!CommonUtils.isNullOrEmpty(edSearch.getText().toString())) {
                        lvChatRecord.setVisibility(View.VISIBLE);
                        // Each search builds a fresh list and a fresh adapter that is given the
                        // new keyword, rather than updating the old adapter.
                        chatListItemList = CustomMethod.getChatDetails(edSearch.getText().toString(), fromUserId, myUser.getUserId());
                        chatRecordAdapter = new ChatSearchAdapter(activity, chatListItemList,edSearch.getText().toString());
                        lvChatRecord.setAdapter(chatRecordAdapter);
                    } else {
                        // Empty input keeps the previous results on screen and only shows a toast.
                        ToastUtils.showShort(activity, getResources().getString(R.string.hint_empty_text));
                    }
                    // Returning true marks the Done action as handled, so the editor does not run
                    // its default Done behaviour.
                    isFlag = true;
                }
                return isFlag;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text and hiding the list before finish leaves no results visible
                // while the screen closes.
                edSearch.setText("");
                lvChatRecord.setVisibility(View.GONE);
                finish();
            }
        });

        lvChatRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens a chat with the tapped record's sender, passing the name, the id, a JID
                // built from that id by CommonUtils.getJid, and the avatar.
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("userName", chatListItemList.get(position).getFromName());
                intent.putExtra("userId", chatListItemList.get(position).getFromId());
                intent.putExtra("userJid", CommonUtils.getJid(chatListItemList.get(position).getFromId()));
                intent.putExtra("userHead", chatListItemList.get(position).getFromHead());
                startActivity(intent);
            }
        });

    }

}
