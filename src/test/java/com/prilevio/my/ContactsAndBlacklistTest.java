/*
 * Robolectric tests of two settings screens. The first registers AddressBook as the contacts
 * provider, flips the "hide me from contacts" switch, and checks the setting through the backend
 * and the number of contact uploads in the server log. The second blocks two fresh users through
 * the API, then lists and unblocks them in BlackListActivity and checks that the list empties. The
 * static PEOPLE list is the state shared between the first test and the screen, so it is cleared
 * before use.
 */
package com.prilevio.my;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.my.BlackListActivity;
import com.prilevio.activity.my.ConcealContactsActivity;
import com.prilevio.activity.my.SettingActivity;
import com.suke.widget.SwitchButton;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static com.prilevio.my.MyUi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Hide me from my phone contacts and upload them (ConcealContactsActivity); the blacklist (BlackListActivity). */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndBlacklistTest {

    /** The phone's address book (its phone numbers), taking the test writes the permission library makes. */
    public static class AddressBook extends ContentProvider {
        /**
         * Rows returned for the phone URI. Each array needs one value per projected column, in
         * order, since MatrixCursor.addRow rejects any other length. Being static, it outlives a
         * test and must be cleared.
         */
        static final List<Object[]> PEOPLE = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so other URIs get an empty cursor with the
            // requested columns, not null.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (Object[] p : PEOPLE) {
                    c.addRow(p);
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts store nothing and always answer with id 1 appended to the given URI.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes report one row removed and updates report none; neither touches PEOPLE.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Starts settings, clicks the view with the given id there, and returns the activity that
     * click opened.
     */
    private static Activity fromSettings(int row) throws Exception {
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(settings.findViewById(row));
        return Host.next(settings);
    }

    /** The contact uploads the backend has taken (its log). */
    private static long uploads() {
        try {
            // Counts log lines naming the contacts upload. Nothing here clears the log, so callers
            // compare a count taken before with one taken after.
            return Files.readAllLines(Paths.get("/tmp/stub-servers/server.log"), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.contains("POST /api/updateContacts")).count();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the count can be used inside a waitUntil lambda; hidden does
            // the same.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** My "hide me from contacts" setting as the backend keeps it. */
    private static int hidden(String token) {
        try {
            // The backend's isScreentContacts: 1 on, 0 off.
            return ((JSONObject) api("/api/queryMySettings", token, new JSONObject())).getIntValue("isScreentContacts");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The screen has read my setting and listens to its switch. */
    private static boolean listening(SwitchButton b) {
        try {
            // A non-null private listener means the screen has set up the switch, and a toggle
            // before that could go unheard. A missing field fails the test through AssertionError.
            java.lang.reflect.Field f = SwitchButton.class.getDeclaredField("onCheckedChangeListener");
            f.setAccessible(true);
            return f.get(b) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hideMeFromContactsAndUploadThem() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        // Registering under the contacts authority routes the screen's contact queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.PEOPLE.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        Activity conceal = fromSettings(R.id.layoutConceal);
        assertEquals(ConcealContactsActivity.class, conceal.getClass());
        SwitchButton hide = conceal.findViewById(R.id.chkContact);
        Host.waitUntil(() -> listening(hide));
        assertFalse(hide.isChecked());

        hide.toggle();                                              // on, with an empty address book
        // With no phone rows the screen shows the no-permission toast, yet the backend setting
        // still turns on.
        Host.waitUntil(() -> "没有通讯录权限，请到设置中打开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, hidden(token));
        hide.toggle();
        Host.waitUntil(() -> hidden(token) == 0);

        // One contact with two values, so the screen's query must ask for exactly two columns.
        AddressBook.PEOPLE.add(new Object[]{"小王", "138 0013 8000"});
        long before = uploads();
        hide.toggle();
        // Turning on with one contact must send exactly one more upload.
        Host.waitUntil(() -> uploads() == before + 1);
        assertEquals(1, hidden(token));
        // A fresh screen instance must show the stored setting as on.
        SwitchButton again = fromSettings(R.id.layoutConceal).findViewById(R.id.chkContact);
        Host.waitUntil(again::isChecked);                           // read back
    }

    @Test
    public void blacklistListsAndUnblocks() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        List<String> names = new ArrayList<>();
        // One blocked user comes from someoneElse and has a pet; the other only logged in.
        for (int i = 0; i < 2; i++) {
            JSONObject other = i == 0 ? MyUi.someoneElse() : Fixtures.login(Fixtures.newPhone());   // the second chose no sex
            // isDefriend 1 with that user's id as chatterId puts them on my blacklist.
            api("/api/updateIsDefriend", token, new JSONObject().fluentPut("isDefriend", 1).fluentPut("chatterId", other.getString("userId")));
            // Each name is read with that user's own token.
            names.add(((JSONObject) api("/api/queryMyInf", other.getString("token"), new JSONObject())).getString("userName"));
        }
        Activity conceal = fromSettings(R.id.layoutConceal);
        click(conceal.findViewById(R.id.layoutBlackList));
        Activity black = Host.next(conceal);
        assertEquals(BlackListActivity.class, black.getClass());
        RecyclerView rv = black.findViewById(R.id.rvBlackList);
        Host.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) row(rv, i).findViewById(R.id.tvName)).getText().toString());
        }
        // Both sides are sorted, so row order does not matter.
        assertEquals(names.stream().sorted().toArray(), shown.stream().sorted().toArray());
        BGARefreshLayout refresh = black.findViewById(R.id.refreshLayout);
        refresh.beginLoadingMore();                                 // page 2 is empty: the list stays
        // Each check idles 300 ms first, giving the footer time to finish before isLoadingMore is
        // read.
        Host.waitUntil(() -> {
            Host.idleFor(300);
            return !refresh.isLoadingMore();
        });
        assertEquals(View.GONE, black.findViewById(R.id.layoutNoData).getVisibility());

        // Unblocking the first row drops it from the list and shows the success toast.
        click(row(rv, 0).findViewById(R.id.btnDel));
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("恢复关注成功！", ShadowToast.getTextOfLatestToast());
        click(row(rv, 0).findViewById(R.id.btnDel));
        Host.waitUntil(() -> black.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
        // The backend must also list no one.
        assertEquals(0, ((JSONObject) api("/api/queryMyDefriends", token, new JSONObject())).getIntValue("total"));
    }
}
