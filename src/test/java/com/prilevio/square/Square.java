package com.prilevio.square;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.utils.Constant;

import java.util.List;

/** Square-test plumbing: other people made on the backend, their posts, and rows of a feed. */
final class Square {
    private Square() {
    }

    /** A second person with a pet; the login data (token, userId, userName). */
    static JSONObject person() throws Exception {
        JSONObject data = Fixtures.login(Fixtures.newPhone());
        Fixtures.adopt(data.getString("token"), "宠" + data.getString("userId"));
        data.put("userName", api(data, "/api/queryMyInf").getJSONObject("data").getString("userName"));
        return data;
    }

    /** Calls the backend as user with body key/value pairs; the whole answer. */
    static JSONObject api(JSONObject user, String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return Fixtures.post(Constant.BASE_URL + path, user.getString("token"), body);
    }

    /** A post by user; its id. */
    static String post(JSONObject user, Object... kv) throws Exception {
        return api(user, "/api/addFeeling", kv).getJSONObject("data").getString("id");
    }

    /** Uploads a video as user, as the publish screen does; its path on the backend. */
    static String uploadVideo(JSONObject user, String name, byte[] bytes) throws Exception {
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("files", name, okhttp3.RequestBody.create(null, bytes)).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(Constant.BASE_URL + "/api/uploadfiles")
                .header(Constant.LOGIN_TOKEN, user.getString("token")).post(body).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(request).execute()) {
            JSONObject data = JSONObject.parseObject(r.body().string()).getJSONObject("data");
            return data.getJSONArray("videoList").getJSONObject(0).getString("videoUrl");
        }
    }

    /** The post as user sees it on the backend. */
    static JSONObject feeling(JSONObject user, String id) throws Exception {
        return api(user, "/api/queryFeelingDetail", "id", id).getJSONObject("data");
    }

    /** The first fragment of type shown by activity, looking into child fragments too. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Lays the list out tall enough to hold every row, so each row's views exist. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        return rv;
    }

    /** The row at position of the list, laid out. */
    static View row(RecyclerView rv, int position) {
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the feed row whose text contains text, or -1. */
    static int indexOf(RecyclerView rv, String text) {
        laidOut(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView content = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvContent);
            if (content != null && content.getText().toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the feed shows a row containing text; its position. */
    static int waitForRow(RecyclerView rv, String text) {
        int[] at = {-1};
        Host.waitUntil(() -> rv.getAdapter() != null && (at[0] = indexOf(rv, text)) >= 0);
        return at[0];
    }
}
