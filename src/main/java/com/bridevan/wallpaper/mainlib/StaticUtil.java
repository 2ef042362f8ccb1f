package com.bridevan.wallpaper.mainlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Helpers shared by the renderers and activities.
 */
public class StaticUtil {
	/** text size the user texts and button texts are drawn with, scaled when shown */
	private static final float TEXT_SIZE = 64f;

	public static void Log(String message) {
		android.util.Log.d(AppBasicData.sAppData != null ? AppBasicData.sAppData.TAG() : "mainlib", message);
	}

	/**
	 * Tints color1 with color2: each channel multiplied, white leaves a color as it is.
	 */
	public static int getBlendColor(int color1, int color2) {
		return Color.argb(Color.alpha(color1) * Color.alpha(color2) / 255,
				Color.red(color1) * Color.red(color2) / 255,
				Color.green(color1) * Color.green(color2) / 255,
				Color.blue(color1) * Color.blue(color2) / 255);
	}

	/**
	 * Tints color1 with color2 taken by the given fraction: 0 leaves color1, 1 tints fully.
	 */
	public static int getBlendColor(int color1, int color2, float fraction) {
		int tint = Color.argb(mix(Color.alpha(color2), fraction), mix(Color.red(color2), fraction),
				mix(Color.green(color2), fraction), mix(Color.blue(color2), fraction));
		return getBlendColor(color1, tint);
	}

	private static int mix(int channel, float fraction) {
		return Math.round(255 + (channel - 255) * fraction);
	}

	/**
	 * GL textures want power-of-two sizes: returns the bitmap on a transparent bitmap of the next
	 * such size, at its top left; a bitmap of such a size as it is.
	 */
	public static Bitmap genPowerOfTwoBmp(Bitmap bitmap) {
		int width = nextPowerOfTwo(bitmap.getWidth());
		int height = nextPowerOfTwo(bitmap.getHeight());
		if (width == bitmap.getWidth() && height == bitmap.getHeight())
			return bitmap;
		Bitmap pot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(pot).drawBitmap(bitmap, 0, 0, null);
		return pot;
	}

	private static int nextPowerOfTwo(int n) {
		return n <= 1 ? 1 : Integer.highestOneBit(n - 1) << 1;
	}

	/**
	 * Draws the text in one line.
	 * @param allowedWidth the width it is to be shown at; the text is drawn larger where that is
	 *        wider than the text at the standard size
	 * @return the bitmap, null for an empty or missing text
	 */
	public static Bitmap textAsBitmap(String text, int textColor, Typeface typeface, float allowedWidth) {
		if (text == null || text.length() == 0)
			return null;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		paint.setTextSize(TEXT_SIZE);
		float textWidth = paint.measureText(text);
		if (textWidth > 0 && textWidth < allowedWidth)
			paint.setTextSize(Math.min(4 * TEXT_SIZE, TEXT_SIZE * allowedWidth / textWidth));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		return bitmap;
	}

	/**
	 * Reads the frame buffer into a bitmap: GL rows start at the bottom and hold RGBA.
	 */
	public static Bitmap SavePixels(int x, int y, int width, int height, GL10 gl) {
		int[] rgba = new int[width * height];
		IntBuffer buffer = IntBuffer.wrap(rgba);
		buffer.position(0);
		gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// little-endian ints read RGBA bytes as ABGR: swap red and blue
				int pixel = rgba[row * width + col];
				argb[(height - row - 1) * width + col] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000)
						| ((pixel >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Writes the bitmap as a JPEG file other apps can read and offers it to the apps that send
	 * images.
	 */
	public static void shareBitmap(Context context, Bitmap bitmap, String fileName, boolean isFree) {
		try {
			@SuppressWarnings("deprecation")
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log("postcard not written: " + e);
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(context.getFileStreamPath(fileName)));
		share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sharesubject));
		share.putExtra(Intent.EXTRA_TEXT, context.getString(isFree ? R.string.sharetext_free : R.string.sharetext_full));
		Intent chooser = Intent.createChooser(share, context.getString(R.string.sharechoosertitle));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	public static void showPreferences(Context context, Class settingsClass) {
		Intent intent = new Intent(context, settingsClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the market page of the package: prefix + package id + referrer.
	 */
	public static void showInMarket(Context context, String packageId, String marketPrefix, String referrer) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageId + referrer));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the teaser layout for the full version; its OK button opens the full version's market
	 * page.
	 */
	public static AlertDialog showTeaserTextDialog(final Activity activity, String title, int layout) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(activity.getLayoutInflater().inflate(layout, null))
				.setPositiveButton(R.string.teaserok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showInMarket(activity, activity.getString(R.string.app_package_full_id),
								AppBasicData.sAppData.MARKET_PREFIX(), AppBasicData.sAppData.REFERRER_PROMO_STD());
					}
				})
				.setNegativeButton(R.string.teasercancel, null)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * @return true if the running wallpaper is one of this app
	 */
	public static boolean checkIsWallpaperSet(Context context) {
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		return info != null && context.getPackageName().equals(info.getPackageName());
	}
}
