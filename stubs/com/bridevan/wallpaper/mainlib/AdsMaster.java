/*
 * STAND-IN for the ad service, which is not part of this project. This build is ad-free
 * (AppData.AD_FREE()): no ad view is made, and the house ad check only notes its time.
 */
package com.bridevan.wallpaper.mainlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdsMaster {
	private static AdsMaster sInstance = null;

	/** held while the house ads are checked */
	public final Object mHouseAdLoadGuardian = new Object();
	private long mLastHouseAdCheckMillis = 0;

	public static synchronized AdsMaster getInstance(AppDataSource appData) {
		if (sInstance == null)
			sInstance = new AdsMaster();
		return sInstance;
	}

	/** @return no ad view: there is no ad service */
	public View createAdView(Activity activity, String location) {
		return null;
	}

	public void removeAdView(View adViewParent) {
	}

	public long getTimeSinceLastSuccessfulHouseAdCheckMillis() {
		return System.currentTimeMillis() - mLastHouseAdCheckMillis;
	}

	public void setSuccessHouseAdsMillis() {
		mLastHouseAdCheckMillis = System.currentTimeMillis();
	}

	public void checkUpdateHouseAds(Context context, boolean force) {
		setSuccessHouseAdsMillis();
	}
}
