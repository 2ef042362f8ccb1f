/*
 * Lets the user edit two text lines and their colours over the live wallpaper, and saves them to
 * the shared preferences the wallpaper reads. A static lock guards a single registered instance:
 * each onCreate finishes the previous one and registers itself, and onDestroy unregisters only if
 * this is still the registered instance. onCreate fills the editor from stored values. The button
 * handlers change the EditText colours in place, and only onDlgOk writes texts and colours back.
 * Pausing, or losing focus while mNoDialogOpen is still true, finishes the activity and drops
 * unsaved edits.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AdsMaster;
import com.bridevan.wallpaper.mainlib.AnalyticsMaster;
import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;
import com.bridevan.wallpaper.mainlib.ambilwarna.AmbilWarnaDialog;
import com.bridevan.wallpaper.mainlib.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class TextDisplayDialogActivity extends Activity {

  /**
   * When true, onCreate opens the editor even if sDoNotStart is set; onDestroy of the registered
   * instance resets it to false.
   */
  public static boolean sStartFromActivePrefs = false;
  /**
   * Monitor held while sBeachActivity is read and swapped, since instances are created and
   * destroyed independently.
   */
  public static Object sBeachActLock = new Object();
  /**
   * The instance currently registered, or null; a newer instance's onCreate finishes it and takes
   * its place.
   */
  public static TextDisplayDialogActivity sBeachActivity = null;
  public static boolean sDoNotStart = false;
  
  private AlertDialog mDialog;
  private AmbilWarnaDialog mColorDialog;

  /**
   * While true, losing window focus finishes the activity; it starts true and is cleared in
   * onCreate right after the wallpaper-showing window flag is added.
   */
  private boolean mNoDialogOpen = true;

  //data for EditText views
  private EditText mInput1 = null;
  private EditText mInput2 = null;

  /**
   * Ad container for this screen; it is released through AdsMaster in onDestroy and before any
   * re-creation.
   */
  private View mAdViewParent = null;
  
  private SharedPreferences mPrefs = null;

  @Override
  protected void onDestroy() {
    // The identity check keeps an older instance, already finished by a newer one's onCreate, from
    // clearing the newer registration.
    synchronized (sBeachActLock) {
      if(sBeachActivity==this) {
        sBeachActivity = null;
        mNoDialogOpen = true;
        sStartFromActivePrefs = false;
      }
    }
    if(mAdViewParent!=null) {
      AdsMaster.getInstance(AppBasicData.sAppData).removeAdView(mAdViewParent);
      mAdViewParent = null;
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean doFinish = false;
    // Example: with sDoNotStart true and sStartFromActivePrefs false, the previous instance is
    // still finished, but this one does not register and finishes too.
    synchronized (sBeachActLock) {
      if(sBeachActivity != null) {
        sBeachActivity.finish();
        sBeachActivity = null;
      }
      if(sDoNotStart && !sStartFromActivePrefs) {
        doFinish = true;
      }
      else {
        sBeachActivity = this;
      }
    }
    // finish() runs outside the lock, and the return skips building the UI entirely.
    if(doFinish) {
      finish();
      return;
    }
    AnalyticsMaster.trackActLocation("text_display_dialog");

    RateDialogActivity.appLaunched(this, AppBasicData.sAppData);
    
    // An empty layout is set first so the window has content even if building the editor throws,
    // or returns null because preferences are missing.
    LinearLayout layout = new LinearLayout(this);
    setContentView(layout);
    try {
      // Lets the wallpaper show behind this window.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
      mNoDialogOpen = false;
      layout = createEditTextDialog();
      if(layout!=null) {
        setContentView(layout);
      }
      
    }
    catch(Exception e) {
      // Failures are only logged; the activity stays open with the empty layout.
      StaticUtil.Log("RateDialogActivity failed.");
    }
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Focus loss closes the screen only while mNoDialogOpen is true; a teaser dialog held in
    // mDialog is dismissed first.
    if(!hasFocus && mNoDialogOpen) {
      if(mDialog!=null) {
        mDialog.dismiss();
      }
      finish();
    }
    super.onWindowFocusChanged(hasFocus);
  }

  private LinearLayout createEditTextDialog() {
    // MODE_MULTI_PROCESS makes Android check the file for changes made by other processes, so the
    // values read here match what the wallpaper process stored.
    mPrefs = getSharedPreferences(AppBasicData.sAppData.SHARED_PREFS_NAME(),
        MODE_MULTI_PROCESS);

    LinearLayout layout = null;
    if(mPrefs == null) {
      StaticUtil.Log("Prefs missing!");
    }
    else {
      LayoutInflater inflater =
          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layout = (LinearLayout) inflater.inflate(R.layout.textuser_settings, null);
      // Stored text wins; a stored empty string is skipped below, so the field keeps whatever text
      // the layout defines.
      String text1 = mPrefs.getString("user_text1", getString(R.string.userstringinit1));
      String text2 = mPrefs.getString("user_text2", getString(R.string.userstringinit2));
      mInput1 = (EditText) layout.findViewById(R.id.editUserText1);
      mInput2 = (EditText) layout.findViewById(R.id.editUserText2);
      if(AppBasicData.sAppData.useCustomUserTextBackgroundColor()) {
        mInput1.setBackgroundColor(Color.DKGRAY);
        mInput2.setBackgroundColor(Color.DKGRAY);
      }
      if(text1 != null && (text1.compareTo("") != 0)) {
        mInput1.setText(text1);
      }
      // Falls back to TEXT_USER_COLOR_DEFAULT when no colour was saved; the field's text colour
      // then holds the working colour until OK.
      mInput1.setTextColor(mPrefs.getInt("text1color", AppBasicData.
          sAppData.TEXT_USER_COLOR_DEFAULT()));
      if(text2 != null && (text2.compareTo("") != 0)) {
        mInput2.setText(text2);
      }
      mInput2.setTextColor(mPrefs.getInt("text2color", AppBasicData.
          sAppData.TEXT_USER_COLOR_DEFAULT()));
      
      // Releases any earlier ad view so that only one stays registered with AdsMaster.
      if(mAdViewParent != null) {
        AdsMaster.getInstance(AppBasicData.sAppData).removeAdView(mAdViewParent);
      }
      mAdViewParent = AdsMaster.getInstance(AppBasicData.sAppData).createAdView(this, "textdialog");
      FrameLayout frame = (FrameLayout) layout.findViewById(R.id.adViewFrame);
      if(frame!=null && mAdViewParent!=null) {
        // Index 0 draws the ad first in the frame, behind any other children.
        frame.addView(mAdViewParent, 0);
      }
      
    }
    return layout;
  }

  /**
   * Closes without writing anything, so pending text and colour changes are lost; the View
   * parameter is the signature Android's android:onClick layout attribute requires.
   */
  public void onDlgCancel(View view) {
    AnalyticsMaster.trackEventButtonPressed("text_cancel");
    finish();
  }

  public void onDlgOk(View view) {
    AnalyticsMaster.trackEventButtonPressed("text_ok");
    // If the preferences or either field are missing, the button does nothing and the screen stays
    // open.
    if(mPrefs != null && mInput1 != null && mInput2 != null) {
      String value1 = mInput1.getText().toString();
      // The colour is read back from the field itself, so any picker or reset choice made since
      // opening is what gets saved.
      int col1 = mInput1.getTextColors().getDefaultColor();
      String value2 = mInput2.getText().toString();
      int col2 = mInput2.getTextColors().getDefaultColor();
      
      Editor edit = mPrefs.edit();

      // Also sets user_text_enabled to true; commit() writes synchronously before finish().
      edit.putString("user_text1", value1)
          .putString("user_text2", value2).putInt("text1color", col1)
          .putInt("text2color", col2).putBoolean("user_text_enabled", true).
          commit();
      
      finish();
    }
  }

  public void setColor1(View button) {
    AnalyticsMaster.trackEventButtonPressed("set_color1");
    showColorChooserDialog(mInput1);
  }

  /**
   * Only recolours the field; the default colour is stored only when OK is pressed.
   */
  public void setColor1Default(View button) {
    AnalyticsMaster.trackEventButtonPressed("set_color1_default");
    mInput1.setTextColor(AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT());
  }

  public void setColor2(View button) {
    AnalyticsMaster.trackEventButtonPressed("set_color2");
    showColorChooserDialog(mInput2);
  }

  public void setColor2Default(View button) {
    AnalyticsMaster.trackEventButtonPressed("set_color2_default");
    mInput2.setTextColor(AppBasicData.sAppData.TEXT_USER_COLOR_DEFAULT());
  }

  private void showColorChooserDialog(final EditText input) {
    // Paid builds get the colour picker, seeded with the field's current colour: its OK recolours
    // the field and its cancel changes nothing. Free builds get the full-version teaser instead.
    if(!AppBasicData.sAppData.isFree()) {
      int color = input.getTextColors().getDefaultColor();
      AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new OnAmbilWarnaListener() {
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
          input.setTextColor(color);
        }
                        
        @Override
        public void onCancel(AmbilWarnaDialog dialog) {}
      });
      dialog.show();
      // Kept so that onPause can dismiss it.
      mColorDialog = dialog;
    }
    else {
      // Stored in mDialog so that onPause and onWindowFocusChanged can dismiss it.
      mDialog = StaticUtil.showTeaserTextDialog(this,
          getString(R.string.teaserdialog_title), AppBasicData.sAppData.fullversionTeaserLayout());
    }
  }
  
  /**
   * Opens the full version's store page, using the market prefix and referrer from
   * AppBasicData.sAppData.
   */
  public void gotoFullversion(View button) {
    StaticUtil.showInMarket(this, getString(R.string.app_package_full_id), AppBasicData.sAppData.MARKET_PREFIX(),
        AppBasicData.sAppData.REFERRER_PROMO_STD());
  }

  @Override
  protected void onPause() {
    // Leaving the screen in any way closes it and its open dialog, and unsaved edits are dropped.
    if(mDialog!=null) {
      // Dismissing before finish() leaves no dialog window attached to the finishing activity.
      mDialog.dismiss();
    }
    if(mColorDialog!=null) {
      mColorDialog.dismiss();
    }
    finish();
    super.onPause();
  }
}
