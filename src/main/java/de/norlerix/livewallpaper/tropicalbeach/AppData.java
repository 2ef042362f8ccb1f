/*
 * Supplies fixed answers to the AppBasicData hooks for the tropical beach wallpaper: build flags,
 * store and settings names, scene geometry, colours, textures and defaults. Several answers are
 * computed from isFree() and isAmazon() rather than fixed. With both returning false, the class
 * picks the Google store prefix and referrer and the full settings file. It also builds the
 * product-info views for the preferences screen. It creates the sun controller too, handing it
 * TransparentLightAlarmActivity as its activity class.
 */
package de.norlerix.livewallpaper.tropicalbeach;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.ProductInfoPreference;
import com.bridevan.wallpaper.mainlib.Texture;

import de.norlerix.livewallpaper.tropicalbeach.activity.TransparentLightAlarmActivity;

import javax.microedition.khronos.opengles.GL10;

public class AppData extends AppBasicData {

  @Override
  public boolean doDebug() {
    return false;
  }

  @Override
  public boolean isFree() {
    // Returning false steers SHARED_PREFS_NAME to the full settings file.
    return false;
  }

  @Override
  public boolean isAmazon() {
    // Returning false makes MARKET_PREFIX and REFERRER_PROMO_STD take their Google branches.
    return false;
  }

  @Override
  public boolean FALLING_ENABLED_DEFAULT() {
    return true;
  }

  @Override
  public boolean FALLING_ENABLED_FREE() {
    return false;
  }

  private String MARKET_PREFIX_GOOGLE() {
    return "market://details?id=";
  }

  private String MARKET_PREFIX_AMAZON() {
    return "amzn://apps/android?p=";
  }

  @Override
  public String MARKET_PREFIX() {
    // Each prefix ends in a query parameter, "id=" or "p=", so a package name can be appended
    // directly.
    return isAmazon()?MARKET_PREFIX_AMAZON():MARKET_PREFIX_GOOGLE();
  }

  @Override
  public String REFERRER_PROMO_STD() {
    // The Google suffix starts with '&' and is percent-encoded, so it can follow the package id in
    // the same query; the Amazon branch adds nothing.
    return isAmazon()?
        "":
          "&referrer=utm_source%3Ddetoarlivewallpapertropicalbeach%26utm_medium%3Dprefsteaser%26utm_campaign%3Dautumnlakepromo"; //UTM referrer only for the google market
  }

  @Override
  public String REFERRER_SOS() {
    // Unlike REFERRER_PROMO_STD, this value is not encoded, begins with "/?", and does not depend
    // on isAmazon().
    return "/?utm_source=detoarlivewallpapertropicalbeach&utm_medium=prefsteaser&utm_campaign=sospromo";
  }

  @Override
  public String[] disableKeysFree() {
    // Preference keys listed for the free build; toggleevent5 and toggleevent13 are not among the
    // toggleevent entries.
    String[] keys = {
        "mood_color_enabled",
        "mood_color",
        "toggleevent0",
        "toggleevent1",
        "toggleevent2",
        "toggleevent3",
        "toggleevent4",
        "toggleevent6",
        "toggleevent7",
        "toggleevent8",
        "toggleevent9",
        "toggleevent10",
        "toggleevent11",
        "toggleevent12",
        "toggleevent14",
        "flag_enabled",
        "flag_type",
        "flag_color",
        "sunset_type",
        "lightalarm_enabled",
        "suntime",
        "sunrise_time",
        "shakeintense",
        "sunset_time",
        "shake_enabled",
        "fps",
        "watermove",
        "sway",
        "falling_enabled",
        "orientation_enabled",
        "flower1_enabled",
        "flower2_enabled"
    };
    return keys;
  }

  @Override
  public String[] deselectKeysFree() {
    // Both keys also appear in disableKeysFree.
    String[] keys = {
        "falling_enabled",
        "shake_enabled",
    };
    return keys;
  }

  @Override
  public View createProductInfoPreferenceContents(Context context,
                                                  Bitmap extrapromo_bitmap,
                                                  String extrapromo_starttext,
                                                  String extrapromo_linktext,
                                                  String extrapromo_linkid) {
    // Stacks two product-info views vertically: the full-version promotion, built only from string
    // resources, and an extra promotion.
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    View info1 = ProductInfoPreference.createProductInfoView(context, this,
        null, R.drawable.icon512pro, null,
        context.getResources().getString(R.string.fullversion_pre_link),
        context.getResources().getString(R.string.fullversion_link_name),
        context.getResources().getString(R.string.fullversion_post_link),
        context.getResources().getString(R.string.fullversion_promo_endtext),
        context.getResources().getString(R.string.tropicalbeach_full_package_name));
    // A null extrapromo_bitmap takes every text and the link id from resources, with the
    // mountainsummer free package as the target. Otherwise the passed start text, link text and
    // link id are used, with empty pre- and post-link strings. The icon and end text are the same
    // either way.
    View info2 = ProductInfoPreference.createProductInfoView(context, this,
        extrapromo_bitmap==null?context.getResources().getString(R.string.extrapromo_starttext):extrapromo_starttext,
            R.drawable.icon512promo,
            extrapromo_bitmap,
            extrapromo_bitmap==null?context.getResources().getString(R.string.extrapromo_pre_link):"",
                extrapromo_bitmap==null?context.getResources().getString(R.string.extrapromo_link_name):extrapromo_linktext,
                    extrapromo_bitmap==null?context.getResources().getString(R.string.extrapromo_post_link):"",
                        context.getResources().getString(R.string.promo_endtext),
                        extrapromo_bitmap==null?
                            context.getResources().getString(R.string.mountainsummer_free_package_name):
                              extrapromo_linkid);
        layout.addView(info1);
        layout.addView(info2);
        return layout;
  }

