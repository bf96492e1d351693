// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Receives a request's life: onStart on the caller's thread before sending, convertResponse on
 * the network thread, then onSuccess or onError and finally onFinish on the main thread.
 */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the HTTP response into the body; anything thrown becomes the error. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
