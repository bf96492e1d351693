/*
 * Drives the personal-settings screens under Robolectric against the backend that Fixtures and
 * MyUi.api talk to. Each test signs in through Fixtures first. details(i) opens one row of
 * PersonalActivity's list and waits for SettingDetailsActivity to show its confirm bar, and
 * confirmAndClose submits and waits for the screen to finish. Most edits are then checked twice:
 * once with a direct queryMyInf call and once by reopening the same row, so the value shown comes
 * from the server rather than from the edited view. Tests that point a static request URL at a
 * dead port restore it in a finally block, because that field is shared by every test in the
 * process.
 */
package com.prilevio.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.my.PersonalActivity;
import com.prilevio.activity.my.SettingActivity;
import com.prilevio.activity.my.SettingDetailsActivity;
import com.prilevio.utils.RequestUrls;
import com.prilevio.widget.dialog.BaseDialogFragment;
import com.prilevio.widget.dialog.Item;
import com.prilevio.widget.dialog.SimplePickerDialog;
import com.prilevio.widget.dialog.SingleColPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import top.defaults.view.DateTimePickerView;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Personal settings (PersonalActivity → SettingDetailsActivity): birthday, sex, address, bound phone; feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsTest {
    /**
     * Positions in PersonalActivity's lvPersonal list. details(i) passes the same number as both
     * position and id, so these must follow the adapter's row order; position 1 is the tag row
     * that TagTest opens.
     */
    private static final int BIRTHDAY = 2, SEX = 3, ADDRESS = 4, PHONE = 5;

    /** Opens row i of personal settings, once it has read my details. */
    private static Activity details(int i) throws Exception {
        Activity personal = Host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        ListView rows = personal.findViewById(R.id.lvPersonal);
        // getChildAt(i) returns a child only if row i is laid out, so these rows must fit on the
        // first screen.
        rows.performItemClick(rows.getChildAt(i), i, i);
        Activity details = Host.next(personal);
        assertEquals(SettingDetailsActivity.class, details.getClass());
        // The wait is on a view state rather than a fixed delay, so the helper does not depend on
        // how long the server takes to answer.
        Host.waitUntil(() -> details.findViewById(R.id.layoutConfirm).getVisibility() == View.VISIBLE);
        return details;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirmAndClose(Activity a, String toast) {
        click(a.findViewById(R.id.layoutConfirm));
        // The toast is read only after the activity starts finishing, so the assertion sees the
        // toast raised by the save and not an earlier one.
        Host.waitUntil(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static View picker(Activity a, int id) {
        // The picker is a DialogFragment added under the tag "dialog", and it is looked up on
        // every call. It must therefore be called after the click that shows the picker; before
        // that, findFragmentByTag returns null.
        return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(id);
    }

    @Test
    public void birthdaySexAndAddressAreSavedAndReadBack() throws Exception {
        // The token is kept so the test can query the server directly, bypassing the screens.
        String token = Fixtures.signedInWithPet().getString("token");
        JSONObject none = new JSONObject();

        Activity a = details(BIRTHDAY);
        // The fixture's birthday is shown as stored on the server, in year-month-day form with
        // dashes.
        assertEquals("1995-05-05", text(a, R.id.tvBirthday));
        click(a.findViewById(R.id.layoutBirthday));
        ((DateTimePickerView) picker(a, R.id.datePicker)).setSelectedDate(new GregorianCalendar(2000, 2, 7));
        click(picker(a, R.id.done));
        // GregorianCalendar months count from zero, so (2000, 2, 7) is the seventh of March and is
        // shown with month 03.
        assertEquals("2000年03月07日", text(a, R.id.tvBirthday));
        confirmAndClose(a, "修改成功");
        // A fresh details screen reads the saved birthday back and shows it in the same form as
        // the one just picked.
        assertEquals("2000年03月07日", text(details(BIRTHDAY), R.id.tvBirthday));

        a = details(SEX);
        assertEquals("男", text(a, R.id.tvSex));
        click(a.findViewById(R.id.layoutSex));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvFemale));
        confirmAndClose(a, "修改成功！");
        // Choosing tvFemale is stored on the server as sex 0.
        assertEquals(0, ((JSONObject) api("/api/queryMyInf", token, none)).getIntValue("sex"));
        // Reopening maps the stored 0 back to the label that was picked.
        assertEquals("女", text(details(SEX), R.id.tvSex));

        a = details(ADDRESS);
        click(a.findViewById(R.id.layoutConfirm));                 // nothing picked yet
        // An empty region is refused locally, so the toast is checked at once without waiting.
        assertEquals("请选择您所在的省市区！", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.layoutCountry));
        click(picker(a, R.id.done));                                // the first province, city and district
        assertEquals("北京市-北京市-东城区", text(a, R.id.tvCountry));
        ((EditText) a.findViewById(R.id.edAddressDetails)).setText("长安街1号");
        confirmAndClose(a, "修改成功！");
        JSONObject mine = (JSONObject) api("/api/queryMyInf", token, none);
        // Only the district part of the pick and the typed text are compared; they are joined with
        // a space so one assertion covers both fields.
        assertEquals("东城区 长安街1号", mine.getString("district") + " " + mine.getString("address"));
        a = details(ADDRESS);
        // On reopening, the province-city-district label is rebuilt from the saved data.
        assertEquals("北京市-北京市-东城区", text(a, R.id.tvCountry));
        assertEquals("长安街1号", text(a, R.id.edAddressDetails));
    }

    @Test
    public void detailsOpenWithoutMyProfile() throws Exception {
        Fixtures.signedInWithPet();
        String url = RequestUrls.QUERY_MY_INF;
        // QUERY_MY_INF is a static field, so the finally block must restore it even if a wait
        // times out; otherwise later tests would also hit the dead port.
        RequestUrls.QUERY_MY_INF = url.replaceFirst(":\\d+/", ":1/");       // a port where nothing answers
        try {
            // Each title selects one of the three forms. A form passes if its confirm bar still
            // appears although the profile request fails.
            for (int title : new int[]{R.string.personal_birthday, R.string.personal_sex, R.string.personal_address}) {
                // The title extra, a string resource id, chooses which form SettingDetailsActivity
                // builds.
                Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingDetailsActivity.class).putExtra("title", title));
                Host.waitUntil(() -> a.findViewById(R.id.layoutConfirm).getVisibility() == View.VISIBLE);
            }
        } finally {
            RequestUrls.QUERY_MY_INF = url;
        }
    }

    /** The first item picker shows, embedded in host. */
    private static String first(FragmentActivity host, BaseDialogFragment picker) {
        // commitNow attaches the picker synchronously, so its views and initial selection exist
        // before getSelectedItem is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        // Only these two picker classes are handled; any other BaseDialogFragment fails the cast.
        Item item = picker instanceof SimplePickerDialog ? ((SimplePickerDialog) picker).getSelectedItem() : ((SingleColPickerDialog) picker).getSelectedItem();
        // A picker with no selection yields null, which the first assertion below relies on.
        return item == null ? null : item.getText();
    }

    @Test
    public void pickersShowTheListTheyWereMadeFor() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(null, first(host, SimplePickerDialog.newInstance(0, null)));        // no alias set yet
        // The result is discarded; the line checks only that this overload builds a picker without
        // throwing.
        SimplePickerDialog.newInstance(0, null, Item.getStatus(), "status");
        // Passing the alias "job" makes the picker show Item.getJobs, so its first entry is
        // selected by default.
        assertEquals(Item.getJobs().get(0).getText(), first(host, SimplePickerDialog.newInstance(0, null, "job")));
        // The int argument 1 makes the single-column picker show Item.getPlatforms.
        assertEquals(Item.getPlatforms().get(0).getText(), first(host, SingleColPickerDialog.newInstance(0, null, 1)));
    }

    @Test
    public void boundPhoneChangesWithItsSmsCode() throws Exception {
        JSONObject me = Fixtures.signedInWithPet();
        String taken = Fixtures.newPhone();
        // Logging in with this number ties it to a second account, which the phone form must then
        // refuse.
        Fixtures.login(taken);
        String phone = Fixtures.newPhone();
        Activity a = details(PHONE);
        EditText mobile = a.findViewById(R.id.edMobile);
        TextView getCode = a.findViewById(R.id.tvVerifyCode);

        mobile.setText("1234");
        click(getCode);
        // A four-digit number fails the format check before any request is sent, so no wait is
        // needed.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        mobile.setText(taken);
        click(getCode);
        // The taken-number check needs a server round trip, hence the wait.
        Host.waitUntil(() -> "该手机号已被使用！".equals(ShadowToast.getTextOfLatestToast()));

        mobile.setText(phone);
        click(getCode);
        Host.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());                           // the countdown runs
        EditText code = a.findViewById(R.id.edVerifyCode);
        // Picks a code that is sure to differ from the one the server sent: 111111 if the real
        // code is 000000, otherwise 000000.
        code.setText("000000".equals(Fixtures.smsCode(phone)) ? "111111" : "000000");
        click(a.findViewById(R.id.layoutConfirm));
        Host.waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must leave the screen open so the user can try again.
        assertFalse(a.isFinishing());

        code.setText(Fixtures.smsCode(phone));
        confirmAndClose(a, "修改成功");
        // The server now reports the new number for the original account.
        assertEquals(phone, ((JSONObject) api("/api/queryMyInf", me.getString("token"), new JSONObject())).getString("phone"));
        assertEquals(phone, text(details(PHONE), R.id.edMobile));   // read back
    }

    @Test
    public void feedbackNeedsContentAndIsSent() throws Exception {
        Fixtures.signedInWithPet();
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(settings.findViewById(R.id.layoutFeedBack));
        Activity a = Host.next(settings);
        Host.waitUntil(() -> a.findViewById(R.id.layoutConfirm).getVisibility() == View.VISIBLE);
        assertEquals("意见反馈", text(a, R.id.tvTitle));
        // The contact phone is prefilled from the signed-in account. Only its prefix is checked
        // because fixture numbers vary.
        assertTrue(text(a, R.id.edPhone).startsWith("13"));

        click(a.findViewById(R.id.layoutConfirm));
        // Empty content is refused locally, so the toast is checked straight after the click.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edContent)).setText("希望能换个宠物");
        confirmAndClose(a, "我们已收到您的反馈！谢谢！");
    }
}
