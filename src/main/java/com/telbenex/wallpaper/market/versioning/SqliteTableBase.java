/*
 * Base for SQLite-backed tables: holds the helper from setHelper and hands out databases after an
 * assertion that the caller is on the cache thread.
 */
package com.telbenex.wallpaper.market.versioning;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

abstract class SqliteTableBase<T> extends ThreadBoundBase<T> implements VersionSchema {

    protected SQLiteOpenHelper helper;

    @Override
    public void setHelper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Precondition: setHelper has run, or helper is null and this throws. The thread check is a
     * Java assert, so it only fires when assertions are enabled.
     */
    protected SQLiteDatabase getReadableDb() {
        assertOnThread();

        return helper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        assertOnThread();

        return helper.getWritableDatabase();
    }

    protected void logError(String table, Exception exp) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("table", table);
            map.put("exp", exp.toString());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
