/*
 * Ends a login session. Both entry points first drop the stored token, the token header on every
 * later OkGo request and the chat service, then open the login screen. They differ only in how
 * that screen is launched.
 */
package com.prilevio.utils;

import android.content.Context;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.notify.MsfService;

/**
 * 登录失效处理：清掉本地登录状态，回到登录页
 */
public class LoginUtils {

    /**
     * 账号冲突/退出登录：清空登录凭证（保留用户信息供登录页回填手机号），断开聊天服务，清空任务栈后打开登录页
     */
    public static void conflictLogin(Context context) {
        clearLogin(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every existing activity, so Back can't return
        // to signed-in pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * token失效：同样清空登录信息，在当前页面之上打开登录页并标记tokenInvalid，
     * 重新登录后登录页直接关闭，回到原来的页面
     */
    public static void invalidLogin(Context context) {
        clearLogin(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tokenInvalid", true);
        context.startActivity(intent);
    }

    private static void clearLogin(Context context) {
        SPUtils spUtils = new SPUtils(context, Constant.SP_FILE_NAME);
        spUtils.remove(Constant.LOGIN_TOKEN);
        // Removing the common header stops later requests from sending the old token.
        OkGo.getInstance().getCommonHeaders().remove(Constant.LOGIN_TOKEN);
        // 服务销毁时断开XMPP连接
        context.stopService(new Intent(context, MsfService.class));
    }
}
