/*
 * Gives the library start-settings activity three things: this app's data, the settings activity
 * class to use and the centered image layout.
 */
package de.norlerix.livewallpaper.tropicalbeach.activity;

import de.norlerix.livewallpaper.tropicalbeach.AppData;
import de.norlerix.livewallpaper.tropicalbeach.R;

public class StartSettingsActivity extends com.bridevan.wallpaper.mainlib.activity.StartSettingsActivity {
    @Override
    public AppData appData() {
        return new AppData();
    }

	@Override
	public Class getSettingsClass() {
		return DroidTecLiveWallpaperSettings.class;
	}

	@Override
	protected int getCenteredImageLayout() {
		return R.layout.centered_image;
	}

}
