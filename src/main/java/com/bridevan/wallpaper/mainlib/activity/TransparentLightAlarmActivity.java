/*
 * The abstract screen for the sunrise alarm. Subclasses supply the app data. onCreate sets the
 * window to show over the lock screen, turn the screen on, keep it on and show the wallpaper
 * behind it, then shows the sunalarm layout with a dismiss button.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.AppDataSource;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.SunUpDown2;

/**
 * Started by the sunrise alarm: turns the screen on over the lock screen and shows the wallpaper
 * until dismissed.
 */
public abstract class TransparentLightAlarmActivity extends Activity implements AppDataSource {

	@Override
	public abstract AppBasicData appData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBasicData.sAppData = appData();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		setContentView(R.layout.sunalarm);
		findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared static flag SunUpDown2.mAlarmRunning before the activity
				// closes.
				SunUpDown2.mAlarmRunning = false;
				finish();
			}
		});
	}
}
