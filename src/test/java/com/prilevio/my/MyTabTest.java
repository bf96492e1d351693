/*
 * Robolectric tests of MyFragment inside MainActivity for the signed-in user. openMyTab marks the
 * user online, starts MainActivity and keeps the tab's list and refresh layout in fields for the
 * tests. Posts are made through the backend first. The tests then check the header, paging,
 * refresh and the collects view, and use each post's more dialog to pin, unpin and delete,
 * comparing the list with the backend.
 */
package com.prilevio.my;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static com.prilevio.my.MyUi.publish;
import static com.prilevio.my.MyUi.row;
import static com.prilevio.my.MyUi.text;
import static com.prilevio.my.MyUi.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab (MyFragment in MainActivity): profile header, my posts and collects, refresh, load more, pin, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Set by openMyTab and read by every step after it.
     */
    private RecyclerView rv;
    private BGARefreshLayout refresh;

    private void openMyTab(JSONObject me) throws Exception {
        Fixtures.onChatServer(me.getString("userId"));  // online, or MainActivity's heartbeat signs me out
        FragmentActivity main = (FragmentActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The tab is found among MainActivity's fragments; its view holds the list.
        View tab = MyUi.fragment(main, MyFragment.class).getView();
        rv = tab.findViewById(R.id.rvMyFeeling);
        refresh = tab.findViewById(R.id.refreshLayout);
    }

    @Test
    public void headerPostsLoadMoreRefreshAndCollects() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String token = me.getString("token");
        // Twelve posts fill page 1 and leave two for page 2.
        for (int i = 0; i < 12; i++) {
            publish(token, "帖子" + i);
        }
        JSONObject other = MyUi.someoneElse();
        String liked = publish(other.getString("token"), "别人的帖子");
        // Another user's post is collected (isdel 1), so the collects view has exactly one row
        // under the header.
        api("/api/collect", token, new JSONObject().fluentPut("id", liked).fluentPut("isdel", 1));

        openMyTab(me);
        waitRows(rv, 11);                                   // header + the first page of 10
        // The header names me by my pet's name followed by a fixed suffix.
        assertEquals(me.getString("petName") + "的主人", text(rv, 0, R.id.tvUserName));
        for (int img : new int[]{R.id.imgHead, R.id.imgPetHead}) {          // my picture and my pet's are shown
            // Both images load asynchronously, so each is waited for until it has a drawable.
            Host.waitUntil(() -> ((ImageView) row(rv, 0).findViewById(img)).getDrawable() != null);
        }
        // The header's right side opens settings.
        click(row(rv, 0).findViewById(R.id.layoutRight));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(text(rv, 1, R.id.tvContent).contains("帖子11"));

        refresh.beginLoadingMore();                     // the list's end pulled up: page 2
        waitRows(rv, 13);
        // 13 rows: header plus all twelve posts; the oldest, number 0, is last.
        assertTrue(text(rv, 12, R.id.tvContent).contains("帖子0"));

        publish(token, "新帖子");
        refresh.beginRefreshing();                      // pulled down: page 1 again
        waitRows(rv, 11);
        assertTrue(text(rv, 1, R.id.tvContent).contains("新帖子"));

        click(row(rv, 0).findViewById(R.id.layoutMyCollect));
        // The collects view replaces the list with the header plus the one collected post.
        waitRows(rv, 2);
        assertTrue(text(rv, 1, R.id.tvContent).contains("别人的帖子"));
    }

    @Test
    public void pinUnpinAndDeleteMyPost() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String token = me.getString("token");
        // Posted in this order, so the newer post is row 1 and the older is row 2.
        publish(token, "旧帖");
        String newer = publish(token, "新帖");
        openMyTab(me);
        waitRows(rv, 3);
        assertTrue(text(rv, 2, R.id.tvContent).contains("旧帖"));

        // The more button opens a dialog whose first action reads as pin while the post is not
        // pinned.
        click(row(rv, 2).findViewById(R.id.imgMore));
        TextView top = ShadowDialog.getLatestDialog().findViewById(R.id.tvTop);
        assertEquals("置顶", top.getText().toString());
        click(top);
        // Pinning moves the older post up to row 1 and shows its pinned mark.
        Host.waitUntil(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast())
                && text(rv, 1, R.id.tvContent).contains("旧帖"));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.tvIsTop).getVisibility());

        click(row(rv, 1).findViewById(R.id.imgMore));
        top = ShadowDialog.getLatestDialog().findViewById(R.id.tvTop);
        // On a pinned post the same action reads as unpin, and using it puts the newer post back
        // on row 1.
        assertEquals("取消置顶", top.getText().toString());
        click(top);
        Host.waitUntil(() -> text(rv, 1, R.id.tvContent).contains("新帖"));

        click(row(rv, 1).findViewById(R.id.imgMore));
        // Deleting the newer post leaves header plus the older one, and the backend keeps one post
        // without the deleted id.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete));
        waitRows(rv, 2);
        assertTrue(text(rv, 1, R.id.tvContent).contains("旧帖"));
        JSONObject mine = (JSONObject) api("/api/queryMyPosts", token, new JSONObject().fluentPut("pageNum", 1));
        assertEquals(1, mine.getIntValue("total"));
        assertTrue(!mine.toJSONString().contains("\"id\":\"" + newer + "\""));

        click(row(rv, 1).findViewById(R.id.imgMore));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete));
        waitRows(rv, 1);
        // With no posts left, a refresh adds a hint row under the header.
        refresh.beginRefreshing();                      // nothing left: the hint row
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == 2 && "还没有发布过动态".equals(text(rv, 1, R.id.tvHint)));
    }
}
