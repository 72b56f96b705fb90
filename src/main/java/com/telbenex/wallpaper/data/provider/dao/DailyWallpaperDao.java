/*
 * Stores and looks up daily wallpapers in a daily_wallpaper table, working on the database
 * directly through DailyWallpaperDbHelper rather than through the content provider. save flattens
 * a Wallpaper into ContentValues and encodes its tag list as a JSON array with Gson.
 * findByPublishTime reads the first matching row back through cursorToWallpaper, which decodes the
 * tags again. The column names are spelled out separately in save, getColumns and
 * cursorToWallpaper, so all three must change together.
 */
package com.telbenex.wallpaper.data.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.database.DailyWallpaperDbHelper;

import java.util.Arrays;
import java.util.List;

public class DailyWallpaperDao {
    /**
     * Each DAO instance creates its own helper from the Context given to the constructor.
     */
    private DailyWallpaperDbHelper databaseHelper;

    public DailyWallpaperDao(Context context) {
        this.databaseHelper = new DailyWallpaperDbHelper(context);
    }

    private String getColumnString(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        // The column must be in the projection from getColumns and the cursor positioned on a row.
        return cursor.getString(columnIndex);
    }

    private Wallpaper cursorToWallpaper(Cursor cursor) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.aliasTitle = getColumnString(cursor, "alias_title");
        wallpaper.thumbnailUrl = getColumnString(cursor, "thumbUrl");
        wallpaper.largeImageUrl = getColumnString(cursor, "image_path");
        wallpaper.author = getColumnString(cursor, "author");
        wallpaper.title = getColumnString(cursor, "title");
        wallpaper.localImagePath = getColumnString(cursor, "localFilePath");
        wallpaper.description = getColumnString(cursor, "description");
        wallpaper.publishTime = getColumnString(cursor, "publish_time");
        wallpaper.cpack = getColumnString(cursor, "cpack");
        wallpaper.previewUrl = getColumnString(cursor, "preview");
        wallpaper.localBigImagePath = getColumnString(cursor, "local_large_filename");
        wallpaper.localPreViewImagePath = getColumnString(cursor, "local_preview_filename");
        wallpaper.mDailyWpOnLineDate = getColumnString(cursor, "daily_wallpaper_online_date");
        String tagsStr = getColumnString(cursor, "tags");
        List<Wallpaper.Tag> tagList = null;
        // Bad tag JSON is swallowed and leaves tags null, and an empty array maps to null too, so
        // a wallpaper saved with no tags as "[]" reads back with tags null.
        try {
            Wallpaper.Tag[] tags = new Gson().fromJson(tagsStr, Wallpaper.Tag[].class);
            tagList = tags != null && tags.length > 0 ? Arrays.asList(tags) : null;
        } catch (Exception e) {
        }
        wallpaper.tags = tagList;
        return wallpaper;
    }

    public void save(Wallpaper wallpaper) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("alias_title", wallpaper.aliasTitle);
        contentValues.put("title", wallpaper.title);
        contentValues.put("author", wallpaper.author);
        contentValues.put("thumbUrl", wallpaper.thumbnailUrl);
        contentValues.put("description", wallpaper.description);
        contentValues.put("publish_time", wallpaper.publishTime);
        contentValues.put("cpack", wallpaper.cpack);
        contentValues.put("image_path", wallpaper.largeImageUrl);
        contentValues.put("preview", wallpaper.previewUrl);
        contentValues.put("localFilePath", wallpaper.localImagePath);
        contentValues.put("local_preview_filename", wallpaper.localPreViewImagePath);
        contentValues.put("local_large_filename", wallpaper.localBigImagePath);
        contentValues.put("daily_wallpaper_online_date", wallpaper.mDailyWpOnLineDate);
        // A null or empty tag list is stored as "[]", and so is a list whose Gson encoding throws.
        String tagStr = "[]";
        if (wallpaper.tags != null && wallpaper.tags.size() > 0) {
            try {
                tagStr = new Gson().toJson(wallpaper.tags);
            } catch (Exception e) {
            }
        }
        contentValues.put("tags", tagStr);
        // Every call adds a new row; nothing here replaces an earlier row with the same publish
        // time.
        this.databaseHelper.getWritableDatabase().insert("daily_wallpaper", "", contentValues);
    }

    private String[] getColumns() {
        // Projection for findByPublishTime, listing every column that cursorToWallpaper reads.
        return new String[]{"alias_title", "title", "author", "thumbUrl",
                "description", "publish_time", "cpack", "image_path", "preview",
                "localFilePath", "local_preview_filename", "local_large_filename",
                "daily_wallpaper_online_date", "tags"};
    }

    public Wallpaper findByPublishTime(String publishTime) {
        Wallpaper wallpaper = null;
        // publishTime is bound to the '?' placeholder rather than spliced into the SQL text.
        Cursor cursor = this.databaseHelper.getReadableDatabase().query(
                "daily_wallpaper", getColumns(),
                String.format("%s=?", "publish_time"), new String[]{publishTime}, null, null, null);
        // Only the first matching row is read; with no match the method returns null.
        if (cursor != null && cursor.moveToNext()) {
            wallpaper = cursorToWallpaper(cursor);
        }
        return wallpaper;
    }
}
