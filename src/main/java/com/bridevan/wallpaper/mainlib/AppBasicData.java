/*
 * Holds the per-wallpaper settings that the shared library code reads through one subclass object
 * per app. The service and its engines store that object in the static sAppData when they are
 * created, and other classes such as FallObject and ProductInfoPreference read it from there. Most
 * values are abstract and must be supplied by each app. The last four have defaults that a
 * subclass may override.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * Values that differ from wallpaper to wallpaper. Each app supplies a subclass; the one in use is
 * kept in sAppData, which every start (service, activities) sets.
 */
public abstract class AppBasicData implements AppDataSource {

	/**
	 * This is written by DroidTecAbstractLiveWallpaper.onCreate and by each engine's onCreate.
	 * FallObject checks it for null before use, but ProductInfoPreference.onCreateView calls it
	 * directly, so it must be set before the settings screen builds that view.
	 */
	public static AppBasicData sAppData;

	@Override
	public AppBasicData appData() {
		// The data object is its own AppDataSource, so a subclass can be passed anywhere a source
		// is expected, such as the renderer constructors.
		return this;
	}

	public abstract boolean doDebug();
	public abstract boolean isFree();
	public abstract boolean isAmazon();
	/**
	 * This is the value of the falling_enabled setting while that key has never been stored.
	 */
	public abstract boolean FALLING_ENABLED_DEFAULT();
	public abstract boolean FALLING_ENABLED_FREE();
	/**
	 * This prefix and REFERRER_PROMO_STD are handed to StaticUtil.showInMarket when a product info
	 * view is clicked.
	 */
	public abstract String MARKET_PREFIX();
	public abstract String REFERRER_PROMO_STD();
	public abstract String REFERRER_SOS();
	public abstract String[] disableKeysFree();
	public abstract String[] deselectKeysFree();
	/**
	 * ProductInfoPreference passes null for all four extrapromo arguments, so implementations must
	 * accept nulls.
	 */
	public abstract View createProductInfoPreferenceContents(Context context, Bitmap extrapromo_bitmap, String extrapromo_starttext, String extrapromo_linktext, String extrapromo_linkid);
	public abstract int PREFERENCES_XML();
	public abstract int BACKGROUND_ORG_USE_WIDTH();
	public abstract int BACKGROUND_ORG_USE_HEIGHT();
	public abstract int BACKGROUND_ORG_FULL_HEIGHT();
	public abstract int BACKGROUND_IMG_ID();
	public abstract String TAG();
	public abstract String PREFERENCE_NS();
	public abstract int RABBITTIME();
	public abstract float RABBITSIZE();
	public abstract int RABBITMOVES();
	public abstract float EGGSIZE();
	public abstract float ANIMAL_MIN_Y();
	public abstract float ANIMAL_RANGE_Y();
	public abstract int OBJECT_RAIN_ALPHA();
	/**
	 * The value is on a 0..255 scale. FallObject divides it by 255 to get its default alpha, so
	 * for example 204 gives 0.8.
	 */
	public abstract int FALL_STD_ALPHA();
	public abstract String FREE_SETTINGS();
	public abstract String FULL_SETTINGS();
	public abstract String FREE_RATER_SETTINGS();
	public abstract String FULL_RATER_SETTINGS();
	/**
	 * The service opens this store with MODE_MULTI_PROCESS and listens on it for changes, so every
	 * settings key the engines read lives here.
	 */
	public abstract String SHARED_PREFS_NAME();
	protected abstract boolean doZSortingRabbit();
	public abstract boolean rabbitEnabledDefault();
	public abstract float mTopFract();
	public abstract int[] mSunColors();
	public abstract int BACKGROUND_BLENDFUNC();
	/**
	 * A preview engine starts at this x offset and returns to it whenever the swipe type is
	 * applied, whatever that type is.
	 */
	public abstract float PREVIEW_OFFSET();
	public abstract boolean SHOW_TULIPS_FREE();
	public abstract boolean SHOW_GET_FULL_VERSION();
	public abstract int MAX_NON_PREMULTI_IMG_SIZE();
	public abstract float FALL_OBJECT_STD_CIRCLE_ROOT();
	/**
	 * This is the colour used for both user texts while text1color or text2color is unset.
	 */
	public abstract int TEXT_USER_COLOR_DEFAULT();
	public abstract float TEXT_USER1_X();
	public abstract float TEXT_USER1_Y();
	public abstract float TEXT_USER1_Z();
	public abstract float TEXT_USER1_WIDTH();
	public abstract float TEXT_USER1_HEIGHT();
	public abstract float TEXT_USER2_X();
	public abstract float TEXT_USER2_Y();
	public abstract float TEXT_USER2_Z();
	public abstract float TEXT_USER2_WIDTH();
	public abstract float TEXT_USER2_HEIGHT();
	public abstract float TEXT_USER1_ROTATION();
	public abstract float TEXT_USER2_ROTATION();
	public abstract int TEXT_USER_BLEND_FUNC();
	public abstract float TEXT_USER_ALPHA();
	public abstract String POSTCARD_FILENAME();
	public abstract boolean AD_FREE();
	public abstract boolean ANALYTICS_OFF();
	public abstract boolean[] PREFS_TOGGLE_INIT_EVENTS_VAL();
	public abstract float SUN_RED_FRACTION();
	public abstract float SUN_BLUE_FRACTION();
	public abstract String ADMOB_ID();
	public abstract String ANALYTICS_ID();
	public abstract String FONT_SIGN();
	public abstract int SHAKE_OBJECTS_FALL_TIME();
	public abstract boolean SHOW_TOUCH_OBJECTS_FREE();
	public abstract int fullversionTeaserLayout();
	/**
	 * Taps whose relative y is at or below this fraction of the background, meaning yRel >= value,
	 * count as the buttons area in CustomBasicGlRenderer.
	 */
	public abstract float TOUCH_OBJECTS_MAX_Y();
	public abstract SunUpDown2 newSunUpDown2(GL10 gl, Texture mainClouds, Handler handler, AlarmManager alarmManager, Context ctx, boolean doDrawShade);
	public abstract int BUTTON_ADD_COLOR();
	public abstract int BUTTON_REGULAR_TEXTURE1();
	public abstract int BUTTON_SETTINGS_TEXTURE1();
	public abstract boolean EDIT_MODE_ENABLED();
	public abstract boolean EDIT_MODE_FULLVERSION_ONLY();
	public abstract int fullversionTeaserEditLayout();
	public abstract int BUTTON_GOTO_EDIT_TEXTURE1();
	public abstract int PREFS_WP_ADD_COLOR();

	/** if true, the user text fields get a dark background */
	public boolean useCustomUserTextBackgroundColor() {
		return false;
	}

	/** fraction with which the sun color is blended against white */
	public float SUN_USECOLOR_FRACTION() {
		return 1f;
	}

	/** fraction of the sky color that tints the shake rain objects */
	public float SHAKE_OBJECTS_COLOR_ADD() {
		return 1f;
	}

	/** bitmap config the background is decoded with */
	public Bitmap.Config BACKGROUND_IMG_CONFIG() {
		// ARGB_8888 keeps a full alpha channel at four bytes per pixel. An override trades that
		// for less memory when BitmapLoader decodes the background.
		return Bitmap.Config.ARGB_8888;
	}
}
