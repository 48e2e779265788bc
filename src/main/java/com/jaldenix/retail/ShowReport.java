/*
 * Lists every stored bill newest first, one row each with its date and amounts.
 */
package com.jaldenix.retail;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * The stored bills: date, amount and balance.
 */
public class ShowReport extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// billdate holds milliseconds, so it is divided by 1000 before SQLite reads it as Unix
		// seconds.
		setListAdapter(StockActivity.twoLineAdapter(this, new Sqldatabase(this).sqlQuery(
				"select _id, date(billdate / 1000, 'unixepoch', 'localtime') as title,"
						+ " 'Amount ' || billamount || '   Balance ' || billcredit as detail from Bill_Report_Table order by _id desc")));
	}
}
