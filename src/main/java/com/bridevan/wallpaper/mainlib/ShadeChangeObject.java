package com.bridevan.wallpaper.mainlib;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the parent shade object with a color that fades from a start to an end color in HSV space
 * over mChangeTime milliseconds, along with an alpha fade.
 */
public class ShadeChangeObject extends ShadeDrawObject3 {
	
	//main variables to set start and end color
	private int mChangeTime = 1000;
	private int mAlphaStart = 127;
	private int mAlphaEnd = 127;
	//internal color change variables
	protected long mChangeStart = -1;
	float[] mHsvStart = new float[3];
	float[] mHsvEnd = new float[3];
	float[] mHsvAct = new float[3];
	
	//if true: keep displaying the last calculated color and alpha after a change has finished
	protected boolean mDisplayDefault = true;
	/**
	 * -1 means no color has been calculated yet. draw() only shows the last color once this is 0
	 * or more.
	 */
	protected int mLastAlpha = -1;
	protected int mLastCol = -1;
	
	//if true the shade object itself is drawn as well. default true 
	private boolean mDoDrawShade = true;
	
	//constructor
	public ShadeChangeObject(GL10 gl, Texture texture, boolean doDrawShade) {
		super(gl, texture);
		
		mDoDrawShade = doDrawShade;
	}
	
	//simple change shade call to change colors from an object by simple color and alpha
	public static int getGradientColor(float ratio, int colorFrom, int colorTo, int alphaFrom, int alphaTo) {
		
		float[] hsvStart = new float[3];
		float[] hsvEnd = new float[3];
		float[] hsvAct = new float[3];

		int colorRed = Color.red(colorFrom);
		int colorGreen = Color.green(colorFrom);
		int colorBlue = Color.blue(colorFrom);
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, hsvStart);
		
