/*
 * Static helpers for media and device state. They classify download progress values as errors,
 * register a saved JPEG with the media store, check free space at the storage path from DataConfig
 * and read the installed version code.
 */
package com.telbenex.wallpaper.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telbenex.wallpaper.data.base.DataSource.OnDownloadProgressListener;

import java.io.File;

public class MediaStoreUtils {

    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Progress is a float, and the four PROGRESS_* error constants are compared exactly, so only
     * values equal to one of them count.
     */
    public static boolean isErrorCode(float code) {
        return code == OnDownloadProgressListener.PROGRESS_NO_NET || code == OnDownloadProgressListener.PROGRESS_TIMEOUT
                || code == OnDownloadProgressListener.PROGRESS_NO_SPACE || code == OnDownloadProgressListener.PROGRESS_ERROR;
    }

    /**
     * Inserts a row for the file into the external images table, then broadcasts a media scan for
     * the same path. The returned Uri comes straight from ContentResolver.insert and can be null.
     */
    public static Uri insertImageToMediaStore(Context context, String title, String path, String fileName) {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put(MediaStore.Images.Media.TITLE, title);
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.ImageColumns.DATA, path);
        Uri uri = context.getContentResolver().insert(imageUri, contentValues);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        return uri;
    }

    public static boolean isStorageLow() {
        // Starts as low, so unavailable removable storage or an empty storage path both report low
        // space.
        boolean isLowStorage = true;
        if (!Environment.isExternalStorageRemovable() || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storagePath = DataConfig.getStoragePath();
            if (!TextUtils.isEmpty(storagePath)) {
                StatFs statFs = new StatFs(storagePath);
                float availableSize;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSizeLong = statFs.getBlockSizeLong();
                    long availableBlocksLong = statFs.getAvailableBlocksLong();
                    // Free space is in MB. For example, 1000 free blocks of 4096 bytes is
                    // 4,096,000 bytes, about 3.91 MB, under the 4 MB threshold, so storage counts
                    // as low.
                    availableSize = (availableBlocksLong * blockSizeLong) / (1024.0f * 1024.0f);
                } else {
                    long availableBlocks = statFs.getAvailableBlocks();
                    int blockSize = statFs.getBlockSize();
                    availableSize = (availableBlocks * blockSize) / (1024.0f * 1024.0f);
                }
                isLowStorage = availableSize < 4;
            }
        }
        return isLowStorage;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionCode;
    }
}
