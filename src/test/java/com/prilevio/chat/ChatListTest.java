/*
 * Tests the chat tab's conversation list and the row adapters it shares with search, records and
 * follows. The received helper writes a message into the local message table and then updates the
 * conversation list, as incoming messages are stored. The first test seeds four messages from
 * three senders and checks ordering, unread badges, pinning through a simulated swipe, and
 * deletion of a conversation with its messages. The second test binds each adapter's row to an
 * item that has a head picture and then binds it again to one without. It checks that nothing of
 * the first item stays, and does the same for the date fields of chat message rows.
 */
package com.prilevio.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.chat.ChatSearchActivity;
import com.prilevio.adapter.ChatAdapter;
import com.prilevio.adapter.ChatListAdapter;
import com.prilevio.adapter.ChatRecordAdapter;
import com.prilevio.adapter.ChatSearchAdapter;
import com.prilevio.adapter.FollowRecordAdapter;
import com.prilevio.models.ChatListItem;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.FollowRecord;
import com.prilevio.models.User;
import com.prilevio.utils.Constant;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.UuidUtils;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.widget.SwipeItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat tab: conversations stored on this device, pinned and newest first, with unread counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatListTest {

    /** A message from fromId received minutesAgo, stored as the chat service stores it (MsgListener). */
    static void received(String fromId, String fromName, String toId, String text, int minutesAgo, int unread) {
        // Sent time in milliseconds: 30 minutes gives 30 × 60000 = 1,800,000 ms before now. The
        // long literal keeps the product in long arithmetic.
        long at = System.currentTimeMillis() - minutesAgo * 60000L;
        // The same instant is stored twice: formatted as the message's date and as raw
        // milliseconds in the last argument. Direction "from" marks it as received, and unread
        // carries the badge count.
        ChatMsg msg = new ChatMsg(UuidUtils.getUUID(""), null, fromName, fromId, null, "", toId, null, text, "from", 1,
                DateTimeUtils.formatDate(new Date(at)), 0f, false, false, unread, 1, at);
        // The message is stored first and then passed to updateChatList. The list tab and
        // getChatList read conversations, so skipping the second call leaves the message without a
        // row.
        BaseApplication.getDaoSession().getChatMsgDao().insertOrReplace(msg);
        CustomMethod.updateChatList(msg);
    }

    /**
     * Collects one text per laid-out row from the view with the given id. A row whose view is not
     * visible gives "", which keeps positions aligned, as in the unread column ["1", "", "2"].
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            texts.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "");
        }
        return texts;
    }

    /** Drags a row to the left, as a person does to reach its buttons. */
    private static void swipe(RecyclerView list, View row) {
        // Starts 10 px inside the row's right edge, at its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Events go to the RecyclerView rather than the row, so the list's own touch dispatch
        // decides who handles the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 50 ms apart, each 30 px further left, then release at 550 ms, 300 px left
            // of the start.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /**
     * Four messages from three senders become three rows, newest first by each conversation's
     * latest message.
     */
    @Test
    public void listsPinsAndDeletesConversations() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String myId = me.getString("userId");
        Fixtures.onChatServer(myId);  // online, or MainActivity's heartbeat signs me out
        JSONObject fan = Fixtures.login(Fixtures.newPhone());
        Fixtures.post(Constant.BASE_URL + "/api/follow", fan.getString("token"),
                new JSONObject().fluentPut("followerId", myId).fluentPut("disable", 1));
        // The fan's two messages, 30 and 20 minutes old and each marked unread 1, merge into one
        // row. It shows the newer text and an unread count of 2.
        received(fan.getString("userId"), "阿黄的主人", myId, "早上好", 30, 1);
        received(fan.getString("userId"), "阿黄的主人", myId, "在吗", 20, 1);
        received("900001", "小白的主人", myId, "好久不见", 5, 1);
        // This conversation's unread count is 0, so its badge is hidden and reads "" in the unread
        // column below.
        received("900002", "咪咪的主人", myId, "拜拜", 10, 0);

        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((LinearLayout) main.findViewById(R.id.layoutTab)).getChildAt(1).performClick();
        RecyclerView list = main.findViewById(R.id.lvChatMain);
        // Expected order by latest message age: 5, 10 and 20 minutes.
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertEquals(List.of("小白的主人", "咪咪的主人", "阿黄的主人"), rows(list, R.id.tvName));
        assertEquals(List.of("好久不见", "拜拜", "在吗"), rows(list, R.id.tvChat));
        assertEquals(List.of("1", "", "2"), rows(list, R.id.tvUnread));

        // the people I'm related to are fetched when the tab shows, and kept on the device
        Host.waitUntil(() -> !BaseApplication.getDaoSession().getUserDao().loadAll().isEmpty());
        User fanUser = BaseApplication.getDaoSession().getUserDao().loadAll().get(0);
        // Only the fan follows me, so the first stored user pairs the fan's id with mine as
        // withUserId.
        assertEquals(List.of(fan.getString("userId"), myId), List.of(fanUser.getUserId(), fanUser.getWithUserId()));

        // swipe the oldest to reach its buttons and pin it: it goes first; unpin it: back in time order
        swipe(list, list.getChildAt(2));
        assertTrue(((SwipeItemLayout) list.getChildAt(2)).isOpen());
        list.getChildAt(2).findViewById(R.id.btnTop).performClick();
        // Once pinned, the oldest row moves to the top, and the pinned label shows only on that
        // row.
        Host.waitUntil(() -> rows(list, R.id.tvName).get(0).equals("阿黄的主人"));
        assertEquals(main.getString(R.string.set_top_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("置顶", "", ""), rows(list, R.id.tvTop));
        // Unpinning from row 0 returns the conversation to position 2, by time order again.
        list.getChildAt(0).findViewById(R.id.btnTop).performClick();
        Host.waitUntil(() -> rows(list, R.id.tvName).get(2).equals("阿黄的主人"));
        assertEquals(main.getString(R.string.cancel_top_success), ShadowToast.getTextOfLatestToast());

        // delete a conversation: the row and its messages go
        list.getChildAt(0).findViewById(R.id.btnDel).performClick();
        // After unpinning, row 0 is the newest conversation, 900001. Deleting it leaves two rows,
        // none of its messages and two stored conversations.
        Host.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(List.of("咪咪的主人", "阿黄的主人"), rows(list, R.id.tvName));
        assertEquals(0, CustomMethod.getMsgCount("900001", myId));
        assertEquals(2, CustomMethod.getChatList(myId).size());
    }

    /** Waits for row's head picture, binds row again (reused, as on scrolling) to an item without one: none is shown. */
    private static void reuse(View row, Runnable rebind) {
        // The first binding must have loaded a picture, or the null check after rebinding would
        // prove nothing.
        ImageView head = row.findViewById(R.id.imgHead);
        Host.waitUntil(() -> head.getDrawable() != null);
        rebind.run();
        assertNull(head.getDrawable());
    }

    /**
     * Raw adapter types let one loop bind holders of different adapters without casts.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void reusedRowsShowNothingOfTheirLastItem() throws Exception {
        String myId = Fixtures.signedInWithPet().getString("userId"), head = Constant.BASE_URL + "/static/headImgs/default.png";
        Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChatSearchActivity.class));
        FrameLayout parent = new FrameLayout(a);
        List<ChatListItem> items = new ArrayList<>();
        // Two items that differ only in head picture: the first has the server's default image,
        // the second has "".
        for (String h : new String[]{head, ""}) items.add(new ChatListItem(null, "阿黄的主人", "900021", h, "花花", myId, "", 0, null, 0, 0L));
        for (BaseAdapter ad : new BaseAdapter[]{new ChatRecordAdapter(a, items), new ChatSearchAdapter(a, items, "花")}) {
            // For BaseAdapter rows, reuse means passing the first row back as convertView for
            // position 1.
            View row = ad.getView(0, null, parent);
            reuse(row, () -> ad.getView(1, row, parent));
        }
        List<FollowRecord> follows = new ArrayList<>();
        for (String h : new String[]{head, ""}) follows.add(new Gson().fromJson("{userName:'阿黄', headImg:'" + h + "', followTime:''}", FollowRecord.class));
        for (RecyclerView.Adapter ad : new RecyclerView.Adapter[]{new ChatListAdapter(a, items), new FollowRecordAdapter(a, follows, 1)}) {
            // RecyclerView adapters are reused by binding the same holder to position 1. View type
            // 0 is used for both adapters.
            RecyclerView.ViewHolder holder = ad.createViewHolder(parent, 0);
            ad.bindViewHolder(holder, 0);
            reuse(holder.itemView, () -> ad.bindViewHolder(holder, 1));
        }

        // chat rows: a picture that showed its date reused for one without; a text with my date reused for theirs
        List<ChatMsg> msgs = new ArrayList<>();
        String[] sides = {"from", "from", "to", "from"};
        for (int i = 0; i < 4; i++) {
            // Items 0 and 1 are received pictures (type 2), item 2 is my text ("to") and item 3 is
            // theirs (type 1). Each has its own date. The flag that is true only for item 0 is the
            // one under test: item 0 shows its date and item 1 does not.
            msgs.add(new ChatMsg(UuidUtils.getUUID(""), null, "阿黄的主人", "900021", head, "", myId, null, i < 2 ? "/upload/a.png" : "早",
                    sides[i], i < 2 ? 2 : 1, "2024-05-0" + (i + 1) + " 10:00:00", 0f, i == 0, false, 0, 1, 0L));
        }
        ChatAdapter chat = new ChatAdapter(a, msgs, null);
        // The picture holder uses item 0's view type; the text holder uses type 0.
        RecyclerView.ViewHolder pic = chat.createViewHolder(parent, chat.getItemViewType(0)), text = chat.createViewHolder(parent, 0);
        // Each holder is bound twice in a row, so the second binding must undo what the first
        // showed: the date text for pictures, and my side's date for the other side's text.
        chat.bindViewHolder(pic, 0);
        chat.bindViewHolder(pic, 1);
        chat.bindViewHolder(text, 2);
        chat.bindViewHolder(text, 3);
        assertEquals("", ((TextView) pic.itemView.findViewById(R.id.tvChatDate)).getText().toString());
        assertEquals(View.GONE, text.itemView.findViewById(R.id.tvToChatDate).getVisibility());
    }
}
