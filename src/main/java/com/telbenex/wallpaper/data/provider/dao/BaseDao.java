/*
 * Base class for the DAOs that go through the ContentResolver: keeps the Context they need for it
 * and offers cursor readers that look a column up by name.
 */
package com.telbenex.wallpaper.data.provider.dao;

import android.content.Context;
import android.database.Cursor;

public abstract class BaseDao<T> {
	private final Context context;

	public BaseDao(final Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public static int getInt(final Cursor cursor, final String columnName) {
		// Reads the current row, so the cursor must already be positioned on a row that has this
		// column.
		int columnIndex = cursor.getColumnIndex(columnName);
		return cursor.getInt(columnIndex);
	}

	public static String getString(final Cursor cursor, final String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return cursor.getString(columnIndex);
	}
}
