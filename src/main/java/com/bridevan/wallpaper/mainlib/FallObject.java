package com.bridevan.wallpaper.mainlib;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

/**
 * A petal that falls through the scene and sways around a point above it (the circle root, in
 * petal heights: -1 is one height above its top). Positions are fractions of the background.
 */
public class FallObject extends MovingObject {
	/** swings to each side during one fall */
	private static final int SWINGS = 3;
	/** rain objects fade out in this last part of their fall */
	private static final float FADE_PART = 0.3f;

	private final float mCircleRoot;
	private final float mSwayDegrees;
	private final boolean mWhiteToRed;
	private float mStartXRel;
	private final float mStartYRel;
	private float mMoveFraction = 1f;
	private float mStartTimeFraction = 0f;
	private final boolean mRandomX;
	private boolean mOneFall = false;
	private boolean mFadeOut = false;

	/**
	 * A petal that falls again and again from startYRel, each time at another random x.
	 */
	public FallObject(GL10 gl, int fallMillis, Texture texture, float sizeRel, float circleRoot, float startYRel,
			boolean whiteToRed, float swayDegrees) {
		// x is chosen anew at the start of each fall (onNewCycle)
		this(gl, fallMillis, texture, sizeRel, circleRoot, 0f, startYRel, whiteToRed, swayDegrees, true);
	}

	/**
	 * A petal that falls once from the given point, for example where the sky was tapped.
	 */
	public FallObject(GL10 gl, int fallMillis, Texture texture, float sizeRel, float circleRoot, float xRel, float yRel,
			boolean whiteToRed, float swayDegrees) {
		this(gl, fallMillis, texture, sizeRel, circleRoot, xRel, yRel, whiteToRed, swayDegrees, false);
		mOneFall = true;
	}

	/**
	 * A rain object that falls once: it starts after startTimeFraction of its cycle, covers
	 * moveFraction of the way down and fades out at the end.
	 */
	public FallObject(GL10 gl, int fallMillis, Texture texture, float sizeRel, float xRel, float yRel, float circleRoot,
			float moveFraction, float swayDegrees, float startTimeFraction, int alpha) {
		this(gl, fallMillis, texture, sizeRel, circleRoot, xRel, yRel, false, swayDegrees, false);
		mMoveFraction = moveFraction;
		mStartTimeFraction = startTimeFraction;
		mOneFall = true;
		mFadeOut = true;
		setAlpha(alpha / 255f);
	}

	private FallObject(GL10 gl, int fallMillis, Texture texture, float sizeRel, float circleRoot, float xRel, float yRel,
			boolean whiteToRed, float swayDegrees, boolean randomX) {
		super(gl, texture, fallMillis);
		mCircleRoot = circleRoot;
		mStartXRel = xRel;
		mStartYRel = yRel;
		mWhiteToRed = whiteToRed;
		mSwayDegrees = swayDegrees;
		mRandomX = randomX;
		setXYRelative(xRel, yRel, -0.6f, sizeRel);
		if (AppBasicData.sAppData != null)
			setAlpha(AppBasicData.sAppData.FALL_STD_ALPHA() / 255f);
	}

	@Override
	protected boolean onNewCycle(boolean isFirstCycle) {
		if (mRandomX) {
			// every fall differs a little, and the petals start spread over the whole way
			mStartXRel = (float) Math.random();
			mOneCycleTime = (int) (mOneCycleTimeMaster * (0.85 + Math.random() * 0.3));
			if (isFirstCycle)
				shiftCycleStart((long) (Math.random() * mOneCycleTime));
		}
		return super.onNewCycle(isFirstCycle);
	}

	@Override
	public boolean onCycleComplete() {
		return !mOneFall;
	}

	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		if (mGl == null || mTextureSquare == null)
			return;
		final float progress = getCycleTimeProgress();
		if (!isAlive())
			return;
		final float fall = (progress - mStartTimeFraction) / (1f - mStartTimeFraction);
		mXPosRel = mStartXRel;
		mYPosRel = mStartYRel + Math.max(0f, fall) * mMoveFraction * (1f - mStartYRel);
		calcActXY(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth, containerTotalHeight);
		calcActSize(containerTotalHeight);
		if (!mIsVisible || fall < 0f)
			return;
		float alpha = onGetAlpha();
		if (mFadeOut && fall > 1f - FADE_PART)
			alpha *= (1f - fall) / FADE_PART;
		final float degrees = (float) (mSwayDegrees * Math.sin(2 * Math.PI * fall * SWINGS));
		mTextureSquare.draw(mGl, degrees, mCircleRoot, mActX, mActY, mActWidth, mActHeight, (int) (255f * alpha),
				StaticUtil.getBlendColor(mAddColor, mWhiteToRed ? Color.rgb(255, 200, 212) : Color.WHITE));
	}

}
