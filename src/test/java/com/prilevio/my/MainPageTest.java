/*
 * Robolectric tests of MainActivity's sibling screen for another user's page, opened with that
 * user's id in the "otherId" extra. Posts are created through the backend first. Then the list is
 * checked as header row plus posts, newest first, through load more, pull to refresh and the
 * reload broadcast. Other checks cover a picture post and a post with a place, a follow toggle
 * checked against the backend, and the chat button's intent. open sets the shared rv field, so it
 * must run before any row helper.
 */
package com.prilevio.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import java.util.Arrays;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static com.prilevio.my.MyUi.publish;
import static com.prilevio.my.MyUi.row;
import static com.prilevio.my.MyUi.text;
import static com.prilevio.my.MyUi.waitRows;
import static com.prilevio.utils.Constant.BASE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page (MainPageActivity): profile, posts, load more, refresh, follow/unfollow, chat. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private RecyclerView rv;

    /**
     * Starts the page for otherId and keeps its list in rv for the helpers.
     */
    private Activity open(String otherId) throws Exception {
        Activity page = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class).putExtra("otherId", otherId));
        rv = page.findViewById(R.id.rvMyFeeling);
        return page;
    }

    @Test
    public void profilePostsLoadMoreAndRefresh() throws Exception {
        Fixtures.signedInWithPet();
        JSONObject other = MyUi.someoneElse();
        // Twelve posts fill page 1 (10) and leave two for page 2.
        for (int i = 0; i < 12; i++) {
            publish(other.getString("token"), "TA的帖子" + i);
        }
        Activity page = open(other.getString("userId"));
        BGARefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // 11 rows: the profile header plus page 1; row 1 is the newest post, number 11.
        waitRows(rv, 11);
        JSONObject them = (JSONObject) api("/api/queryMyInf", other.getString("token"), new JSONObject());
        assertEquals(them.getString("userName"), text(rv, 0, R.id.tvUserName));
        assertTrue(text(rv, 1, R.id.tvContent).contains("TA的帖子11"));

        refresh.beginLoadingMore();                     // page 2: the last two posts
        // Header plus all 12 posts; row 12 is the oldest, number 0.
        waitRows(rv, 13);
        assertTrue(text(rv, 12, R.id.tvContent).contains("TA的帖子0"));

        publish(other.getString("token"), "TA的新帖子");
        refresh.beginRefreshing();
        // Refreshing drops back to header plus page 1, now led by the new post.
        waitRows(rv, 11);
        assertTrue(text(rv, 1, R.id.tvContent).contains("TA的新帖子"));

        Host.idleFor(300);                                  // the last load-more's footer goes
        refresh.beginLoadingMore();
        // Load more after the refresh gives header plus 13 posts.
        waitRows(rv, 14);
        page.sendBroadcast(new Intent(Constant.QUERY_MY_FEELINGS));    // a reload starts again at page 1
        waitRows(rv, 11);
    }

    @Test
    public void aPostsPictureAndPlace() throws Exception {
        Fixtures.signedInWithPet();
        JSONObject other = MyUi.someoneElse();
        // The key "locatin" is spelled as the backend takes it here.
        api("/api/addFeeling", other.getString("token"), new JSONObject().fluentPut("content", "在这里").fluentPut("locatin", "上海市黄浦区"));
        api("/api/addFeeling", other.getString("token"), new JSONObject().fluentPut("content", "一张图")
                .fluentPut("imgUrls", Arrays.asList(new JSONObject().fluentPut("imgUrl", "/upload/d.png"))));
        open(other.getString("userId"));
        waitRows(rv, 3);                                    // newest first: the picture, then the place

        // Clicking the first picture opens a viewer at position 0.
        click(row(rv, 1).findViewById(R.id.imgPic));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("position", -1));
        View placed = row(rv, 2);
        assertEquals(View.VISIBLE, placed.findViewById(R.id.layoutLocationName).getVisibility());
        // Binding the picture post into the place row's holder must hide the location layout
        // again, so a reused holder shows no stale place.
        rv.getAdapter().onBindViewHolder(rv.getChildViewHolder(placed), 1);   // its holder reused for the picture
        assertEquals(View.GONE, placed.findViewById(R.id.layoutLocationName).getVisibility());
    }

    @Test
    public void followUnfollowAndChat() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        JSONObject other = MyUi.someoneElse();
        String otherId = other.getString("userId");
        Activity page = open(otherId);
        waitRows(rv, 1);                                    // TA has no posts: the header alone
        TextView follow = row(rv, 0).findViewById(R.id.btnFollow);
        assertEquals("关注TA", follow.getText().toString());
        JSONObject ask = new JSONObject().fluentPut("userId", otherId);

        click(follow);
        // The button text flips, and the backend's isFollowed follows it.
        Host.waitUntil(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals(1, ((JSONObject) api("/api/queryPersonInf", token, ask)).getIntValue("isFollowed"));
        click(follow);
        Host.waitUntil(() -> "关注TA".equals(follow.getText().toString()));
        assertEquals(0, ((JSONObject) api("/api/queryPersonInf", token, ask)).getIntValue("isFollowed"));

        click(row(rv, 0).findViewById(R.id.btnChat));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(otherId, chat.getStringExtra("userId"));
        // The chat screen gets the user's id and a picture URL that begins with BASE_URL plus a
        // slash.
        assertTrue(chat.getStringExtra("userHead").startsWith(BASE_URL + "/"));   // a person's picture is a whole URL
    }
}