  @Override
  public int PREFERENCES_XML() {
    return R.xml.mountainsummer_settings;
  }

  @Override
  public int BACKGROUND_ORG_USE_WIDTH() {
    // The source background is 1600 by 1024, and its used height equals its full height, so the
    // used area spans the whole image height.
    return 1600;
  }

  @Override
  public int BACKGROUND_ORG_USE_HEIGHT() {
    return 1024;
  }

  @Override
  public int BACKGROUND_ORG_FULL_HEIGHT() {
    return 1024;
  }

  @Override
  public int BACKGROUND_IMG_ID() {
    return R.drawable.sandhimmel;
  }

  @Override
  public String TAG() {
    return "de.norlerix.livewallpaper.tropicalbeach";
  }

  @Override
  public String PREFERENCE_NS() {
    return "de.norlerix.livewallpaper.tropicalbeach";
  }

  @Override
  public int RABBITTIME() {
    return 50000;
  }

  @Override
  public float RABBITSIZE() {
    return 0.225f;
  }

  @Override
  public int RABBITMOVES() {
    return 18;
  }

  @Override
  public float EGGSIZE() {
    return 0.15f;
  }

  @Override
  public float ANIMAL_MIN_Y() {
    return 0.85f;
  }

  @Override
  public float ANIMAL_RANGE_Y() {
    return 0.2f;
  }

  @Override
  public int OBJECT_RAIN_ALPHA() {
    return 191;
  }

  @Override
  public int FALL_STD_ALPHA() {
    return 215;
  }

  @Override
  public String FREE_SETTINGS() {
    return "de.norlerix.livewallpaper.mountainsummer.free.settings";
  }

  @Override
  public String FULL_SETTINGS() {
    return "de.norlerix.livewallpaper.mountainsummer.full.settings";
  }

  @Override
  public String FREE_RATER_SETTINGS() {
    return "de.norlerix.livewallpaper.mountainsummer.free.apprater";
  }

  @Override
  public String FULL_RATER_SETTINGS() {
    return "de.norlerix.livewallpaper.mountainsummer.full.apprater";
  }

  @Override
  public String SHARED_PREFS_NAME() {
    // With isFree() false this yields the ".full.settings" name, which TextDisplayDialogActivity
    // opens through SHARED_PREFS_NAME() when this class backs AppBasicData.sAppData.
    return isFree()?FREE_SETTINGS():FULL_SETTINGS();
  }

  @Override
  protected boolean doZSortingRabbit() {
    return false;
  }

  @Override
  public boolean rabbitEnabledDefault() {
    return false;
  }

  @Override
  public float mTopFract() {
    return 0.4f;
  }

  private int lightYellow() {
    // Channels are given in hex; for example 0xFF, 0xFF, 0xD5 is 255, 255, 213.
    return Color.rgb(0xFF, 0xFF, 0xD5);
  }

  private int orange() {
    return Color.rgb(0xFF, 0xE3, 0xB1);
  }

  private int orangeyellow() {
    return Color.rgb(0xF0, 0xAA, 0x5A);
  }

  private int lastred() {
    return Color.rgb(0xFF, 0x78, 0x60);
  }

  private int blacklastred() {
    return Color.rgb(0x8C, 0x5A, 0x5A);
  }

  private int verydarkblue() {
    return Color.rgb(0x4A, 0x4A, 0x54);
  }

  @Override
  public int[] mSunColors() {
    // Eight entries; the last two repeat the same dark blue.
    int[] colors = {Color.WHITE, Color.WHITE, lightYellow(), orangeyellow(), lastred(),
        blacklastred(), verydarkblue(), verydarkblue()};
    return colors;
  }

  @Override
  public int BACKGROUND_BLENDFUNC() {
    // The background and the user text (TEXT_USER_BLEND_FUNC) both use GL_ONE as their blend
    // factor.
    return GL10.GL_ONE;
  }

  @Override
  public float PREVIEW_OFFSET() {
    return 0.57f;
  }

  @Override
  public boolean SHOW_TULIPS_FREE() {
    return false;
  }

  @Override
  public boolean SHOW_GET_FULL_VERSION() {
    return true;
  }

