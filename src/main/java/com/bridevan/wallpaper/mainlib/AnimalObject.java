package com.bridevan.wallpaper.mainlib;

/**
 * An animal placed on the scene that can be tapped; its position is relative to the background.
 */
public class AnimalObject extends StandardDrawObject {

	public float getRelX() {
		return mXPosRel;
	}

	public float getRelY() {
		return mYPosRel;
	}
}
