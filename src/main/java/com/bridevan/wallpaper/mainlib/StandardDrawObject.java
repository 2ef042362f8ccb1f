package com.bridevan.wallpaper.mainlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square placed either at absolute pixels or at fractions of the container size. It is
 * shifted by the scroll offset unless it is screen relative.
 */
public class StandardDrawObject implements IFlowerDrawable {
	
	protected GL10 mGl = null;
	
	protected Texture mTexture = null;
	protected int[] mTextureCrop = new int[4];
	
	public float mBitmapRatio = 1; //direct scale of width and height when drawn
	
	//if true, will be always drawn on top of all other drawables
	private boolean mIsTopFront = false;
	
	//predefined color which is put on this item
	private int mBasicAddColor = Color.WHITE;
	/**
	 * Both the basic and the mood color start white until they are set.
	 */
	private int mMoodAddColor = Color.WHITE;
	protected int mAddColor = Color.WHITE;
	
	protected TextureSquare mTextureSquare;
	private int mXPos = -1; //if "relative to total" not set, this defines absolute position
	protected int mYPos = -1;
	protected float mZPosRel = -1; //used for drawing-order
	protected float mXPosRel = -1;
	protected float mYPosRel = -1; //higher value means more down
	protected boolean mXYRelative = false; //if true, absolute XYPos is not used; the alternative function is used
	protected float mYFractionOfTotal; //only used to scale the object relatice to its y-height - e.g. set to 0.2 for a positive scale of 20% of the whole canvas size
	protected boolean mIsScaled = false;
	protected float mAlpha = 1;
	
	protected boolean mIsVisible = true;
	
	protected boolean mIsScreenRel = false; //if true, will be drawn static for container position
	protected boolean mNotAlive = false;
	
	private float mRotation = 0; //deg
	
	//special handling full screen relative only when in landscape
	private boolean mUseXPosRelScreenRelLandscape = false;
	private float mXPosRelScreenRelLandscape = 0; //if used by setScreenRel(boolean, float)
	
	protected float mActX = -1; //actual x position
	protected float mActY = -1; //actual y position
	protected float mActWidth = -1, mActHeight = -1;
	
	private float mXScaleRelToY = -1;
	
	//allow to change the visualisation of the add-color again from outside
	private float mFractionExternalAddColor = 1;
	
	public StandardDrawObject() {}
	
	//basic (yet textured) squared to be painted
	public StandardDrawObject(GL10 gl, Texture texture, float xPosRel, float yPosRel, float zPosRel, float fractionOfTotal) {
		mGl = gl;
		// setXYRelative also sets mIsScaled, so objects built this way are sized by container
		// height and not by texture pixels.
		setXYRelative(xPosRel, yPosRel, zPosRel, fractionOfTotal);
		mTexture = texture;
		
		mTextureSquare = new TextureSquare();
		mTextureSquare.loadGLTexture(gl, texture);
	}
	
	public StandardDrawObject(GL10 gl, Texture texture, int xPos, int yPos, float zPosRel) {
		mGl = gl;
		mXPos = xPos;
		mYPos = yPos;
		mZPosRel = zPosRel;
		
		mTexture = texture;
		
		mTextureSquare = new TextureSquare();
		mTextureSquare.loadGLTexture(gl, texture);
	}
	
	//at absolute position 0,0 with z 1
	public StandardDrawObject(GL10 gl, Texture texture) {
		// Absolute and unscaled: drawn at texture size times mBitmapRatio.
		this(gl, texture, 0, 0, 1);
	}
	
	public void setXYRelative(float xPosRel, float yPosRel, float zPosRel, float yFractionOfTotal) {
		mXPosRel = xPosRel;
		mYPosRel = yPosRel;
		mZPosRel = zPosRel;
		mXYRelative = true;
		
		//keep, because we might want to change height in case of screen resize
		mYFractionOfTotal = yFractionOfTotal;
		
		mIsScaled = true;
	}
	
