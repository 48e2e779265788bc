package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.ApiServer;

/** What the tests share: screens driven as a user drives them, and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	HttpServer server;

	/** Starts the stand-in server on a free port of this machine and points the app at it. */
	void startServer() throws Exception {
		server = ApiServer.start(0);
		Utils.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Registers name on the server and keeps it as the app's account, as Register does. */
	String register(String name, String pass) {
		ContentValues cv = new ContentValues();
		cv.put("process", "register");
		cv.put("username", name);
		cv.put("password", pass);
		String uid = Utils.postDataToServer("api.php", cv);
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "name", name);
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "pass", pass);
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "uid", uid);
		return uid;
	}

	/** The rows that the server keeps of the account's table, one a line. */
	static String serverRows(String table) {
		ContentValues cv = new ContentValues();
		cv.put("process", "download");
		cv.put("uid", pref("uid"));
		cv.put("table", table);
		return Utils.postDataToServer("api.php", cv);
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen that from started last, which must be of the class expected. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Comes back to a screen that another one covered. */
	static void returnTo(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	/** The app opened as the launcher opens it, then logged in with the saved account. */
	static PurchaseActivity purchaseScreen() {
		Login login = start(Login.class);
		click(login, R.id.btLogin);
		return next(login, PurchaseActivity.class);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds, as work of other threads lands. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static Sqldatabase db() {
		return new Sqldatabase(RuntimeEnvironment.getApplication());
	}

	static long count(String table) {
		return db().getCount(table);
	}

	static String pref(String key) {
		return Utils.getSharedPreferences(RuntimeEnvironment.getApplication(), key);
	}
}
