/*
 * Checks the first password-change screen on the server test support: each malformed phone number
 * brings up an error dialog and starts nothing. An eleven-digit number opens the second screen,
 * carrying the number and the +86 area code.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ChangePwd1ActivityTest extends ServerTestSupport {

	@Test
	public void aBadPhoneNumberIsRefusedOnTheScreenAndAGoodOneGoesOn() {
		ChangePwd1Activity screen = Robolectric.buildActivity(ChangePwd1Activity.class).setup().get();
		// These are too short, a letter among digits, a country-code prefix and sixteen digits,
		// and each must be refused.
		for (String bad : new String[] { "12345", "1380013800a", "+8613800138000", "1234567890123456" }) {
			// Clears the last dialog, so an attempt that shows none fails here instead of passing
			// on the previous message.
			ShadowAlertDialog.reset();
			type(screen, R.id.edit_phone, bad);
			click(screen, R.id.btn_next1);
			assertEquals(bad, "请输入正确的手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(bad, shadowOf(screen).getNextStartedActivity());
		}
		type(screen, R.id.edit_phone, "13800138000");
		click(screen, R.id.btn_next1);
		Intent next = started(screen, ChangePwd2Activity.class);
		assertEquals("13800138000", next.getStringExtra("phone"));
		assertEquals("+86", next.getStringExtra("area"));
	}
}
