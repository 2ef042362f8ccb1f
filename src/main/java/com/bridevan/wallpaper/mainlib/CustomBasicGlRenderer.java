package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

/**
 * Base of the wallpapers' renderers: the day moods, the switchable flowers and the menu area.
 */
public abstract class CustomBasicGlRenderer extends DroidTecGlRenderer {
	/** tint of each day mood of the daymoodTypes list; regular has none */
	private static final int[] DAYMOOD_COLORS = {
		Color.WHITE,                 // regular
		Color.rgb(0xD8, 0xE4, 0xFF), // blue
		Color.rgb(0xB0, 0xC4, 0xFF), // deep blue
		Color.rgb(0xC8, 0xC8, 0xC8), // grey
		Color.rgb(0xFF, 0xF0, 0xE0), // rainbow
		Color.rgb(0x90, 0x90, 0xA8), // thunderstorm
		Color.rgb(0xFF, 0xDC, 0xD0), // red
		Color.rgb(0xFF, 0xB8, 0xA0)  // deep red
	};

	public CustomBasicGlRenderer(Context context, AppDataSource appData, RenderSupervisor renderSu,
			Class settingsClass, Handler handler, AlarmManager am, TiltListener tiltListener) {
		super(context, appData, renderSu, settingsClass, handler, am, tiltListener);
	}

	public void showFlower1(boolean showFlower1) {
	}

	public void showFlower2(boolean showFlower2) {
	}

	public void setAntigreenEnabled(boolean enabled) {
	}

	@Override
	public void setDaymoodType(int daymoodType) {
		if (mSunUpDown != null && daymoodType >= 0 && daymoodType < DAYMOOD_COLORS.length)
			mSunUpDown.setAddColor2(DAYMOOD_COLORS[daymoodType]);
	}

	/**
	 * The menu opens on a tap below the sky band, where no petal is thrown.
	 */
	@Override
	protected boolean testIsButtonsArea(float xRel, float yRel, boolean isLandscape) {
		return yRel >= appData().TOUCH_OBJECTS_MAX_Y();
	}
}