	//drawn relative to the static container ground (e.g. screen) and not scroll position.
	//Note: If set, the screen width is used for XPosRel as well!
	public void setScreenRel(boolean isScreenRel) {
		mIsScreenRel = isScreenRel;
	}
	
	//will refer to screen width instead of background width, but only in container's landscape mode
	public void setScreenRel(boolean isScreenRel, float xPosRelScreenRelLandscape) {
		mIsScreenRel = isScreenRel;
		mXPosRelScreenRelLandscape = xPosRelScreenRelLandscape;
		mUseXPosRelScreenRelLandscape = true;
	}
	
	public float getXPosRel(boolean isContainerLandscape) {
		if (mIsScreenRel && mUseXPosRelScreenRelLandscape && isContainerLandscape) {
			return mXPosRelScreenRelLandscape;
		} else {
			return mXPosRel;
		}
	}
	
	public float getYPosRel() {
		return mYPosRel;
	}
	
	//rotation to draw with
	public void setRotation(float rotationDeg) {
		mRotation = rotationDeg;
	}
	
	//supply a bitmap to create GL texture and give data to FlowerDrawable
	public boolean loadTextureBitmap(Bitmap textureBitmap, int startEstimateX, int startEstimateY, boolean noTransparent) {
		// Without a texture, nothing is loaded and the GL texture stays as it was.
		if (mTexture == null) {
			StaticUtil.Log("StandardDrawObject: texture is NULL!");
			return false;
		} 
		
		//first give texture its bitmap
		boolean sucess = mTexture.loadBitmap(textureBitmap, startEstimateX, startEstimateY, noTransparent);
		
		//then supply it to gl
		mTextureSquare.loadGLTexture(mGl, mTexture);
		
		return sucess;
	}
	
	public boolean loadTextureBitmap(Bitmap textureBitmap, int startEstimateX, int startEstimateY, int blendFunc) {
		if (mTexture == null) {
			StaticUtil.Log("StandardDrawObject: texture is NULL!");
			return false;
		} 
		
		//first give texture its bitmap
		boolean sucess = mTexture.loadBitmap(textureBitmap, startEstimateX, startEstimateY, false);
		
		//then supply it to gl
		mTextureSquare.loadGLTexture(mGl, mTexture);
		
		//afterwards set blend function
		mTexture.blendFunc = blendFunc;
		
		return sucess;
	}
	
	@Override
	public float getZ() {
		return mZPosRel;
	}
	
	public void setZ(float newZ) {
		mZPosRel = newZ;
	}
	
	public void setRatio(float newRatio) {
		mBitmapRatio = newRatio;
	}
	
	public int getDirectDrawWidth() {
		int drawWidth;
		if (mTexture != null) {
			drawWidth = mTexture.useWidth;
		} else {
			//variable is not set yet - return weird number
			return -1;
		}
		float ratioUse = 1;
		// A negative ratio is ignored and treated as 1.
		if (mBitmapRatio >= 0) {
			ratioUse = mBitmapRatio;
		}
		drawWidth = (int) (drawWidth * ratioUse);
		// Only the width is stretched, and only when the factor is above 0. For useWidth 200,
		// ratio 0.5 and factor 1.5: 200 becomes 100, then 150.
		if (mXScaleRelToY > 0) {
			//scale
			drawWidth = (int)(drawWidth * mXScaleRelToY);
		}
		return drawWidth;
	}
	
	public int getDirectDrawHeight() {
		int drawHeight;
		if (mTexture != null) {
			drawHeight = mTexture.useHeight;
		} else {
			//variable is not set yet - return weird number
			return -1;
		}
		float ratioUse = 1;
		if (mBitmapRatio >= 0) {
			ratioUse = mBitmapRatio;
		}
		return (int)(drawHeight * ratioUse);
	}
	
	//set the object to always be drawn on top of all other objects
	public void setAlwaysFront(boolean isAlwaysFront) {
		mIsTopFront = isAlwaysFront;
	}
	
	@Override
	public boolean isAlwaysFront() {
		return mIsTopFront;
	}
	
