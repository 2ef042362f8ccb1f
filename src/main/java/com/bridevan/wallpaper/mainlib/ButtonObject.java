package com.bridevan.wallpaper.mainlib;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * An on-screen button: its texture with a text on it. A press runs onButtonPressed.
 */
public class ButtonObject extends StandardDrawObject {
	private final String mText;
	private final int mTextColor;
	private final Typeface mTypeface;
	private Texture mTextTexture = null;
	private TextureSquare mTextSquare = null;

	public ButtonObject(GL10 gl, Texture texture, String text, int textColor, Typeface typeface,
			float xPosRel, float yPosRel, float zPosRel, float heightFraction, float alpha) {
		super(gl, texture, xPosRel, yPosRel, zPosRel, heightFraction);
		mText = text;
		mTextColor = textColor;
		mTypeface = typeface;
		setAlpha(alpha);
	}

	/** what the button does */
	protected void onButtonPressed() {
	}

	/**
	 * A press on the visible button runs onButtonPressed.
	 * @return true if the event was taken
	 */
	public boolean onTouch(MotionEvent event, int width, int height, int offsetMove, int totalWidth, int totalHeight) {
		if (!mIsVisible || event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		calcActXY(width, height, offsetMove, totalWidth, totalHeight);
		calcActSize(totalHeight);
		if (!isHit(event.getX(), event.getY()))
			return false;
		onButtonPressed();
		return true;
	}

	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		super.draw(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth, containerTotalHeight);
		if (!mIsVisible || mGl == null || mText == null || mText.length() == 0)
			return;
		if (mTextTexture == null) {
			Bitmap bmp = StaticUtil.textAsBitmap(mText, mTextColor, mTypeface, mActWidth);
			if (bmp == null)
				return;
			mTextTexture = new Texture(mGl);
			mTextTexture.loadBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
			mTextSquare = new TextureSquare();
			mTextSquare.loadGLTexture(mGl, mTextTexture);
		}
		// the text fills half of the button's height, narrowed if it is too wide
		float textHeight = mActHeight * 0.5f;
		float textWidth = textHeight * mTextTexture.useWidth / mTextTexture.useHeight;
		if (textWidth > mActWidth * 0.9f) {
			textHeight *= mActWidth * 0.9f / textWidth;
			textWidth = mActWidth * 0.9f;
		}
		mTextSquare.draw(mGl, 0, 0, mActX + (mActWidth - textWidth) / 2f, mActY + (mActHeight - textHeight) / 2f,
				textWidth, textHeight, (int) (255f * onGetAlpha()), -1);
	}
}
