/*
 * Covers the settings screen's volume slider and the About screen's rows, down to the privacy
 * text. The row helper clicks a list item and returns the intent the activity started. Each
 * started screen is then built from that intent, so its own content can be checked.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens: PersonalSetActivity, AboutAppActivity, AppPrivacyActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSetActivityTest extends CameraTestSupport {

	private static Intent row(Activity activity, int list, int position) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
		// Takes the next started intent off the shadow's queue, so call it once per tap.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theSliderSetsTheMusicVolumeFromSevenUp() throws Exception {
		startLocationService();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Starts at 3; opening the screen raises the music stream to 7 with the slider at 0.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		PersonalSetActivity activity = Robolectric.buildActivity(PersonalSetActivity.class).setup().get();
		SeekBar slider = (SeekBar) activity.findViewById(R.id.seekBar);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, slider.getProgress());

		slider.setProgress(5);
		// Progress 5 gives volume 12, that is 7 plus the progress. A second screen reads the
		// volume back as progress 5.
		assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		slider = (SeekBar) Robolectric.buildActivity(PersonalSetActivity.class).setup().get().findViewById(R.id.seekBar);
		assertEquals(5, slider.getProgress());
	}

	@Test
	public void aboutsRowsStartTheirScreensAndThePrivacyTextIsShown() throws Exception {
		camera.stop(); // away from the camera, so About asks the server for the newest app
		// The version the server reports must reach the update row's server_version extra
		// unchanged.
		server.settings.setProperty("appversion", "1.0.8");
		startLocationService();
		PersonalSetActivity settings = Robolectric.buildActivity(PersonalSetActivity.class).setup().get();
		final AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, row(settings, R.id.list_down, 0)).setup().get();
		assertEquals(AboutAppActivity.class.getName(), about.getIntent().getComponent().getClassName());
		// The About list is filled asynchronously, so rows are tapped only once it has an adapter.
		await(() -> ((ListView) about.findViewById(R.id.list_about)).getAdapter() != null);

		// Rows 0 to 3 are dial, website, update and terms, in that order.
		Intent dial = row(about, R.id.list_about, 0);
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
		assertEquals("http://www.dashcam-maker.example", row(about, R.id.list_about, 1).getDataString());
		Intent update = row(about, R.id.list_about, 2);
		assertEquals(UpdateAppActivity.class.getName() + " 1.0.8", update.getComponent().getClassName() + " " + update.getStringExtra("server_version"));
		Intent terms = row(about, R.id.list_about, 3);
		assertEquals(AppPrivacyActivity.class.getName(), terms.getComponent().getClassName());
		AppPrivacyActivity privacy = Robolectric.buildActivity(AppPrivacyActivity.class, terms).setup().get();
		assertTrue(((TextView) privacy.findViewById(R.id.text_privacy)).getText().toString().startsWith("用户协议与隐私政策\n"));
	}
}
