/*
 * The launcher's start screen. onCreate publishes the subclass's app data in
 * AppBasicData.sAppData, counts the launch for the rate prompt, applies region settings and then
 * builds the layout. Its two button handlers open the system's live wallpaper chooser or the
 * settings class that the subclass names.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.AppDataSource;
import com.bridevan.wallpaper.mainlib.R;

/**
 * The launcher's start screen: sets the wallpaper or opens its settings.
 */
public abstract class StartSettingsActivity extends Activity implements AppDataSource {

	@Override
	public abstract AppBasicData appData();

	public abstract Class getSettingsClass();

	/** layout with the app's image */
	protected abstract int getCenteredImageLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before the next line, because the rate activity that line may start
		// reads AppBasicData.sAppData in its onCreate.
		AppBasicData.sAppData = appData();
		RateDialogActivity.appLaunched(this, appData());
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(this, this);
		setContentView(R.layout.start_settings);
		// The layout's root is the first child of the content frame. The welcome view is found by
		// its tag and hidden unless mShowWelcome is set, and the image layout is inserted as the
		// root's second child, at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		root.findViewWithTag("welcome").setVisibility(
				DroidTecLiveWallpaperSettings.mShowWelcome ? View.VISIBLE : View.GONE);
		root.addView(getLayoutInflater().inflate(getCenteredImageLayout(), root, false), 1);
	}

	/** opens the system's live wallpaper list */
	public void onSetWallpaper(View button) {
		try {
			// On a device without the chooser, startActivity throws ActivityNotFoundException, and
			// the live_wallpaper_feature_no message is shown in place of the hint.
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			Toast.makeText(this, R.string.wallpaper_choose, Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.live_wallpaper_feature_no, Toast.LENGTH_LONG).show();
		}
	}

	public void onShowSettings(View button) {
		startActivity(new Intent(this, getSettingsClass()));
	}
}
