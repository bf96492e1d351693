/*
 * Sends the chat screen's three POST requests through OkGo and hands each reply body back to the
 * ChatActivity held as viewer. Every request is tagged with that viewer, so OkGo can cancel them
 * by tag along with the screen. The view is touched only from the result callbacks, and nothing is
 * kept between calls.
 */
package com.prilevio.activity.chat.presenter;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.base.BaseModel;
import com.prilevio.base.BasePresenter;
import com.prilevio.base.CustomJsonCallback;
import com.prilevio.base.exception.BaseException;
import com.prilevio.models.User;
import com.prilevio.utils.GsonBuilder;
import com.prilevio.utils.RequestUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatPresenter extends BasePresenter<ChatActivity> {

    /**
     * Wraps the single file in a list for addFileParams and sends a multipart form. The message
     * metadata (recipient, text, type, size and unit) is serialized into one reqJson text field
     * beside the file.
     */
    public void uploadFiles(String to, String msg, int type, long size, String unit, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);

        GsonBuilder builder = new GsonBuilder();
        builder.putObject("to", to);
        builder.putObject("msg", msg);
        builder.putObject("type", type);
        builder.putObject("size", size);
        builder.putObject("unit", unit);

        PostRequest request = OkGo.<BaseModel>post(RequestUrls.UPLOAD_FILE).tag(viewer)
                .addFileParams("file", files)
                .isMultipart(true)
                .params("file", file)
                .params("reqJson", builder.build());

        // A successful upload passes the whole BaseModel body to the view.
        request.execute(new CustomJsonCallback<BaseModel>(viewer) {
            @Override
            public void _onSuccess(Response<BaseModel> response) {
                viewer.onUploadFiles(response.body());
            }

            @Override
            public void _onError(BaseException e, String msg) {

            }
        });
    }

    /**
     * Only userId is sent to the server. content and msgType are captured by the callback and
     * passed back unchanged, so the view can finish handling the message that triggered the
     * lookup.
     */
    public void queryPetInfo(String userId, String content, int msgType) {
        GsonBuilder builder = new GsonBuilder();
        builder.putObject("userId", userId);

        PostRequest req = OkGo.<JSONObject>post(RequestUrls.QUERY_CHATTER_PARAMS)
                .tag(viewer)
                .upJson(builder.build());

        req.execute(new CustomJsonCallback<JSONObject>(viewer) {
            @Override
            public void _onSuccess(Response<JSONObject> response) {
                viewer.onQueryPetInfo(response.body(), content, msgType);
            }

            // Failures are only printed, and the view gets no callback.
            @Override
            public void _onError(BaseException e, String msg) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches another user's profile as a User. On failure, the message given to the callback is
     * shown as a toast.
     */
    public void queryOtherInf(String userId) {
        GsonBuilder builder = new GsonBuilder().putObject("userId", userId);

        PostRequest req = OkGo.<User>post(RequestUrls.QUERY_OTHER_INF)
                .tag(viewer)
                .upJson(builder.build());

        req.execute(new CustomJsonCallback<User>(viewer) {
            @Override
            public void _onSuccess(Response<User> response) {
                viewer.onQueryOtherInf(response.body());
            }

            @Override
            public void _onError(BaseException e, String msg) {
                viewer.showToast(msg);
            }
        });
    }
}
