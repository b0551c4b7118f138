/*
 * Walks the car picker from brand through series to model against the test server's catalogue. It
 * then checks what the model choice stored in camcfg and how HistoryDeviceMessage shows it. A
 * second test serves an unreadable reply to all three list screens at once and expects each to
 * hide its spinner and show a notice. pick waits for each list's adapter because the lists are
 * loaded from the server.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car chosen from the server's catalogue (brand, series, model) and shown again by HistoryDeviceMessage. */
@RunWith(RobolectricTestRunner.class)
public class SelectCarActivityTest extends ServerTestSupport {

	/** Taps a row of the list once the screen has filled it from the server. */
	private static void pick(Activity activity, int listId, int position) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		await(() -> list.getAdapter() != null);
		// The row view comes from the adapter itself, so the click listener receives a real row
		// for this position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theChosenCarIsKeptInCamcfgAndShownAsTheHistoryDevice() throws Exception {
		SelectCarActivity brands = Robolectric.buildActivity(SelectCarActivity.class).setup().get();
		pick(brands, R.id.car_list, 1); // A, [奥迪], B, 宝马, F, 丰田
		SeclectSeriesActivity series = next(brands, SeclectSeriesActivity.class);
		pick(series, R.id.list_series, 1); // 奥迪, [奥迪A4L], 奥迪Q5
		SelectModelActivity models = next(series, SelectModelActivity.class);
		pick(models, R.id.list_model, 3); // 2015款, 35 TFSI, 2016款, [45 TFSI quattro]

		SharedPreferences camcfg = models.getSharedPreferences("camcfg", 0);
		// The IDs and the two sizes are those the catalogue gives for the picked model, and the
		// screen then moves on to MatchingCarActivity.
		assertEquals("1", camcfg.getString("brandID", null));
		assertEquals("101", camcfg.getString("seriesID", null));
		assertEquals("10102", camcfg.getString("modelID", null));
		assertEquals(1.826f, camcfg.getFloat("vehicleWidth", 0), 1e-4);
		assertEquals(1.227f, camcfg.getFloat("positionZ", 0), 1e-4);
		started(models, MatchingCarActivity.class);

		// The device name and firmware version are seeded directly, as other screens would leave
		// them.
		models.getSharedPreferences("ChangeWiFi", 0).edit().putString("wifiName", "xCamera-8F").commit();
		models.getSharedPreferences("shared_login", 0).edit().putString("camera_romversion", "1.0.0").commit();
		HistoryDeviceMessage history = Robolectric.buildActivity(HistoryDeviceMessage.class).setup().get();
		assertEquals("设备名称:xCamera-8F", text(history, R.id.history_wifiname));
		assertEquals("固件版本:1.0.0", text(history, R.id.history_romversion));
		// The car line joins the brand name with the three stored IDs, separated by slashes.
		assertEquals("车型:奥迪 1/101/10102", text(history, R.id.history_car));
	}

	@Test
	public void anUnreadableReplyEndsEachListsWaitWithANotice() throws Exception {
		serveUnreadable();
		ProgressBar[] spinners = { Robolectric.buildActivity(SelectCarActivity.class).setup().get().findViewById(R.id.progress_car),
				Robolectric.buildActivity(SeclectSeriesActivity.class).setup().get().findViewById(R.id.progress_series),
				Robolectric.buildActivity(SelectModelActivity.class).setup().get().findViewById(R.id.progress_model) };
		await(() -> Arrays.stream(spinners).allMatch(spinner -> spinner.getVisibility() == View.GONE));
		// Exactly three toasts, one per screen, and the latest carries the network notice.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("网络连接异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}
}
