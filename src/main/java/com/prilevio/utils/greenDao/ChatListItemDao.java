/*
 * Maps ChatListItem objects to rows of CHAT_LIST_ITEM for greenDAO. Properties gives each field's
 * position and column, and createTable and dropTable manage the table. bindValues writes an entity
 * into a statement's parameters, and the two readEntity methods build or refill one from a cursor
 * row. These pieces find columns by position, not by name, so the order in Properties, the CREATE
 * TABLE text, bindValues and readEntity must stay the same. Insert writes the new row id back
 * through updateKeyAfterInsert, and hasKey tells whether an entity has one.
 */
package com.prilevio.utils.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.prilevio.models.ChatListItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_LIST_ITEM", written in the form greenDAO generates. The key is the
 * autoincremented id (column "_id"), set on the entity by insert.
 */
public class ChatListItemDao extends AbstractDao<ChatListItem, Long> {

    public static final String TABLENAME = "CHAT_LIST_ITEM";

    /**
     * Properties of entity ChatListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property; its column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FromName = new Property(1, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromId = new Property(2, String.class, "fromId", false, "FROM_ID");
        public final static Property FromHead = new Property(3, String.class, "fromHead", false, "FROM_HEAD");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property ToId = new Property(5, String.class, "toId", false, "TO_ID");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        /**
         * This is a primitive int, so the column is NOT NULL and is always bound and read without
         * a null check; userSex and timeStamp follow the same rule.
         */
        public final static Property IsTop = new Property(7, int.class, "isTop", false, "IS_TOP");
        public final static Property SessionId = new Property(8, String.class, "sessionId", false, "SESSION_ID");
        public final static Property UserSex = new Property(9, int.class, "userSex", false, "USER_SEX");
        public final static Property TimeStamp = new Property(10, long.class, "timeStamp", false, "TIME_STAMP");
    }


    public ChatListItemDao(DaoConfig config) {
        super(config);
    }

    public ChatListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_LIST_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM_NAME\" TEXT," + // 1: fromName
                "\"FROM_ID\" TEXT," + // 2: fromId
                "\"FROM_HEAD\" TEXT," + // 3: fromHead
                "\"CONTENT\" TEXT," + // 4: content
                "\"TO_ID\" TEXT," + // 5: toId
                "\"TIME\" TEXT," + // 6: time
                "\"IS_TOP\" INTEGER NOT NULL ," + // 7: isTop
                "\"SESSION_ID\" TEXT," + // 8: sessionId
                "\"USER_SEX\" INTEGER NOT NULL ," + // 9: userSex
                "\"TIME_STAMP\" INTEGER NOT NULL );"); // 10: timeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_LIST_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatListItem entity) {
        // Null fields are skipped rather than bound, so earlier bindings are cleared first;
        // otherwise a reused statement would carry the previous entity's value into a column that
        // should stay NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter numbers are 1-based, one above the property ordinal: id (ordinal 0) is
            // parameter 1 and fromName (ordinal 1) is parameter 2. A null id leaves _id unbound,
            // so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(2, fromName);
        }

        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(3, fromId);
        }

        String fromHead = entity.getFromHead();
        if (fromHead != null) {
            stmt.bindString(4, fromHead);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(6, toId);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
        stmt.bindLong(8, entity.getIsTop());

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(9, sessionId);
        }
        stmt.bindLong(10, entity.getUserSex());
        stmt.bindLong(11, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatListItem entity) {
        // Wraps the Android statement so both statement kinds share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the id sits at
        // offset + 0, and a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatListItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order; for
        // example, an offset of 3 reads fromName from cursor column 4.
        ChatListItem entity = new ChatListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromHead
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.getInt(offset + 7), // isTop
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sessionId
            cursor.getInt(offset + 9), // userSex
            cursor.getLong(offset + 10) // timeStamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatListItem entity, int offset) {
        // Fills an existing entity instead of creating one, with the same null rules as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromHead(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsTop(cursor.getInt(offset + 7));
        entity.setSessionId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserSex(cursor.getInt(offset + 9));
        entity.setTimeStamp(cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatListItem entity, long rowId) {
        // rowId is the value SQLite gave the new row, which for an INTEGER PRIMARY KEY is the _id
        // itself, so the entity now holds its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatListItem entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatListItem entity) {
        // A null id, as on an entity not yet inserted, reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
