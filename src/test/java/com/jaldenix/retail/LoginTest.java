/*
 * Drives the login screen through its local and server paths and checks what each leaves behind:
 * seeded tables, saved preferences, toasts and the next screen. The server tests call startServer
 * first, so registration, sign-in and the daily table upload have an endpoint to post to. The
 * other tests run offline against the demo account that appears on the first start of Login.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

public class LoginTest extends Harness {

	@Test
	public void firstRunCreatesTheDemoAccountAndSeedsTheDatabase() {
		Login login = start(Login.class);
		assertEquals("demo", text(login, R.id.ETlogin));
		assertEquals("demo", text(login, R.id.ETpass));
		// A first run seeds five rows into each of the stock, shop and staff tables, and other
		// tests take these as their starting counts.
		assertEquals(5, count("Stock_Table"));
		assertEquals(5, count("Shop_Table"));
		assertEquals(5, count("Staff_Table"));
		// At the default screen size the menu button is hidden; the next test repeats the check
		// with the large qualifier and expects it shown.
		assertEquals(View.INVISIBLE, login.findViewById(R.id.btMenu).getVisibility());
	}

	@Test
	@Config(qualifiers = "large")
	public void theMenuButtonShowsOnTablets() {
		assertEquals(View.VISIBLE, start(Login.class).findViewById(R.id.btMenu).getVisibility());
	}

	@Test
	public void localLoginChecksTheSavedNameAndPassword() {
		// The first start sets up the demo account, and the login checks below run on a second
		// start of the screen.
		start(Login.class);
		Login login = start(Login.class);
		type(login, R.id.ETpass, "wrong");
		click(login, R.id.btLogin);
		assertEquals("Invalid password", toast());
		// The password field still holds "wrong" here, so when both fields are wrong the name
		// check is expected to answer.
		type(login, R.id.ETlogin, "someone");
		click(login, R.id.btLogin);
		assertEquals("Invalid Username", toast());
		type(login, R.id.ETlogin, "demo");
		type(login, R.id.ETpass, "demo");
		click(login, R.id.btLogin);
		next(login, PurchaseActivity.class);
	}

	@Test
	public void registerCreatesTheAccountOnTheServer() throws Exception {
		startServer();
		Login login = start(Login.class);
		// The settings menu item leads to the registration screen.
		shadowOf(login).clickMenuItem(R.id.menu_settings);
		Register register = next(login, Register.class);
		type(register, R.id.etRegName, "Alice");
		click(register, R.id.btRegister);
		// A name without a password is refused with a prompt for both fields.
		assertEquals("Enter Username and Password", toast());
		type(register, R.id.etRegPass, "secret");
		click(register, R.id.btRegister);
		// Registration goes over the network, so the toast is polled for with waitFor instead of
		// asserted at once.
		waitFor(() -> "Registration Successful".equals(toast()));
		login = next(register, Login.class);
		assertEquals("Alice", text(login, R.id.ETlogin));
		assertEquals("secret", text(login, R.id.ETpass));

		// Registering the same name again fails, because the server answers -1 for a name it
		// already holds.
		register = start(Register.class);
		type(register, R.id.etRegName, "Alice");
		type(register, R.id.etRegPass, "other");
		click(register, R.id.btRegister);
		waitFor(() -> "Registration Failed".equals(toast()));
	}

	@Test
	public void serverLoginStoresTheAccount() throws Exception {
		startServer();
		String uid = register("Bob", "pw");
		// The saved uid is cleared so that the assertion after a good login shows the server's id
		// being stored again.
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "uid", null);
		Login login = start(Login.class);
		((CheckBox) login.findViewById(R.id.cblogin)).setChecked(true);
		type(login, R.id.ETpass, "bad");
		click(login, R.id.btLogin);
		// A rejected server login is expected to show the same toast as a failed registration.
		waitFor(() -> "Registration Failed".equals(toast()));

		type(login, R.id.ETpass, "pw");
		click(login, R.id.btLogin);
		waitFor(() -> "Successfull Authentication".equals(toast()));
		assertEquals(uid, pref("uid"));
		next(login, PurchaseActivity.class);

		// With no active network the login is refused at once with a toast, so no waitFor is
		// needed.
		ConnectivityManager net = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		click(login, R.id.btLogin);
		assertEquals("Requires Network Connectivity", toast());
	}

	@Test
	public void aRegisteredAccountUploadsItsDatabaseOnceADay() throws Exception {
		startServer();
		start(Login.class);
		register("Carol", "pw");
		start(Login.class);
		Calendar today = Calendar.getInstance();
		// Calendar months start at zero, hence the +1, and no part is zero-padded, so the seventh
		// of March reads year/3/7.
		String date = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
		waitFor(() -> date.equals(pref("Syncdate")));
		// The server keeps one row per line, so five lines mean all five seeded staff rows were
		// uploaded.
		assertEquals(5, serverRows("Staff_Table").split("\n").length);
	}
}
