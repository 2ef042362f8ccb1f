/*
 * Hooks the library settings activity up to this wallpaper's data by returning a new AppData from
 * each appData call.
 */
package de.norlerix.livewallpaper.tropicalbeach.activity;

import de.norlerix.livewallpaper.tropicalbeach.AppData;

public class DroidTecLiveWallpaperSettings extends com.bridevan.wallpaper.mainlib.activity.DroidTecLiveWallpaperSettings {

    @Override
    public AppData appData() {
        return new AppData();
    }
}
