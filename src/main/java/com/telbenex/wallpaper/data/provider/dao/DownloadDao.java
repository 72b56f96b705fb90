/*
 * Records wallpaper downloads in the provider's download table through the ContentResolver, with
 * alias_title as the key. saveIfNotDownloaded inserts a row in progress status. update later
 * rewrites its file name, path and status, and cursorToWallpaper turns rows back into Wallpaper
 * objects. queryByPathSegment fetches rows by status through the download/<status> URI.
 * migrateLocalFiles takes the status 2 rows, copies their files into the current wallpaper folder,
 * registers each copy in the media store, points the row at the new path and removes the old file.
 */
package com.telbenex.wallpaper.data.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telbenex.wallpaper.commonutils.FileUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.DataConstant;
import com.telbenex.wallpaper.data.MediaStoreUtils;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.provider.ProviderUris;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadDao extends BaseDao<Wallpaper> {

	public DownloadDao(final Context context) {
		super(context);
	}

	/**
	 * Returns what the provider's insert returns: the download URI on success, null when no row
	 * was added.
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
		contentValues.put("localFilePath", wallpaper.localImagePath);
		contentValues.put("status", wallpaper.downloadStatus);
		contentValues.put("title", wallpaper.title);
		contentValues.put("download_count", wallpaper.download_count);
		// Tags are encoded as in the other DAOs: "[]" for none, or when Gson throws.
		String tagStr = "[]";
		if (wallpaper.tags != null && wallpaper.tags.size() > 0) {
			try {
				tagStr = new Gson().toJson(wallpaper.tags);
			} catch (Exception e) {
			}
		}
		contentValues.put("tags", tagStr);
		return contentResolver.insert(ProviderUris.downloadUri, contentValues);
	}

	/**
	 * A null wallpaper or empty alias title returns -1 without calling the provider; otherwise the
	 * result is the number of rows deleted.
	 */
	public int delete(final Wallpaper wallpaper) {
		int result = -1;
		if (wallpaper != null && !TextUtils.isEmpty(wallpaper.aliasTitle)) {
			ContentResolver contentResolver = getContext()
					.getContentResolver();
			String[] selectionArgs = { wallpaper.aliasTitle };
			result = contentResolver.delete(ProviderUris.downloadUri, "alias_title=?",
					selectionArgs);
		}
		return result;
	}

	/**
	 * Rewrites only file name, path and status, on every row whose alias_title matches; returns
	 * the number of rows changed.
	 */
	public int update(final Wallpaper wallpaper) {
		ContentResolver contentResolver = getContext().getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put("local_filename", wallpaper.localImageFileName);
		contentValues.put("localFilePath", wallpaper.localImagePath);
		contentValues.put("status", wallpaper.downloadStatus);
		String[] selectionArg = { wallpaper.aliasTitle };
		return contentResolver.update(ProviderUris.downloadUri, contentValues,
				"alias_title=?", selectionArg);
	}

	/**
	 * Builds download/<segment>. A numeric segment such as "2" makes the provider filter on status
	 * = 2. A non-numeric segment matches no provider pattern, so no cursor comes back and the list
	 * stays empty.
	 */
	public List<Wallpaper> queryByPathSegment(final String segment) {
		ContentResolver contentResolver = getContext().getContentResolver();
		Uri uri = ProviderUris.downloadUri.buildUpon().appendPath(segment).build();
		Cursor cursor = null;
		try {
			// An exception from the query is printed and treated as no rows.
			cursor = contentResolver.query(uri, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
		while (cursor != null && cursor.moveToNext()) {
			wallpapers.add(cursorToWallpaper(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return wallpapers;
	}

	public String getLocalPath(final Wallpaper wallpaper) {
		String filePath = "";
		ContentResolver contentResolver = getContext().getContentResolver();
		String[] selectionArg = { wallpaper.aliasTitle };
		Cursor cursor = contentResolver.query(ProviderUris.downloadUri, null, "alias_title=?",
				selectionArg, null);
		// Walks every match, so the last row's path wins; with no match the result is "".
		while (cursor != null && cursor.moveToNext()) {
			filePath = cursor.getString(cursor.getColumnIndex("localFilePath"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return filePath;
	}

	public boolean fileExists(final String path) {
		boolean result = false;
		// A null or empty path counts as not existing.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			result = file.exists();
		}
		return result;
	}

	public Wallpaper findByAliasTitle(final String aliasTitle) {
		Wallpaper wallpaper = null;
		Cursor cursor = getContext().getContentResolver().query(ProviderUris.downloadUri, null,
				"alias_title=?", new String[] { aliasTitle }, null);
		// Returns the first row with this alias title, or null if there is none.
		if (cursor != null && cursor.moveToFirst()) {
			wallpaper = cursorToWallpaper(cursor);
		}
		return wallpaper;
	}

	public boolean saveIfNotDownloaded(final Wallpaper wallpaper) {
		boolean result = true;
		// Looks only for a row with status "1". If there is one, nothing is written and true is
		// returned. Otherwise a new row is inserted with STATUS_PROGRESS, and the result tells
		// whether the provider added it.
		Cursor cursor = getContext().getContentResolver().query(ProviderUris.downloadUri, null,
				"status=? and alias_title=?", new String[] { "1", wallpaper.aliasTitle }, null);
		if (!cursor.moveToFirst()) {
			wallpaper.downloadStatus = DataConstant.STATUS_PROGRESS;
			Uri uri = insert(wallpaper);
			result = uri != null;
		}
		return result;
	}

	public boolean migrateLocalFiles() {
		boolean result = false;
		// Returns false when the folder is null, when no status 2 rows come back, or when an
		// exception escapes the loop.
		File dir = DataConfig.getHdWallpaperFolder();
		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				List<Wallpaper> wallpapers = queryByPathSegment("2");
				if (wallpapers != null && wallpapers.size() != 0) {
					for (int i = 0; i < wallpapers.size(); i++) {
						Wallpaper wallpaper = wallpapers.get(i);
						String aliasTitle = wallpaper.aliasTitle;
						String filePath = wallpaper.localImagePath;
						String filename = wallpaper.localImageFileName;
						if (TextUtils.isEmpty(filePath)) {
							continue;
						}
						// 判断filePath 是否是之前的file
						if (!filePath.contains(DataConfig.getDownloadRelativePath())) {
							continue;
						}
						File f = new File(filePath);
						if (!f.exists()) {
							continue;
						}
						// 复制文件
						String targetPath = dir.getAbsolutePath() + File.separator + filename;
						// The old file is deleted only after both the copy and the row update
						// succeed, so a failure at either step leaves the original in place.
						if (FileUtils.copyFile(filePath, targetPath)) {
							MediaStoreUtils.insertImageToMediaStore(getContext(), aliasTitle,
									targetPath, filename);
							wallpaper.localImagePath = targetPath;
							int count = update(wallpaper);
							if (count > 0) {
								new File(filePath).delete();
							}
						}
					}
					// Set once the loop finishes, even if some rows were skipped or failed to
					// copy.
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the columns written by insert and update, except user_upload; tags decode as in
	 * DailyWallpaperDao, and every result is marked isFavorite.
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
		wallpaper.localImagePath = getString(cursor, "localFilePath");
		wallpaper.localImageFileName = getString(cursor, "local_filename");
		wallpaper.downloadStatus = getInt(cursor, "status");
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
