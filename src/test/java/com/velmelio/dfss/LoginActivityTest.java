/*
 * Runs the account flow on the test server: registering with the SMS code the server issued,
 * logging in with a wrong and then the right password, and resetting a forgotten password. Each
 * test starts joined to an ordinary WiFi network with LocationService running. A successful login
 * must store the user in shared_login, open MainActivity and bind the car chosen in camcfg to the
 * user on the server.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.velmelio.dfss.http.ServerConnection;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Accounts through RegisterActivity, LoginActivity and ForgetPasswordActivity, on a Chinese phone (area +86). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LoginActivityTest extends CameraTestSupport {

	private static final String PHONE = "13800138000";

	@Before
	public void onMobileData() {
		joinWifi("home", false);
		startLocationService();
	}

	@Test
	public void anAccountRegisteredWithTheSmsCodeLogsInWithTheCarChosenAndAWrongPasswordIsRefused() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.reg_personal, "张三");
		type(register, R.id.reg_phone, PHONE);
		click(register, R.id.btn_getcode);
		// The code is sent in the background, so the test waits until the server holds one for the
		// phone before typing it.
		await(() -> server.codeFor(PHONE) != null);
		type(register, R.id.reg_code, server.codeFor(PHONE));
		type(register, R.id.reg_pwd, "secret1");
		((CheckBox) register.findViewById(R.id.reg_check)).setChecked(true);
		click(register, R.id.btn_register);
		await(register::isFinishing);

		LoginActivity login = next(register, LoginActivity.class);
		// The car's brand, series and model are stored before logging in, and the model is checked
		// on the server at the end.
		login.getSharedPreferences("camcfg", 0).edit().putString("brandID", "1").putString("seriesID", "101")
				.putString("modelID", "10102").commit();
		type(login, R.id.edit_username, PHONE);
		type(login, R.id.edit_password, "secret2");
		click(login, R.id.btn_login);
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must not mark the user as logged in.
		assertFalse(login.getSharedPreferences("shared_login", 0).getBoolean("login", false));

		type(login, R.id.edit_password, "secret1");
		click(login, R.id.btn_login);
		await(login::isFinishing);
		SharedPreferences prefs = login.getSharedPreferences("shared_login", 0);
		assertTrue(prefs.getBoolean("login", false));
		assertEquals("1", prefs.getString("userid", null));
		assertEquals(PHONE, prefs.getString("phone", null));
		assertEquals("张三", prefs.getString("usernick", null));
		Intent main = started(login, MainActivity.class);
		assertEquals(2, main.getIntExtra("flag", 0));
		// Masking leaves only the CLEAR_TOP bit, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The device is bound after the login finishes, so the test waits until the server reports
		// success for user 1 before reading the model.
		await(() -> new JSONObject(ServerConnection.GetDeviceByUser("1")).getString("success").equals("true"));
		assertEquals("10102", new JSONObject(ServerConnection.GetDeviceByUser("1")).getJSONArray("data").getJSONObject(0).getString("modid"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		register(PHONE, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.text_forgetpwd);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.forget_phone, PHONE);
		click(forget, R.id.btn_forgetcode);
		await(() -> server.codeFor(PHONE) != null);
		type(forget, R.id.forget_code, server.codeFor(PHONE));
		type(forget, R.id.forget_newpwd, "secret9");
		type(forget, R.id.forget_repeatpwd, "secret9");
		click(forget, R.id.btn_forget);
		await(forget::isFinishing);

		// The new password works, and the old one no longer does.
		assertTrue(loginSucceeds(PHONE, "secret9"));
		assertFalse(loginSucceeds(PHONE, "secret1"));
	}
}
