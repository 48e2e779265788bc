/*
 * Shows two lists from the same database, items by name and shops by store name, each rebuilt on
 * every resume so changes made in the screens it opens appear on return. Tapping an item passes
 * its _id as a string to EditItemActivity. Tapping a shop reopens AddShopActivity in editing mode
 * with the shop id as a long. The two add buttons open the same screens empty.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the items and the shops; from here they are added and edited.
 */
public class StockActivity extends Activity {
	Sqldatabase db;
	SimpleCursorAdapter items, shops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock);
		db = new Sqldatabase(this);
		items = twoLineAdapter(this, null);
		shops = twoLineAdapter(this, null);
		ListView lvStock = (ListView) findViewById(R.id.LVstock);
		ListView lvShop = (ListView) findViewById(R.id.LVshop);
		lvStock.setAdapter(items);
		lvShop.setAdapter(shops);
		lvStock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(StockActivity.this, EditItemActivity.class).putExtra("id", String.valueOf(id)));
			}
		});
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shop id goes as a long extra, unlike the item's string id.
				startActivity(new Intent(StockActivity.this, AddShopActivity.class).putExtra("editing", true).putExtra("shopid", id));
			}
		});
		findViewById(R.id.btAddItem).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StockActivity.this, AddItemActivity.class));
			}
		});
		findViewById(R.id.btAddShop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StockActivity.this, AddShopActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A detail line such as "Code 101   Stock 5   Price 2.5" is built by concatenating the
		// columns in SQL.
		items.changeCursor(db.sqlQuery("select _id, itemname as title, 'Code ' || itemcode || '   Stock ' || itemquantity"
				+ " || '   Price ' || itemprice as detail from Stock_Table order by itemname"));
		shops.changeCursor(db.sqlQuery("select _id, storename as title, 'Credit ' || balcredit as detail from Shop_Table order by storename"));
	}

	/** An adapter that shows a cursor's columns title and detail as a list row's two lines. */
	static SimpleCursorAdapter twoLineAdapter(Activity activity, Cursor cursor) {
		// Any cursor given must have an _id column, which the cursor adapter needs, plus columns
		// aliased title and detail. Flags 0 turns off automatic requery, so callers swap cursors
		// themselves, as onResume does.
		return new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, cursor,
				new String[] { "title", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
	}
}
