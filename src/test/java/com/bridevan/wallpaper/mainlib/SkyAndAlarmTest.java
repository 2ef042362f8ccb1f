/*
 * Checks the sky colour kept by the renderer's mSunUpDown under several settings: the sunset_type
 * modes, fixed sunrise and sunset times, mood colour and day mood. It also checks the sunrise
 * light alarm. Each change goes through host.commit, and the colour and sundown fraction are then
 * read back from the renderer.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyAndAlarmTest extends AttachedEngine {
	/**
	 * Sky colour the test expects for sunset_type "3", both as the sun colour and as the
	 * background's added colour.
	 */
	private static final int DARK_BLUE = Color.rgb(0x4A, 0x4A, 0x54);

	@Test
	public void skyFollowsDayNightAndContinuousLoop() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		host.commit(host.prefs().edit().putString("sunset_type", "2"));
		assertEquals(Color.WHITE, r.mSunUpDown.getActSunColor());
		host.commit(host.prefs().edit().putString("sunset_type", "3"));
		assertEquals(DARK_BLUE, r.mSunUpDown.getActSunColor());
		host.frames(2);
		assertEquals(DARK_BLUE, r.mBackground.mAddColor);

		host.commit(host.prefs().edit().putString("sunset_type", "1").putFloat("suntime", 10f));
		int start = r.mSunUpDown.getActSunColor();
		// Three real seconds under sunset_type "1" with suntime 10 must move the colour away from
		// white and push the sundown fraction above 0.2.
		Thread.sleep(3000);
		int later = r.mSunUpDown.getActSunColor();
		assertEquals(Color.WHITE, start);
		assertNotEquals(start, later);
		assertTrue(r.mSunUpDown.getActSundownFraction() > 0.2f);
	}

	/**
	 * Wraps an hour into the 0 to 24 range for inputs above -24: hour(-0.5) = 23.5 and hour(25) =
	 * 1.
	 */
	private static float hour(float h) {
		return (h + 24f) % 24f;
	}

	@Test
	public void fixedTimesGiveDayNightAndTheSunriseTransition() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		Calendar c = Calendar.getInstance();
		// Current time as a fractional hour; for example, 14:30:36 gives 14 + 0.5 + 0.01 = 14.51.
		float now = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f + c.get(Calendar.SECOND) / 3600f;
		host.commit(host.prefs().edit().putString("sunset_type", "0").putFloat("suntime", 60f)
				.putFloat("sunrise_time", hour(now - 2f)).putFloat("sunset_time", hour(now + 2f)));
		// Sunrise two hours ago and sunset in two hours give fraction 0; swapping the two times
		// gives 1.
		assertEquals(0f, r.mSunUpDown.getActSundownFraction(), 0f);
		host.commit(host.prefs().edit().putFloat("sunrise_time", hour(now + 2f)).putFloat("sunset_time", hour(now - 2f)));
		assertEquals(1f, r.mSunUpDown.getActSundownFraction(), 0f);
		host.commit(host.prefs().edit().putFloat("sunrise_time", hour(now - 10f / 3600f)));
		// Sunrise ten seconds ago with suntime 60 expects 1 − 10/60 ≈ 0.833, within 0.05.
		assertEquals(1f - 10f / 60f, r.mSunUpDown.getActSundownFraction(), 0.05f);
	}

	@Test
	public void moodColourAndDayMoodTintTheSky() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		host.commit(host.prefs().edit().putString("sunset_type", "2").putBoolean("mood_color_enabled", true)
				.putInt("mood_color", Color.GREEN));
		assertEquals(Color.GREEN, r.mSunUpDown.getActSunColor());
		// With the mood colour off, daymood_type "6" must tint the sky with more red than blue,
		// and "0" gives white again.
		host.commit(host.prefs().edit().putBoolean("mood_color_enabled", false).putString("daymood_type", "6"));
		int red = r.mSunUpDown.getActSunColor();
		assertTrue(Color.red(red) > Color.blue(red));
		host.commit(host.prefs().edit().putString("daymood_type", "0"));
		assertEquals(Color.WHITE, r.mSunUpDown.getActSunColor());
	}

	@Test
	public void sunriseAlarmOpensTheLightAlarmThatDismissCloses() throws Exception {
		host.commit(host.prefs().edit().putString("sunset_type", "0").putBoolean("lightalarm_enabled", true));
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Turning the light alarm on must schedule an alarm with AlarmManager.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		app.sendBroadcast(new Intent(SunUpDown2.SUNUP_ACTION));
		// Idles the main looper so the broadcast is delivered before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(de.norlerix.livewallpaper.tropicalbeach.activity.TransparentLightAlarmActivity.class.getName(),
				started.getComponent().getClassName());
		assertTrue(SunUpDown2.mAlarmRunning);

		de.norlerix.livewallpaper.tropicalbeach.activity.TransparentLightAlarmActivity alarm = Robolectric
				.buildActivity(de.norlerix.livewallpaper.tropicalbeach.activity.TransparentLightAlarmActivity.class, started)
				.setup().get();
		// Dismiss finishes the alarm activity and clears the static mAlarmRunning flag.
		alarm.findViewById(R.id.dismiss_button).performClick();
		assertTrue(alarm.isFinishing());
		assertTrue(!SunUpDown2.mAlarmRunning);
	}
}
