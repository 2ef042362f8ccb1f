/*
 * Prints the launcher title, attaches the engine, waits one second and draws one frame. It then
 * walks the renderer's draw list under mDrawLock, prints the sky colour and detaches. Nothing is
 * asserted; the output is meant for reading.
 */
package com.bridevan.wallpaper.mainlib;

import de.norlerix.livewallpaper.tropicalbeach.activity.StartSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (README): opens the launcher activity, attaches the wallpaper
 * engine with the GL stand-in, lets it draw a moment and prints the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StartSettingsActivity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		System.out.println("launcher activity: " + start.getTitle());
		WallpaperHost host = WallpaperHost.attach();
		Thread.sleep(1000);
		host.frames(1);
		DroidTecGlRenderer r = host.renderer();
		synchronized (r.mDrawLock) {
			System.out.println("scene, " + r.mSwayObjects.size() + " objects in draw order (last drawn on top):");
			// Walks from the last entry down, so the object drawn on top prints first.
			for (int i = r.mSwayObjects.size() - 1; i >= 0; i--) {
				IFlowerDrawable d = r.mSwayObjects.get(i);
				// Anonymous classes have an empty simple name, so their superclass name is shown
				// instead.
				String name = d.getClass().getSimpleName().isEmpty() ? d.getClass().getSuperclass().getSimpleName()
						: d.getClass().getSimpleName();
				// Entries that are not StandardDrawObject have no visibility flag and print as
				// visible.
				boolean visible = !(d instanceof StandardDrawObject) || ((StandardDrawObject) d).isVisible();
				System.out.println(String.format("  %-20s z=%9.3f %s", name, d.getZ(), visible ? "" : "(hidden)"));
			}
		}
		System.out.println(String.format("sky colour: #%08X", r.mSunUpDown.getActSunColor()));
		host.detach();
		System.out.println("detached, renderer running: " + r.isRunning());
	}
}
