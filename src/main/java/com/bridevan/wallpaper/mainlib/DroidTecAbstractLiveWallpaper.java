/*
 * Runs the live wallpaper on the GL wallpaper service. It creates one engine per wallpaper
 * surface, and each engine wraps a renderer made by the app's startNewRenderer. Each engine
 * forwards visibility, launcher offsets and touches to its renderer, and applies the shared
 * preferences to it on the GL thread. All engines share one TiltListener, and the static
 * sLastUsedInstance points to the engine most recently made visible. The x offset the renderer
 * uses is chosen by the swipe type: launcher offsets, swipes counted by the engine, a fixed
 * position, or device tilt.
 */
package com.bridevan.wallpaper.mainlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.activity.InfoMessageActivity;
import com.bridevan.wallpaper.mainlib.activity.TextDisplayDialogActivity;
import com.bridevan.wallpaper.mainlib.glSurfaceView.GLWallpaperService;

/**
 * The wallpaper service: each engine runs a renderer of the app, and hands it the settings, the
 * offsets and the touches.
 */
public abstract class DroidTecAbstractLiveWallpaper extends GLWallpaperService implements AppDataSource {
	/** swipe_type values, as in swipeTypesValues */
	public static final int SWIPE_AUTO = 0;
	public static final int SWIPE_SYSTEM = 1;
	public static final int SWIPE_CALCULATED = 2;
	public static final int SWIPE_FIXED_LEFT = 3;
	public static final int SWIPE_FIXED_MIDDLE = 4;
	public static final int SWIPE_FIXED_RIGHT = 5;
	/** offset step of one swipe, one of five home screens */
	private static final float SWIPE_STEP = 0.25f;
	/**
	 * This is 3,600,000 ms. The hour settings are multiplied by it, so a sunrise_time of 6.5
	 * becomes 23,400,000 ms.
	 */
	private static final int HOUR_MILLIS = 60 * 60 * 1000;

	/**
	 * It is set whenever an engine becomes visible. It is cleared only by the engine it points to,
	 * so destroying an older engine leaves a newer one in place.
	 */
	private static DroidTecGLEngine sLastUsedInstance = null;

	public Handler mHandler;
	protected TiltListener mOrientationMaster;

	@Override
	public abstract AppBasicData appData();

	public abstract Class getSettingsClass();

	public abstract CustomBasicGlRenderer startNewRenderer(RenderSupervisor renderSu);

	public abstract String getDaymoodNotInSettingsMessage();

	public abstract String getDaymoodNotInSettingsTitle();

	/**
	 * @return the engine last made visible, null if none lives
	 */
	public static DroidTecGLEngine getLastUsedInstance() {
		return sLastUsedInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static data is set before any engine exists, so objects that read sAppData see this
		// app's values.
		AppBasicData.sAppData = appData();
		mHandler = new Handler();
		// One listener serves every engine. start and stop take the engine, and a tilt offset only
		// reaches an engine while its tiltEnabled flag is set.
		mOrientationMaster = new TiltListener(this);
	}

	@Override
	public Engine onCreateEngine() {
		return new DroidTecGLEngine();
	}

	public class DroidTecGLEngine extends GLEngine implements RenderSupervisor,
			SharedPreferences.OnSharedPreferenceChangeListener {
		private CustomBasicGlRenderer mRenderer = null;
		private SharedPreferences mPrefs;
		private boolean mTouchEnabled = true;
		private boolean mTiltEnabled = false;
		private boolean mVisible = false;
		private int mSwipeType = SWIPE_AUTO;
		private float mSystemOffset = 0.5f;
		private float mSystemOffsetStep = 0f;
		private float mTouchDownX = -1f;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			AppBasicData.sAppData = appData();
			setTouchEventsEnabled(true);
			// The preview flag and a starting offset are given to the renderer before setRenderer,
			// so the first frame is already drawn at the right place.
			mRenderer = startNewRenderer(this);
			mRenderer.setIsPreview(isPreview());
			mRenderer.onOffsetsChanged(isPreview() ? appData().PREVIEW_OFFSET() : 0.5f);
			setRenderer(mRenderer);
			setRenderMode(RENDERMODE_CONTINUOUSLY);
			mPrefs = getSharedPreferences(appData().SHARED_PREFS_NAME(), MODE_MULTI_PROCESS);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// The engine joins the activities' touch receiver list under the lock that those
			// activities use as well.
			synchronized (TextDisplayDialogActivity.sBeachActLock) {
				DrawSurfaceActivity.sTouchEventReceiverList.add(this);
			}
		}

		@Override
		public void onDestroy() {
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			synchronized (TextDisplayDialogActivity.sBeachActLock) {
				DrawSurfaceActivity.sTouchEventReceiverList.remove(this);
			}
			mOrientationMaster.stop(this);
			if (sLastUsedInstance == this)
				sLastUsedInstance = null;
			// The renderer is copied to a local because mRenderer is set to null below, while the
			// queued release runs later on the GL thread.
			final CustomBasicGlRenderer renderer = mRenderer;
			queueEvent(new Runnable() {
				public void run() {
					renderer.release();
				}
			});
			super.onDestroy();
			mRenderer = null;
		}

