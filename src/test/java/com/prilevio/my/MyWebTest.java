/*
 * Robolectric test of MyWebFragment's WebView inside MainActivity. The token is handed to the page
 * only when a FRONT_BASE_URL page finishes loading. The test then fetches that page's HTML with
 * the token and finds each go(...) onclick in it. Each found call is fed to the page's "toMobile"
 * JavaScript interface, and the test checks which screen it started and with which extras. Backend
 * data (a followed user, a post with a topic) is made first so the page has buttons of each kind.
 */
package com.prilevio.my;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.fragment.MyWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.publish;
import static com.prilevio.utils.Constant.FRONT_BASE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web "my" page (MyWebFragment): loaded with the token; each call the page makes opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class MyWebTest {

    @Test
    public void pageGetsTheTokenAndEachOfItsCallsOpensItsScreen() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String token = me.getString("token");
        JSONObject other = MyUi.someoneElse();
        // Following another user puts a link to their page on the web page.
        api("/api/follow", token, new JSONObject().fluentPut("followerId", other.getString("userId")).fluentPut("disable", 1));
        // The post's id and topic are checked in the detail URLs below.
        String post = ((JSONObject) api("/api/addFeeling", token, new JSONObject().fluentPut("content", "网页上的帖子")
                .fluentPut("topic", "旅行"))).getString("id");
        Fixtures.onChatServer(me.getString("userId"));
        FragmentActivity main = (FragmentActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WebView web = MyUi.fragment(main, MyWebFragment.class).getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(FRONT_BASE_URL + "/Setups", shadow.getLastLoadedUrl());

        // A finished page outside FRONT_BASE_URL must not trigger the token call, so the last
        // loaded URL stays the same.
        shadow.getWebViewClient().onPageFinished(web, "http://203.0.113.9:8687/Setups");   // not ours: no token
        assertEquals(FRONT_BASE_URL + "/Setups", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, FRONT_BASE_URL + "/Setups");
        // For our own page, a getToken call with the token is loaded as a javascript: URL.
        assertEquals("javascript:getToken('" + token + "')", shadow.getLastLoadedUrl());

        // the page as it shows once getToken has handed it the token, and every call its buttons make
        String page = new Scanner(new java.net.URL(FRONT_BASE_URL + "/Setups?token=" + token).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // The interface object the page calls, and its handler, reached by reflection with access
        // forced on.
        Object toMobile = shadow.getJavascriptInterface("toMobile");
        Method call = toMobile.getClass().getMethod("showInfoFromJs", String.class, String.class);
        call.setAccessible(true);
        Set<String> orders = new HashSet<>();
        Set<String> users = new HashSet<>();
        // Matches onclick="go(&quot;order&quot;,params)" in the escaped HTML: group 1 is the
        // order, group 2 the escaped parameters up to the closing parenthesis.
        Matcher m = Pattern.compile("onclick=\"go\\(&quot;(\\w+)&quot;,(.*?)\\)\"").matcher(page);
        while (m.find()) {
            String order = m.group(1);
            // The parameters are unescaped into JSON before being passed on.
            String params = m.group(2).replace("&quot;", "\"").replace("&#x27;", "'").replace("&amp;", "&");
            if (order.equals("result")) {
                params = "{\"key\":\"帖子\"}";             // what the search box sends for a typed key
            }
            call.invoke(toMobile, order, params);
            // Taking the next started intent also consumes it, so each call is checked against the
            // screen it started.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the page's " + order + " call opens nothing", opened);
            JSONObject p = JSON.parseObject(params);
            String screen = opened.getComponent().getClassName();
            String url = opened.getStringExtra("url");
            switch (order) {
                case "config":
                    assertEquals(SettingActivity.class.getName(), screen);
                    break;
                case "otherUser":
                    assertEquals(MainPageActivity.class.getName(), screen);
                    assertEquals(p.getString("userId"), opened.getStringExtra("otherId"));
                    users.add(p.getString("userId"));
                    break;
                case "recommendDetails":
                    assertEquals(WebActivity.class.getName(), screen);
                    // The detail URL carries the post id and the isComment value from the call's
                    // parameters.
                    assertEquals(FRONT_BASE_URL + "/recommendDetails?id=" + post + "&isComment=" + p.getString("isComment"), url);
                    break;
                case "topicDetails":
                    assertEquals(WebActivity.class.getName(), screen);
                    assertEquals(FRONT_BASE_URL + "/topicDetails?topic=旅行", url);
                    break;
                default:
                    // Any other order must be the search result.
                    assertEquals("result", order);
                    assertEquals(FRONT_BASE_URL + "/result?key=帖子", url);
            }
            orders.add(order);
        }
        // Five kinds of call: config, otherUser, recommendDetails, topicDetails and result.
        assertEquals(5, orders.size());
        assertTrue(users.contains(other.getString("userId")));     // the one I follow
    }
}
