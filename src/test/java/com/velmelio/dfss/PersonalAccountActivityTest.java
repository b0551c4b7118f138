/*
 * Exercises the account screen's avatar, nickname and password rows, and the personal tab's
 * avatar, for a user whose login is written straight into shared_login. logIn first registers the
 * account on the test server. Each test then checks both what the server holds afterwards, by
 * logging in again or reading the nickname, and what the screens and preferences show. For the
 * avatar tests, PersonalFragment is added to a bare FragmentActivity to stand in for the tab.
 * NATIVE graphics mode gives decoded bitmaps real pixels, so their colours can be compared.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.dfss.fragments.PersonalFragment;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.http.ServerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rows of PersonalAccountActivity (avatar, nickname, password) for a logged-in user on a Chinese phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalAccountActivityTest extends CameraTestSupport {

	/**
	 * Used both to register and to log in again, so the server-side checks look up the same
	 * account.
	 */
	private static final String PHONE = "13800138000";

	/** The account as LoginActivity leaves it in shared_login. */
	private SharedPreferences logIn() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared_login", 0);
		// The userid stored is whatever register returns for this phone and password.
		prefs.edit().putBoolean("login", true).putString("userid", register(PHONE, "secret1")).putString("phone", PHONE)
				.putString("usernick", "张三").putString("userhead", "").commit();
		return prefs;
	}

	/**
	 * Only the top-left pixel is read; the test images are one solid colour, so that pixel stands
	 * for the whole avatar. It throws ClassCastException if the view holds anything but a
	 * BitmapDrawable.
	 */
	private static int shownColor(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void aPickedAvatarIsKeptUploadedAndShownAgainOnThePersonalTab() throws Exception {
		SharedPreferences prefs = logIn();
		joinWifi("home", false);
		startLocationService();
		ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
		tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment()).commitNow();
		ImageView tabHead = (ImageView) tab.get().findViewById(R.id.personal_head);

		// An 8×8 solid red PNG is registered as the content of a media URI, so the picker result
		// below resolves to known bytes.
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class).setup().get();
		click(account, R.id.layout_account_head);
		// The head row must launch a GET_CONTENT picker for a result. That result is then
		// delivered by hand, carrying the registered URI.
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		await(() -> prefs.getBoolean("newhead", false));

		File head = new File(Environment.getExternalStorageDirectory(), "dfss/data/head.png");
		assertEquals(Color.RED, BitmapFactory.decodeFile(head.getPath()).getPixel(0, 0));
		assertEquals(Color.RED, shownColor((ImageView) account.findViewById(R.id.account_head)));
		// The stored userhead is the server address followed by head/1.png, the uploaded file's
		// location.
		assertEquals(ServerConnection.ServerURL.mServerAddress + "head/1.png", prefs.getString("userhead", null));

		// Pausing and resuming the tab makes it show the new avatar. Once it is shown, newhead is
		// back to false.
		tab.pause().resume();
		await(() -> shownColor(tabHead) == Color.RED);
		assertFalse(prefs.getBoolean("newhead", true));
	}

	@Test
	public void aTabClosedWhileItsAvatarLoadsIsLeftAlone() throws Exception {
		// Port 0 takes any free port on the camera's address. The 10-second accept timeout stops
		// the test from hanging if fewer than two downloads connect.
		ServerSocket heads = new ServerSocket(0, 50, InetAddress.getByName(CameraConnection.CameraServerURL.IP));
		heads.setSoTimeout(10000);
		// The avatar URL points at this socket. newhead set to true makes the tab fetch the avatar
		// on resume as well.
		logIn().edit().putString("userhead", "http://" + CameraConnection.CameraServerURL.IP + ":" + heads.getLocalPort() + "/head/1.png")
				.putBoolean("newhead", true).commit();
		joinWifi("home", false);
		startLocationService();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on background threads after the tab is gone land in crash instead of
		// ending the run. The previous handler is restored in finally, so later tests get the
		// usual one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try {
			ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
			tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment()).commitNow();
			// the view's download and onResume's both wait on the avatar's host while the tab closes; then both fail
			Socket first = heads.accept(), second = heads.accept();
			tab.pause().stop().destroy();
			// Closing both connections without a reply makes each pending download fail after the
			// tab has been destroyed.
			first.close();
			second.close();
			heads.close();
			// Two seconds with nothing in crash means both late failures were absorbed.
			assertFalse(poll(2000, () -> crash.get() != null));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void theNickRowChangesTheNicknameOnTheServerAndTheScreen() throws Exception {
		logIn();
		ActivityController<PersonalAccountActivity> controller = Robolectric.buildActivity(PersonalAccountActivity.class).setup();
		PersonalAccountActivity account = controller.get();
		click(account, R.id.layout_account_nick);
		ChangeNickActivity nick = next(account, ChangeNickActivity.class);
		assertEquals("张三", ((TextView) nick.findViewById(R.id.edit_nick)).getText().toString());
		type(nick, R.id.edit_nick, "李四");
		click(nick, R.id.btn_nick);
		await(nick::isFinishing);

		// A fresh login returns the nickname the server now holds, which shows the change reached
		// the server and not just the screen.
		assertEquals("李四", new JSONObject(ServerConnection.Login(PHONE, "secret1")).getJSONObject("data").getString("usernick"));
		started(nick, MainActivity.class);
		// The account screen reads the nickname again on resume, so this round shows the new one.
		controller.pause().resume();
		assertEquals("李四", ((TextView) account.findViewById(R.id.account_nick)).getText().toString());
	}

	@Test
	public void thePasswordRowChangesThePasswordWithTheSmsCode() throws Exception {
		SharedPreferences prefs = logIn();
		PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class).setup().get();
		click(account, R.id.layout_account_pwd);
		ChangePwd1Activity phone = next(account, ChangePwd1Activity.class);
		type(phone, R.id.edit_phone, PHONE);
		click(phone, R.id.btn_next1);
		ChangePwd2Activity code = next(phone, ChangePwd2Activity.class);
		click(code, R.id.btn_code);
		// The test server records the SMS code it issued, and the code is typed back as a user
		// would.
		await(() -> server.codeFor(PHONE) != null);
		type(code, R.id.edit_code, server.codeFor(PHONE));
		click(code, R.id.btn_next2);
		ChangePwd3Activity passwords = next(code, ChangePwd3Activity.class);
		type(passwords, R.id.edit_pwdold, "secret1");
		type(passwords, R.id.edit_pwd1, "secret9");
		type(passwords, R.id.edit_pwd2, "secret9");
		click(passwords, R.id.btn_next3);
		await(passwords::isFinishing);

		assertTrue(loginSucceeds(PHONE, "secret9"));
		assertFalse(loginSucceeds(PHONE, "secret1"));
		// A successful change clears the local login and sends the user to LoginActivity.
		assertFalse(prefs.getBoolean("login", true));
		started(passwords, LoginActivity.class);
	}

	@Test
	public void anUnreadableReplyToThePasswordChangeIsReported() throws Exception {
		logIn();
		ChangePwd3Activity passwords = Robolectric.buildActivity(ChangePwd3Activity.class, new Intent().putExtra("user_phone", PHONE)).setup().get();
		// From here on the server answers with something that is not a valid reply, and the screen
		// must report it in a toast.
		serveUnreadable();
		type(passwords, R.id.edit_pwdold, "secret1");
		type(passwords, R.id.edit_pwd1, "secret9");
		type(passwords, R.id.edit_pwd2, "secret9");
		click(passwords, R.id.btn_next3);
		await(() -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
	}
}
