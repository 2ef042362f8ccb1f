package com.bridevan.wallpaper.mainlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes resource bitmaps, smaller where memory runs short.
 */
public class BitmapLoader {
	/** further halvings tried after running out of memory */
	private static final int MAX_RETRIES = 3;

	/**
	 * @param downScale the bitmap is halved this many times (0: full size)
	 * @return the bitmap, null if it cannot be had
	 */
	public static Bitmap loadBitmapSafe(int res, Resources resources, int downScale, Bitmap.Config config) {
		return decode(res, resources, 1 << Math.max(0, downScale), config);
	}

	/**
	 * Decodes at the smallest power-of-two reduction that still covers maxWidth x maxHeight, halved
	 * once more for each detail level below 5.
	 * @return the bitmap, null if it cannot be had
	 */
	public static Bitmap loadBitmapSafe(int res, Resources resources, int maxWidth, int maxHeight, int detailLevel,
			Bitmap.Config config) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, res, bounds);
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		sample <<= Math.max(0, 5 - detailLevel);
		return decode(res, resources, sample, config);
	}

	private static Bitmap decode(int res, Resources resources, int sample, Bitmap.Config config) {
		for (int i = 0; i <= MAX_RETRIES; i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample << i;
			options.inPreferredConfig = config;
			try {
				return BitmapFactory.decodeResource(resources, res, options);
			} catch (OutOfMemoryError e) {
				StaticUtil.Log(resources.getString(R.string.outofmemmsg));
			}
		}
		return null;
	}
}
