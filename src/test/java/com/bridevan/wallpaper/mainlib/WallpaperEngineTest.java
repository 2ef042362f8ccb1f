package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;
import com.bridevan.wallpaper.mainlib.glSurfaceView.StandInGLHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	@Test
	public void attachedEngineBuildsTheSceneAndPetalsFall() throws Exception {
		WallpaperHost host = WallpaperHost.attach();
		// Two frames after attach, the scene holds 12 falling petals and the background.
		host.frames(2);
		DroidTecGlRenderer r = host.renderer();
		ArrayList<FallObject> petals = new ArrayList<FallObject>();
		synchronized (r.mDrawLock) {
			for (IFlowerDrawable d : r.mSwayObjects)
				if (d instanceof FallObject)
					petals.add((FallObject) d);
			assertTrue(r.mSwayObjects.contains(r.mBackground));
		}
		assertEquals(12, petals.size());
		float[] before = new float[12];
		for (int i = 0; i < 12; i++)
			before[i] = petals.get(i).mYPosRel;
		// After 200 ms and two more frames, at least one petal's relative y must differ.
		Thread.sleep(200);
		host.frames(2);
		boolean moved = false;
		for (int i = 0; i < 12; i++)
			moved |= petals.get(i).mYPosRel != before[i];
		assertTrue(moved);

		WaterObject water = null;
		for (IFlowerDrawable d : r.mSwayObjects)
			if (d instanceof WaterObject)
				water = (WaterObject) d;
		HashSet<Integer> frames = new HashSet<Integer>();
		// Thirty samples taken 50 ms apart, about 1.5 s in all, must see exactly four distinct
		// water frames.
		for (int i = 0; i < 30; i++, Thread.sleep(50))
			frames.add(water.getFrame());
		assertEquals(4, frames.size());

		host.glEngine.onVisibilityChanged(false);
		// The 100 ms wait lets a frame already under way finish; after that, the shared frame
		// count must not change for 300 ms.
		Thread.sleep(100);
		int hidden = WallpaperHost.sFrames.get();
		Thread.sleep(300);
		assertEquals(hidden, WallpaperHost.sFrames.get());
		host.glEngine.onVisibilityChanged(true);
		host.frames(2);

		// Detaching must stop the renderer and remove the engine from the touch receivers.
		host.detach();
		assertFalse(r.isRunning());
		assertFalse(DrawSurfaceActivity.sTouchEventReceiverList.contains(host.glEngine));
	}

	@Test
	public void rainPetalEndsAfterItsFallWhileThePetalsFallAgain() throws Exception {
		GL10 gl = new StandInGLHost().start(null);
		Texture texture = new Texture(gl);
		FallObject rain = new FallObject(gl, 50, texture, 0.7f, 0.2f, -0.2f, -0.4f, 0.7f, 0, 0, 191);
		FallObject petal = new FallObject(gl, 50, texture, 0.065f, -0.8f, -0.2f, false, 27.5f);
		// After three draws 60 ms apart on a 480 by 800 view, the rain petal is dead while the
		// other petal keeps falling.
		for (int i = 0; i < 3; i++, Thread.sleep(60)) {
			rain.draw(480, 800, 0, 1250, 800);
			petal.draw(480, 800, 0, 1250, 800);
		}
		assertFalse(rain.isAlive());
		assertTrue(petal.isAlive());
	}
}
