/*
 * Shows profile buttons that open the profile and password screens and reprint the last bill, plus
 * an options menu that opens the staff, report and sync screens. onCreate loads the saved name and
 * password once, and both screen-opening listeners refuse to navigate when both equal "demo",
 * ignoring case. Reprinting rebuilds the previous bill from values kept in preferences and its
 * items from the database, and hands them to BluetoothChat as intent extras.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Profile menu: opens the profile and password screens (not for the demo
 * account) and reprints the previous bill.
 */
public class ProfileMenu extends Activity {

	/**
	 * Read once in onCreate, so a password changed in another screen is seen only after this
	 * activity is recreated.
	 */
	String name, password;
	private Button btProfile, btPassword, btPrint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilemenu);
		btProfile = (Button) findViewById(R.id.btPromenu);
		btPassword = (Button) findViewById(R.id.btpasspromenu);
		btPrint = (Button) findViewById(R.id.btprintpromenu);
		btProfile.setOnClickListener(openProfile);
		btPassword.setOnClickListener(openPassword);
		btPrint.setOnClickListener(print);
		name = Utils.getSharedPreferences(this,"name");
		password =Utils.getSharedPreferences(this,"pass");

	}

	View.OnClickListener openProfile = new View.OnClickListener() {
		public void onClick(View v) {
			// The block needs both fields to be "demo", so a demo name with a changed password
			// still opens the profile.
			if (name.equalsIgnoreCase("demo")
					&& password.equalsIgnoreCase("demo")) {
				Toast.makeText(ProfileMenu.this,
						"Demo Application : You cannot personalize your profile",
						Toast.LENGTH_SHORT).show();

			} else {
				Intent openlay1 = new Intent(ProfileMenu.this, profile.class);
				startActivity(openlay1);
			}

		}
	};

	View.OnClickListener openPassword = new View.OnClickListener() {
		public void onClick(View v) {
			if (name.equalsIgnoreCase("demo")
					&& password.equalsIgnoreCase("demo")) {
				Toast.makeText(ProfileMenu.this,
						"Demo Application : You cannot personalize your profile",
						Toast.LENGTH_SHORT).show();

			} else {
				Intent openlay1 = new Intent(ProfileMenu.this,
						PasswordActivity.class);
				startActivity(openlay1);
			}

		}

	};

	View.OnClickListener print = new View.OnClickListener() {
		public void onClick(View v) {
			printPreviousBill();
		}
	};

	/**
	 * The saved "Balance" value marks that a previous bill exists; when it is null, nothing else
	 * is read.
	 */
	public void printPreviousBill() {
		String bal = Utils.getSharedPreferences(this,"Balance");
		if (bal == null) {
			Toast.makeText(this, "No Previous bill", Toast.LENGTH_SHORT).show();
		} else {
			String adv = Utils.getSharedPreferences(this,"Advance");
			String dis = Utils.getSharedPreferences(this,"Discount");
			String gtotal = Utils.getSharedPreferences(this,"gtotal");
			String vat = Utils.getSharedPreferences(this,"Vat");
			// The saved bill id is used to fetch that bill's item list from Sqldatabase.
			String previousbillid =Utils.getSharedPreferences(this,"previousbillid");
			String shopname = Utils.getSharedPreferences(this,"shopname");
			String amount = Utils.getSharedPreferences(this,"Amount");
			Sqldatabase db = new Sqldatabase(this);
			// Every total is passed as its saved string under the same key it was stored with,
			// except "Vat", which goes through "" + vat.
			Intent i = new Intent(this, BluetoothChat.class);
			i.putExtra("itemlist", db.getItemArrayList(previousbillid));
			i.putExtra("Amount", amount);
			i.putExtra("Balance", bal);
			i.putExtra("Advance", adv);
			i.putExtra("Vat", "" + vat);
			i.putExtra("Discount", dis);
			i.putExtra("shopname", shopname);
			i.putExtra("gtotal", gtotal);
			startActivity(i);
			// Finishing here means returning from the print screen skips this menu.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		
		case R.id.menu_Staff:
			Intent openlay2 = new Intent(this, StaffActivity.class);
			startActivity(openlay2);
			return true;

		case R.id.menu_report:
			Intent openlay3 = new Intent(this, ShowReport.class);
			startActivity(openlay3);
			return true;

		case R.id.men_sync:
			Intent openlay4 = new Intent(this, Sync.class);
			startActivity(openlay4);
			return true;

		// Profile and Stock are consumed without any action, while returning false for unknown
		// items lets the system handle them.
		case R.id.menu_profile:
		case R.id.menu_Stock:
			return true;

		default:
			return false;
		}

	}

}
