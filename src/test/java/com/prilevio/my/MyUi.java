package com.prilevio.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import static com.prilevio.utils.Constant.BASE_URL;

/** Shared steps of the "my" tests: the backend as another person uses it, and rows of a list. */
final class MyUi {
    private MyUi() {
    }

    /** Calls the backend with token; the answer's data. */
    static Object api(String path, String token, JSONObject body) throws IOException {
        return Fixtures.post(BASE_URL + path, token, body).get("data");
    }

    /** A second user with a pet, not on this device: login data (token, userId). */
    static JSONObject someoneElse() throws IOException {
        String phone = Fixtures.newPhone();
        JSONObject data = Fixtures.login(phone);
        Fixtures.adopt(data.getString("token"), "宠" + phone.substring(5));
        return data;
    }

    /** Publishes a text post for token; its id. */
    static String publish(String token, String content) throws IOException {
        return ((JSONObject) api("/api/addFeeling", token, new JSONObject().fluentPut("content", content))).getString("id");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity host, Class<T> cls) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The row at pos, scrolled into view. */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        Host.waitUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The text of view id in row pos of rv. */
    static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    /** Waits until rv holds n rows. */
    static void waitRows(RecyclerView rv, int n) {
        Host.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    /** Clicks v and lets the main looper run what the click posted. */
    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
