/*
 * Base for OpenGL ES live-wallpaper renderers: it owns a scrollable background, two user-text
 * rows, an info label, on-screen menu buttons and a draw list that subclasses fill. The GL thread
 * drives it through three calls. onSurfaceCreated builds everything in initRenderer and calls the
 * subclass hooks initTextures, buildDisplayObjectList and, outside the free build,
 * addRemoveFlowersFall. onSurfaceChanged sets a top-left-origin orthographic projection and fits
 * the background. onDrawFrame throttles to mFps and draws the list from last index to first.
 * Touch, preference and visibility callers change the list and request flags under mDrawLock, and
 * the GL thread consumes them on the next frame; release frees textures, the sun object and the
 * connectivity receiver.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLU;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.activity.DroidTecLiveWallpaperSettings;
import com.bridevan.wallpaper.mainlib.activity.RateDialogActivity;
import com.bridevan.wallpaper.mainlib.activity.TextDisplayDialogActivity;
import com.bridevan.wallpaper.mainlib.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This the common baseclass for various(!) background renderers and does many
 * common jobs
 * 
 */
public abstract class DroidTecGlRenderer implements GLWallpaperService.Renderer {

	/**
	 * When true, showEditScreen returns at once, and the delayed dialog launches set
	 * TextDisplayDialogActivity.sStartFromActivePrefs before starting.
	 */
	private boolean mIsPreview = false;

	/**
	 * 1000*60*59 = 3,540,000 ms, so onDrawFrame runs its routine checks roughly every 59 minutes
	 * while frames keep coming.
	 */
	private static final long ROUTINE_CHECK_INTERVAL_MILLIS = 1000*60*59;

	protected final Context mContext;
	protected final Handler mHandler;
	protected final AlarmManager mAlarmManager;
	/**
	 * Told onRendererStartupComplete at the end of initRenderer, and asked to requestRender
	 * whenever button visibility changes.
	 */
	protected RenderSupervisor mRenderSu;

	/**
	 * Created in initRenderer and added to mTextureList, so release frees it with the others.
	 */
	protected Texture mBackgroundTexture;

	protected StandardDrawObject mBackground;
	protected StandardDrawObject mBrightnessAdjustLayer;
	/**
	 * Surface size from the last onSurfaceChanged; the height is clamped there to at least 1.
	 */
	protected int mWidth = 1;
	protected int mHeight = 1;
	/**
	 * Passed to BitmapLoader; initTexture passes 5 - mDetailLevel, so the default 5 gives 0.
	 * setResolution changes it and schedules a full reload.
	 */
	protected int mDetailLevel = 5;
	/**
	 * Horizontal scroll fraction, clamped to [0,1] by onOffsetsChanged; getOffsetMove multiplies
	 * it by how far the background is wider than the screen.
	 */
	protected float mOffset = .0f;
	/** Provides user text display for 1. text row */
	protected StandardDrawObject mUserText1 = null;
	/** Texture of user text for 1. text row */
	protected Texture mUserTextTexture1 = null;
	/** Provides user text display for 2. text row */
	protected StandardDrawObject mUserText2 = null;
	/** Texture of user text for 2. text row */
	protected Texture mUserTextTexture2 = null;
	/**
	 * Hidden normally; onDrawFrame shows it only for the frame that is captured as a screenshot.
	 */
	protected StandardDrawObject mInfoText = null;

	/**
	 * Textures created in initRenderer and by every initTexture overload are appended here, so
	 * release can free them in one loop and then clear the list.
	 */
	protected final ArrayList<Texture> mTextureList = new ArrayList<Texture>();
	/**
	 * Guards mSwayObjects and the flags shared between the GL thread and the touch, preference and
	 * timer callers.
	 */
	protected final Object mDrawLock = new Object();
	/**
	 * Draw list: onDrawFrame walks it from the last index down to 0, so index 0 is drawn last and
	 * appears on top.
	 */
	protected final ArrayList<IFlowerDrawable> mSwayObjects = new ArrayList<IFlowerDrawable>();

	protected GL10 mGL = null;
	/**
	 * Set by setResolution on any thread and consumed at the start of the next onDrawFrame, so the
	 * rebuild runs on the GL thread.
	 */
	protected boolean mReloadRenderer = false;
	/**
	 * Start time of the previous frame, used by the frame-rate throttle in onDrawFrame.
	 */
	private long mStartTime = 0;
	/**
	 * -1 means the one-second debug FPS window has not started yet.
	 */
	private long mFPSCountStart = -1;
	private int mFPSCount = 0;
	/**
	 * Live rain petals: doFlowerRain adds 6 per call and each petal's onCycleComplete subtracts
	 * one. Because the cap test comes before adding, the count can reach 106.
	 */
	private int mFlowerRainObjects = 0;
	private long mLastRainStart = 0; // for min. interval betw. rain objects input
	/**
	 * Target frame rate; onDrawFrame's minimum frame time is 1000 / mFps, so 20 gives 50 ms.
	 */
	private int mFps = 20;
	protected boolean mIsRunning = false;
	/** Rabbit display enabled */
	private boolean mRabbitEnabled = false;
	/**
	 * First rabbit to represent rabbit family
	 */
	private AnimalObject mRabbitSway1 = null;
	/** Group of many tree petals */
	protected Texture mPetalMany = null;
	protected SunUpDown2 mSunUpDown = null;
	protected AppDataSource mAppData;

	/**
	 * Set whenever objects are added; onDrawFrame runs sortZ under the lock before drawing and
	 * clears it.
	 */
	protected boolean mSortZRequest = false;

	/**
	 * Alpha is stripped each frame in onDrawFrame, and the result is applied to every drawn object
	 * through setAddColor.
	 */
	private int mCurrentSunColor = Color.WHITE; // so not colored on startup !
	private boolean mVisible = true;

	/** real background loaded positive */
	private boolean mBackgroundPermanentlyLoaded = false;

	/**
	 * The initial -1 makes the first frame run the rating check at once, while the > 0 test skips
	 * dispatch and ad checks on that first pass.
	 */
	private long mNextRoutineCheckTime = -1;
	/**
	 * Cached blend mode index used by setBlendFunc to skip redundant GL calls; onSurfaceChanged
	 * resets it to 0 after setting the matching GL state.
	 */
	protected int mActBlendFunction = 0;
	/**
	 * Set by the second button. The next frame hides the buttons, shows mInfoText, draws, reads
	 * the pixels back and shares them, then clears the flag.
	 */
	public boolean mScreenshotRequest = false;
	/**
	 * Starts true and is set again on every surface change, so the user text textures are rebuilt.
	 * onDrawFrameInitCustom clears it only when both rows load.
	 */
	private boolean mDisplayUserTextStringRequest = true;
	protected boolean mFlowersFall = false;
	protected String mUserTextString1 = null;
	protected String mUserTextString2 = null;
	protected boolean mDisplayUserTextString = false;
	private int mUserTextColor1, mUserTextColor2;

