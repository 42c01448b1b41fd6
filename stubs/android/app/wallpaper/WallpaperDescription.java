package android.app.wallpaper;

/**
 * Empty placeholder for an Android 16 (API 36) class. Robolectric 4.18.1's wallpaper shadow names
 * it, and android-all 35 lacks it; with this class on the path WallpaperManager.getInstance loads.
 * Only the tests need it.
 */
public final class WallpaperDescription {
}