		colorRed = Color.red(colorTo);
		colorGreen = Color.green(colorTo);
		colorBlue = Color.blue(colorTo);
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, hsvEnd);
		
		//little workaround for hue: to support switching from ff to 00-hue-values in a good gradient 
		float fDiff = hsvEnd[0] - hsvStart[0];
		if (fDiff > 180f) {
			hsvStart[0] = hsvStart[0] + 360f;
		} else if (fDiff < -180f) {
			hsvEnd[0] = hsvEnd[0] + 360f;
		}
	    		
		hsvAct[0] = (hsvStart[0] + (hsvEnd[0] - hsvStart[0]) * ratio) % 360f;
		hsvAct[1] = hsvStart[1] + (hsvEnd[1] - hsvStart[1]) * ratio;
		hsvAct[2] = hsvStart[2] + (hsvEnd[2] - hsvStart[2]) * ratio;
		// ratio is not clamped, so values outside 0..1 extrapolate the colors. The cast truncates:
		// 0 to 255 at 0.5 gives 127.
		int iAlpha = (int)(alphaFrom + (alphaTo - alphaFrom) * ratio);
		return Color.HSVToColor(iAlpha, hsvAct);
		
	}
	
	//like getGradientColor, but uses the member HSV buffers of this object
	public int getShadeChangeColor(float ratio, int colorFrom, int colorTo, int alphaFrom, int alphaTo) {
		int colorRed = Color.red(colorFrom);
		int colorGreen = Color.green(colorFrom);
		int colorBlue = Color.blue(colorFrom);
		// Writes into the same HSV buffers that draw() interpolates from, so calling this during a
		// running change replaces that change's colors.
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, mHsvStart);
		
		colorRed = Color.red(colorTo);
		colorGreen = Color.green(colorTo);
		colorBlue = Color.blue(colorTo);
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, mHsvEnd);
		
		//little workaround for hue: to support switching from ff to 00-hue-values in a good gradient 
		float fDiff = mHsvEnd[0] - mHsvStart[0];
		if (fDiff > 180f) {
			mHsvStart[0] = mHsvStart[0] + 360f;
		} else if (fDiff < -180f) {
			mHsvEnd[0] = mHsvEnd[0] + 360f;
		}
	    		
		mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * ratio) % 360f;
		mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * ratio;
		mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * ratio;
		int iAlpha = (int)(alphaFrom + (alphaTo - alphaFrom) * ratio);
		
		return Color.HSVToColor(iAlpha, mHsvAct);
	}
	
	//when called, the changing starts with the given changing parameters, overwriting a running change
	public void startShadeChange(int changeTime, int colorStart, int colorEnd, int alphaStart, int alphaEnd) {
		mChangeTime = changeTime;
		mAlphaStart = alphaStart;
		mAlphaEnd = alphaEnd;
		// elapsedRealtime is monotonic, so wall clock changes do not disturb the fade. A
		// changeTime of 0 gives a ratio above 1 once any time has passed, so the change ends at
		// the next draw.
		mChangeStart = SystemClock.elapsedRealtime();
		
		int colorRed = Color.red(colorStart);
		int colorGreen = Color.green(colorStart);
		int colorBlue = Color.blue(colorStart);
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, mHsvStart);
		
		colorRed = Color.red(colorEnd);
		colorGreen = Color.green(colorEnd);
		colorBlue = Color.blue(colorEnd);
		Color.RGBToHSV(colorRed, colorGreen, colorBlue, mHsvEnd);
		
		//little workaround for hue: to support switching from ff to 00-hue-values in a good gradient 
		float fDiff = mHsvEnd[0] - mHsvStart[0];
		if (fDiff > 180f) {
			mHsvStart[0] = mHsvStart[0] + 360f;
		} else if (fDiff < -180f) {
			mHsvEnd[0] = mHsvEnd[0] + 360f;
		}
	}
	
	//the call to be overwritten to take action when the shade change complete
	public void onShadeChangeComplete() {
		//just overwrite
	}
	
	//overwritten to draw with the current shade color; returns early when no change is running and no last color is to be displayed
	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		
		//check change time
		float ratioComplete = -1;
		// Loops rather than breaking after completion. onShadeChangeComplete() may start a new
		// change, and the next pass then picks up its new start time.
		while (true) {
			if (mChangeStart < 0) {
				//break change
				if (mDisplayDefault == true && mLastAlpha >= 0) { //only of activated and color is set
					ratioComplete = -1;
					break;
				} else {
					return;
				}
			}
			
			long difTime = SystemClock.elapsedRealtime() - mChangeStart;
			ratioComplete = ((float)difTime) / ((float)mChangeTime);
			
			// The frame that passes 1 is not interpolated. The color that stays displayed is that
			// of the last frame below 1, not exactly the end color.
			if (ratioComplete > 1) {
				//finish change
				mChangeStart = -1;
				
				//call funtion
				onShadeChangeComplete();
				
				continue;
			}
			break;
		}
		
		//continue if we calculated a gradient with positive ratio
		if (ratioComplete >= 0) {
			mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * ratioComplete) % 360f;
			mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * ratioComplete;
			mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * ratioComplete;
			// This overload gives an opaque color. Alpha is carried separately in mLastAlpha and
			// passed to setShade.
			int newCol = Color.HSVToColor(mHsvAct);
			
			//store
			mLastCol = newCol;
			
			//calc ratio
			int iAlpha = (int)(mAlphaStart + (mAlphaEnd - mAlphaStart) * ratioComplete);
			mLastAlpha = iAlpha;
		}
		
		// With ratioComplete -1, this reapplies the stored color and alpha unchanged.
		setShade(mLastCol, mLastAlpha);
		
		if (mDoDrawShade) {
			super.draw(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth, containerTotalHeight);
		}
		
	}
	
	//stops a running change and notifies onShadeChangeComplete()
	public void stopShadeChange() {
		//check change time
		mChangeStart = -1;
		//call function
		onShadeChangeComplete();
	}
	
}
