/*
 * STAND-IN for the analytics service, which is not part of this project. This build has
 * analytics off (AppData.ANALYTICS_OFF()); where it is on, the events only go to the log.
 */
package com.bridevan.wallpaper.mainlib;

public class AnalyticsMaster {

	private static void track(String what) {
		AppBasicData appData = AppBasicData.sAppData;
		if (appData != null && !appData.ANALYTICS_OFF())
			StaticUtil.Log("analytics: " + what);
	}

	public static void trackEventButtonPressed(String button) {
		track("button " + button);
	}

	public static void trackActLocation(String location) {
		track("location " + location);
	}

	public static void trackNewServerAdCheck(boolean checked) {
		track("ad check " + checked);
	}

	public static void setCameFromVar(String from) {
		track("came from " + from);
	}

	public static void doDispatch() {
		track("dispatch");
	}
}
