/*
 * Tests the country picker. The search box filters a fixed list of 64 countries, and an empty
 * search brings back the full list in pinyin order. The side bar jumps to a letter, and the picked
 * row is returned to RegisterActivity as a result. rows reads countryName from each item the
 * ListView currently holds, in list order.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.utils.country.CountrySortModel;
import com.velmelio.dfss.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest extends CameraTestSupport {

	private static List<String> rows(Activity select) {
		// Reading through the ListView gives the current filtered rows, not the full list.
		ListView list = (ListView) select.findViewById(R.id.country_lv_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(((CountrySortModel) list.getItemAtPosition(i)).countryName);
		}
		return rows;
	}

	@Test
	public void theCountryPickedForRegisterIsShownThere() {
		startLocationService();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.select_country);
		// The country field starts the picker for a result. The same intent is used to build the
		// picker and later to hand back its answer.
		ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(SelectCountryActivity.class.getName(), request.intent.getComponent().getClassName());

		SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, request.intent).setup().get();
		type(select, R.id.country_et_search, "86");
		ListView list = (ListView) select.findViewById(R.id.country_lv_list);
		// With the 86 filter the rows are 台湾 then 中国, so position 1 picks 中国.
		list.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("中国", result.getStringExtra("countryName"));
		assertEquals("+86", result.getStringExtra("countryNum"));

		shadowOf(register).receiveResult(request.intent, Activity.RESULT_OK, result);
		// The register screen shows the dial code and the name separated by a tab.
		assertEquals("+86\t中国", ((TextView) register.findViewById(R.id.text_country_name)).getText().toString());
	}

	@Test
	public void aCountryIsFoundByItsChineseNameItsPinyinAndItsDialCode() {
		SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
		type(select, R.id.country_et_search, "中国");
		assertEquals("[中国]", rows(select).toString());
		// Pinyin is matched even when typed with mixed capitals.
		type(select, R.id.country_et_search, "ZhongGuo");
		assertEquals("[中国]", rows(select).toString());
		type(select, R.id.country_et_search, "86");
		assertEquals("[台湾, 中国]", rows(select).toString());
		type(select, R.id.country_et_search, "");
		List<String> all = rows(select);
		assertEquals(64, all.size());
		// within a letter, by the whole pinyin
		assertEquals("[阿尔巴尼亚, 阿尔及利亚, 阿根廷, 爱尔兰, 埃及, 阿联酋]", all.subList(0, 6).toString());
		// Both names start with tai, and guo sorts before wan, so 泰国 comes first.
		assertEquals("[泰国, 台湾]", all.subList(all.indexOf("泰国"), all.indexOf("泰国") + 2).toString());
		// The Z names close the list.
		assertEquals("[智利, 中国]", all.subList(62, 64).toString());
	}

	@Test
	public void theSideBarJumpsToTheFirstRowOfALetter() {
		SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
		SideBar bar = (SideBar) select.findViewById(R.id.country_sidebar);
		ListView list = (ListView) select.findViewById(R.id.country_lv_list);
		// 3.5/27 of the bar's height is the middle of the fourth of 27 equal bands; the test
		// expects a touch there to select D.
		float d = bar.getHeight() * 3.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, d, 0));
		// The jump and the letter dialog are handled on the main looper, so it is drained before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("丹麦", rows(select).get(list.getFirstVisiblePosition()));
		assertEquals("D", ((TextView) select.findViewById(R.id.country_dialog)).getText().toString());
	}
}
