/*
 * Exercises MainActivity once LocationService has found the camera. The tab buttons swap the
 * visible fragment, and the welcome sound runs in MusicService to its end. Back asks before
 * leaving and, on yes, returns the phone to its own WiFi network. The GPS reminder can be turned
 * off, and the update dialog appears only when the server offers a newer app. Screens kept in
 * controller are torn down after each test, and the helpers read what Robolectric's shadows
 * recorded: started services, shown dialogs and configured networks.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.velmelio.dfss.fragments.PersonalFragment;
import com.velmelio.dfss.fragments.StaticsFragment;
import com.velmelio.dfss.fragments.SurveillanceFragment;
import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.WifiAdmin;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CameraTestSupport {

	/**
	 * Set by tests whose screen closeScreen must pause, stop and destroy; it stays null in tests
	 * that never assign it.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** MainActivity as the launcher opens it, once LocationService has seen the camera. */
	private MainActivity open() throws Exception {
		connectCamera();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** The sound files MusicService plays, known to Robolectric's MediaPlayer (3 s long). */
	public static void knowSound(int raw) {
		// A 3000 ms length and no preparation delay, so playback ends three seconds after it
		// starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velmelio.dfss/" + raw),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** The next start request for the given service, skipping others. */
	public static Intent startedService(Class<?> type) {
		// Each intent before the match is taken off the queue, so a later call cannot see it; the
		// result is null once the queue runs out.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	private static String shown(MainActivity activity) {
		// The names of all visible fragments are joined, so two showing at once fail the equality
		// checks.
		String shown = "";
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				shown += f.getClass().getSimpleName();
			}
		}
		return shown;
	}

	@Test
	public void theTabsSwitchTheFragmentAndTheWelcomeSoundPlaysToItsEnd() throws Exception {
		knowSound(R.raw.welcome);
		MainActivity activity = open();
		assertEquals(StaticsFragment.class.getSimpleName(), shown(activity));
		click(activity, R.id.surveilance);
		assertEquals(SurveillanceFragment.class.getSimpleName(), shown(activity));
		click(activity, R.id.personal);
		assertEquals(PersonalFragment.class.getSimpleName(), shown(activity));
		click(activity, R.id.statics);
		assertEquals(StaticsFragment.class.getSimpleName(), shown(activity));

		Intent sound = startedService(MusicService.class);
		// musicFlag 0 must lead to the welcome sound, checked below by its resource id.
		assertEquals(0, sound.getIntExtra("musicFlag", -1));
		// The recorded start request is replayed into a real service instance so its playback can
		// be observed.
		MusicService music = Robolectric.buildService(MusicService.class, sound).create().startCommand(0, 1).get();
		assertTrue(music.player.isPlaying());
		assertEquals(R.raw.welcome, shadowOf(music.player).getSourceResId());
		// Four seconds is past the three-second length set by knowSound, so completion has fired,
		// the service has stopped itself and the player has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(shadowOf(music).isStoppedBySelf());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music.player).getState());
	}

	@Test
	public void backAsksFirstAndOnYesLeavesWithThePhonesOwnWifiBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int home = wifi.addNetwork(network("home"));
		// Two saved networks: the phone's own and the camera's.
		wifi.addNetwork(network("xCamera"));
		// as the app leaves the phone's own network for the camera's
		new WifiAdmin(context).disconnectWifi(home);
		MainActivity activity = open();

		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quit), shadowOf(ask).getMessage().toString());
		// No keeps the screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// On yes, home is enabled again and stays the only configured network, so the camera's
		// entry has been removed.
		assertEquals(home, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("\"home\"", wifi.getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void yesToLeavingLeavesBeforeLocationServiceIsUp() throws Exception {
		// There is no connectCamera here, so LocationService is not up when yes is pressed.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notRemindingOfGpsAgainKeepsTheGpsDialogAwayFromTheStatisticsTab() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences login = context.getSharedPreferences("shared_login", Context.MODE_PRIVATE);
		login.edit().putBoolean("login", true).commit();
		// With GPS off and the user logged in, the statistics tab must ask for GPS.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		connectCamera();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		click(main, R.id.statics);
		AlertDialog gps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("车道偏离预警需打开GPS", shadowOf(gps).getMessage().toString());
		// The neutral button is the do-not-remind choice, saved as gps_remind false.
		gps.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.getBoolean("gps_remind", true));

		// Cleared, so a null below means no dialog was shown on the second visit.
		ShadowAlertDialog.reset();
		click(main, R.id.statics);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUpdateDialogComesForANewerAppOnlyAndOpensItsAddress() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Three seconds pass without the dialog while the server's version is left unchanged.
		assertFalse(poll(3000, () -> updateDialog() != null));

		// A version above the installed app's, which must bring up the dialog.
		server.settings.setProperty("appversion", "1.0.10");
		MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(newer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ServerConnection.ServerURL.mServerAddress + "files/dfss.apk", browser.getDataString());
	}

	private static AlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf keeps a dialog without a message from throwing, and only a showing
			// dialog with the update text counts, so dismissed ones are skipped.
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& "APP有新版本，是否更新".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static WifiConfiguration network(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Configured networks carry their SSID in double quotes, as the check on home expects.
		config.SSID = "\"" + ssid + "\"";
		return config;
	}
}
