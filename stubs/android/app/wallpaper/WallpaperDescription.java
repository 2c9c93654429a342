package android.app.wallpaper;

/** Android 16's class, named by Robolectric's ShadowWallpaperManager but absent from SDK 35. */
public final class WallpaperDescription {
}
