package com.prilevio.pet;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.fragment.PetFragment;
import com.prilevio.utils.Constant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pet-area test helpers: other users with pets on the backend, the pet tab, taps and what views show. */
final class Pets {
    private Pets() {
    }

    /** The data of a backend answer. */
    static JSONObject api(String path, String token, JSONObject body) {
        try {
            return Fixtures.post(Constant.BASE_URL + path, token, body).getJSONObject("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A new user with a pet, signed in on this device and on the chat server, as after LoginActivity: for tests
     * that run the clock on for a second or more, when the app's presence poll logs out a user the chat server
     * doesn't see.
     */
    static JSONObject signedIn() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        Fixtures.onChatServer(me.getString("userId"));
        return me;
    }

    /** A second user with a pet, logged in on the backend only. */
    static JSONObject otherUserWithPet() throws Exception {
        JSONObject other = Fixtures.login(Fixtures.newPhone());
        Fixtures.adopt(other.getString("token"), "友" + Fixtures.newPhone().substring(4));
        JSONObject pet = api("/api/queryPetInf", other.getString("token"), new JSONObject()).getJSONObject("pet");
        other.put("petId", pet.getString("petId"));
        other.put("petName", pet.getString("petName"));
        return other;
    }

    static String petIdOf(JSONObject user) throws Exception {
        return api("/api/queryPetInf", user.getString("token"), new JSONObject()).getJSONObject("pet").getString("petId");
    }

    /** from starts following to (the backend then puts from's card in to's mailbox, and they are pet friends). */
    static void follow(JSONObject from, JSONObject to) throws Exception {
        Fixtures.post(Constant.BASE_URL + "/api/follow", from.getString("token"),
                new JSONObject().fluentPut("followerId", to.getString("userId")).fluentPut("disable", 1));
    }

    /** user records a greeting clip of the hour's kind on the backend; its id. */
    static String recordGreeting(JSONObject user) throws Exception {
        RequestBody clip = RequestBody.create(MediaType.parse("audio/amr"), "#!AMR\n clip".getBytes());
        Request upload = new Request.Builder().url(Constant.BASE_URL + "/api/uploadfile")
                .addHeader(Constant.LOGIN_TOKEN, user.getString("token"))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "hi.amr", clip).build())
                .build();
        String url;
        try (okhttp3.Response response = new OkHttpClient().newCall(upload).execute()) {
            url = JSONObject.parseObject(response.body().string()).getString("data");
        }
        return api("/api/recordAmr", user.getString("token"), new JSONObject().fluentPut("url", url).fluentPut("size", "3"))
                .getString("id");
    }

    /** A new install's sound settings; players that play (for a day) and note what they were given. */
    static void freshDevice(List<DataSource> played) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(86_400_000, 0);
        });
        // utilcode keeps its preferences across tests.
        SPUtils.getInstance().remove("is_start_pet_bg");
        SPUtils.getInstance().remove("STOP_BGM");
    }

    /** Opens the main screen, whose first page is the pet tab, and waits until the tab shows my pet. */
    static PetFragment openPetTab(JSONObject me) throws Exception {
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        PetFragment tab = (PetFragment) main.getSupportFragmentManager().getFragments().get(0);
        TextView name = tab.getView().findViewById(R.id.tv_pet_name);
        Host.waitUntil(() -> name.getText().toString().equals(me.getString("petName")));
        return tab;
    }

    /** A tap, then the main looper runs (ButterKnife takes no second tap until it has). */
    static void tap(View v) {
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Asks list for its next page while the network is down, then, with it back, until shown holds. */
    static void loadMoreAfterAFailure(BGARefreshLayout list, BooleanSupplier shown) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            throw new IOException("network down");
        }).build());
        try {
            ShadowToast.reset();
            list.beginLoadingMore();
            Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
        Host.waitUntil(() -> {
            if (shown.getAsBoolean()) {
                return true;
            }
            Host.idleFor(300);   // the list hides its load-more footer before it loads again
            list.beginLoadingMore();
            return false;
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int resOf(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }
}