	private Typeface mTypeFace = null;
	private ButtonObject mButton1 = null;
	private ButtonObject mButton2 = null;
	private ButtonObject mButtonSettings = null;
	private ButtonObject mButtonEdit = null;
	private Texture mButtonBackTexture = null;
	private Texture mButtonSettingsTexture = null;
	private Texture mButtonEditTexture = null;
	private Class mSettingsClass;
	private boolean mButtonsVisible = false;
	/**
	 * Counts hours across routine checks; at 5 it triggers a house-ad update and resets.
	 */
	private int mFiveHourTicker = 0;
	/**
	 * Registered only when promos are shown; release unregisters it and sets it back to null.
	 */
	private BroadcastReceiver mInternetConnectionReceiver = null;

	// used by some derivates
	protected int mWaterMove = 5;
	// used by some derivates
	protected Texture mInfoTexture = null;
	
	/**
	 * Blank placeholder texture
	 */
	protected Texture mBlank1;
	/**
	 * Texture for the nest that testTouchRabbit places; supplied by subclasses.
	 */
	protected Texture mNest;

	/** Holds actually requested scene alpha (turn screen to brightness) [0.0-1.0]. 0.5f = ignore  */
	private float mBrightnessAdjust = 0.5f;

	/**
	 * Optional layer drawn on top of all other objects
	 */
	protected StandardDrawObject mAntigreen;

	/**
	 * Stores the collaborators and gives both text rows the default color; no GL work happens
	 * until onSurfaceCreated.
	 */
	public DroidTecGlRenderer(Context context, AppDataSource appData,
			RenderSupervisor renderSu, Class settingsClass, Handler handler, AlarmManager am, TiltListener tiltListener) {
		mContext = context;
		mAppData = appData;
		mHandler = handler;
		mAlarmManager = am;
		mTiltListener = tiltListener;
		mSettingsClass = settingsClass;
		mRenderSu = renderSu;
		mUserTextColor1 = appData().TEXT_USER_COLOR_DEFAULT();
		mUserTextColor2 = appData().TEXT_USER_COLOR_DEFAULT();
        String font = appData().FONT_SIGN();
        // Without a configured font, mTypeFace stays null and is passed as null to the buttons and
        // to text rendering.
        if (font != null)
        	mTypeFace = Typeface.createFromAsset(context.getAssets(),font);
	}

	

	// in some cases just a wrapper ro prevent null pointer exceptions
	protected AppBasicData appData(){
		// Reads the static AppBasicData.sAppData rather than the mAppData field passed to the
		// constructor.
		return AppBasicData.sAppData;
	}

	/**
	 * Resets the frame timer and keeps gl in mGL, because draw objects created later through touch
	 * or rain use mGL.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mStartTime =System.currentTimeMillis();
		mGL = gl;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		initRenderer(gl);
	}

	/**
	 * Also called from reloadRenderer after release. initTextures must run before mInfoText and
	 * mSunUpDown are built, since both use the subclass-set mBlank1 or mInfoTexture.
	 */
	protected void initRenderer(GL10 gl) {
		setInternetListener();
		mBackgroundTexture = new Texture(gl);
		mBackgroundTexture.blendFunc = 1;
		mTextureList.add(mBackgroundTexture);

		mUserTextTexture1 = new Texture(gl);
		mUserTextTexture1.blendFunc = appData().TEXT_USER_BLEND_FUNC();
		mTextureList.add(mUserTextTexture1);
		mUserTextTexture2 = new Texture(gl);
		mUserTextTexture2.blendFunc = appData().TEXT_USER_BLEND_FUNC();
		mTextureList.add(mUserTextTexture2);

		mButtonBackTexture = initTexture(gl,
				appData().BUTTON_REGULAR_TEXTURE1());
		mButtonSettingsTexture = initTexture(gl,
				appData().BUTTON_SETTINGS_TEXTURE1());
		// The edit texture and button exist only in edit mode; every later use checks mButtonEdit
		// for null.
		if (appData().EDIT_MODE_ENABLED()) {
			mButtonEditTexture = initTexture(gl,
					appData().BUTTON_GOTO_EDIT_TEXTURE1());
		}
		
		initTextures(gl);

		mBackground = new StandardDrawObject(mGL, mBackgroundTexture);
		mUserText1 = new StandardDrawObject(mGL, mUserTextTexture1);
		mUserText2 = new StandardDrawObject(mGL, mUserTextTexture2);

		mUserText1.setRotation(appData().TEXT_USER1_ROTATION());
		mUserText2.setRotation(appData().TEXT_USER2_ROTATION());
		// Uses the subclass info texture if there is one, else the blank placeholder. The draw
		// override re-places it each frame: landscape (width > height) at 0.47, 0.082 with scale
		// 0.18, portrait at 0.1, 0.077 with scale 0.134.
		mInfoText = new StandardDrawObject(mGL, mInfoTexture != null ? mInfoTexture : mBlank1,
				0.1f, 0.1f, -100f, 0.134f) {
			public void draw(int width, int height, int move_hor,
					int texWidth, int texHeight) {
				if (width > height){
	    	    	setXYRelative(0.47f, 0.082f, -100f, 0.18f);
	    	    	} else {
	    			setXYRelative(0.1f, 0.077f, -100f, 0.134f);
	    		}
	    		super.draw(width, height, move_hor, texWidth, texHeight);
			};
		};
		mInfoText.setScreenRel(true);

		// Each button overrides setAddColor with an empty body, so the sun tint applied in
		// onDrawFrame leaves it alone; its tint comes from setBasicAddColor instead.
		mButton1 = new ButtonObject(mGL, mButtonBackTexture,
				mContext.getString(R.string.writeonsandbutton),
				Color.rgb(200,186,180), mTypeFace,
				0.08f, 0.1f, 0.1f, 0.1f, 0.8f) {
			protected void onButtonPressed() {
				AnalyticsMaster.trackEventButtonPressed("edit_text_user");
				startEditTextDialog();
			}

			public void setAddColor(int addColor) {
			}
		};
		mButton1.setScreenRel(true, 0.4f);
		mButton1.setBasicAddColor(appData().BUTTON_ADD_COLOR());
		mButton2 = new ButtonObject(mGL, mButtonBackTexture,
				mContext.getString(R.string.sendpostcardbutton),
				Color.rgb(200,186,180), mTypeFace,
				0.08f, 0.22f, 0.1f, 0.1f, 0.8f) {
			protected void onButtonPressed() {
				AnalyticsMaster.trackEventButtonPressed("send_screenshot");
				mScreenshotRequest = true;
			}

			public void setAddColor(int addColor) {
			}
		};
		mButton2.setScreenRel(true, 0.4f);
		mButton2.setBasicAddColor(appData().BUTTON_ADD_COLOR());

		mButtonSettings = new ButtonObject(mGL, mButtonSettingsTexture, "",
				Color.RED, mTypeFace,
				0.8f, 0.1f, 0.1f, 0.1f, 0.8f) {
			protected void onButtonPressed() {
				AnalyticsMaster.trackEventButtonPressed("settings");
				StaticUtil.showPreferences(mContext, mSettingsClass);
			}

			public void setAddColor(int addColor) {
			}
		};
		mButtonSettings.setScreenRel(true, 0.7f);
		mButtonSettings.setBasicAddColor(appData().BUTTON_ADD_COLOR());
		
		if (appData().EDIT_MODE_ENABLED()) {
			mButtonEdit = new ButtonObject(mGL, mButtonEditTexture, "",
					Color.RED, mTypeFace,
					0.8f, 0.22f, 0.1f, 0.1f, 0.8f) {
				protected void onButtonPressed() {
					AnalyticsMaster.trackEventButtonPressed("gotoedit");
					showEditScreen(mContext);
				}
	
				public void setAddColor(int addColor) {
				}
			};
			mButtonEdit.setScreenRel(true, 0.7f);
			mButtonEdit.setBasicAddColor(appData().BUTTON_ADD_COLOR());
		}
		
		// mButtonSettings now exists, so hideButtons takes effect here and the buttons start
		// hidden.
		hideButtons();

		// Clearing first matters on reload, where objects from the previous initRenderer would
		// otherwise stay in the list.
		synchronized (mDrawLock) {
			mSwayObjects.clear();
			mSwayObjects.add(mBackground);
			// sortZ moves larger z toward the end of the list, which is drawn first, so z 0.91
			// keeps the background behind other objects.
			mBackground.setZ(0.91f);

			mSwayObjects.add(mUserText1);
			mUserText1.setVisible(false);
			mSwayObjects.add(mUserText2);
			mUserText2.setVisible(false);
			mSwayObjects.add(mInfoText);
			mInfoText.setVisible(false);
			mSwayObjects.add(mButton1);
			mSwayObjects.add(mButton2);
			mSwayObjects.add(mButtonSettings);
			if (mButtonEdit != null)
				mSwayObjects.add(mButtonEdit);
			// Until this runs, setSunParams and setMoodColor do nothing because mSunUpDown is
			// null.
			mSunUpDown = appData().newSunUpDown2(mGL, mBlank1, mHandler, mAlarmManager,
					mContext, false);

			if (!appData().isFree())
				addRemoveFlowersFall(mSwayObjects);

			buildDisplayObjectList(mSwayObjects);

		}
		// Set only after full setup; the touch handlers and dialog launchers check isRunning and
		// return while it is false.
		mIsRunning = true;
		mRenderSu.onRendererStartupComplete(this);
	}

