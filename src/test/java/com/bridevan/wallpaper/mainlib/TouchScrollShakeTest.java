/*
 * Drives the attached wallpaper engine, through the host inherited from AttachedEngine, with taps,
 * swipes, wallpaper offsets, preference commits and accelerometer events, then checks the
 * renderer's scene list, x offset and started activities. Touches go to the engine's
 * dispatchPointer and need the main looper idled before any check. Preference changes go through
 * host.commit, so the GL thread has caught up before the next step. The count and buttonsVisible
 * helpers read mSwayObjects while holding the renderer's mDrawLock.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import de.norlerix.livewallpaper.tropicalbeach.activity.DroidTecLiveWallpaperSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TouchScrollShakeTest extends AttachedEngine {

	/**
	 * Sends only an ACTION_DOWN, then idles the main looper so work posted for it has run before
	 * the caller asserts.
	 */
	private void tap(float x, float y) throws Exception {
		host.engine.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the FallObjects whose isAlwaysFront equals rain: true counts the petals a shake adds,
	 * false counts the rest; the scan holds mDrawLock, as every read of the list here does.
	 */
	private int count(boolean rain) {
		DroidTecGlRenderer r = host.renderer();
		int n = 0;
		synchronized (r.mDrawLock) {
			for (IFlowerDrawable d : r.mSwayObjects)
				if (d instanceof FallObject && d.isAlwaysFront() == rain)
					n++;
		}
		return n;
	}

	/**
	 * True as soon as any ButtonObject in the scene is visible, so it tells whether the menu is
	 * shown, not which button is.
	 */
	private boolean buttonsVisible() {
		DroidTecGlRenderer r = host.renderer();
		synchronized (r.mDrawLock) {
			for (IFlowerDrawable d : r.mSwayObjects)
				if (d instanceof ButtonObject && ((ButtonObject) d).isVisible())
					return true;
		}
		return false;
	}

	@Test
	public void skyTapThrowsPetalAndBeachTapOpensMenuWhoseSettingsButtonWorks() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		// Snapshot of the scene, so the petal the tap adds can be found by difference.
		ArrayList<IFlowerDrawable> before = new ArrayList<IFlowerDrawable>(r.mSwayObjects);
		int w = r.getActWidth(), h = r.getActHeight();
		// A tap at 10% of the height, in the sky, adds one petal: the non-front count becomes 13,
		// and the new petal's relative position matches the tap at 0.5 and 0.1.
		tap(w / 2, h * 0.1f);
		assertEquals(13, count(false));
		ArrayList<IFlowerDrawable> added = new ArrayList<IFlowerDrawable>(r.mSwayObjects);
		added.removeAll(before);
		FallObject thrown = (FallObject) added.get(0);
		assertEquals(0.5f, thrown.mXPosRel, 0.01f);
		assertEquals(0.1f, thrown.mYPosRel, 0.02f);
		assertFalse(buttonsVisible());

		// A tap at 75% of the height adds no petal but shows the buttons.
		tap(w / 2, h * 0.75f);
		assertEquals(13, count(false));
		assertTrue(buttonsVisible());
		// A tap at x = 0.8w + 0.05h, y = 0.15h must start DroidTecLiveWallpaperSettings.
		tap(w * 0.8f + h * 0.05f, h * 0.15f);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DroidTecLiveWallpaperSettings.class.getName(), started.getComponent().getClassName());

		// Tapping the beach again hides the buttons.
		tap(w / 2, h * 0.75f);
		assertFalse(buttonsVisible());
	}

	@Test
	public void systemOffsetAndFixedSwipeTypeReachRenderer() throws Exception {
		DroidTecGlRenderer r = host.renderer();
		// With the default swipe type, the system offset 0.25 reaches the renderer unchanged.
		host.glEngine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(0.25f, r.getXOffset(), 0f);
		// Swipe type "5" sets the offset to 1, and the next system offset, 0, is ignored; only
		// swipeFixed moves it, to 0.75.
		host.commit(host.prefs().edit().putString("swipe_type", "5"));
		assertEquals(1f, r.getXOffset(), 0f);
		host.glEngine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(1f, r.getXOffset(), 0f);
		host.glEngine.swipeFixed(false);
		assertEquals(0.75f, r.getXOffset(), 0f);

		host.commit(host.prefs().edit().putString("swipe_type", "2"));
		int w = r.getActWidth();
		// With swipe type "2", a right-to-left swipe from 0.8w to 0.2w leaves the offset at 1.
		host.engine.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.8f, 10, 0));
		host.engine.dispatchPointer(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w * 0.2f, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, r.getXOffset(), 0f);
	}

	@Test
	public void shakeRainsPetalsAndTiltScrollsOnlyWhenEnabled() throws Exception {
		// Registers a shadow accelerometer, so the engine, once visible, receives the events that
		// send delivers.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		host.glEngine.onVisibilityChanged(true);
		host.commit(host.prefs().edit().putBoolean("shake_enabled", false));
		// A shake is a resting reading followed by one with large x and y; with shake_enabled
		// false it adds no front petal, and with it true it adds six.
		shake(sensors, accelerometer);
		assertEquals(0, count(true));

		host.commit(host.prefs().edit().putBoolean("shake_enabled", true));
		shake(sensors, accelerometer);
		assertEquals(6, count(true));

		host.commit(host.prefs().edit().putBoolean("orientation_enabled", true));
		// With orientation_enabled, x = -5 sets the offset to 1 and x = 2.5 sets it to 0.25; the
		// front count stays 6, so these tilts are not taken as shakes.
		send(sensors, accelerometer, new float[] { -5f, 0f, 9.8f });
		assertEquals(1f, host.renderer().getXOffset(), 0f);
		send(sensors, accelerometer, new float[] { 2.5f, 0f, 9.8f });
		assertEquals(0.25f, host.renderer().getXOffset(), 0f);
		assertEquals(6, count(true));
	}

	private void shake(SensorManager sensors, Sensor sensor) {
		send(sensors, sensor, new float[] { 0f, 0f, 9.8f });
		send(sensors, sensor, new float[] { 25f, -20f, 9.8f });
	}

	/**
	 * Every event carries the same timestamp, 1.
	 */
	private void send(SensorManager sensors, Sensor sensor, float[] values) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
	}
}
