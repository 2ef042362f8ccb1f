/*
 * Shows one dialog with the title and message taken from the intent extras "title" and "message"
 * over an empty layout, and finishes when OK is pressed or the dialog is cancelled.
 */
package com.bridevan.wallpaper.mainlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bridevan.wallpaper.mainlib.AnalyticsMaster;
import com.bridevan.wallpaper.mainlib.R;
import com.bridevan.wallpaper.mainlib.StaticUtil;

public class InfoMessageActivity extends Activity {

	private String mMessage = "";
	private String mTitle = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMessage = getIntent().getStringExtra("message");
		mTitle = getIntent().getStringExtra("title");

		// Empty content so the window exists before the dialog is shown.
		setContentView(new LinearLayout(this)); // dummy show already

		AnalyticsMaster.trackActLocation("notinsettings_dialog");
		
		try {
			showInfoDialog();
		} catch (Exception e) {
			// If building the dialog fails, the activity stays open with the empty layout.
			StaticUtil.Log("NotInSettingsDialogActivity failed.");
		}
	}

	private void showInfoDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(mTitle);

		// set dialog message
		alertDialogBuilder.setMessage(mMessage)
				.setCancelable(true)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Either button or cancellation finishes the activity, so it never
								// stays open without its dialog.
								InfoMessageActivity.this.finish();
							}
						})
				// back or a tap outside closes the dialog and finishes the activity too
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						InfoMessageActivity.this.finish();
					}
				});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
