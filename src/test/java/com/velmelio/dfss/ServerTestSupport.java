package com.velmelio.dfss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.stubs.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Each test gets a fresh app server stand-in at the address surefire sets (dfss.server.url). */
public abstract class ServerTestSupport {

	protected AppServer server;
	private HttpServer unreadable;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(ServerConnection.ServerURL.mServerAddress);
		server.start();
	}

	@After
	public void stopServer() {
		// Both servers are stopped so the port is free for the next test.
		server.stop();
		if (unreadable != null) {
			unreadable.stop(0);
		}
	}

	/** In the app server's place, one whose every reply is a web page, as a portal's login would answer. */
	protected void serveUnreadable() throws Exception {
		server.stop();
		URI uri = URI.create(ServerConnection.ServerURL.mServerAddress);
		// A backlog of 0 means the system default.
		unreadable = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		unreadable.createContext("/", ex -> {
			byte[] page = "<html><body>login</body></html>".getBytes("UTF-8");
			// The length is known in advance, so the body is sent with a fixed length.
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
		});
		unreadable.start();
	}

	/** Runs the main looper until the condition holds, while the screens' worker threads call out. */
	protected static boolean poll(long millis, Callable<Boolean> condition) throws Exception {
		// This checks every 50 ms and idles the main looper each time so posted UI work runs. On
		// timeout it returns false without failing. poll(n, () -> false) simply runs the looper
		// for n ms.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	protected static void await(Callable<Boolean> condition) throws Exception {
		// A 15 s limit is used for anything run on worker threads.
		if (!poll(15000, condition)) {
			fail("timed out");
		}
	}

	/** An account made as RegisterActivity makes one; returns its userid. */
	protected String register(String phone, String password) throws Exception {
		ServerConnection.GetCode(phone, "+86");
		ServerConnection.Register(phone, password, "+86", server.codeFor(phone), "张三");
		return new JSONObject(ServerConnection.Login(phone, password)).getJSONObject("data").getString("userid");
	}

	protected static boolean loginSucceeds(String phone, String password) throws Exception {
		return new JSONObject(ServerConnection.Login(phone, password)).getString("success").equals("true");
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The looper is idled so that work posted by the click runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the screen that the given one started next, checked to open that type. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails when nothing was started or another screen was. The message shows the intent.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + ", was " + intent);
		}
		return intent;
	}

	/** Opens the screen that the given one started next, with its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}
}
