// Stands in for API 36's android.app.wallpaper.WallpaperDescription, absent from android-all 15: Robolectric 4.18.1's ShadowWallpaperManager names it in its method signatures, so WallpaperManager can't initialise under Robolectric at SDK 35 without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
