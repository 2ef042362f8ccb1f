package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bridevan.wallpaper.mainlib.activity.DrawSurfaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

	@Test
	public void attachedEngineBuildsTheSceneAndPetalsFall() throws Exception {
		WallpaperHost host = WallpaperHost.attach();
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
		Thread.sleep(200);
		host.frames(2);
		boolean moved = false;
		for (int i = 0; i < 12; i++)
			moved |= petals.get(i).mYPosRel != before[i];
		assertTrue(moved);

		host.detach();
		assertFalse(r.isRunning());
		assertFalse(DrawSurfaceActivity.sTouchEventReceiverList.contains(host.glEngine));
	}
}
