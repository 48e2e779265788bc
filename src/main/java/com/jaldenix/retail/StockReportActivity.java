/*
 * Lists every item with its current stock and the total quantity sold across all bills.
 */
package com.jaldenix.retail;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Each item's stock and the quantity sold of it.
 */
public class StockReportActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left join keeps items never sold, whose sum is null and shows as 0 through ifnull;
		// sales of 2 and 3 in two bills give "Sold 5".
		setListAdapter(StockActivity.twoLineAdapter(this, new Sqldatabase(this).sqlQuery(
				"select s._id, s.itemname as title, 'Stock ' || s.itemquantity || '   Sold ' || ifnull(sum(r.itemquantity), 0)"
						+ " as detail from Stock_Table s left join Item_Report_Table r on r.reportitemid = s._id"
						+ " group by s._id order by s.itemname")));
	}
}
