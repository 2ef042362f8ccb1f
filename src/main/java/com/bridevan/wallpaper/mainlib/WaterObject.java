/*
 * Animates water by switching among four textures, each with its own TextureSquare, according to
 * how far the current cycle has progressed; draw picks the frame and then leaves the drawing to
 * MovingObject.
 */
package com.bridevan.wallpaper.mainlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Water that runs through its four frames once per cycle.
 */
public class WaterObject extends MovingObject {
	private final Texture[] mFrames;
	private final TextureSquare[] mFrameSquares;

	public WaterObject(GL10 gl, int cycleMillis, Texture water1, Texture water2, Texture water3, Texture water4,
			float xPosRel, float yPosRel, float heightFraction) {
		super(gl, water1, cycleMillis);
		mFrames = new Texture[] { water1, water2, water3, water4 };
		mFrameSquares = new TextureSquare[mFrames.length];
		for (int i = 0; i < mFrames.length; i++) {
			mFrameSquares[i] = new TextureSquare();
			mFrameSquares[i].loadGLTexture(gl, mFrames[i]);
		}
		setXYRelative(xPosRel, yPosRel, mZPosRel, heightFraction);
	}

	public void setCycleLengthMillis(int cycleMillis) {
		mOneCycleTimeMaster = cycleMillis;
		mOneCycleTime = cycleMillis;
	}

	/** index of the frame shown now */
	public int getFrame() {
		// Scales the cycle progress by the frame count and truncates, so a progress of 0.6 gives
		// (int) 2.4 = 2; the modulo turns a progress of exactly 1 into frame 0 instead of an index
		// past the array.
		return (int) (getCycleTimeProgress() * mFrames.length) % mFrames.length;
	}

	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		int frame = getFrame();
		// The inherited texture and square are replaced before super.draw, so the parent draws the
		// current frame with that frame's own square.
		mTexture = mFrames[frame];
		mTextureSquare = mFrameSquares[frame];
		super.draw(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth, containerTotalHeight);
	}
}
