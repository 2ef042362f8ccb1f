package com.bridevan.wallpaper.mainlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * A draw object that runs in cycles of mOneCycleTime milliseconds, for example one sway or one fall.
 */
public class MovingObject extends StandardDrawObject {
	/** length of the running cycle, may be varied per cycle in onNewCycle */
	protected int mOneCycleTime;
	/** the cycle length that was set */
	protected int mOneCycleTimeMaster;
	private long mCycleStart = -1;

	public MovingObject(GL10 gl, Texture texture, int cycleMillis) {
		// z above 10 lets objects that place themselves by a root point derive their depth from it
		super(gl, texture, 0, 0, 1000f);
		mOneCycleTimeMaster = cycleMillis;
		mOneCycleTime = cycleMillis;
	}

	/**
	 * Progress of the running cycle, 0..1. Starts the first cycle on the first call and the next
	 * ones when a cycle is complete.
	 */
	public float getCycleTimeProgress() {
		final long now = System.currentTimeMillis();
		if (mCycleStart < 0) {
			mCycleStart = now;
			if (!onNewCycle(true))
				setAlive(false);
		}
		while (isAlive() && mOneCycleTime > 0 && now - mCycleStart >= mOneCycleTime) {
			mCycleStart += mOneCycleTime;
			if (!onCycleComplete() || !onNewCycle(false)) {
				setAlive(false);
				return 1f;
			}
		}
		if (mOneCycleTime <= 0)
			return 0f;
		return Math.min(1f, (now - mCycleStart) / (float) mOneCycleTime);
	}

	/** moves the start of the running cycle back by this many milliseconds */
	protected void shiftCycleStart(long millis) {
		mCycleStart -= millis;
	}

	/**
	 * Called when a cycle starts.
	 * @return false to end the object
	 */
	protected boolean onNewCycle(boolean isFirstCycle) {
		return true;
	}

	/**
	 * Called when a cycle is complete.
	 * @return false to end the object, true to run the next cycle
	 */
	public boolean onCycleComplete() {
		return true;
	}
}
