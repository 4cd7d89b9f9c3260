package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, and the
 * android-all jar of SDK 35 lacks it, so WallpaperManager could not load under test. This empty
 * class on the test class path lets it load; nothing uses it.
 */
public final class WallpaperDescription {
}
