/*
 * Holds the content URIs the DAOs hand to the ContentResolver: one base URI with the provider
 * authority, and child URIs made by appending one path segment to it.
 */
package com.telbenex.wallpaper.data.provider;

import android.net.Uri;

public interface ProviderUris {
	Uri baseUri = Uri.parse("content://hd.backgrounds.wallpapers.theme.provider");
	Uri downloadUri = Uri.withAppendedPath(baseUri, "download");
	Uri wallpaperUri = Uri.withAppendedPath(baseUri, "wallpaper");
	Uri sharedPreferencesUri = Uri
			.withAppendedPath(baseUri, "shared_preferences");
	Uri dailyWallpaperUri = Uri.withAppendedPath(baseUri, "daily_wallpaper");
}
