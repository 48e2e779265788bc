package com.jaldenix.retail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PasswordActivity extends Activity {
	Context context;
	EditText ETname, ETold, ETnew, ETconfirm;

	/**
	 * This Activity is for Changing Password for security purpose
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		context = this;
		Button b1 = (Button) findViewById(R.id.btPassSave);
		ETname = (EditText) findViewById(R.id.ETproUName);
		ETold = (EditText) findViewById(R.id.etOLDPASS);
		ETnew = (EditText) findViewById(R.id.etNewPass);
		ETconfirm = (EditText) findViewById(R.id.etConpass);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String old = Utils.getSharedPreferences(context, "pass");
				String Uname = Utils.getString(ETname);// To get the Username value
													// from form
				String oldpass = Utils.getString(ETold); // To get the old Password
														// value from form
				String pass = Utils.getString(ETnew); // To get the new Password value
													// from form
				String cpass = Utils.getString(ETconfirm); // To get the Confirm
														// Password value from
														// form
				if (old.equalsIgnoreCase(oldpass)) { // checking old password
														// with already saved
														// password
					if (Utils.lastIndexOfUCL(Uname) > -1) { // checking for an
															// uppercase
															// alphabet in
															// user name
						try {
							if (pass.equals(cpass) && pass.length() > 0) { // verifies
																// new password
																// with
																// confirm
																// password
								Utils.setSharedPreferences(context,"pass",pass);// Overwriting
																// new
																// password in
																// preferences
								Utils.setSharedPreferences(context,"name",Uname);// Overwriting
																// user name
							
								Toast.makeText(context, "Username and Password changed",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,"Password Do not match", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(context, "Enter New Password",Toast.LENGTH_SHORT).show();
						}

					} else { // Requesting an uppercase alphabet in
								// user name
						Toast.makeText(context,
								"Enter atleast one Uppercase alphabet",Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(context, "Invalid Password", Toast.LENGTH_SHORT)
							.show(); // incase of a incorrect password
				}

			}

		});
	}
}