	//predefined color which is put on this item - a mixed value will be calculated in addition with the BasicDrawableColor
	@Override
	public void setAddColor(int addColor) {
		mMoodAddColor = addColor;
		// Recomputed from both colors in each setter, so basic and mood color may be set in any
		// order.
		mAddColor = StaticUtil.getBlendColor(mBasicAddColor, mMoodAddColor, mFractionExternalAddColor);
	}
	
	//predefined basic color which is put on this item and will be the basic for further modification
	public void setBasicAddColor(int basicColor) {
		mBasicAddColor = basicColor;
		mAddColor = StaticUtil.getBlendColor(mBasicAddColor, mMoodAddColor, mFractionExternalAddColor);
	}
	
	//override this to decide the draw command
	@Override
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		if (mGl == null) {
			return;
		}
		if (mTextureSquare == null) {
			return;
		}
		
		//calc position / xy dim
		calcActXY(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth, containerTotalHeight);
		
		//calc size
		calcActSize(containerTotalHeight);
		
		// Position and size are updated before the visibility check, so hit tests stay current for
		// hidden objects too.
		if (mIsVisible == false) {
			return;
		}
		
		// Alpha fraction to 0..255, truncated: 0.5 gives 127.
		mTextureSquare.draw(mGl, mRotation, 0, mActX, mActY, mActWidth, mActHeight, (int)(255.0 * onGetAlpha()), mAddColor); 
	}
	
	protected void calcActXY(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight) {
		
		mActX = getXPos(totalCanvasWidth, totalCanvasHeight, offsetMove, containerTotalWidth);
		// Y is never shifted by the scroll offset. Only X scrolls.
		mActY = mXYRelative == true ? mYPosRel * containerTotalHeight : mYPos; //not always / never really relative to max. height
		
	}
	
	protected void calcActSize(int containerTotalHeight) {
		float fitSize = 1.0f;
		//whole canvas is the standard a draw object has to match to, if not set to other!
		if (mIsScaled) {
			
			// For fraction 0.2, container height 1000 and draw height 100, fitSize is 2.0. The
			// object is then drawn 200 high, which is 20% of the container. Width uses the same
			// factor, keeping the aspect ratio.
			fitSize = mYFractionOfTotal * containerTotalHeight / getDirectDrawHeight();
		}
		mActWidth = getDirectDrawWidth() * fitSize;
		mActHeight = getDirectDrawHeight() * fitSize;
	}
	
	public float getXPos(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth) {
		float actx = mXPos;
		if (mXYRelative) {
			
			float xPosRel;
			// Landscape is taken here from canvas width greater than height, while getXPosRel
			// relies on the flag it is given.
			if (mIsScreenRel && mUseXPosRelScreenRelLandscape && totalCanvasWidth > totalCanvasHeight) {
				xPosRel = mXPosRelScreenRelLandscape;
			} else {
				//normal xpos rel to wanted values
				xPosRel = mXPosRel;
			}
			// For xPosRel 0.5, container width 2000 and offset 300, the result is 1000 - 300 =
			// 700. Screen relative objects use the canvas width and keep no offset.
			actx = xPosRel * (mIsScreenRel ? totalCanvasWidth : containerTotalWidth);
		}
		if (mIsScreenRel == false) {
			actx -= offsetMove;
		}
		return actx;
	}
	
	/**
	 * Static, so setAlwaysVisible on any instance switches the check for all instances.
	 */
	private static boolean mAlwaysVisible = false;
	protected static boolean isVisible(int containerTotalWidth, float offsetMove, int totalCanvasWidth, int actWidth, int posX) {
		//not in range visibility, if both ways are not in the defined left right position
		if (mAlwaysVisible == false) {
			// posX is taken as the center. For width 100 at posX 950, offset 0 and canvas 900, the
			// left edge 900 still touches the canvas, so the object counts as visible.
			if ((posX + actWidth / 2) >= (offsetMove) && (posX - actWidth / 2) <= (offsetMove + totalCanvasWidth)) {
				return true; //the object overlaps the visible area
			} else {
				return false; //the object is not displayed
			}
		} else {
			return true;
		}
		
	}
	
	//function to overwrite, when graphic gets more alpha - returns the current alpha value as fraction
	//default: uses alpha
	public float onGetAlpha() {
		return mAlpha;
	}
	
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}
	
	public void setAlwaysVisible(boolean alwaysVisible) {
		mAlwaysVisible = alwaysVisible;
	}
	
	public void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}
	
	public boolean isVisible() {
		return mIsVisible;
	}
	
	public int getTextureUseWidth() {
		if (mTexture != null) {
			return mTexture.useWidth;
		}
		return -1;
	}
	
	public int getTextureUseHeight() {
		if (mTexture != null) {
			return mTexture.useHeight;
		}
		return -1;
	}
	
	@Override
	public int getPreferredBlendFuncion() {
		if (mTexture != null) {
			return mTexture.blendFunc;
		}
		return -1;
	}
	
	@Override
	public boolean isAlive() {
		return mNotAlive == false;
	}

	public boolean isScreenRel() {
		return mIsScreenRel;
	}
	
	//hit box assuming a basic rectangle to calculate
	public boolean isHit(float touchX, float touchY) {
		//do not scale then
		return isHit(touchX, touchY, 0, 0, 0, 0);
	}
	//hit box assuming a basic rectangle to calculate, shrunk from the right and bottom
	public boolean isHit(float touchX, float touchY, float xFraction, float yFraction) {
		// xFraction is the part of the width kept from the left. With 0.8, the right 20% is cut
		// from the hit area.
		return isHit(touchX, touchY, 0, 1f - xFraction, 0, 1f - yFraction);
	}
	
	//more precised
	public boolean isHit(float touchX, float touchY, float scaleMarginLeft, float scaleMarginRight, float scaleMarginTop, float scaleMarginBottom) {
		//calc scales
		float left = mActX + mActWidth * scaleMarginLeft;
		float top = mActY + mActHeight * scaleMarginTop;
		float width = mActWidth * (1f - (scaleMarginLeft + scaleMarginRight));
		float height = mActHeight * (1f - (scaleMarginTop + scaleMarginBottom));
		// Only the width is checked for being positive. Left and right margins that add up to 1 or
		// more never hit.
		return width > 0 && left <= touchX && top <= touchY && left + width >= touchX && top + height >= touchY;
	}
	
	//for container styles: check if a point is hit that has not been touched itself, but calculated from keeping track of touch container offset
	//like isHit, but hit test will be performed on the canvases size
	public boolean isHitRel(float xRel, float yRel, float scaleMarginLeft, float scaleMarginRight, float scaleMarginTop, float scaleMarginBottom, int canvasWidth, int canvasHeight, int containerWidth, int containerHeight, int containerGoX) {
		//same as isHit, but just with position and size recalculated:
		calcActSize(containerHeight);
		// Overwrites mActX, mActY, mActWidth and mActHeight from the last draw with values for the
		// given container offset.
		calcActXY(canvasWidth, canvasHeight, containerGoX, containerWidth, containerHeight);
		//touch position same procedure:
		
		//first calc relative to total width
		xRel *= containerWidth;
		//then align to current offset because we start at 0
		xRel -= containerGoX;
		
		//rel is a fraction of the whole background
		yRel *= containerHeight;
		
		return isHit(xRel, yRel, scaleMarginLeft, scaleMarginRight, scaleMarginTop, scaleMarginBottom);
		
	}
	
	public void setXScaleRelToY(float xRel) {
		mXScaleRelToY = xRel;
	}
	
	//to prevent usage of this drawable (e.g. for particle objects: this object is dead now, please take actions)
	@Override
	public void setAlive(boolean isStillAlive) {
		// Stored inverted, so a new object counts as alive.
		mNotAlive = !isStillAlive;
	}
	
	public void setAllowFractionExternalAddColor(float fractionOfExternal) {
		mFractionExternalAddColor = fractionOfExternal;
	}
	
}
