/*
 * Drives the square tab of MainActivity against a live backend. One test checks the recommended
 * and followed feeds, including a refresh and a load-more. The other checks the unread dot driven
 * by the poll and the messages list it leads to. Both build their users and posts with Square
 * before opening the screen, and find views by walking from SquareNewFragment through its
 * ViewPager to each FeelingFragment's RecyclerView.
 */
package com.prilevio.square;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.square.NewMessageActivity;
import com.prilevio.fragment.FeelingFragment;
import com.prilevio.fragment.SquareNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareFeedTest {
    /** The square tab of the main screen, with the signed-in user online as after a login. */
    private SquareNewFragment openSquare(JSONObject me) throws Exception {
        Fixtures.onChatServer(me.getString("userId"));
        // Child 2 of layoutTab is the square tab; Square.fragment also searches child fragments to
        // find SquareNewFragment.
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.layoutTab)).getChildAt(2).performClick();
        return Square.fragment(main, SquareNewFragment.class);
    }

    private static FeelingFragment tab(SquareNewFragment square, int i) {
        ViewPager pager = square.getView().findViewById(R.id.vpSquare);
        // The test reads this fragment's view, so it relies on getItem returning the fragment
        // already on screen.
        return (FeelingFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static RecyclerView list(FeelingFragment feed) {
        return feed.getView().findViewById(R.id.rvFeeling);
    }

    @Test
    public void recommendedAndFollowedTabsLoadTopicsAndPages() throws Exception {
        JSONObject friend = Square.person();
        JSONObject stranger = Square.person();
        String mark = "f" + friend.getString("userId");
        Square.post(friend, "content", "友的动态 " + mark, "topic", "萌宠日常");
        Square.post(stranger, "content", "路人的动态 s" + stranger.getString("userId"));
        JSONObject me = Fixtures.signedInWithPet();
        // Makes me follow friend only, so the followed tab holds friend's posts and none of
        // stranger's.
        Square.api(me, "/api/follow", "followerId", friend.getString("userId"), "disable", 1);

        SquareNewFragment square = openSquare(me);
        RecyclerView recommended = list(tab(square, 0));
        Square.waitForRow(recommended, mark);
        Square.waitForRow(recommended, "s" + stranger.getString("userId"));
        // Row 0 of the recommended list is a header holding the topic list, not a post.
        RecyclerView topics = Square.row(recommended, 0).findViewById(R.id.rvTopic);
        assertTrue(topics.getAdapter().getItemCount() > 0);

        ((ViewPager) square.getView().findViewById(R.id.vpSquare)).setCurrentItem(1);
        RecyclerView followed = list(tab(square, 1));
        // Row 0 is again a header, so friend's one post is row 1 and the list holds two rows in
        // all.
        assertEquals(1, Square.waitForRow(followed, mark));
        assertEquals(2, followed.getAdapter().getItemCount());

        // Eleven more posts: a pull shows the newest page of ten, a load-more the rest.
        for (int i = 0; i < 11; i++) {
            // Eleven posts newer than the first one, numbered 0 to 10.
            Square.post(friend, "content", "第" + i + "条 " + mark);
        }
        BGARefreshLayout refresh = tab(square, 1).getView().findViewById(R.id.refreshLayout);
        refresh.beginRefreshing();
        // The header plus a page of ten makes 11 rows, with the newest post, 第10条, at row 1.
        assertEquals(1, Square.waitForRow(followed, "第10条"));
        assertEquals(11, followed.getAdapter().getItemCount());
        refresh.beginLoadingMore();
        // The load-more adds the last two: 第0条 and the first post, giving 13 rows with the oldest
        // at 12.
        Host.waitUntil(() -> followed.getAdapter().getItemCount() == 13);
        assertEquals(12, Square.indexOf(followed, "友的动态"));
    }

    @Test
    public void thePollShowsTheUnreadDotAndTheMessagesList() throws Exception {
        BaseApplication.setIsHeartBeating(false); // a static flag: an earlier test's app may have set it
        JSONObject other = Square.person();
        JSONObject me = Fixtures.signedInWithPet();
        String id = Square.post(me, "content", "求点赞");
        SquareNewFragment square = openSquare(me);
        ImageView dot = square.getView().findViewById(R.id.imgUnread);
        // No one has acted on the post yet, so after 1.5 s of idling the dot stays hidden.
        Host.idleFor(1500);
        assertEquals(View.GONE, dot.getVisibility());

        Square.api(other, "/api/like", "id", id, "isdel", 1);
        Square.api(other, "/api/comments", "feelingId", id, "comments", "真棒");
        // Idles two minutes of the app's time so a poll runs after the like and the comment.
        Host.idleFor(2 * 60 * 1000);
        Host.waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        square.getView().findViewById(R.id.layoutMessage).performClick();
        // The tap hides the dot right away, before the messages screen opens.
        assertEquals(View.GONE, dot.getVisibility());
        NewMessageActivity messages = (NewMessageActivity) Host.next(square.getActivity());
        RecyclerView rv = messages.findViewById(R.id.rvNewMessage);
        Host.waitUntil(() -> rv.getAdapter() != null);
        String name = other.getString("userName");
        // Newest first: the comment sits at row 0, above the earlier like.
        assertEquals(name + "评论了你的帖子:真棒", text(Square.row(rv, 0)));
        assertEquals(name + "点赞了你的帖子", text(Square.row(rv, 1)));
        // Loading more past the last page ends the indicator.
        BGARefreshLayout more = messages.findViewById(R.id.refreshLayout);
        more.beginLoadingMore();
        // Each check idles 300 ms so the load-more's answer can land before the indicator is read.
        Host.waitUntil(() -> {
            Host.idleFor(300);
            return !more.isLoadingMore();
        });
        Square.row(rv, 0).findViewById(R.id.layoutRoot).performClick();
        // A message row opens the post it refers to, passing the post's id as the feelingId extra.
        assertEquals(id, shadowOf(messages).getNextStartedActivity().getStringExtra("feelingId"));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
    }
}
