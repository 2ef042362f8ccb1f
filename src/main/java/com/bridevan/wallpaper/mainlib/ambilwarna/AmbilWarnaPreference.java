/*
 * A settings entry holding a color int. The widget's swatch shows mValue, and a click opens
 * AmbilWarnaDialog with that color. An OK that the change listener accepts stores and persists the
 * new color and rebinds the swatch; cancel leaves everything as it was.
 */
package com.bridevan.wallpaper.mainlib.ambilwarna;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.bridevan.wallpaper.mainlib.R;

/**
 * Settings entry for a color, stored as an int: shows a swatch, a click opens the color picker.
 */
public class AmbilWarnaPreference extends Preference {
	private int mValue = 0xffffffff;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View swatch = view.findViewById(R.id.ambilwarna_pref_widget_kotak);
		if (swatch != null)
			swatch.setBackgroundColor(mValue);
	}

	@Override
	protected void onClick() {
		new AmbilWarnaDialog(getContext(), mValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// If a change listener returns false, the color is rejected and nothing is stored.
				if (callChangeListener(color)) {
					mValue = color;
					persistInt(color);
					notifyChanged();
				}
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		}).show();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default comes from the XML attribute, or is white when the attribute has no integer.
		return a.getInteger(index, 0xffffffff);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the persisted int is read, falling back to the current mValue (white).
		// Otherwise the default is taken and written, so it is stored from then on.
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		if (!restoreValue)
			persistInt(mValue);
	}
}
