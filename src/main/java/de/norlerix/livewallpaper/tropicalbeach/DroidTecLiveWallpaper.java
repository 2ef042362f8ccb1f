/*
 * Live wallpaper service that binds the shared engine to this app. It gives the base class a new
 * AppData, the settings activity class, a TropicalBeachGlRenderer for each renderer request, and
 * resource strings for the day-mood notice.
 */
package de.norlerix.livewallpaper.tropicalbeach;

import android.app.AlarmManager;

import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.DroidTecAbstractLiveWallpaper;
import com.bridevan.wallpaper.mainlib.RenderSupervisor;

import de.norlerix.livewallpaper.tropicalbeach.activity.DroidTecLiveWallpaperSettings;

public class DroidTecLiveWallpaper extends DroidTecAbstractLiveWallpaper {

  @Override
  public AppData appData() {
    // A fresh AppData is created on every call.
    return new AppData();
  }
  
  @Override
  public Class getSettingsClass() {
    return DroidTecLiveWallpaperSettings.class;
  }
  
  @Override
  public CustomBasicGlRenderer startNewRenderer(RenderSupervisor renderSu) {
    // The trailing {} makes an anonymous subclass; the service itself fills two parameters,
    // alongside the base class's handler, the alarm service and the orientation master.
    return new TropicalBeachGlRenderer(this, this, renderSu,
        getSettingsClass(), mHandler, (AlarmManager) getSystemService(ALARM_SERVICE),
        mOrientationMaster) {};
  }
  
  @Override
  public String getDaymoodNotInSettingsMessage() {
    return getString(R.string.free_version_backgrounds_restriction);
  }

  @Override
  public String getDaymoodNotInSettingsTitle() {
    return getString(R.string.app_name_free);
  }

  
}
