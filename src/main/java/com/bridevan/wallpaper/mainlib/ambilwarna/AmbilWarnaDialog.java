/*
 * A color picker built on an AlertDialog. The chosen color lives in mHsv: the touch listeners on
 * the hue bar and on the saturation and value square write it, and update() reads it to redraw the
 * square, the new-color swatch and the two markers. OK passes the color to the listener, and both
 * Cancel and a cancelled dialog call onCancel. show() runs update() once more after layout,
 * because the markers are placed from the views' sizes.
 */
package com.bridevan.wallpaper.mainlib.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridevan.wallpaper.mainlib.R;

/**
 * A color picker: hue on a bar, saturation (x) and value (y) on a square.
 */
public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);
		void onCancel(AmbilWarnaDialog dialog);
	}

	/** pixels of the saturation and value square's bitmap per side */
	private static final int SQUARE_SIZE = 32;

	private final AlertDialog mDialog;
	private final OnAmbilWarnaListener mListener;
	private final float[] mHsv = new float[3];
	/** hue the square was last drawn for */
	private float mSquareHue = -1f;
	private final View mViewHue;
	private final ImageView mViewSatVal;
	private final View mCursor;
	private final View mTarget;
	private final View mNewColor;

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
		mListener = listener;
		Color.colorToHSV(color, mHsv);
		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		mViewHue = view.findViewById(R.id.ambilwarna_viewHue);
		mViewSatVal = (ImageView) view.findViewById(R.id.ambilwarna_viewSatBri);
		mCursor = view.findViewById(R.id.ambilwarna_cursor);
		mTarget = view.findViewById(R.id.ambilwarna_target);
		mNewColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);

		mViewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// top is hue 360, bottom 0
				mHsv[0] = 360f - 360f * fraction(event.getY(), v.getHeight());
				// A touch at the very top gives 360, which is the same red as 0, so it is stored
				// as 0 to keep the hue below 360. A touch halfway down gives 180.
				if (mHsv[0] == 360f)
					mHsv[0] = 0f;
				update();
				return true;
			}
		});
		mViewSatVal.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Saturation runs from 0 to 1 left to right, and value runs from 1 to 0 top to
				// bottom; fraction clamps touches dragged past the view.
				mHsv[1] = fraction(event.getX(), v.getWidth());
				mHsv[2] = 1f - fraction(event.getY(), v.getHeight());
				update();
				return true;
			}
		});
		mDialog = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK reports the color. getColor converts mHsv back to an opaque ARGB
						// int, so any alpha in the starting color is dropped.
						mListener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or a tap outside cancels the dialog without a button, and the
						// listener gets onCancel just as it does for Cancel.
						mListener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
		update();
	}

	/**
	 * Returns the position as a clamped share of the size: 150 in 300 gives 0.5, -20 gives 0, and
	 * a zero or negative size gives 0 instead of dividing by it.
	 */
	private static float fraction(float pos, int size) {
		return size <= 0 ? 0f : Math.max(0f, Math.min(1f, pos / size));
	}

	private int getColor() {
		return Color.HSVToColor(mHsv);
	}

	/** redraws the square when the hue changed and moves cursor and target to the color */
	private void update() {
		// The 32 x 32 bitmap depends only on the hue, so it is rebuilt only when the hue changes.
		// mSquareHue starts at -1, so the first call always builds it.
		if (mSquareHue != mHsv[0]) {
			mSquareHue = mHsv[0];
			int[] pixels = new int[SQUARE_SIZE * SQUARE_SIZE];
			float[] hsv = { mHsv[0], 0f, 0f };
			for (int y = 0; y < SQUARE_SIZE; y++) {
				for (int x = 0; x < SQUARE_SIZE; x++) {
					// Dividing by 31 puts saturation 1 in the last column and value 0 in the last
					// row, which matches the corners the touch mapping uses.
					hsv[1] = x / (SQUARE_SIZE - 1f);
					hsv[2] = 1f - y / (SQUARE_SIZE - 1f);
					pixels[y * SQUARE_SIZE + x] = Color.HSVToColor(hsv);
				}
			}
			mViewSatVal.setImageBitmap(Bitmap.createBitmap(pixels, SQUARE_SIZE, SQUARE_SIZE, Bitmap.Config.ARGB_8888));
		}
		mNewColor.setBackgroundColor(getColor());
		// The cursor is centered at the hue's height from the bottom of the bar: hue 90 on a
		// 400-pixel bar sits (1 - 0.25) * 400 = 300 pixels below its top.
		place(mCursor, mViewHue.getLeft(), mViewHue.getTop() + (1f - mHsv[0] / 360f) * mViewHue.getHeight()
				- mCursor.getHeight() / 2f);
		place(mTarget, mViewSatVal.getLeft() + mHsv[1] * mViewSatVal.getWidth() - mTarget.getWidth() / 2f,
				mViewSatVal.getTop() + (1f - mHsv[2]) * mViewSatVal.getHeight() - mTarget.getHeight() / 2f);
	}

	private static void place(View view, float left, float top) {
		// The markers are positioned by their left and top margins, so this cast needs their
		// parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = (int) left;
		params.topMargin = (int) top;
		view.setLayoutParams(params);
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void show() {
		mDialog.show();
		// the views have their sizes once shown
		mViewSatVal.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}
}
