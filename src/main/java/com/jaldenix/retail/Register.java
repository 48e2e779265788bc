/*
 * Takes a username and password and, when both are filled and a network is up, posts a register
 * request to api.php on a background thread. The reply is kept in response, and showResult is
 * posted back to the main thread. There a numeric reply of zero or more saves name, pass and uid
 * and moves on to Login.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Creates an account on the server and keeps it as the app's account.
 */
public class Register extends Activity {
	private Handler mHandler;
	EditText ETname, ETpass;
	Context context;
	String uname, pass, response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		// Created on the main thread, so runnables posted to it run there and may touch views.
		mHandler = new Handler();
		ETname = (EditText) findViewById(R.id.etRegName);
		ETpass = (EditText) findViewById(R.id.etRegPass);
		Button bt = (Button) findViewById(R.id.btRegister);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				uname = Utils.getString(ETname);
				pass = Utils.getString(ETpass);
				// Utils.getString returns null for an empty field.
				if (uname == null || pass == null) {
					Toast.makeText(context, "Enter Username and Password", Toast.LENGTH_SHORT).show();
				} else if (!Utils.CheckNet(context)) {
					Toast.makeText(context, "Requires Network Connectivity", Toast.LENGTH_LONG).show();
				} else {
					final ContentValues cv = new ContentValues();
					cv.put("process", "register");
					cv.put("username", uname);
					cv.put("password", pass);
					// Network I/O must stay off the main thread, which Android forbids for it.
					new Thread() {
						public void run() {
							response = Utils.postDataToServer("api.php", cv);
							mHandler.post(showResult);
						}
					}.start();
				}
			}
		});
	}

	private Runnable showResult = new Runnable() {
		public void run() {
			try {
				// A reply of " 12\n" trims to 12 and is saved as uid "12"; an error text fails to
				// parse and falls through to the failure toast.
				int id = Integer.parseInt(response.trim());
				// Zero counts as a valid id; only negative numbers fail.
				if (id > -1) {
					Toast.makeText(context, "Registration Successful", Toast.LENGTH_SHORT).show();
					Utils.setSharedPreferences(context, "name", uname);
					Utils.setSharedPreferences(context, "pass", pass);
					Utils.setSharedPreferences(context, "uid", "" + id);
					startActivity(new Intent(context, Login.class));
					finish();
					return;
				}
			} catch (NumberFormatException e) {
			}
			Toast.makeText(context, "Registration Failed", Toast.LENGTH_SHORT).show();
		}
	};
}
