package com.bridevan.wallpaper.mainlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * A layer over the whole view in one color and alpha, drawn with its texture.
 */
public class ShadeDrawObject3 extends StandardDrawObject {
	private int mShadeColor = -1;
	private int mShadeAlpha = 0;

	public ShadeDrawObject3(GL10 gl, Texture texture) {
		super(gl, texture);
	}

	/**
	 * @param alpha 0-255
	 */
	public void setShade(int color, int alpha) {
		mShadeColor = color;
		mShadeAlpha = alpha;
	}

	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		if (mGl == null || mTextureSquare == null || !mIsVisible || mShadeAlpha <= 0)
			return;
		mTextureSquare.draw(mGl, 0, 0, 0, 0, totalCanvasWidth, totalCanvasHeight, mShadeAlpha, mShadeColor);
	}
}
