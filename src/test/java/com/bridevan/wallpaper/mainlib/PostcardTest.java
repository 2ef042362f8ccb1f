/*
 * Checks that sharing sends the current scene as a JPEG postcard. Sharing can start directly on
 * the last-used wallpaper instance or from the settings screen's share button. Both paths end in
 * one check of the chooser intent, the send intent it wraps, and the image file that was written.
 */
package com.bridevan.wallpaper.mainlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.Preference;

import de.norlerix.livewallpaper.tropicalbeach.activity.DroidTecLiveWallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PostcardTest extends AttachedEngine {

	private void assertPostcardSent() throws Exception {
		// Polls through host.waitFor until the application has a started activity queued, instead
		// of reading it at once.
		host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream URI is read as a file path, and that file must exist and decode to a bitmap
		// of the renderer's current width and height.
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.exists());
		Bitmap postcard = BitmapFactory.decodeFile(file.getPath());
		assertEquals(host.renderer().getActWidth(), postcard.getWidth());
		assertEquals(host.renderer().getActHeight(), postcard.getHeight());
	}

	@Test
	public void shareContentSendsTheNextFrameAsJpeg() throws Exception {
		DroidTecAbstractLiveWallpaper.getLastUsedInstance().shareContent();
		assertPostcardSent();
	}

	@Test
	public void settingsShareButtonSendsPostcard() throws Exception {
		ActivityController<DroidTecLiveWallpaperSettings> controller = Robolectric
				.buildActivity(DroidTecLiveWallpaperSettings.class).setup();
		DroidTecLiveWallpaperSettings settings = controller.get();
		Preference share = settings.findPreference("shareprefbutton");
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		// Pressing share finishes the settings activity, which is torn down before the postcard
		// check.
		assertTrue(settings.isFinishing());
		controller.pause().stop().destroy();
		assertPostcardSent();
	}
}
