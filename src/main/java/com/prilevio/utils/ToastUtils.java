/*
 * Shows toasts from any thread, posting to the main looper when called off it.
 */
package com.prilevio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilevio.R;

/**
 * Toast提示，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtils {

    /**
     * One Handler on the main looper, created with the class, serves every off-thread call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg, int duration) {
        // On the main thread the toast is shown at once, without going through the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // The lambda captures the context and message and uses them when the main thread runs
            // it.
            mainHandler.post(() -> Toast.makeText(context, msg, duration).show());
        }
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showNetError(Context context) {
        showShort(context, context.getString(R.string.net_error));
    }
}
