/*
 * Sets up users, posts and a follow through Fixtures, opens MainActivity under Robolectric, clicks
 * the tabs in layoutTab and waits with Host.waitUntil for each fragment's data or WebView page to
 * appear. Helpers find a tab by index, a fragment's root view by class, and search a view tree for
 * visible text; webPage also checks the loaded front-end URL answers 200. Further tests cover the
 * publish and search entries, the heartbeat started on open, and an incoming chat message raising
 * the unread badge. Every test that opens the screen first puts the signed-in user on the chat
 * server with Fixtures.onChatServer.
 */
package com.prilevio.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.square.PublishActivity;
import com.prilevio.activity.square.SearchFeelingActivity;
import com.prilevio.fragment.MyFragment;
import com.prilevio.fragment.MyWebFragment;
import com.prilevio.fragment.PetFragment;
import com.prilevio.fragment.SquareFragment;
import com.prilevio.fragment.SquareNewFragment;
import com.prilevio.models.ChatMsg;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;
import com.prilevio.utils.greenDao.CustomMethod;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its six tabs, each tab's fragment starting and loading, SWITCH_TAB, the publish and search entries,
 * and the heartbeat it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity open() throws Exception {
        // Host.start builds and shows the activity from a plain intent, with no extras.
        return (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static View tab(Activity main, int index) {
        // A tab is the child of layoutTab at this index; clicking it moves the ViewPager to the
        // same index.
        return ((LinearLayout) main.findViewById(R.id.layoutTab)).getChildAt(index);
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Pages are looked up among the fragments the manager holds, which already includes
        // SquareNewFragment before its tab is clicked; a type not found fails with its name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** True when a shown TextView under root has text containing s. */
    private static boolean shows(View root, String s) {
        // A hidden view hides its whole subtree, so the search returns false there without looking
        // at children.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The H5 page a WebView page loaded, after checking the stand-in front server serves it. */
    private static String webPage(View page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // Opening the URL directly confirms the front server answers 200 for the page the WebView
        // was pointed at.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        return url;
    }

    private static String newPost(String token, String text) throws Exception {
        // Returns the text so callers keep the unique content they later look for on screen.
        Fixtures.post(Constant.BASE_URL + "/api/addFeeling", token, new JSONObject().fluentPut("content", text));
        return text;
    }

    @Test
    public void afterLoginEachTabOpensItsFragmentWhichLoadsWhenFirstShown() throws Exception {
        // Another user's post makes sure the recommended feed holds more than the user's own.
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        newPost(other.getString("token"), "square post");
        JSONObject me = Fixtures.signedInWithPet();
        String mine = newPost(me.getString("token"), "my post " + Fixtures.newPhone());
        // Following the other user gives the chat tab one related user to fetch.
        Fixtures.post(Constant.BASE_URL + "/api/follow", me.getString("token"),
                new JSONObject().fluentPut("followerId", other.getString("userId")).fluentPut("disable", 1));
        String myId = me.getString("userId");
        Fixtures.onChatServer(myId);

        MainActivity main = open();
        ViewPager pages = main.findViewById(R.id.vpMain);
        assertEquals(6, ((LinearLayout) main.findViewById(R.id.layoutTab)).getChildCount());
        Host.waitUntil(() -> shows(page(main, PetFragment.class), me.getString("petName")));

        // the chat tab fetches the related users once it is shown, and stores them for the chat search
        assertTrue(CustomMethod.getUserInfo("", myId).isEmpty());
        tab(main, 1).performClick();
        assertEquals(1, pages.getCurrentItem());
        // Exactly one related user, the followed one, is stored under myId once the chat tab has
        // shown.
        Host.waitUntil(() -> CustomMethod.getUserInfo("", myId).size() == 1);

        // the square's recommended feed (the newest posts; theirs makes sure there is one)
        RecyclerView feed = page(main, SquareNewFragment.class).findViewById(R.id.rvFeeling);
        // No adapter before the tab is shown, so the feed loads only when first shown.
        assertNull(feed.getAdapter());
        tab(main, 2).performClick();
        // More than one item means posts beyond a single one, here the other user's and the user's
        // own.
        Host.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);

        tab(main, 3).performClick();
        assertEquals(Constant.FRONT_BASE_URL + "/Setups", webPage(page(main, MyWebFragment.class)));

        tab(main, 4).performClick();
        // The profile tab lists the user's own post, matched by its unique text.
        Host.waitUntil(() -> shows(page(main, MyFragment.class), mine));

        tab(main, 5).performClick();
        assertEquals(5, pages.getCurrentItem());
        assertEquals(Constant.FRONT_BASE_URL + "/square", webPage(page(main, SquareFragment.class)));
    }

    @Test
    public void aPostPublishedFromAnotherTabSwitchesToTheSquare() throws Exception {
        Fixtures.onChatServer(Fixtures.signedInWithPet().getString("userId"));
        MainActivity main = open();
        ViewPager pages = main.findViewById(R.id.vpMain);
        tab(main, 1).performClick();

        main.findViewById(R.id.tvMainPublish).performClick();
        Activity publish = Host.next(main);
        assertEquals(PublishActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.edContent)).setText("published from the chat tab");
        publish.findViewById(R.id.layoutConfirm).performClick();
        Host.waitUntil(() -> ShadowToast.showedToast("发布成功！"));
        // Right after the success toast the pager still shows the chat tab; 1000 ms of looper time
        // later it has switched to index 2, the recommended square.
        assertEquals(1, pages.getCurrentItem());

        Host.idleFor(1000);
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void searchEntryOpensThePostSearch() throws Exception {
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        String post = newPost(other.getString("token"), "wanted post " + Fixtures.newPhone());
        Fixtures.onChatServer(Fixtures.signedInWithPet().getString("userId"));
        MainActivity main = open();

        main.findViewById(R.id.tvMainSearch).performClick();
        Activity search = Host.next(main);
        assertEquals(SearchFeelingActivity.class, search.getClass());
        // The search list shows the other user's post by its unique text with nothing typed into
        // the search.
        Host.waitUntil(() -> shows(search.findViewById(R.id.rvSearchFeeling), post));
    }

    @Test
    public void mainScreenStartsTheHeartbeat() throws Exception {
        // An earlier test's presence polls may still answer; an "unavailable" one would stop this heartbeat.
        OkHttpClient polls = ReflectionHelpers.getStaticField(OkHttpUtils.class, "okHttpClient");
        // Cancelling every call on the shared client and waiting until none run keeps a late
        // answer from an earlier test out of this one.
        polls.dispatcher().cancelAll();
        Host.waitUntil(() -> polls.dispatcher().runningCallsCount() == 0);
        // Runs callbacks already posted to the main looper, so none left from cancelled calls land
        // after the reset below.
        ShadowLooper.idleMainLooper();
        // as after the splash in a new process: the user is stored and on the chat server, but no START_HEARTBEAT
        // came from LoginActivity. Opening the screen moves the looper's clock, at times past the first presence
        // poll; off the chat server, its "unavailable" would stop the heartbeat again.
        BaseApplication.setIsHeartBeating(false);
        Fixtures.onChatServer(Fixtures.signedInWithPet().getString("userId"));
        open();
        // The flag turns true once opening the screen has started the heartbeat.
        Host.waitUntil(BaseApplication::isHeartBeating);
    }

    @Test
    public void aChatMessageShowsOnTheChatTab() throws Exception {
        String partner = Fixtures.login(Fixtures.newPhone()).getString("userId");
        String myId = Fixtures.signedInWithPet().getString("userId");
        Fixtures.onChatServer(myId);
        MainActivity main = open();
        TextView unread = main.findViewById(R.id.tvChatUnread);
        // With no messages yet the badge is hidden.
        assertEquals(View.GONE, unread.getVisibility());

        // A second connection from the same manager plays the partner's phone: it connects,
        // creates the partner's chat account and logs in under resource test.
        XMPPConnection phone = XmppConnectionManager.getInstance().init();
        phone.connect();
        phone.getAccountManager().createAccount(partner, "XMPP_PASSWORD_PLACEHOLDER");
        phone.login(partner, "XMPP_PASSWORD_PLACEHOLDER", "test");
        ChatMsg msg = new ChatMsg();
        msg.setFromId(partner);
        msg.setToId(myId);
        msg.setType(1);
        msg.setContent("hello");
        // The body is the ChatMsg as JSON, type 1, from the partner to the user's JID; the badge
        // then counts it as one unread message.
        phone.getChatManager().createChat(CommonUtils.getJid(myId), null).sendMessage(JSON.toJSONString(msg));
        Host.waitUntil(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
        // Disconnecting ends the partner's session so it does not carry into later tests.
        phone.disconnect();
    }
}
