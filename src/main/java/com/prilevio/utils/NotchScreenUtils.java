/*
 * Reports whether the activity's window currently has a display cutout.
 */
package com.prilevio.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏判断
 */
public class NotchScreenUtils {

    /**
     * Android P及以上按DisplayCutout判断；窗口还没附着时取不到，按无刘海处理
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets returns null until the view is attached to a window, so a call made
        // before that reports no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