	/**
	 * Toggles the draw screen: it starts DrawSurfaceActivity if none is open and otherwise
	 * finishes the open one.
	 */
	protected void showEditScreen(Context context) {
		if (mIsPreview)
			return;
		if (DrawSurfaceActivity.sDrawSurfaceActivity == null)
			startDrawSurface();
		else
			DrawSurfaceActivity.sDrawSurfaceActivity.finish();
	}

	/**
	 * The start is posted with a 160 ms delay and checks mVisible again when it runs, so no
	 * activity opens if the wallpaper was hidden in between. FLAG_ACTIVITY_NEW_TASK is required to
	 * start an activity from a context that is not an activity.
	 */
	protected void startDrawSurface() {
		if (!isRunning() || mHandler == null)
			return;
		final Intent drawSurface = new Intent(mContext,
				DrawSurfaceActivity.class);
		drawSurface.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mVisible){
					if (mIsPreview)
						TextDisplayDialogActivity.sStartFromActivePrefs = true;
					mContext.startActivity(drawSurface);
				}
			}
		}, 160);
	}

	/**
	 * Registers a connectivity receiver which checks for updated house ads
	 * when connected and the last successful check is older than five hours.
	 */
	private void setInternetListener() {
		// Without promos no receiver is created, so mInternetConnectionReceiver stays null and
		// release skips unregistering it.
		if (!DroidTecLiveWallpaperSettings.mShowPromo)
			return;
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mInternetConnectionReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				try {
					// Holding AdsMaster's guardian makes the five-hour test and the success stamp
					// one step relative to other code locking the same object.
					synchronized (AdsMaster.getInstance(mAppData).mHouseAdLoadGuardian) {
						if (AdsMaster.getInstance(mAppData).getTimeSinceLastSuccessfulHouseAdCheckMillis() > 18000000L) { // five hours
							boolean doCheck = false;
							ConnectivityManager cm = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo net = cm.getActiveNetworkInfo();
							if (net != null && net.isConnected()) {
								// house ads check
								AdsMaster.getInstance(mAppData).setSuccessHouseAdsMillis();
								AdsMaster.getInstance(mAppData).checkUpdateHouseAds(mContext, false);
								doCheck = true;
							}
							// Tracked whether or not a network was connected; doCheck records
							// which case happened.
							AnalyticsMaster.trackNewServerAdCheck(doCheck);
						}
					}
				} catch (Exception e) {}
			}
		};
		mContext.registerReceiver(mInternetConnectionReceiver, ifilter);
	}

	/**
	 * Sets up 2D drawing and loads or refits the background for the new size; the GL thread calls
	 * it, and reloadRenderer calls it directly.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Clamped so the aspect ratio and later ratio math never divide by a zero height.
		if (height == 0) {
			height = 1;
		}
		mWidth = width;
		mHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.10f,
				100.0f);

		// The perspective matrix set just above is replaced here by identity and then glOrthof, so
		// the projection in use is orthographic.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// glBlendFunc was just set to the mode setBlendFunc calls 0, so the cache must match or
		// the next switch to 0 would be skipped.
		mActBlendFunction = 0;
		// Origin at the top left with y growing downward, in pixels, and z in the range 0 to 1.
		gl.glOrthof(0, width, height, 0.0f, 0.0f, 1.0f); // inverted y !!!

		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		if (mBackground != null) {
			// The bitmap is decoded only until a real one loads; afterwards a size change (for
			// example rotation) only recomputes the scale ratio from the stored use size.
			if (!mBackgroundPermanentlyLoaded) {
				// reload background bitmap
				boolean bitmapOk = false;
				// Both target dimensions are max(width, height), so the decoded size is the same
				// in portrait and landscape.
				Bitmap bitmap = BitmapLoader.loadBitmapSafe(
						appData().BACKGROUND_IMG_ID(), mContext.getResources(),
						Math.max(width, height), Math.max(width, height),
						mDetailLevel, appData().BACKGROUND_IMG_CONFIG());
				int useWidth = 0, useHeight = 0;
				float backBitmapRatio = 0;
				if (bitmap != null) {
					// Example: decoded height 1200 from an original full height of 2400 gives
					// resized 0.5, so an original use width of 3000 becomes useWidth 1500.
					float resized = (float)bitmap.getHeight()/appData().BACKGROUND_ORG_FULL_HEIGHT(); // resized full height / org height
					useWidth = (int)(appData().BACKGROUND_ORG_USE_WIDTH()*resized); // resized (!) width within bitmap
					useHeight = (int)(appData().BACKGROUND_ORG_USE_HEIGHT()*resized);
					bitmapOk = mBackground.loadTextureBitmap( bitmap,
							useWidth,
							useHeight,
							appData().BACKGROUND_BLENDFUNC());
					backBitmapRatio = calcBackbitmapRatio(
							useWidth,
							useHeight,
							width, height);
					mBackground.setRatio(backBitmapRatio);
					bitmap.recycle();
				}
				// The fallback is a blank ARGB_8888 bitmap of the screen size; the loaded flag
				// stays false, so the next surface change tries the real image again.
				if (!bitmapOk) {
					// Eventually get some default
					mBackground.loadTextureBitmap( Bitmap.createBitmap(width,
							height, Bitmap.Config.ARGB_8888), width, height,
							false);
				} else {
					mBackgroundPermanentlyLoaded = true;
				}
			} else {
				int useWidth = mBackground.getTextureUseWidth();
				int useHeight = mBackground.getTextureUseHeight();
				float backBitmapRatio = calcBackbitmapRatio(useWidth, useHeight,
						width, height);
				mBackground.setRatio(backBitmapRatio);
			}
		}

		// Gives an active user editor a chance to re-init for the new size; the base getUserEditor
		// returns null.
		IUserEdit userEditor = getUserEditor(true);
		if (userEditor != null)
			userEditor.onInit();

		// User text placement depends on the background draw size, so the text textures are
		// rebuilt on the next frame.
		mDisplayUserTextStringRequest = true;
	}

	public void onDrawFrame(GL10 gl) {

		// Rebuilding first means this frame draws only freshly created objects.
		if (mReloadRenderer){
			reloadRenderer();
			mReloadRenderer = false;
		}
		onDrawFrameInitCustom();

		// Example: mFps 20 gives 50 ms; a frame that arrives 30 ms after the previous start sleeps
		// the remaining 20 ms below.
		final int singleRunMinTime = 1000 / mFps;

		// Run routine checks about once per hour if still alive
		long actTime = System.currentTimeMillis();
		if (actTime > mNextRoutineCheckTime) {

			// check for rating dialog
			RateDialogActivity.appLaunched(mContext, mAppData.appData(), false);

			// Hours past the scheduled time are added to the ticker, plus one for this check.
			// Example: the ticker is 1 and a frame comes 3 hours late, giving 1 + 3 + 1 = 5, which
			// triggers the ad update and resets the ticker.
			if (mNextRoutineCheckTime > 0L) {

				// Google Analytics dispatch
				AnalyticsMaster.doDispatch();

				// get actual houseads
				mFiveHourTicker += (int)((actTime - mNextRoutineCheckTime) / 3600000L);
				if (++mFiveHourTicker >= 5) {
					// five hours passed
					try {
						AdsMaster.getInstance(mAppData).checkUpdateHouseAds(mContext, false);
						AnalyticsMaster.trackNewServerAdCheck(true);
					} catch (Exception e) {
					}
					mFiveHourTicker = 0;
				}

			}
			mNextRoutineCheckTime = actTime + ROUTINE_CHECK_INTERVAL_MILLIS;

		}

		// In debug mode it logs the frames counted in each one-second window and then moves the
		// window forward by exactly 1000 ms.
		if (appData().doDebug()) {
			if (mFPSCountStart < 0) {
				mFPSCountStart = actTime;
			}
			if (actTime > mFPSCountStart + 1000) {
				Log.i(appData().TAG(), "FPS: " + mFPSCount);
				mFPSCount = 0;
				mFPSCountStart += 1000;
			}
			mFPSCount++;
		}

		// dt uses actTime, taken before the routine checks, so time spent on those checks counts
		// toward the frame.
		final long dt = actTime - mStartTime;
		if (dt < singleRunMinTime){
			try {
				Thread.sleep(singleRunMinTime - dt);
			} catch (InterruptedException e) {
			}
		}
		// Stamped after the sleep, so the next frame measures from the real start of this draw.
		mStartTime = System.currentTimeMillis();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		int move_hor;

		// The whole draw holds the lock, so other threads cannot add, remove or reorder objects
		// mid-frame.
		synchronized (mDrawLock) {
			
			if (mSortZRequest) {
				sortZ();
				mSortZRequest = false;
			}

			// getOffsetMove returns -1 without a background and a negative value when the
			// background is narrower than the screen; both are drawn as no scroll.
			move_hor = (int) getOffsetMove();
			if (move_hor < 0)
				move_hor = 0;
			int width = mWidth;
			int height = mHeight;
			int texWidth = mBackground != null ? mBackground.getDirectDrawWidth() : mWidth;
			int texHeight = mBackground != null ? mBackground.getDirectDrawHeight() : mHeight;

	    	// Buttons are hidden and the info label shown before drawing, so the captured frame
	    	// has the label but no menu.
	    	if (mScreenshotRequest){
	    		hideButtons();
	    		mInfoText.setVisible(true);
	    	}

			if (mSunUpDown != null) {
				mCurrentSunColor = mSunUpDown.getActSunColor();
				// Rebuilding from the red, green and blue parts gives a fully opaque color with
				// the same hue.
				mCurrentSunColor = Color.rgb(Color.red(mCurrentSunColor),
						Color.green(mCurrentSunColor),
						Color.blue(mCurrentSunColor));
			}

			ArrayList<IFlowerDrawable> removeObjects = null;

			// Dead objects and null slots are only collected during the loop and removed
			// afterwards, so indices stay valid while iterating.
			for (int i = mSwayObjects.size()-1; i >= 0; i--) {
				IFlowerDrawable flowerDrawable = null;
				try{
					flowerDrawable = mSwayObjects.get(i);
				} catch (IndexOutOfBoundsException e){
					// should not happen heavy sync routine implemented
				}
				if (flowerDrawable != null && flowerDrawable.isAlive()) {
					int blendFunction = flowerDrawable.getPreferredBlendFuncion();
					setBlendFunc(gl, blendFunction);
					flowerDrawable.setAddColor(mCurrentSunColor);
					flowerDrawable.draw(width, height, move_hor, texWidth,
							texHeight);
				} else {
					if (removeObjects == null)
						removeObjects = new ArrayList<IFlowerDrawable>();
					removeObjects.add(flowerDrawable);
				}
			}

			// draw antigreen layer on top
			if (mAntigreen != null) {
				// mGL and gl refer to the GL handle of this surface; mode 0 is standard alpha
				// blending for the top layer.
				setBlendFunc(mGL, 0);
				mAntigreen.draw(width, height, move_hor, texWidth,
						texHeight);
			}

			// add brightness correction
			if (mBrightnessAdjust < 0. || mBrightnessAdjustLayer == null || mBrightnessAdjust == 0.5f) {
				// just do nothing
			} else {
				// Example: 0.75 gives bright 0.5 and additive blending (mode 2), adding gray 95,
				// so the scene gets lighter. 0.25 also gives 0.5 but uses mode 3, which scales the
				// destination by 1 - 95/255, so the scene gets darker. 0.5 or a negative value
				// skips the layer.
				int col;
				float bright; // brightness correction 0-1
				if (mBrightnessAdjust > 0.5f) {
					bright = (mBrightnessAdjust - 0.5f)/0.5f;
					setBlendFunc(gl, 2);
				} else {
					bright = 1f - (mBrightnessAdjust/0.5f);
					setBlendFunc(gl, 3);
				}
				col = (int)(191f*bright); // about 75% of full intensity
				mBrightnessAdjustLayer.setBasicAddColor(Color.rgb(col, col, col));
				mBrightnessAdjustLayer.setAlpha(0.5f);
				mBrightnessAdjustLayer.draw(width, height, move_hor, texWidth, texHeight);
			}
			
			// The pixels are read after every layer is drawn in this frame, so the capture matches
			// what is displayed.
			if (mScreenshotRequest){
		    	Bitmap bmp = StaticUtil.SavePixels(0, 0, width, height, mGL);
		    	mInfoText.setVisible(false);
				mScreenshotRequest = false;
				AnalyticsMaster.trackActLocation("share_screenshot");
				StaticUtil.shareBitmap(mContext, bmp, appData().POSTCARD_FILENAME(), appData().isFree());

				bmp.recycle();
	    	} 

			// Removed while still holding the draw lock, after drawing and capture are done.
			if (removeObjects != null)
				doRemoveDrawObjects(removeObjects);
		}
	}

	/**
	 * Maps the indices 0 to 3 to GL blend factors and skips the GL call when the cached mode
	 * already matches. Any other index issues no GL call but is still stored as current.
	 */
	protected void setBlendFunc(GL10 gl, int blendFunction) {
		
		if (blendFunction != mActBlendFunction) {
			switch (blendFunction){
			case 0:
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				break;
			case 1:
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				break;
			case 2:
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
				break;
			case 3:
				gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
				break;
			}
			mActBlendFunction = blendFunction;
		}
	}

	/**
	 * To be overridden by method creating eventually needed objects before
	 * passing to introducing right rendering loop
	 */
	protected void onDrawFrameInitCustom() {
		// The outer test avoids taking the lock on every frame; the inner test repeats it under
		// the lock.
		if (mDisplayUserTextStringRequest) {

			synchronized (mDrawLock) {
				// mDisplayUserTextStringRequest could have changed during thread sleep
				// so retest
				if (mDisplayUserTextStringRequest) {
					// Both rows are shown if either string is non-empty and hidden if both are
					// null or empty.
					textIsDisplayed((mUserTextString1 != null && mUserTextString1.compareTo("") != 0)
							|| ( mUserTextString2 != null && mUserTextString2.compareTo("") != 0));
					boolean success1 = showUserText(mUserTextString1,
							mUserText1, mUserTextColor1, appData().TEXT_USER1_X(), appData().TEXT_USER1_Y(), 
							appData().TEXT_USER1_Z(), 
							appData().TEXT_USER1_WIDTH(), appData().TEXT_USER1_HEIGHT(), appData().TEXT_USER_ALPHA());
					boolean success2;
					// The second row is tried only if the first succeeded. Any failure, for
					// example a background draw width still 0, leaves the request set so the next
					// frame tries again.
					if (success1) {
						success2 = showUserText(mUserTextString2,
								mUserText2, mUserTextColor2, appData().TEXT_USER2_X(), appData().TEXT_USER2_Y(),
								appData().TEXT_USER2_Z(), appData().TEXT_USER2_WIDTH(), appData().TEXT_USER2_HEIGHT(), appData().TEXT_USER_ALPHA());
					} else {
						success2 = false;
					}
					mDisplayUserTextStringRequest = !success1 || !success2;
					mSortZRequest = true;
				}
			}

		}
	}

	/**
	 * Called at the end of onDrawFrame with objects that reported not alive.
	 */
	protected void doRemoveDrawObjects(ArrayList<IFlowerDrawable> removeObjects) {
		synchronized (mDrawLock) {
			mSwayObjects.removeAll(removeObjects);
		}
	}

	/**
	 * To be overridden by method inforrm internal variables after user text being displayed
	 */
	protected void textIsDisplayed(boolean displayed) {
		// Null checks allow calls before initRenderer has created the text objects.
		if (mUserText1 != null)
			mUserText1.setVisible(displayed);
		if (mUserText2 != null)
			mUserText2.setVisible(displayed);
	}

	/**
	 * This method determines how a problematic texture dimension is scaled to
	 * fit the display bay at least in one dimension
	 * 
	 * @param textureWidth
	 * @param textureHeight
	 * @param viewWidth
	 * @param viewHeight
	 * @return scale ratio
	 */
	private float calcBackbitmapRatio(int textureWidth, int textureHeight,
			int viewWidth, int viewHeight) {

		// Picks the scale that makes the texture cover the view. Example: texture 1000x800 on view
		// 720x1280 keeps width (1000 >= 720), but 800 < 1280 gives 1.6, so it becomes 1600x1280.
		// Texture 2000x1600 on the same view passes both tests at 1, then shrinks to 1280/1600 =
		// 0.8, and 2000*0.8 = 1600 still covers 720.
		float retval = 1f;

		if (textureWidth < viewWidth)
			retval = (float) viewWidth / (float) textureWidth;

		if (textureHeight * retval < viewHeight)
			retval = (float) viewHeight / (float) textureHeight;

		// if one or two dimension still bigger than view: try other way around
		// ratio could have increased
		if (retval <= 1. && (textureHeight > viewHeight)) {
			retval = (float) viewHeight / (float) textureHeight;
			if (textureWidth * retval < viewWidth)
				retval = (float) viewWidth / (float) textureWidth;
		}
		return retval;
	}

	/**
	 * Clamps to [0,1] so getOffsetMove stays within the background's extra width.
	 */
	public void onOffsetsChanged(float xOffset) {
		mOffset = xOffset;
		if (mOffset < 0.0f) {
			mOffset = 0.0f;
		} else if (mOffset > 1.0f) {
			mOffset = 1.0f;
		}
	}

	/**
	 * Only a real change marks the reload, and the work itself waits for the GL thread.
	 */
	public void setResolution(int resolutionLevel) {
		if (mDetailLevel != resolutionLevel) {
			mDetailLevel = resolutionLevel;
			mReloadRenderer = true;
		}
	}

	/**
	 * reload all texture bitmaps (for modifying resolution a.o.).
	 * WorkerThread mustn't access while
	 */
	protected void reloadRenderer() {
		// The lock is held through the whole rebuild. release clears the loaded flag, so
		// onSurfaceChanged decodes the background again, and onVisibilityChanged restarts or stops
		// sun updates to match the current visibility.
		synchronized (mDrawLock) {
			release();
			initRenderer(mGL);
			onSurfaceChanged(mGL, mWidth, mHeight);
			onVisibilityChanged(mVisible);
        }
	}

	public boolean onTouchMove(float relX, float relY){
		return false;
	}

	/**
	 * The rabbit test runs first, and the return value reports only whether the button area was
	 * hit.
	 */
	public boolean onTouchDown(float relX, float relY){
		testTouchRabbit(relX, relY);
		return testTouchShowButtons(relX, relY);
	}

	public boolean onTouchDownHit(float relX, float relY) {
		return testTouchFlowerFly(relX, relY);
	}

	/**
	 * Buttons react only while shown; once one claims the event, the `retval ||` short-circuit
	 * stops later buttons from seeing it.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		boolean retval=false;
		synchronized (mDrawLock) {
	    	if (mButtonsVisible && mBackground != null){
	    		if (mButton1.onTouch(event, mWidth, mHeight, (int)getOffsetMove(), mBackground.getDirectDrawWidth(), mBackground.getDirectDrawHeight()) ||
	    				mButton2.onTouch(event, mWidth, mHeight, (int)getOffsetMove(), mBackground.getDirectDrawWidth(), mBackground.getDirectDrawHeight()))
	    			retval = true;
	    		if (retval || mButtonSettings.onTouch(event, mWidth, mHeight, (int)getOffsetMove(), mBackground.getDirectDrawWidth(), mBackground.getDirectDrawHeight()))
	    			retval = true;
				if (mButtonEdit != null){
					if (retval || mButtonEdit.onTouch(event, mWidth, mHeight, (int)getOffsetMove(), mBackground.getDirectDrawWidth(), mBackground.getDirectDrawHeight()))
						retval = true;
				}
	    	}	    	
	    	return retval;
		}
	}

	/**
	 * Hitting the rabbit adds a nest just above it (0.01 higher). The timer's length and interval
	 * are both 1.25 times RABBITTIME, for example 8000 gives 10000 ms, and onFinish removes the
	 * nest under the lock.
	 */
	protected void testTouchRabbit(float relX, float relY) {
		if (mRabbitEnabled && mRabbitSway1 != null) {
			if (mRabbitSway1.isHit(relX, relY)) {
				final SwayObject nest = new SwayObject(mGL, 10000, mNest,
						appData().EGGSIZE(), mRabbitSway1.getRelX(), mRabbitSway1.getRelY()-0.01f,0f,0f);
				synchronized (mDrawLock) {
					mSwayObjects.add(nest);
					mSortZRequest = true;
				}
				new CountDownTimer( 
						(int) (appData().RABBITTIME() * 1.25f),
						(int) (appData().RABBITTIME() * 1.25f)) {
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						synchronized (mDrawLock) {
							mSwayObjects.remove(nest);
						}
					}
				}.start();
			}
		}

	}

	/**
	 * Analyzes activated areas of image. Shows or
	 * hides buttons as appropriate
	 * 
	 * @param xRel
	 * @param yRel
	 */
	protected boolean testTouchShowButtons(float xRel, float yRel) {
		// Converts view coordinates to fractions of the background draw size, adding the scroll in
		// pixels. Example: offset 200, touch x 100, draw width 1200 gives 0.25. A hit shows the
		// buttons only if they are hidden and no draw activity is open; any other touch hides
		// them, so a second tap in the area closes the menu.
		boolean areaHit = false;
		if (isRunning() && mBackground != null && mBackground.getDirectDrawHeight() > 0) {
	    	float offsetpixels = getOffsetMove();
			xRel = (offsetpixels+xRel)/mBackground.getDirectDrawWidth();
			yRel = yRel/mBackground.getDirectDrawHeight();
			areaHit = testIsButtonsArea(xRel, yRel, mWidth > mHeight);
		}
		if (areaHit && !mButtonsVisible && DrawSurfaceActivity.sDrawSurfaceActivity == null) {
			showButtons();
		} else {
			hideButtons();
		}
		return areaHit;
	}

	/**
	 * Actually does the job to decide if buttons had to be shown at this point
	 * @param xRel coordinate 0. - 1. = x/width of actually shown picture part
	 * @param yRel coordinate 0. - 1. = (y/height of view-y offset) of actually shown picture part
	 * @return true if button area
	 */
	protected boolean testIsButtonsArea(float xRel, float yRel, boolean isLandscape) {
		// The base renderer has no button area; subclasses decide by overriding this.
		return false;
	}

	public void setDaymoodType(int daymoodType) {
	}


	/**
	 * The free build allows touch objects only when SHOW_TOUCH_OBJECTS_FREE is set. Touches are
	 * accepted only above the TOUCH_OBJECTS_MAX_Y fraction and are passed in background-relative
	 * coordinates to the subclass showSnowball.
	 */
	protected boolean testTouchFlowerFly(float relX, float relY) {
		boolean retval = false;
		if (isRunning() && mBackground != null
				&& DrawSurfaceActivity.sDrawSurfaceActivity == null
				&& (!appData().isFree() || appData().SHOW_TOUCH_OBJECTS_FREE())) {
			if (mBackground.getDirectDrawHeight() > 0) {
				float offsetpixels = getOffsetMove();
				relX = (offsetpixels + relX)
						/ mBackground.getDirectDrawWidth();
				relY = relY / mBackground.getDirectDrawHeight();
				if (relY < appData().TOUCH_OBJECTS_MAX_Y()) {
					retval = true;
					showSnowball(mSwayObjects, relX, relY);
				}
			}
		}
		return retval;
	}

	/**
	 * Makes menu buttons visible
	 */
	private void showButtons() {
		// mButtonSettings is null before initRenderer, and this check keeps the other button
		// fields from being used unset.
		if (mButtonSettings != null) {
			AnalyticsMaster.trackActLocation("menu_onscreen");
			synchronized (mDrawLock) {
				mButtonsVisible = true;
				mButton1.setVisible(true);
				mButton2.setVisible(true);
				mButtonSettings.setVisible(true);
				if (mButtonEdit != null)
					mButtonEdit.setVisible(true);
				// Asks the supervisor for a frame so the visibility change appears on screen.
				mRenderSu.requestRender();
			} 
		}
	}

	private void hideButtons() {
		if (mButtonSettings != null) {
			synchronized (mDrawLock) {
				mButtonsVisible = false;
				mButton1.setVisible(false);
				mButton2.setVisible(false);
				mButtonSettings.setVisible(false);
				if (mButtonEdit != null)
					mButtonEdit.setVisible(false);
				mRenderSu.requestRender();
			} 
		}
	}


	/**
	 * Same delayed, visibility-checked launch as startDrawSurface, opening
	 * TextDisplayDialogActivity instead.
	 */
	protected void startEditTextDialog() {
		if (!isRunning() || mHandler == null)
			return;
		final Intent textDialog = new Intent(mContext,
				TextDisplayDialogActivity.class);
		textDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mVisible){
					if (mIsPreview)
						TextDisplayDialogActivity.sStartFromActivePrefs = true;
					mContext.startActivity(textDialog);
				}
			}
		}, 160);
	}

	/**
	 * Interface method display actual mood color addition
	 * 
	 * @param moodColor
	 */
	public void setMoodColor(int moodColor) {
		if (mSunUpDown != null)
			mSunUpDown.setAddColor(moodColor);
	}

	/**
	 * Acts only on a real change; addRemoveRabbit is an empty hook here for subclasses.
	 */
	public void showRabbit(boolean showRabbit) {
		if (mRabbitEnabled != showRabbit) {
			mRabbitEnabled = showRabbit;
			addRemoveRabbit();
		}
	}

	protected void addRemoveRabbit() {
	}

	public void showRedTulips(boolean showTulips) {
	}

	/**
	 * Stores the strings and colors and sets the rebuild request that the GL thread handles in
	 * onDrawFrameInitCustom. If identical text is already shown and nothing is pending, it only
	 * clears the request. Turning display off hides both rows at once.
	 */
	public void showUserText(String text1, String text2, int textColor1, int textColor2,
			boolean displayText) {
		if (displayText) {
			if (!mDisplayUserTextStringRequest
					&& mDisplayUserTextString == displayText
					&& mUserTextString1 != null && mUserTextString1.compareTo(text1) == 0
					&& mUserTextString2 != null && mUserTextString2.compareTo(text2) == 0
					&& mUserTextColor1 == textColor1
					&& mUserTextColor2 == textColor2) {
				mDisplayUserTextStringRequest = false;
			} else {
				mUserTextString1 = text1;
				mUserTextString2 = text2;
				mUserTextColor1 = textColor1;
				mUserTextColor2 = textColor2;
				mDisplayUserTextString = true;
				mDisplayUserTextStringRequest = true;
			}
		} else {
			mDisplayUserTextString = false;
			mUserText1.setVisible(false);
			mUserText2.setVisible(false);
		}
	}


	/**
	 * Implement user text display texture according to canvas data
	 * @param text
	 * @param userText
	 * @param userTextColor
	 * @param relX
	 * @param relY
	 * @param relZ
	 * @param relWidth
	 * @param relHeight
	 * @param alpha
	 * @return true if the text was handled
	 */
	public boolean showUserText(String text, StandardDrawObject userText,
			int userTextColor, float relX, float relY, float relZ, float relWidth, float relHeight,
			float alpha) {
		// Renders the text at the allowed width and scales its height to fit. Example: relWidth
		// 0.5 on draw width 1200 allows 600; a 300x60 bitmap scales to height 120. That fits
		// within 0.2 of 1000 = 200, so maxYRel is 0.12 and spareYtop is (0.2 - 0.12)/2 = 0.04,
		// which centres it. Padding the height 60 to 64 gives yResize2 0.128.
		boolean retval = false;
		if (mBackground == null)
			return false;
		float allowedWidth = relWidth * mBackground.getDirectDrawWidth();
		float allowedHeight = relHeight * mBackground.getDirectDrawHeight();

		// A zero draw width means no background size yet, so false leaves the request pending.
		if (allowedWidth <= 0)
			return retval;
		float spareYtop = 0;
		if (text != null) {
			Bitmap bmp = StaticUtil.textAsBitmap(text, userTextColor, mTypeFace, allowedWidth);
			// No bitmap from textAsBitmap is treated as nothing to draw: the row is hidden and
			// reported as handled.
			if (bmp == null) {
				userText.setVisible(false);
				retval = true;
			} else {
				float actRealWidth = bmp.getWidth();
				float actRealHeight = bmp.getHeight();
				float actResizedHeight = actRealHeight
						/ (actRealWidth / allowedWidth);
				float maxYRel = relHeight;
				if (actResizedHeight <= allowedHeight) {
					// fits by move width
					maxYRel = actResizedHeight
							/ mBackground.getDirectDrawHeight();
				}
				// After padding to power-of-two sizes, the extra height is scaled in through
				// yResize2, so the visible text keeps its computed size.
				bmp = StaticUtil.genPowerOfTwoBmp(bmp);
				float yResize2 = maxYRel
						* (bmp.getHeight() / actRealHeight);
				spareYtop = (relHeight - maxYRel) / 2;

				synchronized (mDrawLock) {
					userText.loadTextureBitmap(bmp, bmp
							.getWidth(), bmp.getHeight(), false);
					userText.setXYRelative(relX,
							relY + spareYtop, relZ,
							yResize2);
					userText.setAlpha(alpha);
					retval = true;
				}
			}
		}
		return retval;
	}

	/**
	 * Acts only on a real change; the subclass hook adds or removes the falling objects in the
	 * shared list.
	 */
	public void showFalling(boolean showFalling) {
		if (mFlowersFall != showFalling) {
			mFlowersFall = showFalling;
			addRemoveFlowersFall(mSwayObjects);
		}
	}

	/**
	 * Get horizontal wallpaper scroll offset in actually used background bitmap pixels
	 * @return offset in pixels, -1 if no background
	 */
	public float getOffsetMove() {
		// Example: background draw width 1600 on a 720-wide screen at offset 0.5 gives 440 pixels.
		float retval = -1f;
		if (mBackground != null)
			retval = (mBackground.getDirectDrawWidth() - mWidth) * mOffset;
		return retval;
	}

	/**
	 * Get horizontal wallpaper scroll offset relative (0.-1.) to used background bitmap
	 * @return relative offset
	 */
	public float getXOffset() {
		return mOffset;
	}

	public int getDrawWidth() {
		return mBackground != null ? mBackground.getDirectDrawWidth() : -1;
	}

	public int getDrawHeight() {
		return mBackground != null ? mBackground.getDirectDrawHeight() : -1;
	}


	public void showOrangeGlow(boolean enableGlow) {
	}

	public void setIsPreview(boolean isPreview) {
		mIsPreview = isPreview;
	}

	/**
	 * Called by Service preferences listener to send preferences TOGGLEBUTTON
	 * values directly to renderer.
	 * 
	 * @param settingId
	 * @param value
	 */
	public void setPrefsToggleEvent(int settingId, boolean value) {

	}

	public void setPrefsListEvent(int settingId, int value) {
	}

	/**
	 * Clearing the loaded flag makes the next onSurfaceChanged decode the background again, and
	 * clearing mIsRunning stops the touch and dialog handlers until initRenderer runs.
	 */
	public void release() {
		if (mTextureList != null) {
			for (int i = 0; i < mTextureList.size(); i++) {
				Texture texture = mTextureList.get(i);
				if (texture != null)
					texture.release();
			}
			mTextureList.clear();
		}
		if (mSunUpDown != null) {
			mSunUpDown.release();
			mSunUpDown = null;
		}
		if (mInternetConnectionReceiver != null) {
			mContext.unregisterReceiver(mInternetConnectionReceiver);
			mInternetConnectionReceiver = null;
		}
    	mBackgroundPermanentlyLoaded = false;
		mIsRunning = false;
	}

    /**
     * Clamped to 1 to 9 and applied under the lock, because the subclass hook changes objects that
     * onDrawFrame draws.
     */
    public void setWaterMove(int waterMove) {
    	if (waterMove < 1)
    		waterMove = 1;
    	else if (waterMove > 9)
    		waterMove = 9;
    	synchronized (mDrawLock) {
    		mWaterMove = waterMove;
    		setWaterMovementStrength();
		}
    }


    protected void setWaterMovementStrength(){}


    /**
     * Set general movement intense in HiResRenderer
     * Implementation not needed for Fullscreen renderers
     * @param swayStrength
     */
    public void setSwayIntense(int swayStrength) {
    	// Example: 1 gives 0.5^4 = 0.0625, 5 gives 1^4 = 1, and 9 gives 1.5^4 = 5.0625.
    	if (swayStrength < 1)
    		swayStrength = 1;
    	else if (swayStrength > 9)
    		swayStrength = 9;
    	// maps 1-9 to (0.5-1.5)^4
        float normSway = (float) (Math.pow((swayStrength - 1)/(8f) + 0.5f, 4.));
    	synchronized (mDrawLock) {
			SwayObject.setGlobalSwayFactor(normSway);
		}
    }

	/**
	 * Sorting is only requested here; the new object takes its z position on the next frame.
	 */
	public void addGraphicsObject(IFlowerDrawable graphicsObject, boolean doSortZ) {
		if (graphicsObject == null)
			return;
		synchronized (mDrawLock) {
			mSwayObjects.add(graphicsObject);
			if (doSortZ)
				mSortZRequest = true;
		}
	}

	public void removeGraphicsObject(IFlowerDrawable graphicsObject) {
		if (graphicsObject == null)
			return;
		synchronized (mDrawLock) {
			mSwayObjects.remove(graphicsObject);
		}
	}

	/**
	 * Refuses before init, above the petal cap, without a petal texture, or within 70 ms of the
	 * last burst; otherwise it adds six petals starting above the top edge (negative y).
	 */
	public void doFlowerRain() {
		if (!mIsRunning)
        	return;
		if (mFlowerRainObjects > 100)
			return;
		if (mPetalMany == null)
			return;
		// add some falling flowers
		if (mLastRainStart + 70 >= SystemClock.elapsedRealtime()) //  70ms min. interval
			return;
		int snowFlakeFallTime = appData().SHAKE_OBJECTS_FALL_TIME();
		float size = 0.7f;
		float[] x = { 0.2f, 0.25f, 0.3f, 0.7f, 0.75f, 0.8f };
		float[] y = { -0.2f, -0.25f, -0.3f, -0.225f, -0.275f, -0.32f };
		float[] startTime = { 0, .5f, 0, 0, 0.5f, 0 };
		float[] moveFraction = {.7f, .7f, .3f, .7f, .7f, .3f,};
		int objects = x.length;
		mFlowerRainObjects += objects;
		for (int i = 0; i < objects; i++) {
			synchronized (mDrawLock) {
				FallObject swayObject = new FallObject(mGL, snowFlakeFallTime,
						mPetalMany, size, x[i], y[i], -0.4f, moveFraction[i],
						0, startTime[i], appData().OBJECT_RAIN_ALPHA()) {
					// Each petal lowers the counter and takes itself out of the list when its
					// cycle completes.
					public boolean onCycleComplete() {
						mFlowerRainObjects--;
						synchronized (mDrawLock) {
							mSwayObjects.remove(this);
						}
						return false;
					}
				};
				swayObject.setAlwaysFront(true);
				swayObject.setAllowFractionExternalAddColor(AppBasicData.sAppData.SHAKE_OBJECTS_COLOR_ADD());
				// Inserting at index 0 draws the petals last, on top, without a z sort.
				mSwayObjects.add(0, swayObject); // do not sort
			}
		}
		mLastRainStart = SystemClock.elapsedRealtime();
	}

	/**
	 * Read as 1000 / mFps on every frame in onDrawFrame.
	 */
	public void setFps(int fps) {
		mFps = fps;
	}

	/**
	 * Ignored until initRenderer has created the sun object; SUN_USECOLOR_FRACTION comes from app
	 * data.
	 */
	public void setSunParams(int sunsetType, int sunsetLenMillis, int sunriseTime, int sunsetTime, boolean lightAlarmEnabled){
		if (!isRunning() || mSunUpDown == null)
			return;
		mSunUpDown.setSunParams(sunsetType, sunsetLenMillis, sunriseTime, sunsetTime, lightAlarmEnabled, appData().SUN_USECOLOR_FRACTION());
	}

	public void setFlag(boolean flagEnabled, int flagType, int flagColor){	
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * Showing restarts sun updates. Hiding stops the non-alarm updates and hides the buttons.
	 */
	public void onVisibilityChanged(boolean visible) {
		synchronized (mDrawLock) {
			mVisible = visible;
			if (visible) {
				if (mSunUpDown != null)
					mSunUpDown.updateSun();
			} else {
				if (mSunUpDown != null)
					mSunUpDown.removeNonAlarmUpdateSun();
				// remove buttons to avoid them getting stuck after locking !
				hideButtons();

			}
		}
	}

	/**
	 * Stored without clamping; onDrawFrame skips the layer for 0.5 and for negative values.
	 */
	public void setBrightness(float brightness) {
	    mBrightnessAdjust = brightness;
	}

	protected abstract void showSnowball(ArrayList<IFlowerDrawable> swayObjects, float relX, float relY);

	/**
	 * Bubble sort, run only from onDrawFrame under the lock. Always-front objects end at the low
	 * indices and the rest sort by ascending z, so reverse drawing puts large z behind and
	 * always-front objects on top. An empty or one-item list exits on the first test.
	 */
	protected void sortZ() {
		// sort Z area: top = 0 bottom = max z
		int maxTop = mSwayObjects.size() - 1;
		int i = 0;
		boolean todo = false;
		for (;;) {
			if (i >= maxTop) {
				if (!todo)
					break;
				i = 0;
				maxTop--;
				todo = false;
			}
			IFlowerDrawable obj1 = mSwayObjects.get(i);
			IFlowerDrawable obj2 = mSwayObjects.get(i + 1);
			
			// Swaps when only the right object is always-front, or when the left z is larger
			// unless only the left one is always-front. Two always-front objects are ordered by z
			// among themselves.
			if ( ( !obj1.isAlwaysFront() && obj2.isAlwaysFront()) ||
					( obj1.getZ() > obj2.getZ()) && !(obj1.isAlwaysFront() && !obj2.isAlwaysFront()) ) {
				// always front objects strictly grouped on top (in ordinary reverse draw) no sort
				// otherwise smaller = higher z (sort ascending)
				todo = true;
				mSwayObjects.set(i, obj2);
				mSwayObjects.set(i + 1, obj1);
			}
			i++;
		}
	}

	protected abstract void addRemoveFlowersFall(ArrayList<IFlowerDrawable> array);

	/**
	 * introduce objects to be displayed in right sequence  
	 * normally precede mSortZRequest routine
	 * @param swayObjects
	 */
	protected abstract void buildDisplayObjectList(ArrayList<IFlowerDrawable> swayObjects);

	protected abstract void initTextures(GL10 gl);

	/**
	 * The bitmap is not recycled here, so the caller still owns it. With a null bitmap the texture
	 * is listed but left unloaded, and isDummy is not touched.
	 */
	public Texture initTexture(GL10 gl, Bitmap bitmap) {
		Texture texture = new Texture(gl);
		mTextureList.add(texture);
		if (bitmap != null) {
			texture.loadBitmap(bitmap, false);
			texture.isDummy = false;
		}
		return texture;
	}

	public Texture initTexture(GL10 gl, int res, boolean noPreMultiply) {
		return initTexture(gl, res, noPreMultiply, Bitmap.Config.ARGB_8888);
	}

	/**
	 * For separating data calculation from OpenGl initialisation
	 * 
	 * @param gl
	 * @param res
	 * @param noPreMultiply
	 * @return the loaded texture, a 1x1 dummy if loading failed
	 */
	public Texture initTexture(GL10 gl, int res, boolean noPreMultiply,
			Bitmap.Config bitmapConfig) {
		// With the default detail level 5, the loader gets 0. If decoding fails, the result is a
		// 1x1 ARGB_4444 texture marked isDummy, so callers can tell it apart from a real image.
		Texture texture = new Texture(gl);
		mTextureList.add(texture);
		Bitmap bitmap = BitmapLoader.loadBitmapSafe(res,
				mContext.getResources(), 5 - mDetailLevel, bitmapConfig);
		if (bitmap != null) {
			texture.loadBitmap(bitmap, noPreMultiply);
			bitmap.recycle();
			texture.isDummy = false;
		} else {
			texture
					.loadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444));
			texture.isDummy = true;
		}
		return texture;
	}

	public Texture initTexture(GL10 gl, int res) {
		return initTexture(gl, res, false);
	}

	/**
	 * The base renderer has no editor; onSurfaceChanged asks with true to signal a size change.
	 */
	public IUserEdit getUserEditor(boolean rendererChanged) {
		return null;
	}

	public IUserEdit getUserEditor() {
		return getUserEditor(false);
	}

	public int getActWidth() {
		return mWidth;
	}

	public int getActHeight() {
		return mHeight;
	}

	/* Sensors */

	protected TiltListener mTiltListener;

}
