/*
 * Robolectric tests for the chat details screen, which is reached from a conversation, and for the
 * report screen. The first test seeds a signed-in user, a second account, a follow between them
 * and one received message. It then clicks from the main tab into the conversation and on to its
 * details screen. There it checks that block toggles on the server, that three screens open with
 * the other person's id, and that a remark reaches the server, the chat title and the list row.
 * The second test drives the report form through refused and accepted input, reading each outcome
 * from the latest toast.
 */
package com.prilevio.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.chat.ChatDetailsActivity;
import com.prilevio.activity.chat.ChatSearchDetailsActivity;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.chat.RemarkActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's "more" screen: block, record search, report, the other's page, the remark; and the report screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChatDetailsTest {

    /**
     * Posts chatterId to the remark-and-block query with the given token and returns the
     * response's "data" object. The tests read "isDefriend" and "note" from it to confirm on the
     * server what the screen changed.
     */
    private static JSONObject query(String token, String otherId) throws Exception {
        return Fixtures.post(Constant.BASE_URL + "/api/queryRemarkAndIsDefrinend", token,
                new JSONObject().fluentPut("chatterId", otherId)).getJSONObject("data");
    }

    /**
     * One long walk through the app: each step depends on the activity the previous one opened, so
     * the steps cannot be reordered.
     */
    @Test
    public void blocksReportsAndSetsTheRemarkShownForTheChat() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String myId = me.getString("userId"), token = me.getString("token");
        Fixtures.onChatServer(myId);  // online, or MainActivity's heartbeat signs me out
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        String otherId = other.getString("userId");
        // Follows the other account with my token before any screen opens, so the tab has a
        // related person to fetch. The wait below requires that fetch to store one.
        Fixtures.post(Constant.BASE_URL + "/api/follow", token, new JSONObject().fluentPut("followerId", otherId).fluentPut("disable", 1));
        // One unread message from one minute ago: it is the only conversation, so the list must
        // settle at exactly one row.
        ChatListTest.received(otherId, "阿黄的主人", myId, "你好", 1, 1);

        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((LinearLayout) main.findViewById(R.id.layoutTab)).getChildAt(1).performClick();
        RecyclerView list = main.findViewById(R.id.lvChatMain);
        // The row is clicked only after both hold: the single row is laid out, and the tab's fetch
        // has stored at least one user on the device.
        Host.waitUntil(() -> list.getChildCount() == 1 && !BaseApplication.getDaoSession().getUserDao().loadAll().isEmpty());
        list.getChildAt(0).findViewById(R.id.layoutMain).performClick();
        ChatActivity chat = (ChatActivity) Host.next(main);
        TextView title = chat.findViewById(R.id.tvTitle);
        // Before any remark, the title is the sender name carried by the seeded message. The same
        // view is checked again after the remark.
        assertEquals("阿黄的主人", title.getText().toString());
        chat.findViewById(R.id.layoutMore).performClick();
        ChatDetailsActivity details = (ChatDetailsActivity) Host.next(chat);

        // block, then unblock
        TextView block = details.findViewById(R.id.tvBlackList);
        // Each click is followed by a wait for the label to flip before the server is queried, so
        // the query sees the finished change: isDefriend reads 1 after blocking and 0 after
        // unblocking.
        Host.waitUntil(() -> details.getString(R.string.dislike).contentEquals(block.getText()));
        block.performClick();
        Host.waitUntil(() -> details.getString(R.string.cancel_dislike).contentEquals(block.getText()));
        assertEquals(1, (int) query(token, otherId).getInteger("isDefriend"));
        block.performClick();
        Host.waitUntil(() -> details.getString(R.string.dislike).contentEquals(block.getText()));
        assertEquals(0, (int) query(token, otherId).getInteger("isDefriend"));

        // the record search, the report and the other's page open for this person
        Object[][] opens = {{R.id.tvChatRecord, ChatSearchDetailsActivity.class, "fromUserId"},
                {R.id.tvComplain, ComplainActivity.class, "fromUserId"}, {R.id.tvOtherPage, MainPageActivity.class, "otherId"}};
        // Each entry holds a button id, the activity it must start and the extra that carries the
        // other's id. The personal page uses "otherId", while record search and report use
        // "fromUserId".
        for (Object[] o : opens) {
            details.findViewById((int) o[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent opened = shadowOf(details).getNextStartedActivity();
            assertEquals(((Class<?>) o[1]).getName(), opened.getComponent().getClassName());
            assertEquals(otherId, opened.getStringExtra((String) o[2]));
        }

        // the remark: saved on the server, then the chat's title and its row in the list
        details.findViewById(R.id.tvRemark).performClick();
        RemarkActivity remark = (RemarkActivity) Host.next(details);
        ((EditText) remark.findViewById(R.id.edRemark)).setText("隔壁老王");
        remark.findViewById(R.id.layoutConfirm).performClick();
        // Confirming closes the remark screen. The toast and the server are read only after it is
        // finishing.
        Host.waitUntil(remark::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("隔壁老王", query(token, otherId).getString("note"));
        // The title view and the list were captured before the remark, so these waits prove that
        // the open chat and the list row update in place, without being reopened.
        Host.waitUntil(() -> "隔壁老王".contentEquals(title.getText()));
        Host.waitUntil(() -> "隔壁老王".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText()));
    }

    /**
     * The report screen is started directly with fromUserId, as the details screen passes it,
     * without going through the main activity.
     */
    @Test
    public void reportRefusesBadInputAndSendsAGoodOne() throws Exception {
        Fixtures.signedInWithPet();
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        ComplainActivity complain = (ComplainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
                ComplainActivity.class).putExtra("fromUserId", other.getString("userId")));
        EditText content = complain.findViewById(R.id.edContent), phone = complain.findViewById(R.id.edPhone);
        // Each row holds content, phone and the toast expected. The cases are empty content; 201
        // copies of one character, one over the limit; a valid text with no phone; and a ten-digit
        // phone.
        String[][] refused = {{"", "13800138000", "请输入举报内容！"}, {new String(new char[201]).replace('\0', '坏'), "13800138000", "举报内容超过200字！"},
                {"发广告", "", "请输入手机号！"}, {"发广告", "1380013800", "请输入正确的手机号！"}};
        for (String[] r : refused) {
            content.setText(r[0]);
            phone.setText(r[1]);
            complain.findViewById(R.id.layoutConfirm).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the four refused inputs may close the screen.
        assertTrue(!complain.isFinishing());
        // Exactly 200 characters, the largest length allowed, together with the eleven-digit
        // phone, is accepted: the screen finishes with the success toast.
        content.setText(new String(new char[200]).replace('\0', '骗'));
        phone.setText("13800138000");
        complain.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(complain::isFinishing);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }
}
