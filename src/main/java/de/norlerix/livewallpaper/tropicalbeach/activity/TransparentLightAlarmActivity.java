package de.norlerix.livewallpaper.tropicalbeach.activity;

import de.norlerix.livewallpaper.tropicalbeach.AppData;

/**
 * Gives the library's transparent light alarm activity this app's data, with a new AppData built
 * on each appData call.
 */
public class TransparentLightAlarmActivity extends com.bridevan.wallpaper.mainlib.activity.TransparentLightAlarmActivity {
    @Override
	public AppData appData() {
		return new AppData();
	}
}
