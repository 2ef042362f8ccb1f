/*
 * Checks the launcher screen. The welcome view must be visible, set_wallpaper must open the live
 * wallpaper chooser with a toast, and show_prefs must open the settings activity.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

import de.norlerix.livewallpaper.tropicalbeach.activity.DroidTecLiveWallpaperSettings;
import de.norlerix.livewallpaper.tropicalbeach.activity.StartSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void buttonsOpenTheWallpaperChooserAndTheSettings() {
		StartSettingsActivity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		// Views are found by tag, searching from the root of the window that holds ImageView01.
		View root = start.findViewById(R.id.ImageView01).getRootView();
		assertEquals(View.VISIBLE, root.findViewWithTag("welcome").getVisibility());

		root.findViewWithTag("set_wallpaper").performClick();
		// Reading the next started activity removes it from the shadow's queue, so the second read
		// sees only the settings intent.
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		// The toast text must equal the wallpaper_choose string resource.
		assertEquals(start.getString(R.string.wallpaper_choose), ShadowToast.getTextOfLatestToast());

		root.findViewWithTag("show_prefs").performClick();
		Intent settings = shadowOf(start).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(DroidTecLiveWallpaperSettings.class.getName(), settings.getComponent().getClassName());
	}
}
