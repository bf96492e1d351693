/*
 * Exercises the local chat store on its own, with no screens involved. One test checks that the
 * chat list keeps one entry per partner, carrying that partner's newest message, newest chat
 * first. The other swaps the application's DAO session for one over a database whose cursor
 * factory records every cursor. It then calls eleven store queries on empty tables and counts the
 * cursors that were closed.
 */
package com.prilevio.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilevio.BaseApplication;
import com.prilevio.models.ChatMsg;
import com.prilevio.utils.DateTimeUtils;
import com.prilevio.utils.greenDao.CustomMethod;
import com.prilevio.utils.greenDao.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The local chat store (CustomMethod) on its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    @Test
    public void theListShowsEachChatsNewestMessageNewestFirst() {
        // "晚" is stored second but is expected on top. It carries the value 10, against 30 and 20,
        // so the order comes from that value and not from insertion order.
        ChatListTest.received("900101", "小白的主人", "900100", "早", 30, 1);
        ChatListTest.received("900101", "小白的主人", "900100", "晚", 10, 1);
        ChatListTest.received("900101", "小白的主人", "900100", "中", 20, 1);
        assertEquals("晚", CustomMethod.getChatList("900100").get(0).getContent());

        // a picture, the newest message, moves its older chat to the top
        ChatListTest.received("900102", "咪咪的主人", "900100", "在吗", 40, 1);
        // A type-2 message is shown in the list as "[图片]", which the assertion below relies on.
        ChatMsg pic = new ChatMsg(2, "咪咪的主人");
        pic.setFromId("900102");
        pic.setToId("900100");
        pic.setDate(DateTimeUtils.formatDate(new Date()));
        // The current time makes this message newer than every seeded one, so its chat must move
        // ahead of 900102's earlier "在吗" entry.
        pic.setTimeStamp(System.currentTimeMillis());
        CustomMethod.updateChatList(pic);
        assertEquals("[图片]", CustomMethod.getChatList("900100").get(0).getContent());
    }

    @Test
    public void everyQueryClosesItsCursor() throws Exception {
        List<Cursor> cursors = new ArrayList<>();
        // The factory hands back real SQLite cursors but keeps a reference to each, so their
        // closed state can be read after the queries.
        Database db = new StandardDatabase(SQLiteDatabase.create((raw, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        }));
        DaoMaster.createAllTables(db, false);
        // CustomMethod reads the session from this static field, so replacing it routes every
        // query below to the recording database.
        Field session = BaseApplication.class.getDeclaredField("mDaoSession");
        session.setAccessible(true);
        session.set(null, new DaoMaster(db).newSession());
        CustomMethod.getChatMsgsDateDesc("a", "b");
        CustomMethod.getChatMsgs("a", "b");
        CustomMethod.getChatInfo("x", "b");
        CustomMethod.getChatInfo("x", "a", "b");
        CustomMethod.getUserInfo("x", "b");
        CustomMethod.getChatDetails("x", "a", "b");
        CustomMethod.queryRemarkById("a");
        CustomMethod.getUnreadMsgCount("a", "b");
        CustomMethod.getMsgCount("a", "b");
        CustomMethod.getUnreadMsgs("a", "b");
        CustomMethod.getAllUnreadMsgCount("b");
        // Eleven store calls are made above and eleven closed cursors are expected; any call that
        // leaves a cursor open lowers the count.
        assertEquals(11, cursors.stream().filter(Cursor::isClosed).count());
    }
}
