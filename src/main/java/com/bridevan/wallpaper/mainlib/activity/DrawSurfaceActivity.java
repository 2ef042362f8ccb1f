/*
 * Transparent editing screen shown over the live wallpaper: touches go to every engine in
 * sTouchEventReceiverList, first for the engine's own touch handling and then to each renderer's
 * IUserEdit, and the buttons swipe, reset, revert or exit. Only one instance is kept in
 * sDrawSurfaceActivity, and start and teardown run under TextDisplayDialogActivity.sBeachActLock,
 * which the text dialog activity also uses. Losing focus with no dialog open, pausing, or the exit
 * button all finish it, and onDestroy then calls onEditorClosed on every editor, which for
 * UserEditDraw writes the points to preferences. When edit mode is full-version only and the app
 * is free, a teaser dialog is shown instead and touches are ignored.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AnalyticsMaster;
import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.DroidTecAbstractLiveWallpaper;
import com.bridevan.wallpaper.mainlib.DroidTecGlRenderer;
import com.bridevan.wallpaper.mainlib.IUserEdit;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;

import java.util.ArrayList;

public class DrawSurfaceActivity extends Activity {
    /**
     * Current live instance; onCreate finishes any earlier one, and onDestroy clears it only while
     * it still points to the destroyed instance.
     */
    public static DrawSurfaceActivity sDrawSurfaceActivity = null;
    /**
     * True when losing window focus should finish the activity; it is false while the teaser
     * dialog holds focus.
     */
    private boolean mNoDialogOpen = true;
    /**
     * Engines that receive forwarded touches and button actions; onTouchEvent walks it while
     * holding sBeachActLock.
     */
    public static ArrayList<DroidTecAbstractLiveWallpaper.DroidTecGLEngine> sTouchEventReceiverList = new ArrayList<DroidTecAbstractLiveWallpaper.DroidTecGLEngine>();

    @Override
    protected void onDestroy() {
        // Editors are told first, before the static check, so an instance replaced by a newer one
        // still gets its points saved when destroyed.
        sendEditorClosed();

        synchronized (TextDisplayDialogActivity.sBeachActLock) {
            // A newer instance may already have replaced this one in onCreate; clearing the field
            // then would drop the newer instance and its flags.
            if (sDrawSurfaceActivity == this) {
                sDrawSurfaceActivity = null;
                mNoDialogOpen = true;
                // Without this reset, the next launch would keep ignoring sDoNotStart.
                TextDisplayDialogActivity.sStartFromActivePrefs = false;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized (TextDisplayDialogActivity.sBeachActLock) { // avoid threads trying to set the
            // same, or resetting prefs immediately

            if (sDrawSurfaceActivity != null) {
                // The old instance's onDestroy will find the field no longer points to it, so it
                // leaves the shared flags alone.
                sDrawSurfaceActivity.finish(); // just stop the old instance; not resetting flags
                sDrawSurfaceActivity = null;
            }

            // sDoNotStart blocks launching unless sStartFromActivePrefs was set, as the settings
            // screen's write button does.
            if (TextDisplayDialogActivity.sDoNotStart) {
                // do not start, unless started from active prefs
                if (!TextDisplayDialogActivity.sStartFromActivePrefs) { // exception
                    finish();
                    return;
                }
            }
            sDrawSurfaceActivity = this;
        }

        AnalyticsMaster.trackActLocation("text_display_dialog");
        RateDialogActivity.appLaunched(this, AppBasicData.sAppData);

        // An empty layout gives the window content before the dialog or real layout is set.
        setContentView(new LinearLayout(this)); // dummy show already

        try {
            // show the wallpaper behind this activity
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

            // Cleared before the teaser dialog appears, because the dialog taking focus would
            // otherwise make onWindowFocusChanged finish the activity at once.
            mNoDialogOpen = false;

            if (AppBasicData.sAppData.EDIT_MODE_FULLVERSION_ONLY() && AppBasicData.sAppData.isFree()) {
                // free version path
                AlertDialog d = StaticUtil.showTeaserTextDialog(DrawSurfaceActivity.this,
                        getString(R.string.teaserdialog_edit_title), AppBasicData.sAppData.fullversionTeaserEditLayout());
                // Closing the teaser in any way ends the activity, so the free version never
                // reaches the drawing layout.
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                // full version path: no dialog, so losing focus closes the edit screen
                setContentView(R.layout.draw_surface_frame);
                // No dialog on this path, so from here a focus loss closes edit mode.
                mNoDialogOpen = true;
            }
        } catch (Exception e) {
            // On failure the activity stays open with only the empty layout.
            StaticUtil.Log("DrawSurfaceActivity failed.");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // close when focus is lost
        if (!hasFocus && mNoDialogOpen) {
            // Finishing here also triggers onDestroy, which saves the editors' state.
            finish();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void onClickSwipeLeft(View v) {
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            // Passes false for the left button and true for the right one.
            engine.swipeFixed(false);
        }
    }

    public void onClickSwipeRight(View v) {
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            engine.swipeFixed(true);
        }
    }

    public void onResetPaint(View v) {
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            final DroidTecGlRenderer r = engine.getRenderer();
            if (r == null)
                continue;
            final IUserEdit e = r.getUserEditor();
            if (e == null)
                continue;
            // Clears the points on screen only; in UserEditDraw the saved preferences are left as
            // they are until the editor closes.
            e.resetUserPainting();
        }
    }

    public void onRevertPaint(View v) {
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            final DroidTecGlRenderer r = engine.getRenderer();
            if (r == null)
                continue;
            final IUserEdit e = r.getUserEditor();
            if (e == null)
                continue;
            // In UserEditDraw this reloads the points last written to preferences, dropping
            // unsaved changes.
            e.revertToSaved();
        }
    }

    public void onExitDrawMode(View v) {
        finish();
    }

    private void sendEditorClosed() {
        // Engines with no renderer or no editor are skipped, as in the other loops.
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            final DroidTecGlRenderer r = engine.getRenderer();
            if (r == null)
                continue;
            final IUserEdit e = r.getUserEditor();
            if (e == null)
                continue;
            e.onEditorClosed();
        }
    }

    @Override
    // main instance is receiving touch events, then passing on
    public boolean onTouchEvent(MotionEvent event) {

        // free version path
        if (AppBasicData.sAppData.EDIT_MODE_FULLVERSION_ONLY() && AppBasicData.sAppData.isFree()) {
            // Returning false means the event is neither forwarded nor consumed.
            return false;
        }

        // iterate ALL receivers with processTouchEvent()
        boolean handled = false;
        synchronized (TextDisplayDialogActivity.sBeachActLock) {
            for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
                // The non-short-circuit |= makes every engine get the event even after an earlier
                // one handled it.
                handled |= engine.processTouchEvent(event);
            }

            // Editors see every event, whether or not an engine handled it.
            executeEditAction(event); // don't care if handled
        }
        if (handled)
            return true;

        return super.onTouchEvent(event);
    }

    private void executeEditAction(final MotionEvent event) {
        for (DroidTecAbstractLiveWallpaper.DroidTecGLEngine engine : sTouchEventReceiverList) {
            DroidTecGlRenderer r = engine.getRenderer();
            if (r == null)
                continue;
            IUserEdit e = r.getUserEditor();
            if (e == null)
                continue;
            e.executeEditAction(event);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen always ends edit mode, which leads to onDestroy and the editor-closed
        // save.
        finish(); // just go out on pause
        super.onPause();
    }

    public void gotoFullversion(View v) {
        // Opens the store listing for the full-version package with the promo referrer.
        StaticUtil.showInMarket(this, getString(R.string.app_package_full_id), AppBasicData.sAppData.MARKET_PREFIX(),
                AppBasicData.sAppData.REFERRER_PROMO_STD());
    }
}
