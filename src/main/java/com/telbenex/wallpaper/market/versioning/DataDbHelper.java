/*
 * Owns data.db at version 1 and routes its create and upgrade callbacks to the static schema that
 * init registers.
 */
package com.telbenex.wallpaper.market.versioning;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDbHelper extends SQLiteOpenHelper {
    
    private static VersionSchema schema;

    /**
     * The static schema is set before the new helper is handed over; onCreate and onUpgrade read
     * that field, so a helper built through the public constructor without init would find it
     * null.
     */
    public static void init(Context context, VersionSchema schema) {
        DataDbHelper.schema = schema;
        DataDbHelper.schema.setHelper(new DataDbHelper(context));
    }

    private DataDbHelper(Context context) {
        this(context,"data.db",null,1);
    }

    public DataDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, dbName, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        schema.createSchema(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        schema.upgradeSchema(sqLiteDatabase, oldVer, newVer);
    }
}
