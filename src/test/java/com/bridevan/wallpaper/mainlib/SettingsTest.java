/*
 * Checks the settings screen and how stored preferences reach the attached renderer. Changes go
 * through host.commit and are read back in two ways: from the renderer's private fields by
 * reflection, or by counting objects in its draw list. Renaming those fields therefore breaks
 * these tests. The seek bar test follows one value from the dialog, to the stored float, to mFps.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.norlerix.livewallpaper.tropicalbeach.TropicalBeachGlRenderer;
import de.norlerix.livewallpaper.tropicalbeach.activity.DroidTecLiveWallpaperSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AttachedEngine {
	/**
	 * Every key the test expects findPreference to resolve on the screen; a missing one fails with
	 * the key as the assertion message.
	 */
	private static final String[] KEYS = { "sunset_type", "suntime", "sunrise_time", "sunset_time",
			"lightalarm_enabled", "mood_color_enabled", "mood_color", "daymood_type", "falling_enabled",
			"flower1_enabled", "flower2_enabled", "antigreen_enabled", "touch_enabled", "shake_enabled",
			"shakeintense", "orientation_enabled", "animation_enabled", "fps", "watermove", "sway", "resolution",
			"swipe_type", "writeprefbutton", "shareprefbutton", "sosbutton", "productinfo" };
	private ActivityController<DroidTecLiveWallpaperSettings> controller;
	private DroidTecLiveWallpaperSettings settings;

	@Before
	public void open() throws Exception {
		controller = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup();
		settings = controller.get();
	}

	@After
	public void close() throws Exception {
		controller.pause().stop().destroy();
	}

	/**
	 * getDeclaredField sees only fields declared on exactly class c, not inherited ones, so the
	 * caller must name the declaring class. Pass null as o to read a static field.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Matches the exact class only, so subclasses of type are not counted.
	 */
	private int count(Class<?> type) {
		int n = 0;
		for (IFlowerDrawable d : host.renderer().mSwayObjects)
			if (d.getClass() == type)
				n++;
		return n;
	}

	@Test
	public void screenHoldsEveryPreferenceAndProductInfoOpensMarket() throws Exception {
		for (String key : KEYS)
			assertNotNull(key, settings.findPreference(key));
		// Builds the productinfo preference's view and clicks its first child. That click must
		// open the full version's market page with a referrer parameter.
		View info = settings.findPreference("productinfo").getView(null, settings.getListView());
		((ViewGroup) info).getChildAt(0).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(market.getDataString().startsWith("market://details?id=de.norlerix.livewallpaper.tropicalbeach.full&referrer="));
	}

	@Test
	public void storedChangesReachTheRunningRenderer() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		host.commit(host.prefs().edit().putFloat("fps", 12f).putFloat("watermove", 9f).putFloat("sway", 1f)
				.putBoolean("falling_enabled", false).putBoolean("flower1_enabled", false)
				.putBoolean("flower2_enabled", false).putString("sunset_type", "6"));
		// Expected results of the committed values: fps 12 gives mFps 12, watermove 9 gives a
		// water cycle of 400, and sway 1 gives a static sway factor of 0.0625. Falling off leaves
		// no FallObject, both flowers off hide the palm stem and the red flower leaf, and
		// sunset_type "6" shows the orange glow.
		assertEquals(12, field(r, DroidTecGlRenderer.class, "mFps"));
		WaterObject water = (WaterObject) field(r, TropicalBeachGlRenderer.class, "mWater");
		assertEquals(400, water.mOneCycleTimeMaster);
		assertEquals(0.0625f, (Float) field(null, SwayObject.class, "sSwayFactor"), 1e-6f);
		assertEquals(0, count(FallObject.class));
		assertFalse(((SwayObject) field(r, TropicalBeachGlRenderer.class, "mPalmStem")).isVisible());
		assertFalse(((SwayObject) field(r, TropicalBeachGlRenderer.class, "mRedFlowerLeaf")).isVisible());
		assertTrue(((StandardDrawObject) field(r, TropicalBeachGlRenderer.class, "mOrangeGlow")).isVisible());

		host.commit(host.prefs().edit().putBoolean("falling_enabled", true).putBoolean("flower1_enabled", true)
				.putString("sunset_type", "2"));
		// Turning falling back on brings twelve FallObjects, and sunset_type "2" hides the orange
		// glow again.
		assertEquals(12, count(FallObject.class));
		assertTrue(((SwayObject) field(r, TropicalBeachGlRenderer.class, "mPalmStem")).isVisible());
		assertFalse(((StandardDrawObject) field(r, TropicalBeachGlRenderer.class, "mOrangeGlow")).isVisible());
	}

	@Test
	public void seekBarStoresTheValueItsDialogShowsAndFormatsSummary() throws Exception {
		SeekBarPreference fps = (SeekBarPreference) settings.findPreference("fps");
		assertEquals("20 frames per second", fps.getSummary().toString());
		ViewGroup dialog = (ViewGroup) fps.onCreateDialogView();
		// The dialog view's third child is the SeekBar, and the second child's second child is the
		// value label, so layout changes break these index lookups.
		SeekBar bar = (SeekBar) dialog.getChildAt(2);
		assertEquals(29, bar.getMax());
		// Progress 9 is shown as 10 and stored as 10f; the default summary read 20.
		fps.onProgressChanged(bar, 9, true);
		TextView shown = (TextView) ((ViewGroup) dialog.getChildAt(1)).getChildAt(1);
		assertEquals("10", shown.getText().toString());
		fps.onDialogClosed(true);
		assertEquals(10f, host.prefs().getFloat("fps", 0f), 0f);
		assertEquals("10 frames per second", fps.getSummary().toString());
		// An empty task goes through host.onGLThread before mFps is read, and mFps is then
		// expected to hold the stored 10.
		host.onGLThread(() -> { });
		assertEquals(10, field(host.renderer(), DroidTecGlRenderer.class, "mFps"));
		assertNull(new SeekBarPreference(settings, Robolectric.buildAttributeSet().build()).getSummary());
	}

	@Test
	public void imagePickedFromAProviderWithNoRowStoresNothing() throws Exception {
		// onActivityResult is protected on Activity, so it is called by reflection. It gets
		// request code 1 and a media URI for which the provider has no row.
		Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(settings, 1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFalse(host.prefs().contains("image_select"));
	}
}
