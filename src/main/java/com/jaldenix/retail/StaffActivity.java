/*
 * Shows every staff row sorted by name, with the contact number as the second line. A tap opens
 * the editor with the row's _id as a string extra, and the add button opens the add screen.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the staff; from here they are added and edited.
 */
public class StaffActivity extends Activity {
	Sqldatabase db;
	SimpleCursorAdapter staff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff);
		db = new Sqldatabase(this);
		// Starts with no cursor; onResume gives it one.
		staff = StockActivity.twoLineAdapter(this, null);
		ListView lv = (ListView) findViewById(R.id.LVstaff);
		lv.setAdapter(staff);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(StaffActivity.this, EditStaffActivity.class).putExtra("id", String.valueOf(id)));
			}
		});
		findViewById(R.id.btAddStaff).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StaffActivity.this, AddStaffActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requeried on each resume so rows added or edited in the other screens show on return;
		// changeCursor closes the previous cursor.
		staff.changeCursor(db.sqlQuery("select _id, name as title, contactnumber as detail from Staff_Table order by name"));
	}
}
