/*
 * Base preference screen for the wallpaper; a subclass supplies AppBasicData through appData(),
 * which provides the preferences file name, the preference XML, and the keys to disable or uncheck
 * in the free version. onCreate loads the preferences into that named file, wires three optional
 * buttons (share a screenshot through the last used engine, open the text dialog, open a web page)
 * and greys out entries for free builds. sPrefsActive tracks whether the screen is in the
 * foreground, a picked image's path is stored when an image-pick result returns, and
 * decideRegionSpecifics sets the promo and welcome flags from the locale language and SIM country.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.bridevan.wallpaper.mainlib.AdsMaster;
import com.bridevan.wallpaper.mainlib.AnalyticsMaster;
import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.AppDataSource;
import com.bridevan.wallpaper.mainlib.DroidTecAbstractLiveWallpaper;
import com.bridevan.wallpaper.mainlib.StaticUtil;

import java.util.Locale;

public abstract class DroidTecLiveWallpaperSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, AppDataSource {

	static final int SCORE_DIALOG_ID = 2;

	private SharedPreferences mSharedPrefs;

	public static boolean mShowPromo = false;
	public static boolean mShowWelcome = true;
	public static boolean mNoMoney = false;

	public DroidTecLiveWallpaperSettings() {
		// The app data is published globally on construction, before onCreate, so other classes
		// can read AppBasicData.sAppData.
		mShowPromo = appData().isFree();
		AppBasicData.sAppData = appData();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Raised here and in onResume, lowered in onPause and onDestroy.
		sPrefsActive = true;

		RateDialogActivity.appLaunched(this, appData());
		AnalyticsMaster.trackActLocation("prefs");

		// transparent with the wallpaper shown behind if it is set, black otherwise
		boolean isSet = StaticUtil.checkIsWallpaperSet(this);
		// Transparent window showing the wallpaper behind when one is set, opaque black otherwise.
		if (isSet) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		} else {
			getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		}

		// Multi-process mode makes this handle reload values written by another process, such as
		// the wallpaper service.
		mSharedPrefs = getSharedPreferences(appData().SHARED_PREFS_NAME(), MODE_MULTI_PROCESS);

		// Makes the XML preferences read and write the same named file that mSharedPrefs listens
		// to.
		getPreferenceManager().setSharedPreferencesName(appData().SHARED_PREFS_NAME());

		addPreferencesFromResource(appData().PREFERENCES_XML());
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

		Preference button = findPreference("shareprefbutton"); // add button handler
		if (button != null) {
			button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AnalyticsMaster.trackEventButtonPressed("prefs_share_screenshot");

					DroidTecAbstractLiveWallpaper.DroidTecGLEngine act = DroidTecAbstractLiveWallpaper
					        .getLastUsedInstance();
					// Nothing happens until an engine has been used; otherwise settings close
					// first and the engine then shares.
					if (act != null) {
						finish();
						act.shareContent();
					}

					return true;
				}
			});
		}

		button = findPreference("writeprefbutton"); // add button handler
		if (button != null) {
			button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AnalyticsMaster.trackEventButtonPressed("prefs_edit_user_text");

					Intent i = new Intent(DroidTecLiveWallpaperSettings.this,
					        TextDisplayDialogActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Lets TextDisplayDialogActivity start even while sDoNotStart is set.
					TextDisplayDialogActivity.sStartFromActivePrefs = true; // we start from prefs! Don't
					                                                 // destroy current wallpaper!
					startActivity(i);

					return true;
				}
			});
		}

		button = findPreference("sosbutton"); // add button handler
		if (button != null) {
			button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AnalyticsMaster.trackEventButtonPressed("prefs_goto_sos");

					// open the maker's website
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					        .parse("http://www.wallpaper-maker.example"
					                + DroidTecLiveWallpaperSettings.this.appData()
					                        .REFERRER_SOS()));
					// The page address ends with the app's SOS referrer string.
					startActivity(browserIntent);
					return true;
				}
			});
		}

		// grey out entries for free version
		if (appData().isFree()) {
			disableFreeVersion();
		}
	}

	private void disableFreeVersion() {
		// Keys in the first array become non-interactive, and those in the second are unchecked.
		String[] disableKeys = appData().disableKeysFree();
		String[] deselectKeys = appData().deselectKeysFree();
		for (String key : disableKeys)
			disableEntry(key);
		for (String key : deselectKeys)
			deselectEntry(key);
	}

	private void deselectEntry(String key) {
		Preference preference = findPreference(key);
		if (preference != null) {
			// Only checkbox entries are unchecked; setChecked also stores false for that key, so
			// the free build runs with the option off.
			if (preference instanceof CheckBoxPreference) {
				((CheckBoxPreference) preference).setChecked(false);
			}
		}
	}

	private void disableEntry(String key) {
		Preference preference = findPreference(key);
		if (preference != null)
			preference.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
		        .unregisterOnSharedPreferenceChangeListener(this);
		// Removes the ad view that was attached to this screen's list.
		AdsMaster.getInstance(this).removeAdView(getListView());
		sPrefsActive = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    sPrefsActive = false;
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    sPrefsActive = true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change is credited to the preferences screen in analytics.
		AnalyticsMaster.setCameFromVar("prefs");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of an image pick started with request code 1.
		case MEDIA_IMAGE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Let's read picked image path using content resolver
				Uri uri = data.getData();
				if (uri != null) {
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
					if (cursor == null)
						break;
					int columnIndex = cursor.getColumnIndex(filePath[0]);
					// Null when the cursor has no rows or lacks the DATA column, and then nothing
					// is stored.
					String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					// no picture path given: nothing to store
					if (picturePath == null)
						break;

					// store the picked image path and toggle the new-background flag
					mSharedPrefs.edit().putString("image_select", picturePath).commit();
					// Separate commits of true and then false make the key change twice, so
					// listeners see a new-background event while the stored value ends as false.
					mSharedPrefs.edit()
					        .putBoolean("background_new", true).commit();
					mSharedPrefs.edit()
					        .putBoolean("background_new", false).commit();
				}
			}
			break;
		}
	}

	private static final int MEDIA_IMAGE_REQUEST_CODE = 1;

	 public static boolean sPrefsActive = false;

	 public static void decideRegionSpecifics(Context c, AppDataSource appData) {
		 // Starts from the free flag; any of the region checks below can only turn it off.
		 mShowPromo = appData.appData().isFree();
			
		 String language = "";
		 try {
			 language = Locale.getDefault().getLanguage();
		 } catch (Exception e) {
		 }
		 // If the telephony lookup throws, the country check below uses the language code instead.
		 String country = language;
		 try {
			 TelephonyManager tm = (TelephonyManager) c
			         .getSystemService(Context.TELEPHONY_SERVICE);
			 country = tm.getSimCountryIso();
		 } catch (Exception e) {
		 }

		 // special settings for region
		 if (language.toLowerCase().startsWith("ko")) { // Korean
			 mShowPromo = false;
			 mShowWelcome = false;
		 }
		 if (language.toLowerCase().startsWith("ja")) { // Japanese
			 mShowPromo = false;
			 mShowWelcome = false;
		 }
		 if (language.toLowerCase().startsWith("zh")) { // Chinese
			 mShowPromo = false;
			 mShowWelcome = false;
		 }
		 // The SIM's ISO country code is checked here, not the language.
		 if (country.toLowerCase().startsWith("in")) { // India
			 mShowPromo = false;
			 mShowWelcome = false;
		 }
	 }

	@Override
	public abstract AppBasicData appData();
}