		public CustomBasicGlRenderer getRenderer() {
			return mRenderer;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (mRenderer == null)
				return;
			mRenderer.onVisibilityChanged(visible);
			mVisible = visible;
			// Tilt sensing runs only while the engine is visible, and the visible engine becomes
			// the last used instance.
			if (visible) {
				sLastUsedInstance = this;
				mOrientationMaster.start(this);
			} else {
				mOrientationMaster.stop(this);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// The launcher's offset and step are always stored, even when they are not used, so
			// applySwipeType can switch back to them later.
			mSystemOffset = xOffset;
			mSystemOffsetStep = xOffsetStep;
			if (usesSystemOffset())
				setOffset(xOffset);
		}

		/** system offsets for SWIPE_SYSTEM, and for SWIPE_AUTO where the launcher sends steps */
		private boolean usesSystemOffset() {
			// In SWIPE_AUTO, a step of 0.25 (five home screens) uses the launcher offsets. A step
			// of 0 or 1 means the launcher sends no pages, so swipes are counted by trackSwipe
			// instead.
			return mSwipeType == SWIPE_SYSTEM
					|| (mSwipeType == SWIPE_AUTO && mSystemOffsetStep > 0f && mSystemOffsetStep < 1f);
		}

		/** the renderer keeps the offset, within 0..1 */
		private void setOffset(float offset) {
			if (mRenderer != null)
				mRenderer.onOffsetsChanged(offset);
			requestRender();
		}

		/** the offset of the swipe type after it was changed */
		private void applySwipeType() {
			if (isPreview())
				setOffset(appData().PREVIEW_OFFSET());
			else if (mSwipeType == SWIPE_FIXED_LEFT)
				setOffset(0f);
			else if (mSwipeType == SWIPE_FIXED_MIDDLE)
				setOffset(0.5f);
			else if (mSwipeType == SWIPE_FIXED_RIGHT)
				setOffset(1f);
			else if (usesSystemOffset())
				setOffset(mSystemOffset);
		}

		/**
		 * Moves the offset one step, whatever the swipe type.
		 */
		public void swipeFixed(boolean toRight) {
			// One step is added to the renderer's current offset, so 0.5 becomes 0.75 toward the
			// right or 0.25 toward the left.
			if (mRenderer != null)
				setOffset(mRenderer.getXOffset() + (toRight ? SWIPE_STEP : -SWIPE_STEP));
		}

		/** a tilt of the device, while tilting is on */
		void onTiltOffset(float offset) {
			if (mTiltEnabled)
				setOffset(offset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			processTouchEvent(event);
			super.onTouchEvent(event);
		}

		/**
		 * The renderer's buttons get the event first; a press that they do not take goes to
		 * onTouchDown and, with touching on, onTouchDownHit. Swipes move the calculated offset.
		 * @return true if the event was taken
		 */
		public boolean processTouchEvent(MotionEvent event) {
			// A local copy keeps the renderer stable for this event even if onDestroy sets the
			// field to null in the meantime.
			final CustomBasicGlRenderer renderer = mRenderer;
			if (renderer == null || !renderer.isRunning())
				return false;
			// The swipe is tracked before the renderer sees the event, so the down and up
			// positions are recorded even when a button takes the press.
			trackSwipe(event);
			boolean taken = renderer.onTouchEvent(event);
			if (!taken && event.getAction() == MotionEvent.ACTION_DOWN) {
				taken = renderer.onTouchDown(event.getX(), event.getY());
				// onTouchDown is always called for a down that no button took, while the hit test
				// is added only when touching is enabled. The |= keeps either result.
				if (mTouchEnabled)
					taken |= renderer.onTouchDownHit(event.getX(), event.getY());
			}
			requestRender();
			return taken;
		}

		/** a horizontal swipe over a fifth of the view moves one step, for calculated offsets */
		private void trackSwipe(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchDownX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP && mTouchDownX >= 0) {
				float dx = event.getX() - mTouchDownX;
				mTouchDownX = -1f;
				// For example, on a view 1080 px wide, a finger moving 300 px to the left exceeds
				// 216 px, and a negative dx steps toward the right.
				boolean calculated = mSwipeType == SWIPE_CALCULATED || (mSwipeType == SWIPE_AUTO && !usesSystemOffset());
				if (calculated && Math.abs(dx) > mRenderer.getActWidth() / 5f)
					swipeFixed(dx < 0);
			}
		}

		/**
		 * Asks the renderer for a picture of the next frame, sent as a postcard.
		 */
		public void shareContent() {
			if (mRenderer != null) {
				// The renderer reads this flag while drawing the next frame. requestRender makes
				// sure a frame comes even when rendering only when dirty.
				mRenderer.mScreenshotRequest = true;
				requestRender();
			}
		}

		@Override
		public void onRendererStartupComplete(DroidTecGlRenderer renderer) {
			// Until the renderer runs, applyPrefs returns early, so every setting is applied here
			// once, with a null key.
			applyPrefs(mPrefs, null);
		}

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
			// The change listener may fire on another thread, so the update is queued onto the GL
			// thread where the renderer is changed.
			queueEvent(new Runnable() {
				public void run() {
					applyPrefs(prefs, key);
				}
			});
			requestRender();
		}

