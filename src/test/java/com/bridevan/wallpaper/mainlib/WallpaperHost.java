package com.bridevan.wallpaper.mainlib;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.glSurfaceView.GLWallpaperService;
import com.bridevan.wallpaper.mainlib.glSurfaceView.StandInGLHost;

import de.norlerix.livewallpaper.tropicalbeach.DroidTecLiveWallpaper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;

/**
 * Test helper: attaches the wallpaper engine the way the system does, with the GL stand-in.
 */
public class WallpaperHost {
	/** frames drawn by all engines */
	public static final AtomicInteger sFrames = new AtomicInteger();

	/** the GL stand-in, counting the frames drawn */
	static class CountingGLHost extends StandInGLHost {
		@Override
		public GLWallpaperService.GLHost newHost() {
			return new CountingGLHost();
		}

		@Override
		public void swap() {
			sFrames.incrementAndGet();
		}
	}

	public DroidTecLiveWallpaper service;
	public IWallpaperEngine engine;
	public DroidTecAbstractLiveWallpaper.DroidTecGLEngine glEngine;

	public static WallpaperHost attach() throws Exception {
		GLWallpaperService.sGLHost = new CountingGLHost();
		WallpaperHost host = new WallpaperHost();
		host.service = Robolectric.buildService(DroidTecLiveWallpaper.class).create().get();
		IWallpaperConnection conn = mock(IWallpaperConnection.class);
		// Binds with the wallpaper interface intent and attaches a 480 by 800 system wallpaper to
		// the mock connection.
		IWallpaperService.Stub.asInterface(host.service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(conn, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 480, 800, new Rect(),
						Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Engine creation is posted to the main looper; idling runs it, so attachEngine has been
		// called before it is verified.
		shadowOf(Looper.getMainLooper()).idle();
		ArgumentCaptor<IWallpaperEngine> captor = ArgumentCaptor.forClass(IWallpaperEngine.class);
		verify(conn).attachEngine(captor.capture(), anyInt());
		host.engine = captor.getValue();
		// Takes the last registered touch receiver, so this relies on the new engine being
		// registered there last.
		host.glEngine = DrawSurfaceActivity.sTouchEventReceiverList.get(DrawSurfaceActivity.sTouchEventReceiverList.size() - 1);
		host.glEngine.onVisibilityChanged(true);
		// Waits for the renderer to exist and run, then for one frame, so callers start from a
		// drawn scene.
		host.waitFor(() -> host.renderer() != null && host.renderer().isRunning());
		host.frames(1);
		return host;
	}

	public DroidTecGlRenderer renderer() {
		return glEngine.getRenderer();
	}

	/** runs the GL thread's work: waits until the condition holds, idling the main looper */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s with an AssertionError instead of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// One more idle after the condition holds runs main-thread work posted at the last moment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits for the given number of frames more */
	public void frames(int n) throws InterruptedException {
		// The target is taken before waiting, so n frames must be drawn after the call; because
		// sFrames is shared, frames from any engine count.
		final int target = sFrames.get() + n;
		waitFor(() -> sFrames.get() >= target);
	}

	/** runs the runnable on the GL thread and waits for it */
	public void onGLThread(Runnable r) throws InterruptedException {
		// An array, so the lambda can set the flag.
		final boolean[] done = { false };
		glEngine.queueEvent(() -> {
			r.run();
			done[0] = true;
		});
		waitFor(() -> done[0]);
	}

	public SharedPreferences prefs() {
		return service.getSharedPreferences(AppBasicData.sAppData.SHARED_PREFS_NAME(), 0);
	}

	/** commits the settings and waits until the engine has applied them */
	public void commit(SharedPreferences.Editor editor) throws InterruptedException {
		editor.commit();
		// An empty GL event used as a barrier: once it has run, the GL thread has processed what
		// was queued before it.
		onGLThread(() -> { });
	}

	public void detach() throws Exception {
		// Destroys the engine through its binder interface, then idles so the posted teardown
		// runs.
		engine.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
