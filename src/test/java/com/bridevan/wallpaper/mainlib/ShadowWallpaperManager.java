package com.bridevan.wallpaper.mainlib;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric 4.18.1's WallpaperManager shadow, which refers to an SDK 36 class and so
 * cannot load on SDK 35. No wallpaper is set unless a test sets one.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	public static WallpaperInfo sWallpaperInfo = null;

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return sWallpaperInfo;
	}
}
