package com.bridevan.wallpaper.mainlib;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that run against an attached wallpaper engine.
 */
public abstract class AttachedEngine {
	protected WallpaperHost host;

	@Before
	public void attach() throws Exception {
		host = WallpaperHost.attach();
	}

	@After
	public void detach() throws Exception {
		host.detach();
	}
}
