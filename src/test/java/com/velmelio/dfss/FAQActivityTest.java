/*
 * Checks that FAQActivity lists the server's FAQ entries in file order, one question and answer
 * per row, with the reminder hidden. With the server stopped, the list must be empty and the
 * reminder shown.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velmelio.dfss.stubs.server.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest extends ServerTestSupport {

	/** The screen's list once it has asked the server. */
	private static FAQActivity open() throws Exception {
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		// Waits for the adapter, which is set in both the online and offline cases.
		await(() -> ((ListView) faq.findViewById(R.id.faq_list)).getAdapter() != null);
		return faq;
	}

	@Test
	public void theServersFaqIsListedAndAReminderShownWithoutIt() throws Exception {
		// Lines starting with # and blank lines are not entries; a remaining line such as Q|A must
		// come back as the row with question Q and answer A.
		List<String> rows = Files.readAllLines(new File(AppServer.DIR, "faq.txt").toPath()).stream()
				.filter(line -> !line.startsWith("#") && !line.trim().isEmpty()).collect(Collectors.toList());
		FAQActivity faq = open();
		ListAdapter list = ((ListView) faq.findViewById(R.id.faq_list)).getAdapter();
		assertEquals(rows.size(), list.getCount());
		for (int i = 0; i < rows.size(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItem(i);
			assertEquals(rows.get(i), row.get("question") + "|" + row.get("answer"));
		}
		assertEquals(View.GONE, faq.findViewById(R.id.faq_remind).getVisibility());

		server.stop();
		FAQActivity offline = open();
		assertEquals(0, ((ListView) offline.findViewById(R.id.faq_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.faq_remind).getVisibility());
	}
}
