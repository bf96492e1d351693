/*
 * Drives the splash launch, LoginActivity, ProtocolActivity and MsfService under Robolectric
 * against the backend and chat server that Fixtures reaches, and checks what each screen opens,
 * toasts and stores. Fixtures makes fresh phone numbers, logs them in, stores user data on the
 * device and reads the SMS codes the server sent. Host launches activities and moves or polls the
 * looper until a condition holds. Tests share the process's statics, so freshProcess resets the
 * heartbeat flag and chat connection before each test. signIn, runChatService and opened chain the
 * steps of a real login: code request, code entry, agreement, login tap, then the chat service the
 * screen starts.
 */
package com.prilevio.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.BaseApplication;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.login.ProtocolActivity;
import com.prilevio.activity.pet_test.PetHintActivity;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-4 of the login area: the splash screen's token check, the SMS code, the user agreement and the login
 * itself, through LoginActivity/SplashActivity against the stand-in backend and prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Robolectric's Application for the running test; shadowOf(app) records services started from
     * any screen, which the tests poll to find the chat service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Statics outlive one test's Application here (one JVM), as they would not across app starts.
        BaseApplication.setIsHeartBeating(false);
        // Without this reset a test would see the previous test's heartbeat flag and chat
        // connection, since both are held in statics.
        BaseApplication.setXmppConnection(null);
    }

    @Test
    public void splashSendsUserWithoutPetToAdoptionAndStaleTokenToLogin() throws Exception {
        String phone = Fixtures.newPhone();
        JSONObject data = Fixtures.login(phone);
        // An empty petName makes the stored user one without a pet, which is what sends the splash
        // to PetHintActivity.
        data.put("petName", "");
        Fixtures.store(data, phone);
        Activity splash = Host.launch();
        // 2000 ms of looper time lets the splash finish its token check and start the next screen.
        Host.idleFor(2000);
        assertEquals(PetHintActivity.class.getName(), opened(splash).getComponent().getClassName());
        Host.waitUntil(() -> shadowOf(app).getNextStartedService() != null);  // still signs in to chat
        // Putting the user on the chat server lets the service's login finish; the assertion below
        // then shows that finishing opens no further screen.
        Fixtures.onChatServer(data.getString("userId"));
        Host.idleFor(100);
        assertNull(shadowOf(splash).getNextStartedActivity());  // and opens nothing over the adoption

        Fixtures.login(phone);  // a login elsewhere ends the token this device holds
        splash = Host.launch();
        Host.idleFor(2000);
        // The device still holds the token from the first login, so the same launch now goes to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), opened(splash).getComponent().getClassName());
    }

    @Test
    public void verifyCodeIsSentOnlyForAMobileNumberAndTheButtonCountsDown() throws Exception {
        LoginActivity login = loginScreen();
        TextView send = login.findViewById(R.id.tvVerifyCode);
        EditText mobile = login.findViewById(R.id.edMobile);

        // Empty, ten digits, and eleven digits starting with 2 must all be refused the same way.
        for (String bad : new String[]{"", "1380013800", "23800138000"}) {
            mobile.setText(bad);
            send.performClick();
            // refused on the spot, before any answer could come back from the server
            assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
            // The button staying enabled shows no countdown began for a refused number.
            assertTrue(send.isEnabled());
        }

        String phone = Fixtures.newPhone();
        mobile.setText(phone);
        send.performClick();
        // The countdown begins only after the request goes out, so the test waits for the button
        // to disable rather than checking right after the click.
        Host.waitUntil(() -> !send.isEnabled());
        // Countdown starts at 30; after 10000 ms of looper time it reads (20), and after 21000 ms
        // more, 31 s in all, it has passed zero and the button is enabled with its retry text.
        assertEquals("(30)", send.getText().toString());
        assertEquals(6, Fixtures.smsCode(phone).length());
        Host.idleFor(10000);
        assertEquals("(20)", send.getText().toString());
        Host.idleFor(21000);
        assertTrue(send.isEnabled());
        assertEquals("重新获取", send.getText().toString());
    }

    @Test
    public void agreementIsKeptOpensFromTheFrontServerAndIsNeededToLogIn() throws Exception {
        LoginActivity login = loginScreen();
        CheckBox box = login.findViewById(R.id.chkBox);
        box.setChecked(true);
        // A newly built LoginActivity reads the box as checked, so the choice outlives the screen
        // instance.
        assertTrue(((CheckBox) loginScreen().findViewById(R.id.chkBox)).isChecked());
        // performClick toggles the checked box off, and a new screen then shows it unchecked.
        box.performClick();
        assertFalse(((CheckBox) loginScreen().findViewById(R.id.chkBox)).isChecked());

        login.findViewById(R.id.tvProtocol).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), open.getComponent().getClassName());
        // Building ProtocolActivity from the recorded intent lets the test read what its WebView
        // was told to load.
        Activity protocol = Host.start(open);
        String url = shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Constant.FRONT_BASE_URL + "/agreement", url);
        // Fetching the URL checks the front server really serves the agreement page; the \A
        // delimiter makes Scanner return the whole body as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("用户协议"));
        }

        // The box was just clicked off, so with both fields filled the tap is refused for the
        // agreement alone and the button stays enabled.
        fill(login, Fixtures.newPhone(), "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请先同意协议！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersAnswerToAWrongCode() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.chkBox)).setChecked(true);
        TextView btnLogin = login.findViewById(R.id.btnLogin);
        String phone = Fixtures.newPhone();

        // Phone is checked before code; each refusal is read right after the click, before any
        // network answer could arrive.
        fill(login, "", "123456");
        btnLogin.performClick();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        fill(login, phone, "");
        btnLogin.performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvVerifyCode).performClick();
        Host.waitUntil(() -> !login.findViewById(R.id.tvVerifyCode).isEnabled());
        String code = Fixtures.smsCode(phone);
        // A wrong code that surely differs from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        fill(login, phone, code.equals("000000") ? "111111" : "000000");
        btnLogin.performClick();
        // The button is disabled while the login request is in flight and enabled again when the
        // server's answer comes, which is then toasted.
        assertFalse(btnLogin.isEnabled());
        Host.waitUntil(btnLogin::isEnabled);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // A failed login stores no token and opens no screen.
        assertEquals("", spUtils().getSharedPreference(Constant.LOGIN_TOKEN, ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void returningUserWithPetLogsIntoChatAndOpensMain() throws Exception {
        String phone = signedUpOnChatWithPet();
        spUtils().remove(Constant.USER_KEY);  // signing in on a new device
        // signIn walks the full code flow; runChatService then runs the MsfService the screen
        // started, whose chat login leads to MainActivity.
        LoginActivity login = signIn(phone);
        runChatService();

        assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // The pet name set in signedUpOnChatWithPet, the prefix plus the phone from its sixth
        // character on, has come back from the server into the stored user info.
        assertEquals("宠" + phone.substring(5), spUtils().getMyUserInfo().getPetName());
    }

    @Test
    public void aNewUserWhoseRegistrationOrChatLoginFailsIsToldAndNotLeftBehindTheLoadingDialog() throws Exception {
        // Registered, but the chat connection drops as the service logs in.
        signIn(Fixtures.newPhone());
        // peek leaves the service intent in place, so runChatService can still take it.
        Host.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // Each Connection created while this listener is registered is disconnected at once, so
        // the service's chat login fails.
        ConnectionCreationListener drop = Connection::disconnect;
        Connection.addConnectionCreationListener(drop);
        try {
            runChatService();
            Host.waitUntil(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Removing it in finally keeps connections made later, here and in other tests, from
            // being dropped.
            Connection.removeConnectionCreationListener(drop);
        }
        // The loading dialog was dismissed on the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The chat server's answer to the registration is lost (its id changed), so it never comes in time.
        BaseApplication.getXmppConnection().addPacketInterceptor(p -> p.setPacketID("lost"), null);
        // With a 1000 ms reply timeout the registration gives up quickly on the reply whose id was
        // rewritten and toasts that no result came; finally restores 20000 ms for later tests.
        SmackConfiguration.setPacketReplyTimeout(1000);
        try {
            signIn(Fixtures.newPhone());
            Host.waitUntil(() -> "服务器没有返回结果".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SmackConfiguration.setPacketReplyTimeout(20000);
        }
    }

    // ---- helpers

    private SPUtils spUtils() {
        // A new SPUtils on the app's preferences file each call, so reads see what the activities
        // wrote.
        return new SPUtils(app, Constant.SP_FILE_NAME);
    }

    /**
     * Holds the screen loginScreen built last, so signedUpOnChatWithPet can destroy it.
     */
    private ActivityController<LoginActivity> loginController;

    private LoginActivity loginScreen() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked.
        loginController = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        return loginController.get();
    }

    private static void fill(Activity login, String phone, String code) {
        ((EditText) login.findViewById(R.id.edMobile)).setText(phone);
        ((EditText) login.findViewById(R.id.edVerifyCode)).setText(code);
    }

    /** Types the phone, asks for the code, types it, agrees and taps login, as a person does. */
    private LoginActivity signIn(String phone) throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.edMobile)).setText(phone);
        login.findViewById(R.id.tvVerifyCode).performClick();
        // Reading the code only after the button disables ensures the server has accepted the
        // request and made one.
        Host.waitUntil(() -> !login.findViewById(R.id.tvVerifyCode).isEnabled());
        fill(login, phone, Fixtures.smsCode(phone));
        ((CheckBox) login.findViewById(R.id.chkBox)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** A user who signed up through this app (which made the chat account), then closed it and has since adopted a pet. */
    private String signedUpOnChatWithPet() throws Exception {
        String phone = Fixtures.newPhone();
        signIn(phone);
        Host.waitUntil(() -> shadowOf(app).getNextStartedService() != null);  // registered on chat, hands on to MsfService
        // Destroying the screen here plays the app being closed.
        loginController.destroy();
        // The token the login stored is reused to adopt a pet and fetch the user's info, which is
        // then stored, with the token added, as the device's user.
        String token = (String) spUtils().getSharedPreference(Constant.LOGIN_TOKEN, "");
        Fixtures.adopt(token, "宠" + phone.substring(5));
        JSONObject data = Fixtures.post(Constant.BASE_URL + "/api/queryMyInf", token, new JSONObject())
                .getJSONObject("data").fluentPut("token", token);
        Fixtures.store(data, phone);
        return phone;
    }

    /** Android runs the chat service the screen started. */
    private ServiceController<MsfService> runChatService() {
        // A one-slot array lets the polling lambda hand back the intent it took;
        // getNextStartedService consumes it, so each intent is seen once.
        Intent[] started = new Intent[1];
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MsfService.class.getName(), started[0].getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, running onStartCommand after onCreate
        // as Android would.
        return Robolectric.buildService(MsfService.class, started[0]).create().startCommand(0, 1);
    }

    private static Intent opened(Activity from) {
        Intent[] started = new Intent[1];
        // Polls until the activity records a started screen and returns that intent, consuming it.
        Host.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
