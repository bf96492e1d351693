// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in SharedPreferences, so they outlive the process. Each cookie is stored in its
 * Set-Cookie form under "domain|path|name"; an expired one is dropped when met.
 */
public class SPCookieStore {

    private static final String SP_NAME = "okgo_cookie";

    private final SharedPreferences sp;

    public SPCookieStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String keyOf(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    public synchronized void saveCookie(List<Cookie> cookies) {
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() < now) {
                // A cookie sent already expired deletes the stored one.
                editor.remove(keyOf(cookie));
            } else {
                editor.putString(keyOf(cookie), cookie.toString());
            }
        }
        editor.apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            String[] parts = entry.getKey().split("\\|", 3);
            HttpUrl origin = HttpUrl.parse("http://" + parts[0] + parts[1]);
            Cookie cookie = origin == null ? null : Cookie.parse(origin, String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < now) {
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }
}