  @Override
  public int MAX_NON_PREMULTI_IMG_SIZE() {
    return 8192;
  }

  @Override
  public float FALL_OBJECT_STD_CIRCLE_ROOT() {
    return -1.1f;
  }

  @Override
  public int TEXT_USER_COLOR_DEFAULT() {
    // Equals 0xB4B482 at full alpha; the text dialog uses it when no colour was saved and for its
    // reset buttons.
    return Color.rgb(180, 180, 130);
  }

  @Override
  public float TEXT_USER1_X() {
    // First text area: 0.16 wide and 0.17 high at x 0.675, y 0.535, with rotation -7.
    return 0.675f;
  }

  @Override
  public float TEXT_USER1_Y() {
    return 0.535f;
  }

  @Override
  public float TEXT_USER1_Z() {
    return 0.77f;
  }

  @Override
  public float TEXT_USER1_WIDTH() {
    return 0.16f;
  }

  @Override
  public float TEXT_USER1_HEIGHT() {
    return 0.17f;
  }

  @Override
  public float TEXT_USER2_X() {
    // The second area sits lower, at y 0.74, and is almost twice as wide (0.3 against 0.16), with
    // a smaller rotation of -3; both areas share z 0.77.
    return 0.525f;
  }

  @Override
  public float TEXT_USER2_Y() {
    return 0.74f;
  }

  @Override
  public float TEXT_USER2_Z() {
    return 0.77f;
  }

  @Override
  public float TEXT_USER2_WIDTH() {
    return 0.3f;
  }

  @Override
  public float TEXT_USER2_HEIGHT() {
    return 0.22f;
  }

  @Override
  public float TEXT_USER1_ROTATION() {
    return -7.0f;
  }

  @Override
  public float TEXT_USER2_ROTATION() {
    return -3.0f;
  }

  @Override
  public int TEXT_USER_BLEND_FUNC() {
    return GL10.GL_ONE;
  }

  @Override
  public float TEXT_USER_ALPHA() {
    return 0.9f;
  }

  @Override
  public String POSTCARD_FILENAME() {
    return "beach_postcard.jpg";
  }

  @Override
  public boolean AD_FREE() {
    return true;
  }

  @Override
  public boolean ANALYTICS_OFF() {
    return true;
  }

  @Override
  public boolean[] PREFS_TOGGLE_INIT_EVENTS_VAL() {
    // Java initialises all 14 entries to false; the eight indices below are then set, leaving 0,
    // 5, 6, 7, 8 and 12 false.
    boolean[] events = new boolean[14];
    events[1] = true;
    events[2] = true;
    events[3] = true;
    events[4] = true;
    events[9] = true;
    events[10] = true;
    events[11] = true;
    events[13] = true;
    return  events;
  }

  @Override
  public float SUN_RED_FRACTION() {
    return 0.5f;
  }

  @Override
  public float SUN_BLUE_FRACTION() {
    return 0.7f;
  }

  @Override
  public String ADMOB_ID() {
    return "YOUR_ADMOB_ID";
  }

  @Override
  public String ANALYTICS_ID() {
    return "YOUR_ANALYTICS_ID";
  }

  @Override
  public String FONT_SIGN() {
    return "fonts/aescrawl.ttf";
  }

  @Override
  public int SHAKE_OBJECTS_FALL_TIME() {
    return 10000;
  }

  @Override
  public boolean SHOW_TOUCH_OBJECTS_FREE() {
    return false;
  }

  @Override
  public int fullversionTeaserLayout() {
    return R.layout.fullversion_teaser;
  }

  @Override
  public float TOUCH_OBJECTS_MAX_Y() {
    return 0.3f;
  }

  @Override
  public SunUpDown2 newSunUpDown2(GL10 gl, Texture mainClouds, Handler handler,
      AlarmManager alarmManager, Context ctx, boolean doDrawShade) {
    // Forwards every argument unchanged and adds TransparentLightAlarmActivity.class as the
    // activity class for SunUpDown2.
    return new SunUpDown2(gl, mainClouds, handler, alarmManager, ctx,
        TransparentLightAlarmActivity.class, doDrawShade);
  }

  @Override
  public int BUTTON_ADD_COLOR() {
    return Color.WHITE;
  }

  @Override
  public int BUTTON_REGULAR_TEXTURE1() {
    return R.drawable.bluebutton;
  }

  @Override
  public int BUTTON_SETTINGS_TEXTURE1() {
    return R.drawable.blue_settings;
  }

  @Override
  public boolean EDIT_MODE_ENABLED() {
    return true;
  }

  @Override
  public boolean EDIT_MODE_FULLVERSION_ONLY() {
    return true;
  }

  @Override
  public int fullversionTeaserEditLayout() {
    return R.layout.fullversion_edit_teaser;
  }

  @Override
  public int BUTTON_GOTO_EDIT_TEXTURE1() {
    return R.drawable.blue_edit;
  }

  @Override
  public int PREFS_WP_ADD_COLOR() {
    return Color.GRAY;
  }
}
