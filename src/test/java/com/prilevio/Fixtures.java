package com.prilevio;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.prilevio.models.User;
import com.prilevio.notify.MsfService;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;
import com.prilevio.utils.xmpp.msf.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Users for tests, made through the stand-in backend as a person would (the SMS code is read from the server's
 * log), and the device state a finished login leaves (token and user stored, token header set).
 */
public final class Fixtures {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final String LOG = System.getenv().getOrDefault("STUB_RUN_DIR", "/tmp/stub-servers") + "/server.log";

    private Fixtures() {
    }

    /** A phone number no earlier test run has used. */
    public static String newPhone() {
        long n = (System.currentTimeMillis() * 100 + SEQ.incrementAndGet()) % 1_000_000_000L;
        return String.format("13%09d", n);
    }

    /** Posts JSON to the backend and returns the whole envelope. */
    public static JSONObject post(String url, String token, Object body) throws IOException {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(body)));
        if (token != null) {
            request.addHeader(Constant.LOGIN_TOKEN, token);
        }
        try (okhttp3.Response response = HTTP.newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** The SMS code the backend "sent" to phone, as written to its log. */
    public static String smsCode(String phone) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(LOG), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String line = lines.get(i);
            int at = line.indexOf("verify code for " + phone + ": ");
            if (at >= 0) {
                return line.substring(line.lastIndexOf(' ') + 1).trim();
            }
        }
        throw new IllegalStateException("no code for " + phone);
    }

    /** Logs a new user in on the backend; the answer's data (token, userId, ...). */
    public static JSONObject login(String phone) throws IOException {
        post(Constant.BASE_URL + "/user/sendVerifyCode", null, new JSONObject().fluentPut("phone", phone));
        JSONObject answer = post(Constant.BASE_URL + "/user/login", null, new JSONObject()
                .fluentPut("phone", phone).fluentPut("verifyCode", smsCode(phone)));
        return answer.getJSONObject("data");
    }

    /** Adopts a pet for a logged-in user on the backend. */
    public static void adopt(String token, String petName) throws IOException {
        post(Constant.BASE_URL + "/api/adoptPet", token, new JSONObject().fluentPut("petSpecies", "动暖萌")
                .fluentPut("petName", petName).fluentPut("petSex", 1).fluentPut("sex", 1).fluentPut("birthday", "1995-05-05"));
    }

    /** A new user with a pet, signed in on this device as LoginActivity leaves it; returns the login data. */
    public static JSONObject signedInWithPet() throws IOException {
        String phone = newPhone();
        JSONObject data = login(phone);
        String petName = "宠" + phone.substring(5);
        adopt(data.getString("token"), petName);
        data.put("petName", petName);
        store(data, phone);
        return data;
    }

    /** Stores the token and the user on this device, and sets the token header, as a finished login does. */
    public static void store(JSONObject data, String phone) {
        SPUtils spUtils = new SPUtils(RuntimeEnvironment.getApplication(), Constant.SP_FILE_NAME);
        spUtils.put(Constant.LOGIN_TOKEN, data.getString("token"));
        OkGo.getInstance().getCommonHeaders().put(Constant.LOGIN_TOKEN, data.getString("token"));
        User user = new User();
        user.setUserId(data.getString("userId"));
        user.setPhone(phone);
        user.setPetName(data.getString("petName"));
        user.setUserName(data.getString("petName") + "的主人");
        user.setHeadImg(data.getString("headImg"));
        user.setUserJid(CommonUtils.getJid(data.getString("userId")));
        spUtils.put(Constant.USER_KEY, JSON.toJSONString(user));
        com.blankj.utilcode.util.SPUtils.getInstance().put(Constant.TEMP_USER_ID, data.getString("userId"));
    }

    /**
     * Registers the stored user on the chat server (as LoginActivity's register does) and signs this device in
     * through MsfService, as a finished login leaves it; BaseApplication's heartbeat then finds the user online.
     */
    public static void onChatServer(String userId) throws Exception {
        XMPPConnection c = XmppConnectionManager.getInstance().init();
        c.connect();
        c.getAccountManager().createAccount(userId, "XMPP_PASSWORD_PLACEHOLDER");
        c.disconnect();
        Robolectric.buildService(MsfService.class).create();
        Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.LOGIN_SUCCEED.equals(i.getAction())));
    }
}
