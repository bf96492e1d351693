/*
 * Robolectric test of the avatar screen reached from personal settings: makeAvatar turns the part
 * pagers and picks a colour for a combination number k, presses upload and returns the toast. The
 * test first uses a fresh probe user to find a combination the backend has no image for. It then
 * makes that combination twice, with two different signed-in users. The first run must compose and
 * upload a PNG, and the second must reuse it by name, so both runs need the same k and this order.
 */
package com.prilevio.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.my.HeadActivity;
import com.prilevio.activity.my.PersonalActivity;
import com.prilevio.utils.Constant;
import com.prilevio.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static com.prilevio.my.MyUi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Personal settings → avatar (HeadActivity, HeadChooseFragment): parts and a colour made into a picture and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    /** Opens the avatar screen from personal settings and makes the avatar of parts k (up, middle, down: bits 0-2) and
     * colour k / 8; the toast. */
    private static String makeAvatar(int k) throws Exception {
        // Storage permissions are granted before any screen starts, so the flow does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity personal = Host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        ListView rows = personal.findViewById(R.id.lvPersonal);
        // Row 0 of the personal settings list opens the avatar screen; Host.next returns the
        // activity that click started.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity head = Host.next(personal);
        assertEquals(HeadActivity.class, head.getClass());
        RecyclerView colors = head.findViewById(R.id.rvHeadColor);
        // Colours load asynchronously, and row k / 8 must exist first; for example k = 13 needs at
        // least 2 colours.
        Host.waitUntil(() -> colors.getAdapter() != null && colors.getAdapter().getItemCount() > k / 8);
        int[] pagers = {R.id.vpUp, R.id.vpMid, R.id.vpDown};
        // Pager i (0 up, 1 middle, 2 down) goes to page bit i of k, so k = 13 (binary 101) gives
        // up 1, middle 0, down 1; page p matches the part numbered p + 1 in the backend's names.
        for (int i = 0; i < 3; i++) {
            ((ViewPager) head.findViewById(pagers[i])).setCurrentItem(k >> i & 1);
        }
        click(row(colors, k / 8).findViewById(R.id.imgColorHead));
        // Cleared just before upload so the wait below sees this upload's toast, not one left by
        // an earlier call in the same test.
        ShadowToast.reset();
        click(head.findViewById(R.id.btnUpload));
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newAvatarIsUploadedAndAMadeOneIsReused() throws Exception {
        // parts and a colour no one has made yet on this server (made avatars are kept by name)
        String probe = Fixtures.login(Fixtures.newPhone()).getString("token");
        JSONArray palette = (JSONArray) api("/api/queryColors", probe, new JSONObject());
        int k = 0;
        // k runs from 0 to 8 × colours − 1 with the same bit split as makeAvatar; for example k =
        // 13 gives up_2_middle_1_down_2 plus colour 1 minus its first character. The first name
        // the backend does not know ends the loop.
        for (; k < 8 * palette.size(); k++) {
            String name = "up_" + (k % 2 + 1) + "_middle_" + (k / 2 % 2 + 1) + "_down_" + (k / 4 % 2 + 1) + "_"
                    + palette.getJSONObject(k / 8).getString("color").substring(1);
            if (!((JSONObject) api("/api/isExistsHeadImg", probe, new JSONObject().fluentPut("imgName", name))).getBooleanValue("isExists")) {
                break;
            }
        }
        // k only reaches 8 × colours when every candidate name already exists.
        if (k == 8 * palette.size()) {
            fail("every avatar of these parts is made already: restart the stand-in server");
        }

        String token = Fixtures.signedInWithPet().getString("token");
        assertEquals("修改成功！", makeAvatar(k));            // composed here and uploaded
        JSONObject mine = (JSONObject) api("/api/queryMyInf", token, new JSONObject());
        String img = mine.getString("headImg");
        // The URL the backend reports must end with the head image path the app saved locally.
        assertTrue(img.endsWith(new SPUtils(RuntimeEnvironment.getApplication(), Constant.SP_FILE_NAME).getMyUserInfo().getHeadImg()));
        HttpURLConnection get = (HttpURLConnection) new URL(img).openConnection();
        assertEquals("image/png", get.getContentType());
        JSONObject parts = ((JSONObject) api("/api/queryHeadImgsBySex", token, new JSONObject())).getJSONObject("myParts");
        // The stored down part follows bit 2 of k, numbered from 1.
        assertEquals("/static/headImgs/part/down_" + (k / 4 % 2 + 1) + ".png", parts.getJSONObject("down").getString("partOfImgUrl"));
        assertEquals(palette.getJSONObject(k / 8).getString("color"), parts.getString("userBackgroundColor"));

        // A different user picks the same k; the no-upload toast lacks the trailing exclamation
        // mark of the first.
        String second = Fixtures.signedInWithPet().getString("token");
        assertEquals("修改成功", makeAvatar(k));             // the same avatar exists: nothing is uploaded
        // Both users end with the very same image URL.
        assertEquals(img, ((JSONObject) api("/api/queryMyInf", second, new JSONObject())).getString("headImg"));
    }
}
