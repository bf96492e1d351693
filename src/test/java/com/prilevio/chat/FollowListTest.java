/*
 * Covers the follow list screen against the backend. Accounts are created and follows posted
 * through Fixtures, then the screen is opened and its state is read as one string of tab titles
 * plus each visible row's name and follow button text. The pager keeps pages side by side, so the
 * visible list is found by matching a page's left edge to the current item. The tests cover
 * search, follow back, unfollow after a confirm dialog, opening a chat from a row, and paging
 * while a search is active.
 */
package com.prilevio.chat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.chat.FollowListActivity;
import com.prilevio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Who I follow and who follows me: counts in the tab titles, search, follow and unfollow, and a chat from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class FollowListTest {

    /**
     * The pet name gets the phone's digits from index 5, so names differ between accounts and
     * between runs, and searches can single one out.
     */
    private static JSONObject user(String petName) throws Exception {
        String phone = Fixtures.newPhone();
        JSONObject u = Fixtures.login(phone);
        u.put("petName", petName + phone.substring(5));
        Fixtures.adopt(u.getString("token"), u.getString("petName"));
        return u;
    }

    private static void follow(String token, String whomId) throws Exception {
        // Makes the owner of token follow whomId directly on the server, bypassing the screen.
        Fixtures.post(Constant.BASE_URL + "/api/follow", token, new JSONObject().fluentPut("followerId", whomId).fluentPut("disable", 1));
    }

    private static TextView tab(FollowListActivity a, int i) {
        // The tab layout's first child holds one view per tab; index 0 is "我关注的" and index 1 is
        // "关注我的", each with its count.
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabLayoutFollow)).getChildAt(0)).getChildAt(i);
    }

    /** The tab titles, and for the page shown each row's name and follow state. */
    private static String screen(FollowListActivity a) {
        // The result reads like "我关注的 (2) | 关注我的 (1) | name:state | …", one entry per visible row;
        // the waits below match on this string.
        StringBuilder sb = new StringBuilder(tab(a, 0).getText() + " | " + tab(a, 1).getText());
        RecyclerView rv = shownList(a);
        // With no page lined up with the current item, only the two tab titles are returned.
        if (rv != null) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                sb.append(" | ").append(((TextView) row.findViewById(R.id.tvName)).getText())
                        .append(':').append(((TextView) row.findViewById(R.id.tvFollow)).getText());
            }
        }
        return sb.toString();
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> found) {
        // Searches depth first in child order, so the first list in a page comes first in the
        // result.
        if (v instanceof RecyclerView) found.add((RecyclerView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** The list on the pager's current page (pages lie side by side, one pager width apart). */
    private static RecyclerView shownList(FollowListActivity a) {
        ViewPager vp = a.findViewById(R.id.vpFollowList);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // Page n's left edge sits at n pager widths. For example, with a width of 400 and
            // current item 1, the page whose left edge is 400 is the one shown.
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                return lists(vp.getChildAt(i), new ArrayList<>()).get(0);
            }
        }
        return null;
    }

    @Test
    public void listsFollowsSearchesFollowsUnfollowsAndOpensAChat() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        JSONObject a = user("阿福"), b = user("贝贝"), c = user("豆豆");
        follow(me.getString("token"), a.getString("userId"));
        follow(me.getString("token"), c.getString("userId"));
        follow(b.getString("token"), me.getString("userId"));
        String an = a.getString("petName") + "的主人", bn = b.getString("petName") + "的主人", cn = c.getString("petName") + "的主人";

        FollowListActivity list = (FollowListActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class));
        Host.waitUntil(() -> screen(list).startsWith("我关注的 (2) | 关注我的 (1)"));
        assertEquals("我关注的 (2) | 关注我的 (1) | " + cn + ":取消关注 | " + an + ":取消关注", screen(list));

        // search who I follow
        EditText search = (EditText) shownList(list).getRootView().findViewById(R.id.edSearch);
        // Searches by a's pet name, which is unique thanks to the phone digits.
        search.setText(a.getString("petName"));
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The second tab's "(1)" followed only by a's row means the search left a single row.
        Host.waitUntil(() -> screen(list).endsWith("(1) | " + an + ":取消关注"));

        // follow back who follows me
        tab(list, 1).performClick();
        Host.waitUntil(() -> screen(list).endsWith("| " + bn + ":关注"));
        shownList(list).getChildAt(0).findViewById(R.id.layoutFollow).performClick();
        // Following back raises my count to 3, and b's row turns to "相互关注".
        Host.waitUntil(() -> screen(list).equals("我关注的 (3) | 关注我的 (1) | " + bn + ":相互关注"));
        assertEquals(list.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());

        // stop following someone, after saying so
        tab(list, 0).performClick();
        Host.waitUntil(() -> screen(list).endsWith("| " + an + ":取消关注"));
        RecyclerView mine = shownList(list);
        // The last row is a, the oldest of my follows.
        mine.getChildAt(mine.getChildCount() - 1).findViewById(R.id.layoutFollow).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认不再关注" + an + "的主人了吗？", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirm, a is gone from the list and my count drops back to 2.
        Host.waitUntil(() -> screen(list).startsWith("我关注的 (2)") && !screen(list).contains(an));

        // a row opens the chat with that person
        shownList(list).getChildAt(0).performClick();
        // After unfollowing a, b is my newest follow and sits in the first row.
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bn, chat.getStringExtra("userName"));
        assertEquals(b.getString("userId"), chat.getStringExtra("userId"));
        // The chat address is the user id joined to the server name with "@".
        assertEquals(b.getString("userId") + "@" + Constant.SERVER_NAME, chat.getStringExtra("userJid"));
    }

    @Test
    public void pagesFollowTheSearch() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        JSONObject a = user("阿福");
        follow(me.getString("token"), a.getString("userId"));       // followed first: the list's last
        // Eleven more follows make twelve, one more than a page holds; these accounts are made
        // without a pet.
        for (int i = 0; i < 11; i++) follow(me.getString("token"), Fixtures.login(Fixtures.newPhone()).getString("userId"));
        FollowListActivity list = (FollowListActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class));
        // The first page shows ten of the twelve.
        Host.waitUntil(() -> shownList(list) != null && shownList(list).getChildCount() == 10);
        View page = shownList(list).getRootView();
        BGARefreshLayout refresh = page.findViewById(R.id.followRefreshLayout);
        refresh.beginLoadingMore();
        // Loading more appends the remaining two rows.
        Host.waitUntil(() -> shownList(list).getChildCount() == 12);
        // The existing comment gives the reason for this wait: the footer hides 300 ms after a
        // page, and 500 ms covers it.
        Host.idleFor(500);                                          // the footer hides 300 ms after a page
        refresh.beginLoadingMore();                                 // nothing more to load
        Host.idleFor(500);
        // With every row already loaded, a second load more must end without staying in the
        // loading state.
        assertFalse(refresh.isLoadingMore());

        // a search starts from page 1, and its next page is searched too
        EditText search = page.findViewById(R.id.edSearch);
        search.setText("宠友");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search is expected to match the eleven new accounts but not a, so it shows a first
        // page of ten.
        Host.waitUntil(() -> shownList(list).getChildCount() == 10);
        refresh.beginRefreshing();                                  // pulling down keeps the search
        Host.waitUntil(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        // While searching, the first tab counts the search's matches, 11, not all 12 follows.
        assertTrue(screen(list).startsWith("我关注的 (11)"));
        refresh.beginLoadingMore();
        Host.waitUntil(() -> shownList(list).getChildCount() > 10);
        // The search's second page adds just the eleventh match, and a is still left out.
        assertEquals(11, shownList(list).getChildCount());
        assertFalse(screen(list).contains(a.getString("petName")));

        // cancelling the search starts again from page 1
        page.findViewById(R.id.tvCancel).performClick();
        // Cancelling goes back to the full count of 12 and shows only page 1's ten rows.
        Host.waitUntil(() -> screen(list).startsWith("我关注的 (12)"));
        assertEquals(10, shownList(list).getChildCount());
    }
}
