/*
 * Creates the local SQLite file for daily wallpapers, with a single table in which alias_title is
 * unique.
 */
package com.telbenex.wallpaper.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Database helper class for daily wallpaper
 */
public class DailyWallpaperDbHelper extends SQLiteOpenHelper {

    /**
     * Opens dailyWp.db at schema version 1 with the default cursor factory; onCreate builds the
     * table only when that file does not exist yet.
     */
    public DailyWallpaperDbHelper(Context context) {
        this(context, "dailyWp.db", null, 1);
    }

    public DailyWallpaperDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDailyWallpaperTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * create daily wallpaper table
     *
     * @param db the SQLiteDatabase
     */
    private void createDailyWallpaperTable(SQLiteDatabase db){
        // alias_title is UNIQUE, so a second row with the same value is rejected unless it is
        // inserted with a conflict policy such as replace. _id is the rowid alias and is assigned
        // automatically. localFilePath and publish_time default to '', and the other text columns
        // default to NULL.
        db.execSQL("CREATE TABLE daily_wallpaper (" + BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "alias_title TEXT UNIQUE," +
                "thumbUrl TEXT," +
                "author TEXT," +
                "local_large_filename TEXT," +
                "local_preview_filename TEXT," +
                "localFilePath TEXT  DEFAULT ''," +
                "title TEXT," +
                "description TEXT," +
                "publish_time TEXT  DEFAULT ''," +
                "cpack TEXT," +
                "image_path TEXT," +
                "preview TEXT," +
                "tags TEXT," +
                "daily_wallpaper_online_date TEXT" +");");
    }
}
