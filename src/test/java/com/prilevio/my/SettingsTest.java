/*
 * Exercises the rows of SettingActivity under Robolectric. Each click ends in one observable
 * effect: a toast, a started activity that opened() returns, a clipboard write, or a stored
 * preference. opened() takes the next started Intent from the application's shadow queue, so the
 * calls must match the activity starts one-to-one and in order. The logout test checks both sides
 * of ending a session: the locally stored token is cleared, and the server's answer to the old
 * token changes.
 */
package com.prilevio.my;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.activity.square.WebActivity;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.prilevio.my.MyUi.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SettingActivity): share, new functions, rate, follow us, the music switch, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Activity open() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /**
     * Each call removes one Intent from the queue; it returns null once no start is pending.
     */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareNewFunctionsRateFollowUsAndMusic() throws Exception {
        Fixtures.signedInWithPet();
        Activity settings = open();

        click(settings.findViewById(R.id.layoutShare));        // the share stand-in takes WeChat from the board
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        click(settings.findViewById(R.id.layoutNewFunction));
        Intent page = opened();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The new-functions page is the front-end base URL plus a fixed publicity query.
        assertEquals(Constant.FRONT_BASE_URL + "/publicity?value=1", page.getStringExtra("url"));

        click(settings.findViewById(R.id.layoutStar));
        // Rating opens a market URI built from the app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), opened().getDataString());

        click(settings.findViewById(R.id.layoutFollow));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvWX));
        ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The public account id is copied to the clipboard before the other app is launched.
        assertEquals(Constant.WX_PUBLIC_NUM, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已将公众号复制到粘贴板，请进入微信中进行搜索！", ShadowToast.getTextOfLatestToast());
        // Only the target package is compared, not the component class.
        assertEquals("com.tencent.mm", opened().getComponent().getPackageName());
        // The follow dialog is still the latest dialog, so its second option can be clicked
        // without reopening it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvWeibo));
        assertEquals("sinaweibo://userinfo?uid=" + Constant.WB_UID, opened().getDataString());

        SwitchButton music = settings.findViewById(R.id.chkStopBgm);
        assertFalse(music.isChecked());
        music.toggle();
        // The switch's write lands in blankj's SPUtils, and the test waits for it to appear there.
        Host.waitUntil(() -> com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("STOP_BGM"));
        // Turning the music off also leaves the pet background flag false.
        assertFalse(com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("is_start_pet_bg"));
        // A new SettingActivity reads the stored flag when it opens, so the switch comes up
        // checked.
        assertTrue(((SwitchButton) open().findViewById(R.id.chkStopBgm)).isChecked());
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        Activity settings = open();
        click(settings.findViewById(R.id.layoutOtherConfig));
        Host.waitUntil(() -> "退出登陆成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        // The token is read through the app's own SPUtils wrapper and SP file, not through the
        // blankj store used above; the empty default cannot tell a cleared value from a removed
        // one.
        assertEquals("", new SPUtils(settings, Constant.SP_FILE_NAME).getSharedPreference(Constant.LOGIN_TOKEN, ""));
        // The old token is posted straight to the server to check that logout reached the backend,
        // not just local storage; the expected response code is 10001.
        assertEquals("10001", Fixtures.post(Constant.BASE_URL + "/api/queryMyInf", token, new JSONObject()).getString("code"));
    }
}
