/*
 * Runs the app's chat flow under Robolectric against a live chat server and backend: registration
 * from LoginActivity, auto-login from SplashActivity, messages stored in the ChatMsg table, and
 * the presence heartbeat that logs a user out. Robolectric only records service starts, so
 * runStartedService builds MsfService from the recorded intent, and loginService builds it
 * directly. A receiver registered before each test counts the login and refresh broadcasts, and
 * the tests wait on those counts. After each test, the service and every connection opened for
 * another user are closed.
 */
package com.prilevio.xmpp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.login.SplashActivity;
import com.prilevio.activity.pet_test.PetHintActivity;
import com.prilevio.models.ChatMsg;
import com.prilevio.models.User;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.OkHttpUtils;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.greenDao.ChatMsgDao;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;
import com.prilevio.utils.xmpp.msf.XmppUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat over the chat server (prosody): login, registration, messages and the presence heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    /** The app's XMPP password (MsfService.loginXMPP and LoginActivity.register). */
    private static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
    /**
     * One client shared by every presence-page request.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Connections made by otherDevice; close disconnects each one.
     */
    private final List<XMPPConnection> otherDevices = new ArrayList<>();
    /**
     * Broadcasts seen per action; an action never seen has no entry and counts as zero.
     */
    private final Map<String, AtomicInteger> broadcasts = new ConcurrentHashMap<>();
    /**
     * The running service, or null; a test that destroys it itself sets it to null so close does
     * not destroy it a second time.
     */
    private ServiceController<MsfService> service;

    @Before
    public void listen() {
        // Static state the previous test's app left behind.
        BaseApplication.setIsHeartBeating(false);
        // Clears the connection a previous test stored, so the next check of it cannot read a
        // stale login.
        BaseApplication.setXmppConnection(null);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{Constant.LOGIN_SUCCEED, Constant.LOGIN_FAIL, Constant.LOGIN_AUTH_FAIL,
                Constant.REFRESH_CHAT, Constant.REFRESH_UNREAD}) {
            filter.addAction(action);
        }
        // Registered on the application for each test, before any screen or service starts, so no
        // broadcast goes uncounted.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.computeIfAbsent(intent.getAction(), a -> new AtomicInteger()).incrementAndGet();
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        otherDevices.forEach(XMPPConnection::disconnect);
    }

    private int count(String action) {
        AtomicInteger n = broadcasts.get(action);
        return n == null ? 0 : n.get();
    }

    /** Runs the MsfService the app asked Android to start (Robolectric only records the request). */
    private void runStartedService() {
        Intent[] started = new Intent[1];
        // Polls until a service start is recorded; the array carries the intent out of the lambda.
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MsfService.class.getName(), started[0].getComponent().getClassName());
        // Only create() is run, with the app's own intent.
        service = Robolectric.buildService(MsfService.class, started[0]).create();
    }

    /** Starts MsfService for the stored user and waits until it reports the login. */
    private void loginService() {
        // Counts build up across a test, so only a LOGIN_SUCCEED newer than this baseline ends the
        // wait.
        int before = count(Constant.LOGIN_SUCCEED);
        service = Robolectric.buildService(MsfService.class).create();
        Host.waitUntil(() -> count(Constant.LOGIN_SUCCEED) > before);
    }

    /** The next screen the app asked to open, by name. */
    private String nextScreen() {
        Intent[] started = new Intent[1];
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    /** The chat account a user's earlier registration left on the chat server. */
    private static void chatAccount(String userId) throws Exception {
        XMPPConnection c = XmppConnectionManager.getInstance().init();
        c.connect();
        // Uses the app's password so that the service's later login for this user id can succeed.
        c.getAccountManager().createAccount(userId, PASSWORD);
        c.disconnect();
    }

    /** Another user's phone, logged in to the chat server. */
    private XMPPConnection otherDevice(String userId) throws Exception {
        chatAccount(userId);
        XMPPConnection c = XmppConnectionManager.getInstance().init();
        c.connect();
        // Logs in with the app's resource name, the same one used for the app's own login.
        c.login(userId, PASSWORD, Constant.XMPP_RESROUCE_NAME);
        otherDevices.add(c);
        return c;
    }

    /** Sends text from one user to another as ChatActivity does (the ChatMsg JSON as body); returns the msgId. */
    private static String send(XMPPConnection from, JSONObject sender, String toUserId, String text) throws Exception {
        ChatMsg msg = new ChatMsg();
        msg.setMsgId(CommonUtils.getUuid());
        msg.setFromId(sender.getString("userId"));
        msg.setFromName("发送者");
        msg.setToId(toUserId);
        msg.setToName("接收者");
        // "from" is the value the received row must also hold.
        msg.setMyself("from");
        msg.setType(1);
        msg.setContent(text);
        msg.setUnread(1);
        msg.setTimeStamp(System.currentTimeMillis());
        // The body is the ChatMsg as JSON, the form the app parses on receipt.
        XmppUtil.sendMessage(from, JSON.toJSONString(msg), toUserId);
        return msg.getMsgId();
    }

    private static ChatMsg stored(String msgId) {
        // Reads the greenDao table by msgId; null until the app has stored the message.
        List<ChatMsg> rows = BaseApplication.getDaoSession().getChatMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.MsgId.eq(msgId)).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The presence page the app polls. */
    private static String presencePage(String userId) throws Exception {
        // The chat server's presence plugin on port 9090, asked for the user's JID in XML.
        String url = "http://" + Constant.XMPP_HOST + ":9090/plugins/presence/status?jid=" + CommonUtils.getJid(userId) + "&type=xml";
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** What the presence page says: unavailable (true) or a plain presence (false). */
    private static boolean offline(String userId) {
        try {
            String page = presencePage(userId);
            // Checks the page's shape so that an error page fails the test instead of reading as
            // online.
            assertTrue(page, page.startsWith("<presence type=\"unavailable\"") || page.startsWith("<presence from="));
            return page.contains("presence type=\"unavailable\"");
        } catch (Exception e) {
            // Wrapped so the check can run inside waitUntil lambdas, which cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    private String token() {
        // The stored login token; "" when absent, which is what a logout leaves.
        return (String) new SPUtils(app, Constant.SP_FILE_NAME).getSharedPreference(Constant.LOGIN_TOKEN, "");
    }

    @Test
    public void newUserRegistersLogsInAndReceivesMessages() throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        String phone = Fixtures.newPhone();
        ((TextView) login.findViewById(R.id.edMobile)).setText(phone);
        login.findViewById(R.id.tvVerifyCode).performClick();
        // The code button turning disabled marks that the code was requested.
        Host.waitUntil(() -> !((TextView) login.findViewById(R.id.tvVerifyCode)).isEnabled());
        ((TextView) login.findViewById(R.id.edVerifyCode)).setText(Fixtures.smsCode(phone));
        ((CheckBox) login.findViewById(R.id.chkBox)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        // The server answers "register"; the app registers in-band, then hands the login to MsfService.
        runStartedService();
        // After registering, the app goes to the adoption hint, and nothing else is started.
        assertEquals(PetHintActivity.class.getName(), nextScreen());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());  // stays under the adoption flow, which closes it at the end
        // The new user's id as the app stored it, used for the chat checks below.
        String userId = com.blankj.utilcode.util.SPUtils.getInstance().getString(Constant.TEMP_USER_ID);
        // Signed in on this device: token stored and sent with every request, user stored, heartbeat on.
        assertEquals(token(), OkGo.getInstance().getCommonHeaders().get(Constant.LOGIN_TOKEN));
        JSONObject mine = Fixtures.post(Constant.BASE_URL + "/api/queryMyInf", token(), new JSONObject());
        // "10000" is the backend's success code, showing the stored token is accepted.
        assertEquals("10000", mine.getString("code"));
        User stored = new SPUtils(app, Constant.SP_FILE_NAME).getMyUserInfo();
        assertEquals(mine.getJSONObject("data").getString("userId"), stored.getUserId());
        assertEquals(phone, stored.getPhone());
        assertTrue(BaseApplication.isHeartBeating());
        // Online on the chat server once the service's presence (sent after LOGIN_SUCCEED) is in.
        Host.waitUntil(() -> !offline(userId));

        // The just-registered user gets messages.
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        // A second user's device sends the message straight through the chat server.
        String msgId = send(otherDevice(other.getString("userId")), other, userId, "欢迎");
        Host.waitUntil(() -> stored(msgId) != null);
        assertEquals("欢迎", stored(msgId).getContent());
    }

    @Test
    public void returningUserIsLoggedInByTheServiceFromSplash() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        // A returning user already has a chat account, so the service's login succeeds.
        chatAccount(me.getString("userId"));
        Host.launch();
        // Gives the splash screen two seconds of idling to hand the login to the service.
        Host.idleFor(2000);

        runStartedService();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Exactly one LOGIN_SUCCEED, so the login ran once.
        assertEquals(1, count(Constant.LOGIN_SUCCEED));
        // The connection is logged in as the full JID with the app's resource.
        assertEquals(CommonUtils.getJid(me.getString("userId")) + "/" + Constant.XMPP_RESROUCE_NAME,
                BaseApplication.getXmppConnection().getUser());
        Host.waitUntil(() -> !offline(me.getString("userId")));
    }

    @Test
    public void failedChatLoginSendsSplashBackToLogin() throws Exception {
        // A user the chat server has no account for: it refuses the login (smack throws, so LOGIN_FAIL).
        Fixtures.signedInWithPet();
        // No chatAccount here, so the chat server refuses this user.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idleFor(2000);
        runStartedService();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("", token());
        assertEquals(0, count(Constant.LOGIN_SUCCEED));
        // Both are shut before the second case so that neither sends or counts anything more.
        service.destroy();
        splash.destroy();

        // No stored user id: the service does not try, and says so.
        Fixtures.signedInWithPet();
        // Without the stored user id, the service has nothing to log in with.
        com.blankj.utilcode.util.SPUtils.getInstance().remove(Constant.TEMP_USER_ID);
        int failures = count(Constant.LOGIN_FAIL);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idleFor(2000);
        runStartedService();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // Exactly one new LOGIN_FAIL, and the token is cleared as before.
        assertEquals(failures + 1, count(Constant.LOGIN_FAIL));
        assertEquals("", token());
    }

    @Test
    public void messagesReachTheListenerLiveAndAfterLogin() throws Exception {
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        // The sender is online before me, so the first message is delivered live.
        XMPPConnection otherPhone = otherDevice(other.getString("userId"));
        JSONObject me = Fixtures.signedInWithPet();
        String myId = me.getString("userId");
        chatAccount(myId);
        loginService();
        Host.waitUntil(() -> !offline(myId));

        String live = send(otherPhone, other, myId, "在吗");
        // A live message is stored and also sends both the chat and the unread refresh broadcasts.
        Host.waitUntil(() -> stored(live) != null && count(Constant.REFRESH_CHAT) > 0 && count(Constant.REFRESH_UNREAD) > 0);
        ChatMsg row = stored(live);
        assertEquals("在吗", row.getContent());
        assertEquals(other.getString("userId"), row.getFromId());
        assertEquals(myId, row.getToId());
        assertEquals("from", row.getMyself());

        // Offline: the chat server keeps the message until the user's service logs in again.
        service.destroy();
        service = null;
        // Destroying the service also unregisters its MessageReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof MsfService.MessageReceiver));  // released with the service
        Host.waitUntil(() -> offline(myId));
        String later = send(otherPhone, other, myId, "晚安");
        loginService();
        Host.waitUntil(() -> stored(later) != null);
        assertEquals("晚安", stored(later).getContent());
    }

    @Test
    public void heartbeatLogsOutWhenPresencePageSaysUnavailable() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        chatAccount(me.getString("userId"));
        loginService();
        // The static client the heartbeat polls with, read by reflection so the test can wait for
        // its calls to finish.
        OkHttpClient pollClient = (OkHttpClient) field(OkHttpUtils.class, "okHttpClient");
        // Starts the heartbeat the same way the app does, through a START_HEARTBEAT broadcast.
        BroadcastCenter.sendBroadcastMsg(app, me.getString("userId"), Constant.START_HEARTBEAT);

        // First poll, a second later (by then the service's presence is in): online, so the user stays.
        Host.waitUntil(() -> !offline(me.getString("userId")));
        Host.idleFor(1500);
        // Waits until no poll is still in flight, so the checks below see the first poll's answer.
        Host.waitUntil(() -> pollClient.dispatcher().runningCallsCount() == 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(me.getString("token"), token());

        // The chat server loses the user; the poll five minutes later logs them out.
        service.destroy();
        service = null;
        Host.waitUntil(() -> offline(me.getString("userId")));
        // Idles five minutes so the next poll runs and finds the user unavailable.
        Host.idleFor(5 * 60 * 1000);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals("登录信息失效！", ShadowToast.getTextOfLatestToast());
        // The logout clears the token, opens LoginActivity and shows the expired-login toast.
        assertEquals("", token());
    }

    private static Object field(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads a static field only; an instance field would throw here.
        return f.get(null);
    }
}
