// Stand-in for OkGo (com.lzy.okgo), which no registry serves: only the members this app calls.
package com.lzy.okgo.utils;

import com.lzy.okgo.OkGo;

public class HttpUtils {

    /** Runs the runnable on the main thread (through OkGo's main-thread handler). */
    public static void runOnUiThread(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
