/*
 * Launches other apps by intent: this app's page in an app store, the WeChat home screen and a
 * Weibo user profile. The store and Weibo launches catch ActivityNotFoundException when nothing
 * handles the link, while openWX lets it reach its caller.
 */
package com.prilevio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilevio.BaseApplication;

/**
 * 打开第三方应用
 */
public class ThirdPartUtils {

    private static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * 应用市场评分页
     */
    public static void gotoMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开微信首页；未安装时抛ActivityNotFoundException（由调用处捕获）
     */
    public static void openWX() {
        // The application context has no task of its own, hence the NEW_TASK flag below.
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component targets WeChat's launcher activity directly, so the launch fails
        // if that class is absent.
        intent.setComponent(new ComponentName(WX_PACKAGE, WX_PACKAGE + ".ui.LauncherUI"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开微博用户主页
     */
    public static void openUserInfoByUid(Activity activity, String uid) {
        // The uid is placed into the sinaweibo userinfo URI exactly as given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://userinfo?uid=" + uid));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
