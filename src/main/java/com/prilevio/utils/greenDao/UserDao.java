/*
 * Maps User objects to rows of the USER table for greenDAO, with the same positional column order
 * in Properties, createTable, bindValues and readEntity. Rows have no key, so the key methods all
 * return null and inserted row ids are dropped. Matching rows is left to the unique index that
 * createTable adds after the table.
 */
package com.prilevio.utils.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.prilevio.models.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", written in the form greenDAO generates. User has no key column; a unique
 * index on (USER_ID, WITH_USER_ID) keeps one row per user and signed-in user, so insertOrReplace
 * replaces that row. Only the columns below are stored; User's other fields are not.
 */
public class UserDao extends AbstractDao<User, Void> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * USER_ID and WITH_USER_ID together form the unique index; neither is a key on its own.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property UserJid = new Property(1, String.class, "userJid", false, "USER_JID");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property HeadImg = new Property(3, String.class, "headImg", false, "HEAD_IMG");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property WithUserId = new Property(5, String.class, "withUserId", false, "WITH_USER_ID");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index reuses the table's IF NOT EXISTS choice, so a repeated call with true passes
        // both statements. SQLite treats NULLs as distinct in a unique index, so rows with a null
        // USER_ID or WITH_USER_ID are never replaced as duplicates.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"USER_JID\" TEXT," + // 1: userJid
                "\"PHONE\" TEXT," + // 2: phone
                "\"HEAD_IMG\" TEXT," + // 3: headImg
                "\"USER_NAME\" TEXT," + // 4: userName
                "\"WITH_USER_ID\" TEXT," + // 5: withUserId
                "\"REMARK\" TEXT);"); // 6: remark
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_USER_ID_WITH_USER_ID ON \"USER\"" +
                " (\"USER_ID\" ASC,\"WITH_USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Null fields are skipped rather than bound, so old bindings are cleared first; without
        // this, a reused statement would write the previous user's values.
        stmt.clearBindings();

        String userId = entity.getUserId();
        if (userId != null) {
            // Parameter n is property ordinal n-1; for example, withUserId (ordinal 5) is
            // parameter 6.
            stmt.bindString(1, userId);
        }

        String userJid = entity.getUserJid();
        if (userJid != null) {
            stmt.bindString(2, userJid);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(4, headImg);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String withUserId = entity.getWithUserId();
        if (withUserId != null) {
            stmt.bindString(6, withUserId);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The constructor takes only the first six columns, and remark is set afterwards, so a
        // column added to the table needs the same handling here and in the refill method below.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userJid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headImg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // withUserId
        );
        // REMARK is at offset + 6, the seventh column of the row.
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User with the same seven columns and null handling as the method
        // above.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWithUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Void updateKeyAfterInsert(User entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(User entity) {
        // Always null: no User has a key, so rows are matched only through their column values.
        return null;
    }

    @Override
    public boolean hasKey(User entity) {
        // No key: save() always inserts.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
