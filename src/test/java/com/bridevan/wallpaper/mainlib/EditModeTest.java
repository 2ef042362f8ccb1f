/*
 * Drives edit mode end to end. Touches on a DrawSurfaceActivity add user sparkles to the attached
 * renderer's draw list, leaving edit mode stores how many there are, and a fresh engine shows them
 * again. It attaches and detaches WallpaperHost itself rather than extending AttachedEngine,
 * because it must attach a second time to see the stored sparkles come back.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	/**
	 * Counts the renderer's draw objects whose class is nested inside UserEditDraw, walking
	 * mSwayObjects while holding mDrawLock.
	 */
	private static int sparkles(WallpaperHost host) {
		DroidTecGlRenderer r = host.renderer();
		int n = 0;
		synchronized (r.mDrawLock) {
			for (IFlowerDrawable d : r.mSwayObjects)
				if (d.getClass().getEnclosingClass() == UserEditDraw.class)
					n++;
		}
		return n;
	}

	private static void touch(DrawSurfaceActivity activity, int action, float x, float y) throws Exception {
		// Sleeps 110 ms before each event, so successive touches are at least that far apart in
		// wall-clock time.
		Thread.sleep(110);
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void touchesPaintSparklesThatAreSavedOnLeavingAndShownAgain() throws Exception {
		WallpaperHost host = WallpaperHost.attach();
		int w = host.renderer().getActWidth(), h = host.renderer().getActHeight();
		ActivityController<DrawSurfaceActivity> edit = Robolectric.buildActivity(DrawSurfaceActivity.class).setup();
		touch(edit.get(), MotionEvent.ACTION_MOVE, w * 0.3f, h * 0.5f);
		host.frames(2);
		touch(edit.get(), MotionEvent.ACTION_MOVE, w * 0.3f + 3, h * 0.5f + 3);
		// Two moves a few pixels apart, with two frames between them, still give a single sparkle.
		assertEquals(1, sparkles(host));
		touch(edit.get(), MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.6f);
		touch(edit.get(), MotionEvent.ACTION_UP, w * 0.5f, h * 0.8f);
		assertEquals(3, sparkles(host));
		host.frames(2);
		touch(edit.get(), MotionEvent.ACTION_UP, w * 0.5f, h * 0.8f);
		assertEquals(2, sparkles(host));

		edit.get().onExitDrawMode(null);
		edit.pause().stop().destroy();
		assertEquals(2, host.prefs().getInt("userDefinedGfxDataNum", 0));

		edit = Robolectric.buildActivity(DrawSurfaceActivity.class).setup();
		edit.get().onResetPaint(null);
		assertEquals(0, sparkles(host));
		edit.get().onRevertPaint(null);
		assertEquals(2, sparkles(host));
		edit.pause().stop().destroy();
		host.detach();

		WallpaperHost again = WallpaperHost.attach();
		assertEquals(2, sparkles(again));
		again.detach();
	}
}
