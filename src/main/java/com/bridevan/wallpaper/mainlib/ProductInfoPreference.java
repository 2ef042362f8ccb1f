package com.bridevan.wallpaper.mainlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings entry that shows the app data's product info: texts with links to the market.
 */
public class ProductInfoPreference extends Preference {

	public ProductInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return AppBasicData.sAppData.createProductInfoPreferenceContents(getContext(), null, null, null, null);
	}

	/**
	 * An image (the bitmap, else the icon) beside "preLink linkName postLink", with the start text
	 * above and the end text below; a click opens the package in the market.
	 */
	public static View createProductInfoView(final Context context, final AppBasicData appData, String startText,
			int iconRes, Bitmap bitmap, String preLink, String linkName, String postLink, String endText,
			final String packageName) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(8, 8, 8, 8);
		if (startText != null) {
			TextView start = new TextView(context);
			start.setText(startText);
			layout.addView(start);
		}
		LinearLayout row = new LinearLayout(context);
		ImageView image = new ImageView(context);
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		else
			image.setImageResource(iconRes);
		row.addView(image, new LinearLayout.LayoutParams(96, 96));
		TextView link = new TextView(context);
		link.setText(preLink + linkName + postLink);
		row.addView(link);
		layout.addView(row);
		TextView end = new TextView(context);
		end.setText(endText);
		layout.addView(end);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticUtil.showInMarket(context, packageName, appData.MARKET_PREFIX(), appData.REFERRER_PROMO_STD());
			}
		});
		return layout;
	}
}
