/*
 * Covers the rate dialog, the info message dialog and the link to the full version. Rate state
 * lives in the rater preferences named by AppData.FULL_RATER_SETTINGS, which the tests read and
 * edit directly. Each test first swaps a fresh AppData into the static AppBasicData.sAppData.
 * Dialogs are taken from ShadowAlertDialog, and started activities from the application shadow.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.activity.InfoMessageActivity;
import com.bridevan.wallpaper.mainlib.activity.RateDialogActivity;

import de.norlerix.livewallpaper.tropicalbeach.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateInfoTeaserTest {
	/**
	 * Four days in milliseconds: 4 × 24 × 60 × 60 × 1000 = 345,600,000.
	 */
	private static final long FOUR_DAYS = 4L * 24 * 60 * 60 * 1000;
	private final AppData appData = new AppData();
	private Application app;
	private SharedPreferences rater;

	@Before
	public void setUp() {
		// Set before any activity is built, so code that reads AppBasicData.sAppData sees the same
		// object whose settings name the test uses.
		AppBasicData.sAppData = appData;
		app = RuntimeEnvironment.getApplication();
		rater = app.getSharedPreferences(appData.FULL_RATER_SETTINGS(), Context.MODE_PRIVATE);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void rateDialogOpensOnlyAfterEnoughLaunchesAndDays() {
		for (int i = 0; i < 7; i++)
			RateDialogActivity.appLaunched(app, appData);
		assertNull(started());
		// Seven launches alone started nothing. Once the first launch is backdated by four days,
		// the next call starts RateDialogActivity.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
		RateDialogActivity.appLaunched(app, appData, false);
		// The count is still seven after eight calls, so the three-argument call with false does
		// not add to launch_count.
		assertEquals(7, rater.getLong("launch_count", 0));
		assertEquals(RateDialogActivity.class.getName(), started().getComponent().getClassName());
	}

	private void press(int button) {
		Robolectric.buildActivity(RateDialogActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you enjoy Tropical Beach, "));
		dialog.getButton(button).performClick();
		// Idles the main looper so work posted by the button handler runs before the test reads
		// preferences or started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateButtonsRateRemindLaterAndDecline() {
		rater.edit().putLong("launch_count", 9).commit();
		// Neutral resets launch_count to 0 but leaves dontshowagain unset.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, rater.getLong("launch_count", -1));
		assertFalse(rater.getBoolean("dontshowagain", false));

		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=de.norlerix.livewallpaper.tropicalbeach.full", started().getDataString());
		assertTrue(rater.getBoolean("dontshowagain", false));

		// Clears all rater state so the decline button is checked from a fresh start.
		rater.edit().clear().commit();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(rater.getBoolean("dontshowagain", false));
		// After declining, nine launches start nothing.
		for (int i = 0; i < 9; i++)
			RateDialogActivity.appLaunched(app, appData);
		assertNull(started());
	}

	@Test
	public void infoMessageShowsItsExtrasAndOkCloses() {
		Intent intent = new Intent(app, InfoMessageActivity.class).putExtra("title", "Day mood")
				.putExtra("message", "Only in the full version");
		// The dialog's title and message come from the title and message extras of the starting
		// intent.
		InfoMessageActivity info = Robolectric.buildActivity(InfoMessageActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Day mood", shadowOf(dialog).getTitle().toString());
		assertEquals("Only in the full version", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isFinishing());
	}

	@Test
	public void gotoFullversionOpensTheMarket() {
		ActivityController<DrawSurfaceActivity> controller = Robolectric.buildActivity(DrawSurfaceActivity.class).setup();
		controller.get().gotoFullversion(null);
		assertTrue(started().getDataString().startsWith(
				"market://details?id=de.norlerix.livewallpaper.tropicalbeach.full&referrer="));
		controller.pause().stop().destroy();
	}
}
