// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request and its answer to logcat under the given tag, as much as the level asks. */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        /** nothing is logged */
        NONE,
        /** the request line, and the answer's status and time */
        BASIC
    }

    private final String tag;
    private Level printLevel = Level.NONE;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        this.printLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        Log.i(tag, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.i(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.i(tag, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
