package com.bridevan.wallpaper.mainlib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The accelerometer for the visible wallpaper engine: a shake lets petals rain, a tilt scrolls.
 */
public class TiltListener implements SensorEventListener {
	/** tilt (m/s^2 along x) that scrolls from the middle to one end */
	private static final float FULL_TILT = 5f;

	private final SensorManager mSensorManager;
	private DroidTecAbstractLiveWallpaper.DroidTecGLEngine mEngine = null;
	private boolean mShakeEnabled = false;
	private boolean mOrientationEnabled = false;
	private float mShakeIntense = 5f;
	private float[] mLastValues = null;

	public TiltListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * @param shakeIntense 1-10: the larger, the stronger a shake must be
	 */
	public void setParams(boolean shakeEnabled, float shakeIntense, boolean orientationEnabled) {
		mShakeEnabled = shakeEnabled;
		mShakeIntense = shakeIntense;
		mOrientationEnabled = orientationEnabled;
	}

	/** listens for the engine, if shake or tilt is on */
	public void start(DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine) {
		stop(mEngine);
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null || !(mShakeEnabled || mOrientationEnabled))
			return;
		mEngine = engine;
		mLastValues = null;
		mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	/** stops listening if it listens for the engine */
	public void stop(DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine) {
		if (mEngine != null && mEngine == engine) {
			mSensorManager.unregisterListener(this);
			mEngine = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine = mEngine;
		if (engine == null || event.values.length < 3)
			return;
		float[] values = event.values.clone();
		if (mShakeEnabled && mLastValues != null) {
			float change = Math.abs(values[0] - mLastValues[0]) + Math.abs(values[1] - mLastValues[1])
					+ Math.abs(values[2] - mLastValues[2]);
			if (change > 3f * mShakeIntense) {
				DroidTecGlRenderer renderer = engine.getRenderer();
				if (renderer != null)
					renderer.doFlowerRain();
			}
		}
		mLastValues = values;
		if (mOrientationEnabled) {
			// tilted to the left (positive x) shows the left end
			float offset = 0.5f - values[0] / (2f * FULL_TILT);
			engine.onTiltOffset(Math.max(0f, Math.min(1f, offset)));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
