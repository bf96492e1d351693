/*
 * Opens the database like the generated DevOpenHelper but replaces its onUpgrade without calling
 * it, so schema upgrades run only through UpgradeHelper.migrate on the three DAO tables.
 */
package com.prilevio.utils.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.greendao.database.Database;

public class MigrationHelper extends DaoMaster.DevOpenHelper {

    private final String TAG = "MigrationHelper";

    public MigrationHelper(Context context, String name) {
        super(context, name);
    }

    public MigrationHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtils.i(TAG, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Migration runs only when the version rises; an equal or lower version does nothing here.
        if (newVersion > oldVersion) {
            new UpgradeHelper().migrate(db, UserDao.class, ChatListItemDao.class, ChatMsgDao.class);
        }
    }
}