		private boolean is(String key, String... keys) {
			// A null key matches every group, which is how applyPrefs applies the full set of
			// settings.
			if (key == null)
				return true;
			for (String k : keys)
				if (k.equals(key))
					return true;
			return false;
		}

		/**
		 * Applies the settings of the key to the renderer, all of them for null. Runs on the GL
		 * thread.
		 */
		private void applyPrefs(SharedPreferences p, String key) {
			final CustomBasicGlRenderer r = mRenderer;
			if (r == null || !r.isRunning())
				return;
			final AppBasicData data = appData();
			if (is(key, "sunset_type", "suntime", "sunrise_time", "sunset_time", "lightalarm_enabled")) {
				// List settings are stored as strings, so the number is parsed out of the text.
				int sunsetType = Integer.parseInt(p.getString("sunset_type", "0"));
				// suntime is in seconds and the two times are in hours. For example, 60 gives
				// 60,000 ms and 20 gives 72,000,000 ms.
				r.setSunParams(sunsetType, (int) (p.getFloat("suntime", 60f) * 1000f),
						(int) (p.getFloat("sunrise_time", 6f) * HOUR_MILLIS),
						(int) (p.getFloat("sunset_time", 20f) * HOUR_MILLIS),
						p.getBoolean("lightalarm_enabled", false));
				r.showOrangeGlow(sunsetType == SunUpDown2.SUNSET_ALWAYS_ORANGE);
			}
			if (is(key, "mood_color_enabled", "mood_color"))
				r.setMoodColor(p.getBoolean("mood_color_enabled", false) ? p.getInt("mood_color", Color.WHITE) : Color.WHITE);
			if (is(key, "daymood_type")) {
				int daymoodType = Integer.parseInt(p.getString("daymood_type", "0"));
				// In the free version, any day mood other than regular (0) opens a message instead
				// of being applied. FLAG_ACTIVITY_NEW_TASK is set because the activity is started
				// from a service.
				if (data.isFree() && daymoodType != 0) {
					Intent info = new Intent(DroidTecAbstractLiveWallpaper.this, InfoMessageActivity.class);
					info.putExtra("title", getDaymoodNotInSettingsTitle());
					info.putExtra("message", getDaymoodNotInSettingsMessage());
					info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(info);
				} else {
					r.setDaymoodType(daymoodType);
				}
			}
			if (is(key, "falling_enabled"))
				r.showFalling(p.getBoolean("falling_enabled", data.FALLING_ENABLED_DEFAULT()));
			if (is(key, "flower1_enabled"))
				r.showFlower1(p.getBoolean("flower1_enabled", true));
			if (is(key, "flower2_enabled"))
				r.showFlower2(p.getBoolean("flower2_enabled", true));
			if (is(key, "antigreen_enabled"))
				r.setAntigreenEnabled(p.getBoolean("antigreen_enabled", true));
			if (is(key, "touch_enabled"))
				mTouchEnabled = p.getBoolean("touch_enabled", true);
			if (is(key, "shake_enabled", "shakeintense", "orientation_enabled")) {
				mTiltEnabled = p.getBoolean("orientation_enabled", false);
				mOrientationMaster.setParams(p.getBoolean("shake_enabled", true), p.getFloat("shakeintense", 5f), mTiltEnabled);
				// A visible engine restarts the listener so the new shake and tilt parameters take
				// effect at once.
				if (mVisible)
					mOrientationMaster.start(this);
			}
			if (is(key, "animation_enabled"))
				setRenderMode(p.getBoolean("animation_enabled", true) ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
			if (is(key, "fps"))
				r.setFps(Math.max(1, (int) p.getFloat("fps", 20f)));
			if (is(key, "watermove"))
				r.setWaterMove((int) p.getFloat("watermove", 5f));
			if (is(key, "sway"))
				r.setSwayIntense((int) p.getFloat("sway", 5f));
			if (is(key, "resolution"))
				r.setResolution((int) p.getFloat("resolution", 5f));
			if (is(key, "swipe_type")) {
				// The new type is applied at once, so a fixed type jumps to 0, 0.5 or 1, and a
				// system type returns to the last launcher offset.
				mSwipeType = Integer.parseInt(p.getString("swipe_type", "0"));
				applySwipeType();
			}
			if (is(key, "user_text1", "user_text2", "text1color", "text2color", "user_text_enabled"))
				r.showUserText(p.getString("user_text1", ""), p.getString("user_text2", ""),
						p.getInt("text1color", data.TEXT_USER_COLOR_DEFAULT()),
						p.getInt("text2color", data.TEXT_USER_COLOR_DEFAULT()),
						p.getBoolean("user_text_enabled", false));
		}
	}
}
