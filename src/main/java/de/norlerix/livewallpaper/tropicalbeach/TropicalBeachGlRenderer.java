/*
 * Builds an OpenGL live-wallpaper scene of sway, water, fall and plain draw objects on top of
 * CustomBasicGlRenderer. initTextures loads every texture first, then buildDisplayObjectList
 * creates the objects from those textures, adds them to the shared draw list under mDrawLock and
 * sorts them by Z. Later calls toggle visibility, rebuild the falling petals, drop a petal on
 * touch and retune the water speed. Two sway objects follow others: the palm head is placed on the
 * stem's top, and the red flower head on the leaf's top, recomputed on every draw.
 */
package de.norlerix.livewallpaper.tropicalbeach;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import com.bridevan.wallpaper.mainlib.AppDataSource;
import com.bridevan.wallpaper.mainlib.CustomBasicGlRenderer;
import com.bridevan.wallpaper.mainlib.FallObject;
import com.bridevan.wallpaper.mainlib.IFlowerDrawable;
import com.bridevan.wallpaper.mainlib.IUserEdit;
import com.bridevan.wallpaper.mainlib.RenderSupervisor;
import com.bridevan.wallpaper.mainlib.StandardDrawObject;
import com.bridevan.wallpaper.mainlib.SwayObject;
import com.bridevan.wallpaper.mainlib.Texture;
import com.bridevan.wallpaper.mainlib.TiltListener;
import com.bridevan.wallpaper.mainlib.UserEditDraw;
import com.bridevan.wallpaper.mainlib.WaterObject;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TropicalBeachGlRenderer extends CustomBasicGlRenderer  {
	//Resource references
	private Texture mPetal1;
	private Texture mPetal2;
	private Texture mPetal3;
	private Texture mPetal4;
	private Texture mMoon;
	private Texture mWater1;
	private Texture mWater2;
	private Texture mWater3;
	private Texture mWater4;
	private Texture mOrangehimmel;
    private Texture mStamm;
    private Texture mHead;
    private Texture mHalfpalm;
    private Texture mHalfpalm2;
    private Texture mRedFlowerHeadTexture;
    private Texture mRedFlowerLeafTexture;
    private Texture mSparkleLightTexture;
	
    /**
     * Set to false in the constructor and never changed here.
     */
    private final boolean mDisplayUserTextStringRequest;
    
	//game resources requests
    private boolean mIsRaining = false;
	
    //Main game objects
    private SwayObject mPalmStem = null;
    private SwayObject mPalmHead = null;
    private SwayObject mRedFlowerLeaf = null;
    private SwayObject mRedFlowerHead = null;
    private StandardDrawObject mAntigreen = null;
	private StandardDrawObject mOrangeGlow = null;
	private WaterObject mWater = null;
	private IUserEdit mUserEditor = null;
	
	// flowers
    protected final ArrayList<IFlowerDrawable> mFallFlowers = new ArrayList<IFlowerDrawable>();

	/**
	 * Resets the scene fields so that visibility and water calls before buildDisplayObjectList
	 * find null and skip their work.
	 */
	public TropicalBeachGlRenderer(Context context, AppDataSource appData, RenderSupervisor renderSu,
			Class settingsClass, Handler handler, AlarmManager alarmManager, TiltListener tiltListener) {
		super(context, appData, renderSu, settingsClass, handler, alarmManager, tiltListener);
		mDisplayUserTextStringRequest = false;
		mIsRaining = false;
		mWater = null;
		mUserEditor = null;
	}
	
	/**
	 * Loads every texture that buildDisplayObjectList, addRemoveFlowersFall and showSnowball read,
	 * so it has to run before them. The info text, palm head and sparkle textures get GL_ONE as
	 * their blend function, and the rest keep the default.
	 */
	@Override
    protected void initTextures(GL10 gl)
    {
        //load bitmaps from resources
        mInfoTexture = initTexture(gl, R.drawable.infotext);
        mInfoTexture.blendFunc = GL10.GL_ONE;
        
        mPetal1 = initTexture(gl, R.drawable.bluete1);
        mPetal2 = initTexture(gl, R.drawable.bluete2);
        mPetal3 = initTexture(gl, R.drawable.bluete3);
        mPetal4 = initTexture(gl, R.drawable.bluete4);
        
        mPetalMany = initTexture(gl, R.drawable.multiflower_2048_512);
        
        mMoon = initTexture(gl, R.drawable.moonandstars);
        mWater1 = initTexture(gl, R.drawable.water1);
        mWater2 = initTexture(gl, R.drawable.water2);
        mWater3 = initTexture(gl, R.drawable.water3);
        mWater4 = initTexture(gl, R.drawable.water4);
        mOrangehimmel = initTexture(gl, R.drawable.orangeglow);
        
        mStamm = initTexture(gl, R.drawable.stamm);
        mHead = initTexture(gl, R.drawable.palmenkopf);
        mHead.blendFunc = GL10.GL_ONE;
        
        mHalfpalm = initTexture(gl, R.drawable.halbpalme);
        mHalfpalm2 = initTexture(gl, R.drawable.halbpalme2);
        mRedFlowerHeadTexture = initTexture(gl, R.drawable.redflower_head_512_512);
        mRedFlowerLeafTexture = initTexture(gl, R.drawable.redflower_leaves_512_1024);
        
        mSparkleLightTexture = initTexture(gl, R.drawable.sparklelight);
        mSparkleLightTexture.blendFunc = GL10.GL_ONE;
        
        mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
    }

	/**
	 * Runs entirely under mDrawLock so the draw thread never sees a half-built list. Each object
	 * is added once, and sortZ puts the list in order at the end, so the add order does not decide
	 * draw order.
	 */
	@Override
	protected void buildDisplayObjectList(ArrayList<IFlowerDrawable> swayObjects)
	{
		synchronized(mDrawLock) {
			// The moon layer is only built when the app is not the free variant.
			if (!appData().isFree()) {
				StandardDrawObject moon = new StandardDrawObject(mGL, mMoon, 0.0f, 0.0f, 0.73f, 0.5f) {
					// Empty override, so calls to set the add color leave this object unchanged.
					@Override
					public void setAddColor(int addColor) {
					}

					// The alpha follows the sundown fraction. It is 0 up to 0.1 and 1 from 0.85,
					// and in between it rises along an exponential curve. For example, a fraction
					// of 0.475 maps to t = 0.5, and (512^0.5 - 1) / 511 gives about 0.042, so the
					// moon stays faint until late. The curve gives 0 at t = 0 and 1 at t = 1, so
					// it joins both clamped ranges without a jump.
					@Override
					public float onGetAlpha() {
						double stdFraction = TropicalBeachGlRenderer.this.mSunUpDown.getActSundownFraction();
						float result;
						if (stdFraction <= 0.1)
							result = 0f;
						else if (stdFraction >= 0.85)
							result = 1f;
						else {
							stdFraction = (stdFraction - 0.1) / 0.75; //interval 0..1
							result = (float) ((Math.pow(512, stdFraction) - 1.0) / 511.0);
						}
						return result; //alpha between 0 and 1
					}
				};
				swayObjects.add(moon);
			}
			
			// The initial cycle length. setWaterMovementStrength later replaces it with a value
			// derived from mWaterMove.
			int waterCycleLength = 1050;
			mWater = new WaterObject(mGL, waterCycleLength, mWater1, mWater2, mWater3, mWater4, -0.20f, 0.33f, 1.0f);
			swayObjects.add(mWater);
			mWater.setZ(0.995f);
			
			mOrangeGlow = new StandardDrawObject(mGL, mOrangehimmel, 0.0f, 0.0f, 1.0f, 0.5f) {
				@Override
				public void setAddColor(int addColor) {
				}
			};
			swayObjects.add(mOrangeGlow);
			mOrangeGlow.setZ(0.73f);
			// Built hidden. showOrangeGlow turns it on, and it dereferences mOrangeGlow without a
			// null check, so it assumes this list was built first.
			mOrangeGlow.setAlwaysVisible(true);
			mOrangeGlow.setVisible(false);

			// mAntigreen is the antiGreen "background" (but drawn way in front of the backGround ;-) ) 
			mAntigreen = new StandardDrawObject(mGL, mBlank1, 0.0f, 0.0f, -1000f, 2f) {
				@Override
				public void setAddColor(int addColor) {
				}
			};
			// setAddColor is a no-op on this object, so this basic add color together with the
			// 0.08 alpha fixes its tint. setAntigreenEnabled toggles it later.
			mAntigreen.setBasicAddColor(0x007300ff);
			mAntigreen.setAlpha(0.08f);
			swayObjects.add(mAntigreen);
		
			mPalmStem = new SwayObject(mGL, 9900, mStamm, 1.75f, 1.02f, 0.8f, -59.6f, 2.5f);
			swayObjects.add(mPalmStem);
			mPalmStem.setZ(-0.43f);
			mPalmStem.setAlwaysVisible(true);
			
			// Each draw overwrites the root position and angles before calling super.draw. If the
			// stem or its top position is missing, the fixed defaults are used.
			mPalmHead = new SwayObject(mGL, 2500, mHead, 0.7f, 0.315f, 0.6f, 0.0f, 1.1f, false, 0.5f, false) {
				@Override
				public void draw(int viewportSizeX, int viewportSizeY,
						int viewPortOrient, int viewportSizeXOfElement, int viewPortOfElementOrient) {
					float tempRootX = 0.315f;
					float tempRootY = 0.6f;
					float tempAddDegree = 0.55f;
					float tempLeftDegree = -0.3f;
					if (mPalmStem != null) {
						ObjectPositions myPosition = mPalmStem.getTopMiddle(viewportSizeX, viewportSizeY, viewPortOrient, viewportSizeXOfElement);
						if (myPosition != null) {
							// Long side divided by short side, so orientation does not matter. On
							// 1920x1080 the ratio is about 1.778 and htwfactor about 0.844. The
							// offsets then become 0.107 left and 0.587 up from the stem's top
							// middle.
							float htwRatio = (float) (Math.max(viewportSizeY, viewportSizeX)) /
									 			 Math.min(viewportSizeY, viewportSizeX);
							float htwfactor = 1.5f / htwRatio;
							tempRootX = myPosition.topMiddleRelX - 0.090f / htwfactor;
							tempRootY = myPosition.topMiddleRelY + 0.495f / htwfactor;
							// Adding 59.6 cancels the -59.6 passed to the stem's constructor, so
							// the head turns only by the stem's current deviation plus -0.3.
							tempLeftDegree += mPalmStem.getActDegrees() + 59.6f;
						}
					}
					mGfxRootPosRelX = tempRootX;
					mGfxRootPosRelY = tempRootY;
					mAddDegree = tempAddDegree;
					mLeftDegree = tempLeftDegree;
					super.draw(viewportSizeX, viewportSizeY, viewPortOrient, viewportSizeXOfElement, viewPortOfElementOrient);
				}
			};
			swayObjects.add(mPalmHead);
			mPalmHead.setZ(-0.48f);

			SwayObject halfPalm = new SwayObject(mGL, 8900, mHalfpalm, 1.4f, 1.03f, 0.655f, -5f, 1.5f, false, 2.3f);
			swayObjects.add(halfPalm);
			
			SwayObject halfPalm2 = new SwayObject(mGL, 7200, mHalfpalm2, 0.53f, 0.94f, 1.02f, -2f, 4f);
			swayObjects.add(halfPalm2);
			halfPalm2.setZ(-0.52f);
			
			mRedFlowerLeaf = new SwayObject(mGL, 8640, mRedFlowerLeafTexture, 0.71f, 1.16f, 0.786f, -58.5f, 5.0f, false, 1.0f, false);
			swayObjects.add(mRedFlowerLeaf);
			mRedFlowerLeaf.setZ(-180.61f);

			// Anchored each frame to the leaf's top middle. The angle is 61.5 plus the leaf's
			// current degrees. The angle is added whenever the leaf exists, even if its top
			// position is null, and in that case the root stays at 2.0, 2.0.
			mRedFlowerHead = new SwayObject(mGL, 6310, mRedFlowerHeadTexture, 0.29f, 0.315f, 0.6f, 183.5f, 1.1f, false, 1.0f, false) {
				@Override
				public void draw(int viewportSizeX, int viewportSizeY,
						int viewPortOrient, int viewportSizeXOfElement, int viewPortOfElementOrient) {
					float tempRootX = 2.0f;
					float tempRootY = 2.0f;
					float tempAddDegree = 61.5f;
					if (mRedFlowerLeaf != null) {
						ObjectPositions myPosition = mRedFlowerLeaf.getTopMiddle(viewportSizeX, viewportSizeY, viewPortOrient, viewportSizeXOfElement);
						if (myPosition != null) {
							tempRootX = myPosition.topMiddleRelX;
							tempRootY = myPosition.topMiddleRelY;
						}
						tempAddDegree += mRedFlowerLeaf.getActDegrees();
					}
					mGfxRootPosRelX = tempRootX;
					mGfxRootPosRelY = tempRootY;
					mAddDegree = tempAddDegree;
					super.draw(viewportSizeX, viewportSizeY, viewPortOrient, viewportSizeXOfElement, viewPortOfElementOrient);
				}
			};
			swayObjects.add(mRedFlowerHead);
			mRedFlowerHead.setZ(-180.62f);
			
		// sort by Z
    	sortZ ();
    	// The list was just sorted, so a pending request is cleared to skip a second sort.
    	mSortZRequest = false;
		}
	}

		
	@Override
	public void showOrangeGlow(boolean showOrangeglow) {
		mOrangeGlow.setVisible(showOrangeglow);
	}
	
	/**
	 * Replaces the falling petals. The old ones are removed from the draw list under the lock
	 * before mFallFlowers is cleared, because once the list is cleared they could no longer be
	 * found for removal.
	 */
	@Override
	protected void addRemoveFlowersFall(ArrayList<IFlowerDrawable> swayObjects) {
		//remove old flowers
		synchronized(mDrawLock) {
			for (int i = 0; i < mFallFlowers.size(); i++) {
				IFlowerDrawable fallObject = mFallFlowers.get(i);
				swayObjects.remove(fallObject);
			}
		}
		mFallFlowers.clear();

    	// add new flowers if falling flowers are enabled
		if (mFlowersFall) {
			// Three passes of four petals give 12 objects. The start values for each texture are
			// spaced by 0.1, for example -0.8, -0.7 and -0.6 for mPetal1.
			for (int i = 0; i < 3; i++) {
				mFallFlowers.add(new FallObject(mGL, 25814, mPetal1,  0.065f, -0.8f + i * 0.1f, -0.2f, false, 27.5f));
				mFallFlowers.add(new FallObject(mGL, 25814, mPetal2,  0.065f, -0.6f + i * 0.1f, -0.2f, false, 27.5f));
				mFallFlowers.add(new FallObject(mGL, 25814, i > 2 ? mPetal1 : mPetal3,  0.065f, -0.4f + i * 0.1f, -0.2f, false, 27.5f));
				mFallFlowers.add(new FallObject(mGL, 25814, mPetal4,  0.065f, -0.2f + i * 0.1f, -0.2f, false, 27.5f));
			}
			synchronized(mDrawLock) {
				swayObjects.addAll(mFallFlowers);
			}
			// The new petals were appended unsorted, so a Z sort is requested.
			mSortZRequest = true;
		}
	}

	/**
	 * Adds a single petal at the touch point. The texture is drawn by chance: mPetal1 35%, mPetal2
	 * 25%, mPetal3 10% and mPetal4 30%. It is inserted at the list head and a Z sort is requested.
	 */
	@Override
	protected void showSnowball (ArrayList<IFlowerDrawable> swayObjects, float x, float y) {
		double rand = Math.random();
		Texture texSnowball = rand < 0.35 ? mPetal1 : rand < 0.6 ? mPetal2 : rand < 0.7 ? mPetal3 : mPetal4;
		synchronized(mDrawLock) {
			swayObjects.add(0, new FallObject(mGL, 25814, texSnowball,  0.065f, -0.8f, x, y, false, 27.5f));
			mSortZRequest = true;
		}
	}
	
	/**
	 * The palm stem and head are toggled together. Calls made before the list is built are
	 * ignored.
	 */
	@Override
	public void showFlower1(boolean showFlower1) {
		if (mPalmHead != null && mPalmStem != null) {
			mPalmHead.setVisible(showFlower1);
			mPalmStem.setVisible(showFlower1);
		}
	}
	
	/**
	 * The red flower head and leaf are toggled together, with the same guard against an unbuilt
	 * list.
	 */
	@Override
	public void showFlower2(boolean showFlower2) {
		if (mRedFlowerHead != null && mRedFlowerLeaf != null) {
			mRedFlowerHead.setVisible(showFlower2);
			mRedFlowerLeaf.setVisible(showFlower2);
		}
	}
	
	public void setAntigreenEnabled(boolean enabled) {
		if (mAntigreen != null)
			mAntigreen.setVisible(enabled);
	}
	
	@Override
	public void setWaterMovementStrength() {
		synchronized(mDrawLock) {
			if (mWaterMove >= 0) {
				// mwNorm = 1 - (mWaterMove - 1) / 8, so a higher setting gives a shorter cycle. A
				// setting of 1 gives 1600 ms and 5 gives 1000 ms. With rain, a setting of 1 gives
				// 400 + 1200 * 0.73, or 1276 ms. Negative settings leave the cycle unchanged.
				float mwNorm = (1f - (1f / 8f) * (mWaterMove - 1));
				if (mIsRaining)
					mwNorm *= 0.73f;
				if (mWater != null)
					mWater.setCycleLengthMillis((int) (400f + (1200f * mwNorm)));
			}
		}
	}

	@Override
	public IUserEdit getUserEditor(boolean getNew) {
    	// Creates the editor lazily and reuses it afterwards. Passing getNew forces a fresh one
    	// built on the multi-process shared preferences.
    	if (mUserEditor == null || getNew) {
    		mUserEditor = new UserEditDraw(mGL, this, mSparkleLightTexture, mContext.getSharedPreferences(appData().SHARED_PREFS_NAME(), Context.MODE_MULTI_PROCESS));
    	}
    	return mUserEditor;
	}

}
