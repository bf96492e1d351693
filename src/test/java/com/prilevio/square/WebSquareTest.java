/*
 * Exercises the two WebView screens without running any page script. Page load, page finish and
 * the page's calls into the app are driven through Robolectric's ShadowWebView. loadsWithToken
 * plays the browser's onPageFinished and checks that the app answers with a javascript: call
 * carrying the token. js calls the app's "toMobile" bridge object directly, and opened pops the
 * next started activity to check where a call led. In SquareFragment the page's calls open
 * WebActivity with a front-end URL, while in WebActivity the same names open native screens, a
 * dialog, the file chooser or finish the page.
 */
package com.prilevio.square;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.chat.ComplainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.activity.square.VideoActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.fragment.SquareFragment;
import com.prilevio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web square (SquareFragment) and H5 pages (WebActivity): page, token, and the page's calls to the app. */
@RunWith(RobolectricTestRunner.class)
public class WebSquareTest {
    /**
     * Base of every front-end URL checked here.
     */
    private static final String FRONT = Constant.FRONT_BASE_URL;

    /** Checks the page loaded, finishes it as the browser does, and checks the token was handed to it. */
    private static void loadsWithToken(WebView web, String url, String token) {
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        // The shadow records loads but runs no page, so the finish event has to be raised by hand
        // for the app to inject the token.
        page.getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:getToken('" + token + "')", page.getLastLoadedUrl());
    }

    /** What the page's window.toMobile.showInfoFromJs(args...) does. */
    private static void js(WebView web, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("toMobile");
        // Looks the method up by argument count, each parameter a String: two arguments find the
        // two-String method, and the single "cancel" argument finds a one-String method.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod("showInfoFromJs", types);
        // Lets reflection call the method even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, args);
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Pops the next recorded start, so each check consumes exactly one intent; with none
        // started, reading its component throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void webSquarePageGetsTheTokenAndOpensWhatItsCallsName() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        Fixtures.onChatServer(me.getString("userId"));
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WebView web = Square.fragment(main, SquareFragment.class).getView().findViewById(R.id.webView);
        loadsWithToken(web, FRONT + "/square", me.getString("token"));

        // Each row holds a call name, its JSON argument and the path the app must append to FRONT,
        // e.g. id 7 with isComment 1 gives FRONT + "/recommendDetails?id=7&isComment=1", and "{}"
        // gives the bare path "/moreUser".
        String[][] calls = {
                {"recommendDetails", "{\"id\":\"7\",\"isComment\":1}", "/recommendDetails?id=7&isComment=1"},
                {"topicDetails", "{\"topic\":\"猫\"}", "/topicDetails?topic=猫"},
                {"otherUser", "{\"userId\":\"100001\"}", "/otherUser?userId=100001"},
                {"result", "{\"key\":\"狗\"}", "/result?key=狗"},
                {"location", "{\"location\":\"公园\"}", "/location?location=公园"},
                {"moreUser", "{}", "/moreUser"}};
        for (String[] call : calls) {
            js(web, call[0], call[1]);
            assertEquals(FRONT + call[2], opened(main, WebActivity.class).getStringExtra("url"));
        }
        js(web, "fullplay", "{\"url\":\"http://v/1.mp4\",\"progress\":2.5}");
        Intent video = opened(main, VideoActivity.class);
        assertEquals("http://v/1.mp4", video.getStringExtra("videoUrl"));
        // A progress of 2.5 seconds reaches the player as 2500 milliseconds.
        assertEquals(2500, video.getLongExtra("progress", 0));
        js(web, "share", "{\"url\":\"" + FRONT + "/recommendDetails?id=7\"}");
        // Share ends with the success toast shown here.
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageGetsTheTokenOpensScreensAndReceivesAChosenFile() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String url = FRONT + "/recommendDetails?id=9&isComment=0";
        WebActivity page = (WebActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("feelingId", "9"));
        // The webView id names a container; the WebView itself is its first child.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        loadsWithToken(web, url, me.getString("token"));

        js(web, "recommendDetails", "{\"id\":\"9\"}");
        // Inside WebActivity the same call names open native screens instead of another web page.
        assertEquals("9", opened(page, FeelingDetailsActivity.class).getStringExtra("feelingId"));
        js(web, "otherUser", "{\"userId\":\"100002\"}");
        assertEquals("100002", opened(page, MainPageActivity.class).getStringExtra("otherId"));
        js(web, "chat", "{\"userId\":\"100003\",\"userName\":\"阿花\",\"remark\":\"\",\"userHead\":\"/h.png\"}");
        // The chat screen gets a JID, the user id joined to the server name: "100003@" +
        // SERVER_NAME.
        assertEquals("100003@" + Constant.SERVER_NAME, opened(page, ChatActivity.class).getStringExtra("userJid"));
        // The page calls in on the web view's own thread, not the main one.
        Thread bridge = new Thread(() -> {
            try {
                js(web, "complain", "{\"commentsId\":\"33\"}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        // join waits until the call has returned, and Host.idleFor(0) then runs what it posted to
        // the main thread, which shows the dialog.
        bridge.join();
        Host.idleFor(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvComplain).performClick();
        Intent report = opened(page, ComplainActivity.class);
        assertEquals("33", report.getStringExtra("id"));
        // The dialog's complain action opens ComplainActivity with the comment id 33 and type 2.
        assertEquals(2, report.getIntExtra("type", 0));

        // A file input on the page: the chooser's answer reaches the page.
        Uri[][] chosen = new Uri[1][];
        // The one-slot array lets the lambda hand the chosen URIs back to the test.
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Describes an image-only, single-open file input, standing in for what the browser would
        // pass.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        });
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/5");
        // Delivers an OK result carrying one picture URI; the page's callback must then receive
        // exactly that URI.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        js(web, "cancel");
        // "cancel" closes the page.
        assertTrue(page.isFinishing());
    }
}
