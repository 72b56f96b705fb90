/*
 * Stores one version string per data name in the SQLite table data_ver and tells a VersionSaver
 * about every successful insert or update. Each method opens its own database handle and closes it
 * before returning. Errors are logged and turned into a null version or a -1 result. The saver
 * gets the name's PREF_NAMES index together with the old and new versions.
 */
package com.telbenex.wallpaper.market.versioning;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telbenex.wallpaper.market.config.request.UpdateTask;

public class VersionDatabase extends SqliteTableBase<Object> {
	
	private VersionSaver saver;

	public VersionDatabase(VersionSaver saver) {
		this.saver = saver;
	}

	@Override
	public void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists data_ver ( name TEXT PRIMARY KEY, ver TEXT);");
	}

	@Override
	public void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public String getVersion(String name) {
		String ver = null;
		Cursor cursor = null;
		
		ensureInitialized();
		SQLiteDatabase db = null;
		
		try {
			db = getReadableDb();
			String whereSql = String.format("select * from %s where %s=?", "data_ver", "name");
			cursor = db.rawQuery(whereSql, new String[] { name});
			
			// Name is the primary key, so at most one row matches; when no row matches, ver stays
			// null.
			if(cursor != null && cursor.moveToNext()) {
				ver = cursor.getString(cursor.getColumnIndex("ver"));
			}
		} catch (Exception e) {
			logError("data_ver", e);
		} finally {
			if (cursor != null)
				cursor.close();
			if(db != null) {
				db.close();
			}
		}
		
		return ver;
	}
	
	public long insertVersion(String name, String ver) {
		SQLiteDatabase db = null;
		long successFlag = -1;
		
		ensureInitialized();
		try {
			db = getWritableDb();
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("ver", ver);
			
			// insert returns the new row id, or -1 when the row cannot be added, such as a name
			// already present, so a duplicate never reaches the saver.
			successFlag = db.insert("data_ver", null, cv);
		} catch (Exception e) {
			logError("data_ver", e);
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		if(successFlag > 0) {
			saver.save(indexOfName(name), "", ver);
		}
		
		return successFlag;
	}
	
	public long updateVersion(String name, String ver) {
		SQLiteDatabase db = null;
		long successFlag = -1;
		
		ensureInitialized();
		//to save
		String oldVer = getVersion(name);
		
		try {
			db = getWritableDb();
			ContentValues cv = new ContentValues();
			cv.put("ver", ver);
			successFlag = db.update("data_ver", cv, "name=?", new String[] { name});
		} catch (Exception e) {
			logError("data_ver", e);
		} finally {
			if(db != null) {
				db.close();
			}
		}
		
		if(successFlag > 0) {
			saver.save(indexOfName(name), oldVer, ver);
		}
		
		return successFlag;
	}
	
	// index of the name in PREF_NAMES (last match), 0 if not found
	private int indexOfName(String name) {
		int index = 0;
		
		for (int i = 0; i < UpdateTask.PREF_NAMES.length; i++) {
			if(UpdateTask.PREF_NAMES[i].equals(name)) {
				index = i;
			}
		}
		
		return index;
	}
}
