package com.jaldenix.retail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite database ACCUPA: stock, shops, staff and the bill and item reports.
 */
public class Sqldatabase {

	static final String DATABASE_NAME = "ACCUPA";

	private static final String[] CREATE = {
			"create table if not exists Stock_Table (_id integer primary key, itemname text, itemcode integer, itemprice real, itemquantity integer, itemvat real)",
			"create table if not exists Shop_Table (_id integer primary key, storename text, contactname text, location text, mobilenumber text, balcredit real)",
			"create table if not exists Staff_Table (_id integer primary key, name text, joindate text, address text, contactnumber text, advance_paid real, salary real)",
			"create table if not exists Bill_Report_Table (_id integer primary key, billcredit real, billamount real, reportshopid integer, billdate integer)",
			"create table if not exists Item_Report_Table (_id integer primary key, billid integer, billdate integer, reportitemid integer, itemquantity integer)" };

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public Sqldatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String sql : CREATE)
					database.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
		sqlopen();
	}

	public void sqlopen() {
		db = helper.getWritableDatabase();
	}

	public void sqlclose() {
		helper.close();
	}

	public Cursor sqlQuery(String sql, String... args) {
		return db.rawQuery(sql, args);
	}

	public long sqlins(String table, ContentValues cv) {
		return db.insert(table, null, cv);
	}

	/** Updates the rows of table whose column equals value. */
	public int sqlupdate(String table, ContentValues cv, String column, String value) {
		return db.update(table, cv, column + " = ?", new String[] { value });
	}

	public long getCount(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	public Cursor getShopDetails(long shopid) {
		return db.rawQuery("select * from Shop_Table where _id = ?", new String[] { String.valueOf(shopid) });
	}

	/** The items whose name starts with the typed text, for the purchase screen's suggestions. */
	public Cursor getItemSuggestions(String typed) {
		return db.rawQuery("select _id, itemname, itemquantity from Stock_Table where itemname like ? order by itemname",
				new String[] { typed + "%" });
	}

	/**
	 * The item named name as {itemname, itemprice, _id, itemquantity, itemvat, itemcode}, or null
	 * when there is none. Should two items share the name, the one with the picked id is taken.
	 */
	public String[] getItem(String id, String name) {
		Cursor c = db.rawQuery("select itemname, itemprice, _id, itemquantity, itemvat, itemcode from Stock_Table"
				+ " where itemname = ? order by _id = ? desc", new String[] { name, id });
		try {
			if (!c.moveToFirst())
				return null;
			String[] item = new String[6];
			for (int i = 0; i < item.length; i++)
				item[i] = c.getString(i);
			return item;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores a bill and its item rows, and takes each sold quantity off the item's stock.
	 * Returns the new bill's _id.
	 */
	public long insertReports(ContentValues bill, ContentValues[] items) {
		db.beginTransaction();
		try {
			long billid = db.insert("Bill_Report_Table", null, bill);
			for (ContentValues item : items) {
				item.put("billid", billid);
				db.insert("Item_Report_Table", null, item);
				db.execSQL("update Stock_Table set itemquantity = itemquantity - ? where _id = ?",
						new Object[] { item.getAsInteger("itemquantity"), item.getAsLong("reportitemid") });
			}
			db.setTransactionSuccessful();
			return billid;
		} finally {
			db.endTransaction();
		}
	}

	/** The bill's items as {itemname, quantity, line total with VAT}, the rows of a printed bill. */
	public ArrayList<String[]> getItemArrayList(String billid) {
		ArrayList<String[]> items = new ArrayList<String[]>();
		Cursor c = db.rawQuery("select s.itemname, r.itemquantity, s.itemprice, s.itemvat from Item_Report_Table r"
				+ " join Stock_Table s on s._id = r.reportitemid where r.billid = ? order by r._id", new String[] { billid });
		while (c.moveToNext()) {
			float price = c.getInt(1) * c.getFloat(2);
			float vat = c.getFloat(3);
			float total = (vat > 0) ? price + (price * vat / 100) : price;
			items.add(new String[] { c.getString(0), c.getString(1), PurchaseActivity.RoundDecimal(total, 2) });
		}
		c.close();
		return items;
	}

	/** The app's five tables, in a column "name". */
	public Cursor getDBNames() {
		return db.rawQuery("select name from sqlite_master where type = ? and name like ?", new String[] { "table", "%_Table" });
	}

	public void sqlDelTable(String table) {
		db.delete(table, null, null);
	}
}
