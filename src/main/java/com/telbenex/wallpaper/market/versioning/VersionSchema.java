/*
 * Schema hooks for a versioned table: create, upgrade, and attach its SQLiteOpenHelper.
 * VersionManager.getDatabase returns its VersionDatabase as this type.
 */
package com.telbenex.wallpaper.market.versioning;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

interface VersionSchema {

    void createSchema(SQLiteDatabase db);

    void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion);
    
    void setHelper(SQLiteOpenHelper helper);
}
