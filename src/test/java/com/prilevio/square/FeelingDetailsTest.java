/*
 * Robolectric tests of the post detail screen against the live backend. Each test builds authors,
 * a post and comments through the Square helpers and signs in a new user with
 * Fixtures.signedInWithPet. It then starts FeelingDetailsActivity with the post's feelingId extra
 * and uses rows() to wait for a given row count before reading positions. Row 0 is the post
 * itself, and comments follow with the newest first. The tests cover commenting, replying,
 * deleting, reporting, paging and a deleted post.
 */
package com.prilevio.square;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One post with its comments (FeelingDetailsActivity): comment, reply, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class FeelingDetailsTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list once it shows count rows (the post's header row included). */
    private static RecyclerView rows(FeelingDetailsActivity details, int count) {
        RecyclerView rv = details.findViewById(R.id.rvFeelingDetails);
        // The count includes the post's header row, so 2 means the post plus one comment. Waiting
        // for the adapter as well as the count keeps positions from being read before the list is
        // filled.
        Host.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return Square.laidOut(rv);
    }

    private static void send(FeelingDetailsActivity details, String comment) {
        EditText edComment = details.findViewById(R.id.edComment);
        edComment.setText(comment);
        // The comment is submitted through the editor's send action, as the keyboard's send key
        // would submit it.
        edComment.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Taps "more" on a comment row and then the dialog's item. */
    private static void action(RecyclerView rv, int position, int item) {
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgMore).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The item must be visible before it is clicked, so a hidden menu entry fails here instead
        // of being clicked.
        assertEquals(View.VISIBLE, dialog.findViewById(item).getVisibility());
        dialog.findViewById(item).performClick();
    }

    @Test
    public void commentReplyDeleteAndReport() throws Exception {
        // The post's author and the first commenter are both other users; the signed-in user is a
        // third person who writes the later comments.
        JSONObject author = Square.person();
        JSONObject first = Square.person();
        String id = Square.post(author, "content", "看看我的猫");
        String commentId = Square.api(first, "/api/comments", "feelingId", id, "comments", "好可爱")
                .getJSONObject("data").getString("id");
        Fixtures.signedInWithPet();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeelingDetailsActivity.class).putExtra("feelingId", id);
        FeelingDetailsActivity details = (FeelingDetailsActivity) Host.start(intent);
        RecyclerView rv = rows(details, 2);
        assertTrue(text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvContent).contains("看看我的猫"));
        assertEquals("好可爱", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvContent));

        send(details, "我也想养");
        rv = rows(details, 3);
        // The header's comment count goes from 1 to 2, and the new comment comes before the older
        // one.
        assertEquals("2", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvComment));
        assertEquals("我也想养", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvContent));

        // Tapping a comment answers its author.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("回复：" + first.getString("userName"), ((EditText) details.findViewById(R.id.edComment)).getHint().toString());
        send(details, "同意");
        rv = rows(details, 4);
        assertEquals("回复" + first.getString("userName") + ": 同意", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvContent));

        // After the reply, row 1 is the reply, row 2 is my earlier comment and row 3 is the first
        // user's comment. Deleting row 2 removes my comment and moves the first user's comment up
        // to row 2.
        action(rv, 2, R.id.tvDel);
        rv = rows(details, 3);
        assertEquals(details.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertEquals("好可爱", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.tvContent));

        // Someone else's comment offers a report, not a delete; so does the post.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgMore).performClick();
        // On another user's comment, the delete item is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvDel).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvComplain).performClick();
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(commentId, report.getStringExtra("id"));
        // The report screen receives the comment's id with type 2; reporting the post itself
        // passes the post's id with type 1.
        assertEquals(2, report.getIntExtra("type", 0));
        details.findViewById(R.id.layoutComplain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvComplain).performClick();
        report = shadowOf(details).getNextStartedActivity();
        assertEquals(id, report.getStringExtra("id"));
        assertEquals(1, report.getIntExtra("type", 0));
    }

    @Test
    public void aPullUpShowsTheNextPageOfComments() throws Exception {
        JSONObject author = Square.person();
        String id = Square.post(author, "content", "评论多");
        // Eleven comments are added, numbered 0 to 10. The first page holds 10 rows after the
        // header, the newest being comment 10, so the oldest comment, number 0, arrives only with
        // the next page.
        for (int i = 0; i < 11; i++) {
            Square.api(author, "/api/comments", "feelingId", id, "comments", "第" + i + "条");
        }
        Fixtures.signedInWithPet();
        FeelingDetailsActivity details = (FeelingDetailsActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
                FeelingDetailsActivity.class).putExtra("feelingId", id));
        // A one-element array lets the anonymous observer record that it was called. onChanged is
        // the callback for notifyDataSetChanged, so the new page must arrive through a whole-data
        // change.
        boolean[] told = {false};
        rows(details, 11).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        ((BGARefreshLayout) details.findViewById(R.id.refreshLayout)).beginLoadingMore();
        // The loaded page adds one row, so comment 0 ends up at position 11.
        assertEquals("第0条", text(rows(details, 12).findViewHolderForAdapterPosition(11).itemView, R.id.tvContent));
        assertTrue(told[0]);
    }

    @Test
    public void aDeletedPostSaysSo() throws Exception {
        JSONObject author = Square.person();
        String id = Square.post(author, "content", "马上删");
        // The author deletes the post before the screen opens it, so the screen should answer with
        // the deleted-post toast.
        Square.api(author, "/api/delMyPost", "feelingId", id);
        Fixtures.signedInWithPet();
        Host.start(new Intent(RuntimeEnvironment.getApplication(), FeelingDetailsActivity.class).putExtra("feelingId", id));
        Host.waitUntil(() -> "该帖子已被删除！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
