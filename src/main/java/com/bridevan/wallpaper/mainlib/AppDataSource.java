package com.bridevan.wallpaper.mainlib;

/**
 * Anything that can hand out the app's data: the services, activities and the sun.
 */
public interface AppDataSource {
	public AppBasicData appData();
}
