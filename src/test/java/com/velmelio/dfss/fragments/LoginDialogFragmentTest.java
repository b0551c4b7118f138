/*
 * Shows LoginDialogFragment on a bare Activity's fragment manager, runs the looper so the dialog's
 * view exists, and checks that the login and register buttons each toast the name of their own id.
 */
package com.velmelio.dfss.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velmelio.dfss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogFragmentTest {

	@Test
	public void theDialogsButtonsAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginDialogFragment dialog = new LoginDialogFragment();
		dialog.show(activity.getFragmentManager(), "login");
		// show only commits a fragment transaction; idling the main looper lets it run so that
		// getView returns the view.
		shadowOf(Looper.getMainLooper()).idle();

		dialog.getView().findViewById(R.id.dia_login).performClick();
		assertEquals("dia_login", ShadowToast.getTextOfLatestToast());
		dialog.getView().findViewById(R.id.dia_register).performClick();
		assertEquals("dia_register", ShadowToast.getTextOfLatestToast());
	}
}
