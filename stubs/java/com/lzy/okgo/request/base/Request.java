// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.RequestBody;

/**
 * A request being built (R is the concrete request type, returned by the builder methods) and
 * its sending: the OkHttpClient given to OkGo.init sends it asynchronously with the common
 * headers; the callback converts the body on the network thread and gets the result on the
 * main thread.
 */
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    /** The tag OkGo.cancelTag cancels this request by. */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract RequestBody generateRequestBody();

    public void execute(Callback<T> callback) {
        callback.onStart(this);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
        for (String name : headers.getNames()) {
            builder.header(name, headers.get(name));
        }
        okhttp3.Request request = builder.post(generateRequestBody()).build();
        send(OkGo.getInstance().getOkHttpClient().newCall(request), callback, 0);
    }

    private void send(Call call, final Callback<T> callback, final int retried) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retried < OkGo.getInstance().getRetryCount()) {
                    send(call.clone(), callback, retried + 1);
                    return;
                }
                deliver(call, callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + url);
                    }
                    deliver(call, callback, Response.success(callback.convertResponse(response)));
                } catch (Throwable t) {
                    deliver(call, callback, Response.<T>error(t));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Hands the result to the callback on the main thread, unless the call was cancelled. */
    private void deliver(final Call call, final Callback<T> callback, final Response<T> result) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (result.getException() == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            }
        });
    }
}
