/*
 * Runs the login screen, which checks the typed username and password either against credentials
 * saved in preferences or, when the checkbox is ticked, against the server's "api.php" endpoint.
 * onCreate starts a background daily sync, pre-fills the form from preferences and, if reading
 * them throws, falls back to demo credentials and seeds five demo rows per table. For a server
 * login, a worker thread stores the reply in `response` and posts `showResult` to `mHandler`.
 * `showResult` saves the accepted credentials and opens PurchaseActivity.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Login extends Activity {
	/**
	 * Created in onCreate on the main thread, so `showResult` posted from the worker thread runs
	 * where toasts and dialogs may be touched.
	 */
	private Handler mHandler;
	/**
	 * Filled on the click before the worker thread starts, and read only by that thread.
	 */
	ContentValues cv;
	Button bt;
	String uname;
	String pass;
	EditText ETname;
	EditText ETpass;
	Context contect;
	/**
	 * Saved credentials loaded in onCreate; the offline check in the click handler compares the
	 * typed values against these.
	 */
	String name, password;
	/**
	 * Written by the worker thread, then read by `showResult` after it is posted to the main
	 * thread.
	 */
	String response;
    CheckBox cb;
	Sqldatabase db;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		contect = this;//To get context of current forms
		/*
		 * Code for synchronisation on daily basis
		 */
		new Thread(){
			// Sync runs on its own thread so onCreate does not wait on it, and is skipped whenever
			// Utils.checkdemo returns true.
			public void run(){	
				if(!Utils.checkdemo(contect)){
					Utils.dailysync(contect);
				}

			}
		}.start();
		ETname = (EditText) findViewById(R.id.ETlogin);//Getting the values from Login form.Username
		cb = (CheckBox)findViewById(R.id.cblogin);
		mHandler = new Handler();
		ETpass = (EditText) findViewById(R.id.ETpass); //Getting the values from Login form, Password
		Button BTMenu = (Button) findViewById(R.id.btMenu);
		if (Utils.isTablet(this)) {
			BTMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					openOptionsMenu();
				}

			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout on phones.
			BTMenu.setVisibility(View.INVISIBLE);
		}
			try {
				name = Utils.getSharedPreferences(contect,"name");//Getting the saved username
				password =Utils.getSharedPreferences(contect,"pass");// Getting the saved password
				// An empty saved name is treated as no account yet, so the form is filled with
				// demo/demo.
				if (name.length() > 0) {// checking whether the user is first time user or not
					ETname.setText(name);//Sets already registered usernam in form
					ETpass.setText(password);//Sets already registered password in form
				} else {
					ETname.setText("demo");
					ETpass.setText("demo");
				}

			} catch (Exception e) {
				// Reached when reading or checking the saved name throws, for instance
				// name.length() on a null name; the demo login is saved and the database is
				// prepared.
				ETname.setText("demo");
				ETpass.setText("demo");
				Utils.setSharedPreferences(contect,"name", "demo");
				Utils.setSharedPreferences(contect,"pass", "demo");
				db = new Sqldatabase(this);
				String selection = "select * from " + "Staff_Table";
				Cursor c = db.sqlQuery(selection);
				try{
				// Seeding happens only when Staff_Table is empty; i = 0..4 gives "Item 0".."Item
				// 4", "Store 0".."Store 4" and "Customer 0".."Customer 4", and insert errors are
				// swallowed so the cursor and database still get closed.
				if (c.getCount() <=0) {
					for (int i = 0; i < 5; i++) {
						addItem(i);
						addShop(i);
						addStaff(i);
					}
				}} catch (Exception e1) {
			}
				c.close();
				db.sqlclose();

		}
		bt = (Button) findViewById(R.id.btLogin);
		bt.setOnClickListener(new View.OnClickListener() {//When Login button is clicked
					public void onClick(View arg0) {
						uname = ETname.getText().toString();
						pass = ETpass.getText().toString();
							try {
								if(!cb.isChecked())
								{
								// When name is null this call throws, which sends control to the
								// catch below, where only demo/demo opens the purchase screen.
								if (name.length() > 0) {// checking for first time user
								}
								// Both comparisons ignore case, so typing "DEMO" matches a saved
								// "demo".
								if (uname.equalsIgnoreCase(name)) { // old user
									if (pass.equalsIgnoreCase(password)) { // saved password matches
										login();

									} else {
										Toast.makeText(contect, "Invalid password",Toast.LENGTH_SHORT).show();
									}

								} else { // unknown user
									Toast.makeText(contect, "Invalid Username",Toast.LENGTH_SHORT).show();
								}
								}
								else if(cb.isChecked())
								{
									// A ticked checkbox means a server login, which needs a
									// network connection.
									if (Utils.CheckNet(contect)) {
										cv = new ContentValues();
										cv.put("process", "login");
										cv.put("username", uname);
										cv.put("password", pass);
										showConnectingProgreesDialog(contect,
												true, "Connecting to server");
										// The network call runs off the main thread; its result
										// reaches the UI only through mHandler.post(showResult).
										new Thread() {
											public void run() {
												response = Utils
														.postDataToServer(
																"api.php", cv);
												mHandler.post(showResult);
											}

										}.start();

									} else {
										Toast.makeText(contect,
												"Requires Network Connectivity",
												Toast.LENGTH_LONG).show();
									}
								}

							} catch (Exception e) {

								// Fallback for any exception in the checks above: demo/demo still
								// logs in, and anything else is asked to register.
								if (uname.equalsIgnoreCase("demo")) {
									if (pass.equalsIgnoreCase("demo")) {
										// Start application

										login();
									} else {
										Toast.makeText(contect,"Please Register", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(contect,
											"Please Register", Toast.LENGTH_SHORT).show();
								}

							}

					}
				});

	}

	private Runnable showResult = new Runnable() {

		// Closes the progress dialog that was opened before the request.
		public void run() {
			showConnectingProgreesDialog(contect, false,
					"Connecting to server");
			Log.i("response", response);
			try {
				// The reply must be a plain integer user id, e.g. "12" logs in with uid "12", "-1"
				// gives "Registration Failed", and "error" fails parsing and shows "Registration
				// Failed : error".
				int id = Integer.parseInt(response);
				if (id > -1) {
					Toast.makeText(contect, "Successfull Authentication",
							Toast.LENGTH_SHORT).show();
				
					// Saving the accepted credentials lets the next start pre-fill them and the
					// offline check accept them.
					Utils.setSharedPreferences(contect,"name", uname);
					Utils.setSharedPreferences(contect,"pass", pass);
					Utils.setSharedPreferences(contect,"uid", "" + id);
					login();
					// Login is finished only on this path; the offline login() call leaves it on
					// the back stack.
					finish();

				} else {
					Toast.makeText(contect, "Registration Failed",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(contect, "Registration Failed : " + response,
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	public void login() {
		Intent openlay1 = new Intent(this, PurchaseActivity.class);// opens the purchase activity
		startActivity(openlay1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_settings:
			// Opening Register also finishes Login, so Back does not return here.
			Intent openlay1 = new Intent(this, Register.class);
			startActivity(openlay1);
			finish();
			return true;
		default:
			return false;
		}

	}

	/*
	 * Only Used for resetting Databse for demo purpose
	 */

	void addItem(int i) {//adding Items for demo purpose
		// Demo stock row whose item code equals the loop index, with zero price, quantity and VAT.
		ContentValues cv = new ContentValues();

		cv.put("itemname", "Item " + i);
		cv.put("itemcode", i);
		cv.put("itemprice", 0.0);
		cv.put("itemquantity", 0);
		cv.put("itemvat", 0);
		db.sqlins("Stock_Table", cv);

	}

	void addShop(int i) {//adding Shop for demo Purpose
		ContentValues cv = new ContentValues();

		// Demo shop row with placeholder contact details and zero credit balance.
		cv.put("storename", "Store " + i);
		cv.put("contactname", "Name");
		cv.put("location", "Address");
		cv.put("mobilenumber", "9000000000");
		cv.put("balcredit", 0.0);

		db.sqlins("Shop_Table", cv);
	}

	void addStaff(int i) {//adding Staff for demo Purpose
		ContentValues cv = new ContentValues();
		// Demo staff row with a fixed join date and zero advance and salary.
		cv.put("name", "Customer " + i);
		cv.put("joindate", "12/10/2012");
		cv.put("address", "Address");
		cv.put("contactnumber", "9000000000");
		cv.put("advance_paid", 0);
		cv.put("salary", 0);
		db.sqlins("Staff_Table", cv);
	}

	/**
	 * Holds the dialog opened by a show call so a later hide call can cancel it.
	 */
	ProgressDialog conectingDialog;

	public void showConnectingProgreesDialog(Context context, Boolean show,
			String Message) {
		// true builds and shows a new dialog; false cancels the stored one, so a false call needs
		// an earlier true call.
		if (show) {
			conectingDialog = new ProgressDialog(context);
			conectingDialog.setMessage(Message);
			conectingDialog.show();
			System.out.println("Shown dialog");
		} else {

			conectingDialog.cancel();
		}

	}

}
