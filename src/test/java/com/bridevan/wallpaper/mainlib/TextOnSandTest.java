/*
 * Checks the dialog that sets the text lines shown on the sand. OK stores the lines and the picked
 * colour in the wallpaper preferences, and the renderer then shows them. Cancel stores nothing.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bridevan.wallpaper.mainlib.activity.TextDisplayDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextOnSandTest extends AttachedEngine {

	@Test
	public void okStoresLinesAndPickedColourAndRendererShowsThem() throws Exception {
		TextDisplayDialogActivity dialog = Robolectric.buildActivity(TextDisplayDialogActivity.class).setup().get();
		EditText line1 = (EditText) dialog.findViewById(R.id.editUserText1);
		((EditText) dialog.findViewById(R.id.editUserText2)).setText("Beach");
		line1.setText("Aloha");

		dialog.setColor1(null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Idles the main looper before the square's width is read for the touch.
		shadowOf(Looper.getMainLooper()).idle();
		View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// A down event at the square's right edge and top row picks the colour the test expects as
		// yellow.
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.YELLOW, line1.getCurrentTextColor());

		dialog.onDlgOk(null);
		assertTrue(dialog.isFinishing());
		assertEquals("Aloha", host.prefs().getString("user_text1", null));
		assertEquals(Color.YELLOW, host.prefs().getInt("text1color", 0));
		// The empty GL-thread task and two frames come before the renderer's text fields are read.
		host.onGLThread(() -> { });
		host.frames(2);
		DroidTecGlRenderer r = host.renderer();
		assertEquals("Beach", r.mUserTextString2);
		assertTrue(r.mUserText1.isVisible());
		assertTrue(r.mUserText2.isVisible());

		// An empty second line hides only the second text object.
		host.commit(host.prefs().edit().putString("user_text2", ""));
		host.frames(2);
		assertTrue(r.mUserText1.isVisible());
		assertFalse(r.mUserText2.isVisible());
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		TextDisplayDialogActivity dialog = Robolectric.buildActivity(TextDisplayDialogActivity.class).setup().get();
		((EditText) dialog.findViewById(R.id.editUserText1)).setText("Aloha");
		dialog.onDlgCancel(null);
		assertTrue(dialog.isFinishing());
		// Cancel writes neither the line nor user_text_enabled.
		assertFalse(host.prefs().contains("user_text1"));
		assertFalse(host.prefs().getBoolean("user_text_enabled", false));
	}
}
