/*
 * Rebuilds DAO tables in three passes over the given classes. First, every existing table is
 * copied into a temporary table; then all tables are dropped and recreated from their DAO's
 * createTable; then each saved copy is poured back and deleted. The list saved holds, at the same
 * index as tables, whether a copy was made, so tables new in this version are only created.
 */
package com.prilevio.utils.greenDao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the tables of the given DAOs to the current schema without losing their rows: each table
 * is copied into a temporary table, dropped and created anew, and the columns both versions have
 * are copied back. A new NOT NULL column gets 0 (or an empty text) in the copied rows.
 */
public class UpgradeHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // A DaoConfig is built only to read the table name the DAO class declares.
            tables.add(new DaoConfig(db, daoClass).tablename);
        }

        // Keep the old rows
        List<Boolean> saved = new ArrayList<>();
        for (String table : tables) {
            boolean exists = tableExists(db, table);
            if (exists) {
                // Clears a leftover copy with the same name so that CREATE TABLE AS does not fail.
                db.execSQL("DROP TABLE IF EXISTS " + quote(table + TEMP_SUFFIX));
                // CREATE TABLE AS copies only columns and rows, not keys, indexes or NOT NULL
                // rules.
                db.execSQL("CREATE TEMPORARY TABLE " + quote(table + TEMP_SUFFIX) + " AS SELECT * FROM " + quote(table));
            }
            saved.add(exists);
        }

        // New tables
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // IF EXISTS lets classes whose table was never made pass, and createTable then runs
            // without IF NOT EXISTS because the tables are gone.
            callTableMethod(daoClass, "dropTable", db, true);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            callTableMethod(daoClass, "createTable", db, false);
        }

        // Put the old rows back
        for (int i = 0; i < tables.size(); i++) {
            if (!saved.get(i)) {
                continue;
            }
            String table = tables.get(i);
            String temp = table + TEMP_SUFFIX;
            // These are the old version's columns, read from the copy; columns only the old table
            // had are never listed below, so their data is left behind.
            List<String> oldColumns = columnNames(db, temp);
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("type");
                int notNullIndex = cursor.getColumnIndex("notnull");
                while (cursor.moveToNext()) {
                    String column = cursor.getString(nameIndex);
                    String value;
                    // For example, if the copy lacks TIME_STAMP and the new table declares it
                    // INTEGER NOT NULL, the pair TIME_STAMP / 0 is added; a new nullable column is
                    // skipped and ends up NULL.
                    if (oldColumns.contains(column)) {
                        value = quote(column);
                    } else if (cursor.getInt(notNullIndex) == 1) {
                        // Only a declared type of TEXT, in any letter case, gets an empty string;
                        // INTEGER, REAL and every other type get 0.
                        value = "TEXT".equalsIgnoreCase(cursor.getString(typeIndex)) ? "''" : "0";
                    } else {
                        continue;
                    }
                    if (columns.length() > 0) {
                        columns.append(',');
                        values.append(',');
                    }
                    columns.append(quote(column));
                    values.append(value);
                }
            } finally {
                cursor.close();
            }
            if (columns.length() > 0) {
                // OR REPLACE lets a copied row that clashes with a unique index, such as USER's,
                // replace an earlier one instead of stopping the migration.
                db.execSQL("INSERT OR REPLACE INTO " + quote(table) + " (" + columns + ") SELECT " + values + " FROM " + quote(temp));
            }
            db.execSQL("DROP TABLE " + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columnNames(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table) + " LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    /** Runs the DAO's static createTable/dropTable(Database, boolean). */
    private static void callTableMethod(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            // getMethod finds the public static method by its (Database, boolean) signature, and
            // invoke gets null as the receiver because the method is static.
            Method method = daoClass.getMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(name + " failed for " + daoClass.getSimpleName(), e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
