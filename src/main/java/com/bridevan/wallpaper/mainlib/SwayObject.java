/*
 * Draws a textured sprite anchored at a root point, given as fractions of the background size,
 * which rocks back and forth around that point. onNewCycle randomizes each period and scales it by
 * the global and per-instance sway factors. draw turns cycle progress into a triangle-wave angle
 * from mLeftDegree to mLeftDegree + mAddDegree and back, easing near both ends, and grows the
 * sprite the lower its root lies when perspective is on. draw stores the angle and scale so that
 * getTopMiddle can locate the rotated tip; isHitRel rebuilds the top-left position from the root
 * before hit testing.
 */
package com.bridevan.wallpaper.mainlib;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class SwayObject extends MovingObject {
	/**
	 * Shared by all instances and multiplied with each instance's mSwayFactor.
	 */
	private static float sSwayFactor = 1f;

	private float mSwayFactor = 1f;
	protected float mGfxRootPosRelX;	
	protected float mGfxRootPosRelY;	
	protected float mLeftDegree;	
	protected float mAddDegree;
	private boolean mWhiteToRed = false;
	private float mRotateYDeepRel = 1f;
	private boolean mDoPerspectiveScale = true;
	private float mActDegrees = -1000;
	/**
	 * Stays negative until draw computes a scale; getTopMiddle checks this.
	 */
	private float mActScale = -1f;

	public SwayObject(GL10 gl, int swayPeriod, Texture tex, float maxYRelToTotalHeight, float gfxRootPosXRel, float gfxRootPosYRel, float leftDegree, float addDegree) {
		super(gl, tex, swayPeriod);
		mYFractionOfTotal = maxYRelToTotalHeight;
		mGfxRootPosRelX = gfxRootPosXRel;
		mGfxRootPosRelY = gfxRootPosYRel;
		mLeftDegree = leftDegree;
		mAddDegree = addDegree;
		mXYRelative = true;
		mIsScreenRel = false;
		mIsScaled = true;
		}

	public SwayObject(GL10 gl, int swayPeriod, Texture tex, float maxYRelToTotalHeight, float gfxRootPosXRel, float gfxRootPosYRel, float leftDegree, float addDegree,
			boolean whiteToRed) {
		this(gl, swayPeriod, tex, maxYRelToTotalHeight, gfxRootPosXRel, gfxRootPosYRel, leftDegree, addDegree);
		mWhiteToRed = whiteToRed;
		}

	public SwayObject(GL10 gl, int swayPeriod, Texture tex, float maxYRelToTotalHeight, float gfxRootPosXRel, float gfxRootPosYRel, float leftDegree, float addDegree,
			boolean whiteToRed, float rotateYDeepRel) {
		this(gl, swayPeriod, tex, maxYRelToTotalHeight, gfxRootPosXRel, gfxRootPosYRel, leftDegree, addDegree, whiteToRed);
		mRotateYDeepRel = rotateYDeepRel;
		}

	public SwayObject(GL10 gl, int swayPeriod, Texture tex, float maxYRelToTotalHeight, float gfxRootPosXRel, float gfxRootPosYRel, float leftDegree, float addDegree,
			boolean whiteToRed, float rotateYDeepRel, boolean doPerspectiveScale) {
		this(gl, swayPeriod, tex, maxYRelToTotalHeight, gfxRootPosXRel, gfxRootPosYRel, leftDegree, addDegree, whiteToRed, rotateYDeepRel);
		mDoPerspectiveScale = doPerspectiveScale;
		}

	@Override
	protected boolean onNewCycle(boolean isFirstCycle) {
		// The period varies randomly by up to ±20% around the master time (master 4000 ms gives
		// 3200 to 4800 ms). It is then multiplied by (1/factor)^(5/12), so a combined factor of 2
		// shortens it to about 0.75.
		mOneCycleTime = (int) (mOneCycleTimeMaster * (1d + (Math.random() * 0.4f - 0.2f)));
		// apply the global swayFactor to the actual period time
		mOneCycleTime = (int)(mOneCycleTime * Math.pow(1f/(sSwayFactor * mSwayFactor), 5d / 12d));
		return super.onNewCycle(isFirstCycle);
		}
	
	// calculate the current XPosRel (based on the actual mGfxRootPosRelX and mGfxRootPosRelY)
	public void calcXYRelFromRootPos(int totalWidth, int totalHeight) {
		// The root is the bottom centre of the graphic: x moves left by half the scaled width and
		// y up by the full scaled height. Unlike draw, this ignores perspective scaling.
		float yScale = 1f;
		
		if (mIsScaled)
			yScale = mYFractionOfTotal * totalHeight / getDirectDrawHeight();  // Scale-factor for Y

		float xPos = (mGfxRootPosRelX * totalWidth) - (0.5f * getDirectDrawWidth() * yScale);
		float yPos = (mGfxRootPosRelY * totalHeight) - (getDirectDrawHeight() * yScale);
		mXPosRel = xPos / totalWidth;
		mYPosRel = yPos / totalHeight;
		}

	
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		if (mGl == null || mTextureSquare == null || !mIsVisible)
			return;
		
		calcActXY(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
		calcActSize(totalHeight);
		
		final float gfxRootPosX = totalWidth * mGfxRootPosRelX;
		final float gfxRootPosY = totalHeight * mGfxRootPosRelY;
		
		mActScale = calcScale(totalHeight, gfxRootPosY);  // apply perspective - in front -> larger, far back -> smaller
		final float scale = mActScale;
		final float cycleTimeProgress = getCycleTimeProgress();
		
		if (isVisible(totalWidth, offsetMove, canvasWidth, (int) (getDirectDrawWidth() * scale), (int) gfxRootPosX)) {
			final float swayFactor = sSwayFactor * mSwayFactor;
			// The extra span from the sway factor is half taken off the left bound, so the range
			// widens evenly. Example: left -10, add 20, factor 1.5 gives an extra 10 and a range
			// of -15 to +15.
			final float valSumMove = (swayFactor * mAddDegree) - mAddDegree;
			float leftDegree = mLeftDegree - (valSumMove * 0.5f);
			float addDegree = mAddDegree + valSumMove;
			
			// cycleSide is 1 at the cycle ends (left bound) and 0 mid-cycle (right bound); within
			// 0.15 of either, that bound is pulled inward by up to 8% of the span, flattening the
			// turn.
			final float cycleSide = Math.abs(cycleTimeProgress-0.5f)*2f;
			if (cycleSide>0.85f) {
				final float fract = (cycleSide - 0.85f)/0.15f;
				leftDegree += 0.08f * addDegree * fract;
				}
			else if (cycleSide<0.15f) {
				final float fract = 1f - cycleSide/0.15f;
				addDegree -= 0.08f * addDegree * fract;
				}
			
			// Progress 0 to 0.5 swings from leftDegree to leftDegree + addDegree; 0.5 to 1 swings
			// back.
			mActDegrees = cycleTimeProgress < 0.5d ? leftDegree + addDegree*cycleTimeProgress*2f : leftDegree + addDegree - addDegree*2f*(cycleTimeProgress-0.5f);
			
			int farbe = Color.WHITE;
			
			if (mWhiteToRed)
				farbe = Color.rgb(255, 200, 212);
			
			final float ptRX = gfxRootPosX - (0.5f * getDirectDrawWidth()*scale); // left edge of the scaled graphic
			final float ptRY = gfxRootPosY - getDirectDrawHeight()*scale; // top edge of the scaled graphic
			mXPosRel = ptRX / totalWidth;
			mYPosRel = ptRY / totalHeight;
			
			// x is shifted by offsetMove for scrolling, alpha is onGetAlpha() times 255, and the
			// tint blends mAddColor with white or the pink shade.
			mTextureSquare.draw(mGl, mActDegrees, mRotateYDeepRel, ptRX - offsetMove, gfxRootPosY - getDirectDrawHeight()*scale, getDirectDrawWidth()*scale, getDirectDrawHeight()*scale, (int) (255d*onGetAlpha()), StaticUtil.getBlendColor(mAddColor, farbe));
			}
		}
	
	/**
	 * The base scale makes the graphic mYFractionOfTotal of the total height tall. With
	 * perspective it is multiplied by (rootY - mTopFract) / (1 - mTopFract); for example, top 0.4
	 * and root 0.7 give 0.5, and a root above mTopFract gives a negative scale.
	 */
	protected float calcScale(float totalHeight, float gfxRootPosY) {
		float yScale = mYFractionOfTotal * totalHeight / getDirectDrawHeight();  // Scale-factor for Y
		if (mDoPerspectiveScale)
			yScale = (gfxRootPosY / totalHeight - AppBasicData.sAppData.mTopFract()) * yScale / (1f - AppBasicData.sAppData.mTopFract());  // apply perspective - in front -> larger, far back -> smaller
		
		return yScale;
		}
	
	@Override
	public float getZ() {
		// A stored z of 10 or less is used as is; otherwise z comes from the root height, 0 at the
		// bottom edge and 1 at mTopFract.
		return mZPosRel <= 10 ? mZPosRel : (1f - mGfxRootPosRelY) / (1f - AppBasicData.sAppData.mTopFract());
		}
	
	public class ObjectPositions
	{
		public float topMiddleRelX = 0;
		public float topMiddleRelY = 0;
	}
	
	/**
	 * Returns null before the first draw. It rotates the point one scaled height above the root by
	 * mActDegrees in bottom-up coordinates, with positive angles moving the tip right, then
	 * converts back to top-down fractions.
	 */
	public ObjectPositions getTopMiddle(int canvasWidth, int totalHeight, int offsetMove, int totalWidth) {
		if (mActScale < 0)
			return null;
		
		final ObjectPositions result = new ObjectPositions();
		final float gfxRootPosX = totalWidth * mGfxRootPosRelX;
		final float gfxRootPosY = (1f - mGfxRootPosRelY) * totalHeight;  // measured from the bottom
		final double alfa = Math.toRadians(mActDegrees);
		final float radius = getDirectDrawHeight() * mActScale;

		// rotate the top point of the graphic around its root point
		final float tY = (float) (gfxRootPosY + radius * Math.cos(alfa));
		final float tX = (float) (gfxRootPosX + radius * Math.sin(alfa));

		result.topMiddleRelX = tX / totalWidth;
		result.topMiddleRelY = 1.0f - tY / totalHeight;

		return result;
		}
	
	public float getActDegrees() {
		return mActDegrees;
		}

	public void setDoPerspectiveScale(boolean doPerspectiveScale) {
		mDoPerspectiveScale = doPerspectiveScale;
		}

	public static void setGlobalSwayFactor(final float swayFactor) {
		// Affects every instance: the angle changes on the next draw, the period from the next
		// onNewCycle.
		sSwayFactor = swayFactor;
		}
	
	/**
	 * the mySwayFactor is applied on top of the global sway factor. It widens the sway angle
	 * and shortens the cycle time (the latter from the next onNewCycle() on)
	 * 
	 * @param mySwayFactor  values larger than 1 increase the sway, values smaller than 1 reduce it
	 */
	public void setSwayFactor(final float mySwayFactor) {
		mSwayFactor = mySwayFactor;
		}
	
	@Override
	public void setXYRelative(float xPosRel, float yPosRel, float zPosRel, float yFractionOfTotal) {
		// The position is stored as the root point, which draw reads; the superclass receives the
		// same values.
		mGfxRootPosRelX = xPosRel;
		mGfxRootPosRelY = yPosRel;
		super.setXYRelative(xPosRel, yPosRel, zPosRel, yFractionOfTotal);
		}
	
	public float getXPosRootRel() {
		return mGfxRootPosRelX;
		}
	public float getYPosRootRel() {
		return mGfxRootPosRelY;
		}
	
	@Override
	public boolean isHitRel(float xRel, float yRel, float xFractionLeft, float xFractionRight,
			float yFractionLeft, float yFractionRight, int canvasWidth, int canvasHeight, int backgroundTotalWidth, int backgroundTotalHeight, int offsetMove) {
		// calculate the mXPosRel, mYPosRel values (used for the isHit check) originating from the current mGfxRootPosRelX/Y and the current screen settings
		calcXYRelFromRootPos(backgroundTotalWidth, backgroundTotalHeight);
		return super.isHitRel(xRel, yRel, xFractionLeft, xFractionRight, yFractionLeft,
				yFractionRight, canvasWidth, canvasHeight, backgroundTotalWidth, backgroundTotalHeight, offsetMove);
		}
	
	}
