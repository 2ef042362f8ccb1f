/*
 * A dialog preference that stores a float, picked with a seek bar between a minimum and maximum
 * read from XML attributes. The constructor reads the range, decimal count, default and suffix.
 * Each time the dialog view is built, the current value is reloaded from the stored float and
 * mapped onto integer seek bar steps. Dragging updates the value and label. Only a positive close
 * writes the value back, and the summary formats the stored value.
 */
package com.bridevan.wallpaper.mainlib;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final String PREFERENCE_NS = "com.bridevan.wallpaper.mainlib";
	private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
	
	private static final String ATTR_MIN_VALUE= "minValue";
	private static final int DEFAULT_MIN_VALUE= 1;
	private static final String ATTR_MAX_VALUE= "maxValue";
	private static final int DEFAULT_MAX_VALUE= 10;
	private static final String ATTR_DEFAULT_VALUE="defaultValue";
	private static final int DEFAULT_CURRENT_VALUE=3;
	private static final String ATTR_DECIMALS= "decimals";
	private static final int DEFAULT_DECIMALS= 1;
	private static final String ATTR_SUFFIX= "suffix";
	private static final String DEFAULT_SUFFIX= "";
	
	private final float mMinValue;
	private final float mMaxValue;
	private final float mDefaultValue;
	/**
	 * Ten to the power of the decimals attribute: one decimal (the default) gives 10, zero
	 * decimals give 1 and whole-number display.
	 */
	private final int mDecimalMultiplier;
	private String mSuffix;
	
	private final Context mContext;
	private SeekBar mSeekBar;
	private TextView mValueText;
	private TextView mSplashText;
	
	/**
	 * Holds the value being edited while the dialog is open; it is reloaded from the stored float
	 * each time the dialog view is built.
	 */
	private float mCurrentValue;
	private String mDialogMessage;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext= context;
		mDialogMessage = attrs.getAttributeValue(ANDROID_NS, "dialogMessage");
		// "@<id>" refers to a string resource
		if(mDialogMessage != null && mDialogMessage.startsWith("@")) {
			// Parses everything after "@" as a numeric resource id, so a non-numeric reference
			// makes the constructor throw NumberFormatException.
			int resId= Integer.parseInt(mDialogMessage.substring(1, mDialogMessage.length()));
			mDialogMessage = context.getResources().getString(resId);
		}
		
		mMinValue= attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		mDecimalMultiplier= (int) Math.pow(10.0, (attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_DECIMALS, DEFAULT_DECIMALS)));
		mMaxValue= attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mDefaultValue=attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		mSuffix= attrs.getAttributeValue(PREFERENCE_NS, ATTR_SUFFIX);
		if(mSuffix== null)
			mSuffix= DEFAULT_SUFFIX;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout= new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6,6,6);
		
		mSplashText= new TextView(mContext);
		mSplashText.setTextColor(Color.LTGRAY);
		if(mDialogMessage != null)
			mSplashText.setText(mDialogMessage);
		layout.addView(mSplashText);
		mValueText= new TextView(mContext);
		mValueText.setTextSize(32);
		mValueText.setTextColor(Color.LTGRAY);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		params= new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 10 against 1 for each bound label lets the current value take most of the row
		// width.
		params.weight= 10;
		params.gravity= Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		mValueText.setLayoutParams(params);
		
		TextView minVal= new TextView(mContext);
		minVal.setTextSize(16);
		minVal.setTextColor(Color.GREEN);
		minVal.setGravity(Gravity.LEFT);
		params= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight= 1;
		params.gravity= Gravity.BOTTOM|Gravity.LEFT;
		minVal.setLayoutParams(params);
		TextView maxVal= new TextView(mContext);
		maxVal.setTextSize(16);
		maxVal.setTextColor(Color.GREEN);
		maxVal.setGravity(Gravity.RIGHT);
		params= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight= 1;
		params.gravity= Gravity.BOTTOM|Gravity.RIGHT;
		maxVal.setLayoutParams(params);
		LinearLayout layoutNumText= new LinearLayout(mContext);
		layoutNumText.setOrientation(LinearLayout.HORIZONTAL);
		layoutNumText.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layoutNumText.addView(minVal);
		layoutNumText.addView(mValueText);
		layoutNumText.addView(maxVal);
		layout.addView(layoutNumText);
		
		params= new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		mSeekBar= new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Reloading here means a value changed in a cancelled dialog does not carry over to the
		// next opening.
		mCurrentValue= getPersistedFloat(mDefaultValue);
		
		minVal.setText(mDecimalMultiplier <= 1 ? Integer.toString((int)mMinValue) : Float.toString(mMinValue));
		maxVal.setText(mDecimalMultiplier <= 1 ? Integer.toString((int)mMaxValue) : Float.toString(mMaxValue));
		
		// The seek bar works in integer steps of one unit divided by the multiplier: min 1, max 10
		// and multiplier 10 give a maximum of 90, and a current value of 3 gives progress 20.
		mSeekBar.setMax((int) ((mMaxValue - mMinValue) * mDecimalMultiplier));
		mSeekBar.setProgress((int) ((mCurrentValue-mMinValue) * mDecimalMultiplier));
		mSeekBar.setOnSeekBarChangeListener(this);
		setCurrentValueText();
		return layout;
	}
	
	private void setCurrentValueText() {
		// Rounds to the configured precision, so 2.96 with multiplier 10 becomes 29.6, then 30,
		// shown as 3.0; with multiplier 1 the value is truncated to an int for display.
		float value= (float) Math.round(mCurrentValue*mDecimalMultiplier)/mDecimalMultiplier;
		String text= mDecimalMultiplier <= 1 ? Integer.toString((int)value) : Float.toString(value);
		mValueText.setText(text + mSuffix);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) {
			// Rebuilds the value from the scaled minimum plus the step count: min 1, multiplier 10
			// and progress 25 give (10 + 25) / 10 = 3.5. Progress set by code rather than by the
			// user is ignored.
			mCurrentValue= (float) ((int) (mDecimalMultiplier*mMinValue) + progress) / mDecimalMultiplier;
			setCurrentValueText();
			// The change listener receives the raw step count, not the float value.
			callChangeListener(new Integer(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// On cancel nothing is written, and no change notification is sent.
		if(positiveResult) {
			if(shouldPersist())
				persistFloat(mCurrentValue);
			notifyChanged();
		}
	}

	@Override
	public CharSequence getSummary() {
		if(super.getSummary() == null)
			return null;
		String summary= super.getSummary().toString();
		float value= getPersistedFloat(mDefaultValue);
		// The summary text is used as a format pattern for the stored float, so a summary of "%.1f
		// km" with a stored 3 shows "3.0 km".
		return String.format(summary, value);
	}

}
