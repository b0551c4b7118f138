package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.http.ServerConnection;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app-update check of AboutAppActivity (app 1.0.7) against the server's appversion, and UpdateAppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest extends CameraTestSupport {

	/** The screen once its "检测最新版本" row (the third) is filled; returns that row's text. */
	private static String versionRow(AboutAppActivity about) throws Exception {
		ListView list = (ListView) about.findViewById(R.id.list_about);
		// Waits until the list has an adapter, then reads the content entry of row 2's map.
		await(() -> list.getAdapter() != null);
		return (String) ((Map<?, ?>) list.getAdapter().getItem(2)).get("content");
	}

	private static void tapVersionRow(AboutAppActivity about) {
		ListView list = (ListView) about.findViewById(R.id.list_about);
		// performItemClick needs a row view, so one is built from the adapter; position and id are
		// both 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
	}

	@Test
	public void theSameVersionIsLatestAndANewerOneOpensItsDownloadAddress() throws Exception {
		// The phone is on a home Wi-Fi, not the camera's, and LocationService is running before
		// the screen opens.
		joinWifi("home", false);
		startLocationService();
		AboutAppActivity same = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		assertEquals("当前已是最新版本", versionRow(same));
		tapVersionRow(same);
		assertNull(shadowOf(same).getNextStartedActivity());

		// Changing the server's setting alters the answer for the next screen built, without
		// restarting the server.
		server.settings.setProperty("appversion", "1.0.10");
		AboutAppActivity newer = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		assertEquals("有新版本可以更新", versionRow(newer));
		tapVersionRow(newer);
		UpdateAppActivity update = next(newer, UpdateAppActivity.class);
		assertEquals("最新版本:1.0.10", ((TextView) update.findViewById(R.id.update_version)).getText().toString());
		click(update, R.id.btn_update_app);
		Intent browser = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ServerConnection.ServerURL.mServerAddress + "files/dfss.apk", browser.getDataString());
	}
}
