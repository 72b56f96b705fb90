/*
 * Keeps the favorites list in the provider's wallpaper table through the ContentResolver, with
 * alias_title as the lookup key. insert flattens a Wallpaper, stamps fav_time with the current
 * time and encodes the tags as JSON. delete and exists match rows on alias_title. queryAll and
 * loadAll return every row, each turned back into a Wallpaper flagged as a favorite.
 */
package com.telbenex.wallpaper.data.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.provider.ProviderUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteDao extends BaseDao<Wallpaper> {

	public FavoriteDao(final Context context) {
		super(context);
	}

	/**
	 * Returns the wallpaper URI when the provider added the row, otherwise null; each call adds a
	 * row, with no check for an existing alias title.
	 */
	public Uri insert(final Wallpaper wallpaper) {
		ContentResolver contentResolver = getContext().getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put("alias_title", wallpaper.aliasTitle);
		contentValues.put("thumbUrl", wallpaper.thumbnailUrl);
		contentValues.put("url", wallpaper.largeImageUrl);
		contentValues.put("categoryId", wallpaper.categoryId);
		contentValues.put("user_upload", wallpaper.upload_time);
		contentValues.put("author", wallpaper.author);
		contentValues.put("live_wp_down_url", wallpaper.lwpApkUrl);
		contentValues.put("local_filename", wallpaper.localImageFileName);
		// Stored as a decimal string of epoch milliseconds, not as an integer.
		contentValues.put("fav_time", "" + System.currentTimeMillis());
		contentValues.put("title", wallpaper.title);
		contentValues.put("download_count", wallpaper.download_count);
		String tagStr = "[]";
		if (wallpaper.tags != null && wallpaper.tags.size() > 0) {
			try {
				tagStr = new Gson().toJson(wallpaper.tags);
			} catch (Exception e) {
			}
		}
		contentValues.put("tags", tagStr);
		return contentResolver.insert(ProviderUris.wallpaperUri, contentValues);
	}

	/**
	 * Returns the number of favorites deleted; the provider sends a change notification only when
	 * it is above zero.
	 */
	public int delete(final Wallpaper wallpaper) {
		ContentResolver contentResolver = getContext().getContentResolver();
		String[] selectionArgs = { wallpaper.aliasTitle };
		return contentResolver.delete(ProviderUris.wallpaperUri, "alias_title=?", selectionArgs);
	}

	/**
	 * The wallpaper argument is never read, so loadAll can pass null.
	 */
	public List<Wallpaper> queryAll(final Wallpaper wallpaper) {
		ContentResolver contentResolver = getContext().getContentResolver();
		// No selection or sort order, so every favorite comes back in whatever order the table
		// yields.
		Cursor cursor = contentResolver.query(ProviderUris.wallpaperUri, null, null, null, null);
		List<Wallpaper> wallpaperList = new ArrayList<Wallpaper>();
		while (cursor != null && cursor.moveToNext()) {
			wallpaperList.add(cursorToWallpaper(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return wallpaperList;
	}

	public List<Wallpaper> loadAll() {
		return queryAll(null);
	}

	public boolean exists(final Wallpaper wallpaper) {
		ContentResolver contentResolver = getContext().getContentResolver();
		boolean result = false;
		try {
			Cursor cursor = contentResolver.query(ProviderUris.wallpaperUri, null, "alias_title=?",
					new String[] { wallpaper.aliasTitle }, null);
			// moveToFirst is true only when at least one row matched; a query that throws is
			// printed and gives false.
			result = cursor != null && cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the download mapping, this reads neither local path, status nor fav_time, so those
	 * stay at the Wallpaper defaults.
	 */
	public Wallpaper cursorToWallpaper(final Cursor cursor) {
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.aliasTitle = getString(cursor, "alias_title");
		wallpaper.thumbnailUrl = getString(cursor, "thumbUrl");
		wallpaper.largeImageUrl = getString(cursor, "url");
		wallpaper.categoryId = getInt(cursor, "categoryId");
		wallpaper.author = getString(cursor, "author");
		wallpaper.lwpApkUrl = getString(cursor, "live_wp_down_url");
		wallpaper.title = getString(cursor, "title");
		wallpaper.download_count = getInt(cursor, "download_count");
		wallpaper.localImageFileName = getString(cursor, "local_filename");
		String tagsStr = getString(cursor, "tags");
		List<Wallpaper.Tag> tagList = null;
		try {
			Wallpaper.Tag[] tags = new Gson().fromJson(tagsStr, Wallpaper.Tag[].class);
			tagList = tags != null && tags.length > 0 ? Arrays.asList(tags) : null;
		} catch (Exception e) {
		}
		wallpaper.tags = tagList;
		wallpaper.isFavorite = true;
		return wallpaper;
	}
}
