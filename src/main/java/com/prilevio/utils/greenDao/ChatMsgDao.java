/*
 * Maps ChatMsg objects to rows of CHAT_MSG for greenDAO in the same positional way as the other
 * DAOs. Properties, the CREATE TABLE text, bindValues and both readEntity methods list the
 * eighteen columns in one order and must be kept aligned. With no key, readKey, getKey and
 * updateKeyAfterInsert all return null, and the rowId of an insert is dropped.
 */
package com.prilevio.utils.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.prilevio.models.ChatMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MSG", written in the form greenDAO generates. ChatMsg has no key: every
 * insert adds a row (the same MSG_ID may occur more than once), and save() always inserts.
 * SHOW_DATE and IS_PET are kept as the text "true"/"false", the way CustomMethod reads them back.
 */
public class ChatMsgDao extends AbstractDao<ChatMsg, Void> {

    public static final String TABLENAME = "CHAT_MSG";

    /**
     * Properties of entity ChatMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * MSG_ID is an ordinary text column here, not a key, and nothing in the table makes it
         * unique.
         */
        public final static Property MsgId = new Property(0, String.class, "msgId", false, "MSG_ID");
        public final static Property Remark = new Property(1, String.class, "remark", false, "REMARK");
        public final static Property FromName = new Property(2, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromId = new Property(3, String.class, "fromId", false, "FROM_ID");
        public final static Property FromHead = new Property(4, String.class, "fromHead", false, "FROM_HEAD");
        public final static Property ToName = new Property(5, String.class, "toName", false, "TO_NAME");
        public final static Property ToId = new Property(6, String.class, "toId", false, "TO_ID");
        public final static Property ToHead = new Property(7, String.class, "toHead", false, "TO_HEAD");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property Myself = new Property(9, String.class, "myself", false, "MYSELF");
        /**
         * This is a primitive int, so TYPE is NOT NULL and always bound; unread, userSex and
         * timeStamp are handled the same way.
         */
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property Date = new Property(11, String.class, "date", false, "DATE");
        /**
         * A float kept in a REAL column: it is widened to double when bound and narrowed back by
         * getFloat when read.
         */
        public final static Property Seconds = new Property(12, float.class, "seconds", false, "SECONDS");
        // Stored as text, so the column type is given as String.
        public final static Property ShowDate = new Property(13, String.class, "showDate", false, "SHOW_DATE");
        /**
         * Like showDate, it is NOT NULL and always bound.
         */
        public final static Property IsPet = new Property(14, String.class, "isPet", false, "IS_PET");
        public final static Property Unread = new Property(15, int.class, "unread", false, "UNREAD");
        public final static Property UserSex = new Property(16, int.class, "userSex", false, "USER_SEX");
        public final static Property TimeStamp = new Property(17, long.class, "timeStamp", false, "TIME_STAMP");
    }


    public ChatMsgDao(DaoConfig config) {
        super(config);
    }

    public ChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the positions that bindValues and readEntity rely on;
        // SHOW_DATE and IS_PET are declared TEXT NOT NULL even though the entity holds booleans.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG\" (" + //
                "\"MSG_ID\" TEXT," + // 0: msgId
                "\"REMARK\" TEXT," + // 1: remark
                "\"FROM_NAME\" TEXT," + // 2: fromName
                "\"FROM_ID\" TEXT," + // 3: fromId
                "\"FROM_HEAD\" TEXT," + // 4: fromHead
                "\"TO_NAME\" TEXT," + // 5: toName
                "\"TO_ID\" TEXT," + // 6: toId
                "\"TO_HEAD\" TEXT," + // 7: toHead
                "\"CONTENT\" TEXT," + // 8: content
                "\"MYSELF\" TEXT," + // 9: myself
                "\"TYPE\" INTEGER NOT NULL ," + // 10: type
                "\"DATE\" TEXT," + // 11: date
                "\"SECONDS\" REAL NOT NULL ," + // 12: seconds
                "\"SHOW_DATE\" TEXT NOT NULL ," + // 13: showDate
                "\"IS_PET\" TEXT NOT NULL ," + // 14: isPet
                "\"UNREAD\" INTEGER NOT NULL ," + // 15: unread
                "\"USER_SEX\" INTEGER NOT NULL ," + // 16: userSex
                "\"TIME_STAMP\" INTEGER NOT NULL );"); // 17: timeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsg entity) {
        // Null text fields are skipped instead of bound, so bindings are cleared first; without
        // this, a reused statement would keep the previous message's values for those columns.
        stmt.clearBindings();

        String msgId = entity.getMsgId();
        if (msgId != null) {
            // Parameter n is property ordinal n-1: msgId is parameter 1 and timeStamp (ordinal 17)
            // is parameter 18.
            stmt.bindString(1, msgId);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(2, remark);
        }

        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(3, fromName);
        }

        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(4, fromId);
        }

        String fromHead = entity.getFromHead();
        if (fromHead != null) {
            stmt.bindString(5, fromHead);
        }

        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(6, toName);
        }

        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(7, toId);
        }

        String toHead = entity.getToHead();
        if (toHead != null) {
            stmt.bindString(8, toHead);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }

        String myself = entity.getMyself();
        if (myself != null) {
            stmt.bindString(10, myself);
        }
        stmt.bindLong(11, entity.getType());

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(12, date);
        }
        stmt.bindDouble(13, entity.getSeconds());
        // String.valueOf writes the value's text, for example true becomes "true", which is
        // exactly the form readEntity parses back.
        stmt.bindString(14, String.valueOf(entity.getShowDate()));
        stmt.bindString(15, String.valueOf(entity.getIsPet()));
        stmt.bindLong(16, entity.getUnread());
        stmt.bindLong(17, entity.getUserSex());
        stmt.bindLong(18, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsg entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public ChatMsg readEntity(Cursor cursor, int offset) {
        // Boolean.valueOf(String) gives true only for "true" in any letter case; any other text,
        // or null, gives false. So "TRUE" becomes true and "1" becomes false, and values written
        // by bindValues round-trip unchanged.
        ChatMsg entity = new ChatMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msgId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remark
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromHead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // toHead
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // myself
            cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // date
            cursor.getFloat(offset + 12), // seconds
            Boolean.valueOf(cursor.getString(offset + 13)), // showDate
            Boolean.valueOf(cursor.getString(offset + 14)), // isPet
            cursor.getInt(offset + 15), // unread
            cursor.getInt(offset + 16), // userSex
            cursor.getLong(offset + 17) // timeStamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMsg entity, int offset) {
        // Refills an existing ChatMsg with the same conversions as the constructor form, including
        // the text-to-boolean parse for showDate and isPet.
        entity.setMsgId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRemark(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromHead(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToHead(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMyself(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSeconds(cursor.getFloat(offset + 12));
        entity.setShowDate(Boolean.valueOf(cursor.getString(offset + 13)));
        entity.setIsPet(Boolean.valueOf(cursor.getString(offset + 14)));
        entity.setUnread(cursor.getInt(offset + 15));
        entity.setUserSex(cursor.getInt(offset + 16));
        entity.setTimeStamp(cursor.getLong(offset + 17));
     }

    /**
     * The rowId SQLite assigns is not kept anywhere, so the entity cannot be tied back to its row
     * through this DAO.
     */
    @Override
    protected final Void updateKeyAfterInsert(ChatMsg entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(ChatMsg entity) {
        // Always null, so greenDAO has no key to track a message by, and rows are told apart only
        // by their column values.
        return null;
    }

    @Override
    public boolean hasKey(ChatMsg entity) {
        // No key: save() always inserts.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
