/*
 * Adds a staff member to Staff_Table from a form with name, join date, address and contact number,
 * all stored as typed text. Save requires a name longer than three characters, inserts the row
 * with advance paid and salary set to "0", then opens StaffActivity and closes this screen.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddStaffActivity extends Activity {
	EditText ETname, ETjoindate, ETaddress, ETcontactno;
	Button BTsave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addstaff);

		ETname = (EditText) findViewById(R.id.ETstaffName);
		ETjoindate = (EditText) findViewById(R.id.etJdate);
		ETcontactno = (EditText) findViewById(R.id.etcNo);
		ETaddress = (EditText) findViewById(R.id.etsAdd);

		BTsave = (Button) findViewById(R.id.btstaffSave);

		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {

					// A name must have at least 4 characters: "Ann" shows "Enter Name", while
					// "Anna" is saved.
					if (ETname.getText().toString().length() > 3) {
						ContentValues cv = new ContentValues();

						cv.put("name", ETname.getText().toString());
						cv.put("joindate", ETjoindate.getText().toString());
						cv.put("address", ETaddress.getText().toString());
						Log.i("address iinsert",
								ETaddress.getText().toString());

						cv.put("contactnumber", ETcontactno.getText().toString());

						Log.i("staff ", ETcontactno.getText().toString());
						// New staff start with zero advance and zero salary, stored as text.
						cv.put("advance_paid", "0");
						cv.put("salary", "0");

						new Sqldatabase(AddStaffActivity.this).sqlins(
								"Staff_Table", cv);

						Intent openlay1 = new Intent(AddStaffActivity.this,
								StaffActivity.class);
						startActivity(openlay1);
						finish();
					} else {
						Toast.makeText(AddStaffActivity.this, "Enter Name",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Any exception during the insert or navigation shows this message and leaves
					// the form open.
					Toast.makeText(AddStaffActivity.this, "Enter Valid Values",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

}
