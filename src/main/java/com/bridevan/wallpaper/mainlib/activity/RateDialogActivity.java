/*
 * Counts app launches in a preferences file kept apart for free and full builds. Once both the
 * launch count and the days since the first launch reach their thresholds, it starts this
 * activity, which shows a rate dialog over an empty layout. Rate and No thanks store a flag that
 * ends all later checks. Remind later resets the count and restarts the day clock. Any dismissal
 * finishes the activity.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;

/**
 * Asks the user to rate the app, once it was launched often enough over enough days.
 */
public class RateDialogActivity extends Activity {
	static final int LAUNCHES_UNTIL_PROMPT = 7;
	static final long DAYS_UNTIL_PROMPT = 3;
	static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * Free and full builds keep separate counters, chosen by isFree.
	 */
	private static SharedPreferences raterPrefs(Context context, AppBasicData appData) {
		return context.getSharedPreferences(appData.isFree() ? appData.FREE_RATER_SETTINGS()
				: appData.FULL_RATER_SETTINGS(), Context.MODE_PRIVATE);
	}

	/** counts a launch, and asks for rating when it is time */
	public static void appLaunched(Context context, AppBasicData appData) {
		appLaunched(context, appData, true);
	}

	/**
	 * @param countLaunch false only checks whether it is time to ask
	 */
	public static void appLaunched(Context context, AppBasicData appData, boolean countLaunch) {
		SharedPreferences prefs = raterPrefs(context, appData);
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false))
			return;
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0);
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// The preferences are only written when something changes: a counted launch, or the first
		// call ever, which stamps the first launch time even when the launch is not counted.
		if (countLaunch || firstLaunch == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			if (countLaunch)
				editor.putLong(KEY_LAUNCH_COUNT, ++launchCount);
			if (firstLaunch == 0) {
				firstLaunch = System.currentTimeMillis();
				editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
			}
			editor.commit();
		}
		// Example: with 7 launches and a first launch at time T, the prompt appears on the first
		// check at or after T + 259,200,000 ms (3 days). DAYS_UNTIL_PROMPT is a long, so the
		// product is computed in long. The count is not reset here, so every later check starts
		// the activity again until a button blocks or resets it.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
			Intent intent = new Intent(context, RateDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty layout hosts the dialog, so the activity itself shows nothing behind it.
		setContentView(new LinearLayout(this));
		final AppBasicData appData = AppBasicData.sAppData;
		final SharedPreferences prefs = raterPrefs(this, appData);
		new AlertDialog.Builder(this)
				.setTitle(R.string.rate)
				.setMessage(getString(R.string.rate_question_pre) + getString(R.string.app_name)
						+ getString(R.string.rate_question_post))
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
						StaticUtil.showInMarket(RateDialogActivity.this, getString(R.string.app_package_id),
								appData.MARKET_PREFIX(), "");
					}
				})
				.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restarting from zero launches and the current time means the next prompt
						// needs another 7 launches and 3 more days.
						prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
								.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Every way out of the dialog ends the activity, including the buttons,
						// because a button press also dismisses the dialog.
						finish();
					}
				})
				.show();
	}
}
