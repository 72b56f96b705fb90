/*
 * Serves three SQLite tables, shared_preferences, download and wallpaper, through the
 * content-provider API, and picks the table from the URI path matched by a static UriMatcher. Each
 * operation turns the match code into a table name and runs against the database from the
 * WallpaperDbHelper created in onCreate. When rows change, it notifies observers of the request
 * URI. query adds a WHERE filter for the key and download-status URI forms, while delete adds one
 * only for the key form. insert and update both take their table from getTableName, and bulkInsert
 * repeats insert inside one transaction.
 */
package com.telbenex.wallpaper.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telbenex.wallpaper.data.database.WallpaperDbHelper;

public class WallpaperContentProvider extends ContentProvider {
	private WallpaperDbHelper databaseManager;

	/**
	 * Maps provider URIs to the match codes below; a URI that fits no pattern gives NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Match codes from uriMatcher; the '#' forms match only when the last path segment is all
	 * digits, and that segment is then used as the key or status.
	 */
	private static final int QUERY_SHARED_PREFERENCE_BY_KEY = 1;
	private static final int QUERY_ALL_SHARED_PREFERENCE = 2;
	private static final int QUERY_ALL_DOWNLOAD_DATA = 3;
	private static final int QUERY_ALL_DOWNLOAD_DATA_BY_STATUS = 4;
	private static final int QUERY_ALL_WALLPAPER_DATA = 5;
	private static final int QUERY_WALLPAPER_DATA_BY_STATUS = 6;

	static {
		// Must equal the authority in ProviderUris.baseUri, or no URI built there would match any
		// pattern.
		final String AUTHORITY = "hd.backgrounds.wallpapers.theme.provider";
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "shared_preferences",
				QUERY_ALL_SHARED_PREFERENCE);
		uriMatcher.addURI(AUTHORITY, "shared_preferences/#",
				QUERY_SHARED_PREFERENCE_BY_KEY);
		uriMatcher.addURI(AUTHORITY, "download", QUERY_ALL_DOWNLOAD_DATA);
		uriMatcher.addURI(AUTHORITY, "download/#",
				QUERY_ALL_DOWNLOAD_DATA_BY_STATUS);
		uriMatcher.addURI(AUTHORITY, "wallpaper", QUERY_ALL_WALLPAPER_DATA);
		uriMatcher.addURI(AUTHORITY, "wallpaper/#",
				QUERY_WALLPAPER_DATA_BY_STATUS);

	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; each operation asks it for a readable or writable
		// database when it runs.
		this.databaseManager = new WallpaperDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder selectionBuilder = new SQLiteQueryBuilder();
		// A URI that fits no pattern returns a null cursor without touching the database.
		switch (uriMatcher.match(uri)) {
		case QUERY_SHARED_PREFERENCE_BY_KEY:
			selectionBuilder
					.setTables("shared_preferences");
			// The key is quoted with sqlEscapeString, so shared_preferences/5 adds key = '5',
			// combined with any selection from the caller.
			selectionBuilder.appendWhere("key = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		case QUERY_ALL_SHARED_PREFERENCE:
			selectionBuilder.setTables("shared_preferences");
			break;
		case QUERY_ALL_DOWNLOAD_DATA:
			selectionBuilder.setTables("download");
			break;
		case QUERY_ALL_DOWNLOAD_DATA_BY_STATUS:
			selectionBuilder.setTables("download");
			// The segment is appended as-is, so download/2 adds status = 2 to the caller's
			// selection.
			selectionBuilder.appendWhere("status = " + uri.getLastPathSegment());
			break;
		case QUERY_ALL_WALLPAPER_DATA:
		// Both wallpaper forms read the whole table, limited only by the caller's selection; the
		// path segment adds no filter.
		case QUERY_WALLPAPER_DATA_BY_STATUS:
			selectionBuilder.setTables("wallpaper");
			break;
		default:
			return cursor;
		}
		// No GROUP BY or HAVING; projection, selection and sort order come straight from the
		// caller.
		cursor = selectionBuilder.query(
				this.databaseManager.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		// Registers the request URI on the cursor so the notifyChange calls in insert, delete and
		// update can tell its observers about changes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Shared by insert and update; a code with no table, including NO_MATCH, gives an empty
	 * string.
	 */
	private String getTableName(final int matchedTag) {
		String tableName = "";
		switch (matchedTag) {
		case QUERY_ALL_SHARED_PREFERENCE:
		case QUERY_SHARED_PREFERENCE_BY_KEY:
			tableName = "shared_preferences";
			break;
		case QUERY_ALL_DOWNLOAD_DATA:
		case QUERY_ALL_DOWNLOAD_DATA_BY_STATUS:
			tableName = "download";
			break;
		case QUERY_ALL_WALLPAPER_DATA:
		case QUERY_WALLPAPER_DATA_BY_STATUS:
			tableName = "wallpaper";
			break;
		default:
			break;
		}
		return tableName;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		Uri insertUri = null;
		String tableName = getTableName(uriMatcher.match(uri));
		// SQLite insert returns the new row id, or -1 on failure; only a positive id returns the
		// request URI itself, not a row URI, and sends a change notification.
		long insertRow = this.databaseManager.getWritableDatabase().insert(
				tableName, null, values);
		if (insertRow > 0) {
			insertUri = uri;
			getContext().getContentResolver().notifyChange(insertUri, null);
		}
		return insertUri;
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] bulk) {
		// The count returned is the array length, whatever the individual inserts returned.
		int count = bulk.length;
		SQLiteDatabase db = this.databaseManager.getWritableDatabase();
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// transaction back.
		db.beginTransaction();
		try {
			for (ContentValues values : bulk) {
				insert(uri, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		SQLiteDatabase db = this.databaseManager.getWritableDatabase();
		String whereClause = selection;
		String tableName = "";
		// The key form puts the escaped key filter in front of the caller's selection: key 7 with
		// selection "a=?" gives key = '7' AND a=?. download/# and unmatched URIs keep an empty
		// table name.
		switch (uriMatcher.match(uri)) {
		case QUERY_SHARED_PREFERENCE_BY_KEY:
			String deleteKey = "key = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			whereClause = TextUtils.isEmpty(selection) ? deleteKey
					: deleteKey + " AND " + selection;
			tableName = "shared_preferences";
			break;
		case QUERY_ALL_SHARED_PREFERENCE:
			tableName = "shared_preferences";
			break;
		case QUERY_ALL_DOWNLOAD_DATA:
			tableName = "download";
			break;
		case QUERY_ALL_WALLPAPER_DATA:
		case QUERY_WALLPAPER_DATA_BY_STATUS:
			tableName = "wallpaper";
			break;
		default:
			break;
		}
		// A null whereClause deletes every row of the table; rows is the number deleted.
		int rows = db.delete(tableName, whereClause, selectionArgs);
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		String table = getTableName(uriMatcher.match(uri));
		SQLiteDatabase db = this.databaseManager.getWritableDatabase();
		// The caller's selection is used unchanged; a numeric path segment adds no filter here.
		int rows = db.update(table, values, selection, selectionArgs);
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

}
