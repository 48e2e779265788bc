/*
 * Creates a shop record or edits an existing one in Shop_Table, using one form for store name,
 * contact, location, mobile number and credit balance. The launching intent decides the mode: an
 * "editing" extra switches to edit mode and "shopid" picks the row, which is loaded into the
 * fields before the user can change them. Save builds one ContentValues from the fields and either
 * updates that row by _id or inserts a new one. The activity also offers the dashboard options
 * menu to reach profile, staff, report and sync screens.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddShopActivity extends Activity {
	EditText ETshopname, ETcontactname, ETlocation, ETmobno, ETcredit;
	Button BTsave;
	Sqldatabase db;
	/**
	 * Edit mode and the row id are set once from the intent in onCreate and later decide whether
	 * save updates or inserts.
	 */
	boolean is_editing = false;
	long shopid = 0;
	double credit;

	String name;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the presence of the "editing" extra is checked, not its value; a missing "shopid"
		// leaves the id at 0.
		if (getIntent().hasExtra("editing")) {

			is_editing = true;

			shopid = getIntent().getLongExtra("shopid", 0);

		}

		name = Utils.getSharedPreferences(AddShopActivity.this, "name");
		password = Utils.getSharedPreferences(AddShopActivity.this, "pass");
		db = new Sqldatabase(this);

		setContentView(R.layout.shop);

		// The demo limit applies only to new shops: with the demo login and more than 9 shops (for
		// example 10), the screen closes, while editing an existing shop is still allowed.
		if (name.equals("demo") && password.equals("demo") && !is_editing) {
			if (db.getCount("Shop_Table") > 9) {
				Toast.makeText(AddShopActivity.this,
						"You have reached limit for Demo application",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		ETshopname = (EditText) findViewById(R.id.ETstorename);

		ETcontactname = (EditText) findViewById(R.id.ETcontactname);

		ETmobno = (EditText) findViewById(R.id.ETmobno);

		ETlocation = (EditText) findViewById(R.id.ETlocation);

		ETcredit = (EditText) findViewById(R.id.ETShopcredit);

		BTsave = (Button) findViewById(R.id.BTshopsave);

		// The cursor is moved to its first row before reading columns; each column is looked up by
		// name, so the query must return storename, contactname, mobilenumber, location and
		// balcredit.
		if (is_editing) {

			db = new Sqldatabase(this);
			Cursor c = db.getShopDetails(shopid);
			c.moveToFirst();

			ETshopname.setText(c.getString(c.getColumnIndex("storename")));

			ETcontactname
					.setText(c.getString(c.getColumnIndex("contactname")));

			ETmobno.setText(c.getString(c.getColumnIndex("mobilenumber")));
			ETlocation.setText(c.getString(c.getColumnIndex("location")));
			ETcredit.setText(c.getString(c.getColumnIndex("balcredit")));
			credit = c.getDouble(c.getColumnIndex("balcredit"));
			c.close();

		}

		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ContentValues cv = new ContentValues();

				cv.put("storename", ETshopname.getText().toString());
				cv.put("contactname", ETcontactname.getText().toString());

				cv.put("location", ETlocation.getText().toString());

				cv.put("mobilenumber", ETmobno.getText().toString());
				// The credit balance is stored as the raw field text, so no numeric parsing
				// happens and no input error is reported here.
				cv.put("balcredit", ETcredit.getText().toString());

				// In edit mode the row whose _id equals shopid is updated with every field;
				// otherwise a new row is inserted.
				if (is_editing) {
					db.sqlupdate("Shop_Table", cv, "_id",
							String.valueOf(shopid));

				} else {
					db.sqlins("Shop_Table", cv);
				}

				Toast.makeText(AddShopActivity.this, "Shop saved",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});

	}

	/**
	 * Shows the same dashboard menu used elsewhere, so the action bar offers the same navigation
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		return true;
	}

	// /to handle click event on action bar items

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every menu id handled here, including menu_Stock, which does nothing,
		// and false for any other id so the framework can handle it.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_profile:
			Intent openlay1 = new Intent(AddShopActivity.this, ProfileMenu.class);
			startActivity(openlay1);
			break;

		case R.id.menu_Stock:
			break;

		case R.id.menu_Staff:
			Intent openlay2 = new Intent(AddShopActivity.this,
					StaffActivity.class);
			startActivity(openlay2);

			break;
		case R.id.menu_report:
			Intent openlay3 = new Intent(AddShopActivity.this,
					ShowReport.class);
			startActivity(openlay3);
			break;

		case R.id.men_sync:
			Intent openlay4 = new Intent(AddShopActivity.this, Sync.class);
			startActivity(openlay4);
			break;

		default:
			result = false;

		}

		return result;

	}
}
