/*
 * Creates wallpaper.db with three tables in one onCreate pass: saved wallpapers, downloads and a
 * key-value table. The wallpaper and download tables share most columns, and each allows only one
 * row per alias_title.
 */
package com.telbenex.wallpaper.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class WallpaperDbHelper extends SQLiteOpenHelper {

    public WallpaperDbHelper(Context context) {
        super(context, "wallpaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createWallpaperTable(db);
        createDownloadTable(db);
        createSharedPreferencesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Rows inserted without fav_time or local_time get -1 in those columns, and tags defaults to
     * the text '[]' rather than NULL.
     */
    private void createWallpaperTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE wallpaper (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "alias_title TEXT UNIQUE," +
                "thumbUrl TEXT," +
                "url TEXT," +
                "categoryId INTEGER," +
                "user_upload INTEGER," +
                "author TEXT," +
                "fav_time INTEGER DEFAULT -1," +
                "local_time INTEGER DEFAULT -1," +
                "local_filename TEXT," +
                "live_wp_down_url TEXT  DEFAULT ''," +
                "title TEXT  DEFAULT ''," +
                "download_count INTEGER," +
                "tags TEXT DEFAULT '[]');");
    }

    /**
     * Has the same identity and media columns as the wallpaper table, without the two time columns
     * but with status and localFilePath added. alias_title is UNIQUE here too, so one wallpaper
     * has at most one download row.
     */
    private void createDownloadTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE download (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "alias_title TEXT UNIQUE," +
                "thumbUrl TEXT," +
                "url TEXT," +
                "categoryId INTEGER," +
                "user_upload INTEGER," +
                "author TEXT," +
                "local_filename TEXT," +
                "live_wp_down_url TEXT  DEFAULT ''," +
                "localFilePath TEXT  DEFAULT ''," +
                "status INTEGER," +
                "title TEXT  DEFAULT ''," +
                "download_count INTEGER," +
                "tags TEXT DEFAULT '[]');");
    }

    /**
     * Drops any existing table first, so this always leaves an empty table. key is UNIQUE but may
     * be NULL, and SQLite lets several NULL keys coexist.
     */
    private void createSharedPreferencesTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS shared_preferences");
        final String CREATE_TABLE_SHARED_PREFERENCES = "CREATE TABLE IF NOT EXISTS shared_preferences (" +
                "key TEXT UNIQUE," +
                "value TEXT);";
        db.execSQL(CREATE_TABLE_SHARED_PREFERENCES);
    }
}
