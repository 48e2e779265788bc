/*
 * Covers the stock, shop and staff screens opened from the cart dashboard. It lists the seeded
 * rows, adds and edits through their forms, and checks duplicates, invalid values and the demo
 * limits on new items and shops. The helpers row, tap and item read a list line, click a list
 * position with its adapter id, and fill and save the item form. After a form saves, the tests
 * call returnTo on the list screen before reading it, and opens checks which menu items start
 * which screen.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StockStaffTest extends Harness {
	PurchaseActivity dashboard;

	@Before
	public void logIn() {
		dashboard = purchaseScreen();
	}

	/**
	 * Returns the text of one line view, such as text1 or text2, from the row at the given
	 * position.
	 */
	static String row(Activity screen, int list, int position, int line) {
		ListView rows = (ListView) screen.findViewById(list);
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(line)).getText().toString();
	}

	static void tap(Activity screen, int list, int position) {
		ListView rows = (ListView) screen.findViewById(list);
		// Passes the adapter's own item id, so the click handler receives the id the list would
		// report.
		rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
	}

	static void item(Activity form, String name, String code, String quantity, String price) {
		type(form, R.id.etItemName, name);
		type(form, R.id.etItemcode, code);
		type(form, R.id.etItemQTY, quantity);
		type(form, R.id.etItemPrice, price);
		click(form, R.id.btItemSave);
	}

	@Test
	public void stockAddsAndEditsItems() {
		shadowOf(dashboard).clickMenuItem(R.id.menu_Stock);
		StockActivity stock = next(dashboard, StockActivity.class);
		assertEquals(5, ((ListView) stock.findViewById(R.id.LVstock)).getCount());
		// The first seeded item has code, stock and price all at zero.
		assertEquals("Code 0   Stock 0   Price 0.0", row(stock, R.id.LVstock, 0, android.R.id.text2));
		click(stock, R.id.btAddItem);
		AddItemActivity add = next(stock, AddItemActivity.class);
		// The seeded data holds the name Item 1 and the code 1, so both attempts clash; then "one"
		// is refused as a price.
		item(add, "Item 1", "9", "1", "1");
		assertEquals("Item Already Exists", toast());
		item(add, "Pen", "1", "1", "1");
		assertEquals("Item Already Exists", toast());
		item(add, "Pen", "9", "1", "one");
		assertEquals("Enter Valid Values", toast());
		item(add, "Pen", "9", "4", "1.5");
		assertEquals("Item Added", toast());
		next(add, StockActivity.class);
		click(stock, R.id.btAddItem);
		// With Pen added the list holds six items, and a further add screen closes at once with
		// the demo limit message.
		assertTrue(next(stock, AddItemActivity.class).isFinishing());
		assertEquals("You have reached limit for Demo application", toast());

		// Position 2 holds the seeded Item 2.
		tap(stock, R.id.LVstock, 2);
		EditItemActivity edit = next(stock, EditItemActivity.class);
		assertEquals("Item 2", text(edit, R.id.etItemName));
		// An edit is checked against other items' names and codes.
		type(edit, R.id.etItemName, "Item 3");
		click(edit, R.id.btItemSave);
		assertEquals("Item Already Exists", toast());
		type(edit, R.id.etItemName, "Ink");
		type(edit, R.id.etItemcode, "9");
		click(edit, R.id.btItemSave);
		assertEquals("Item Already Exists", toast());
		// Keeping the item's own code 2 passes, so the duplicate check does not count the item
		// against itself.
		type(edit, R.id.etItemcode, "2");
		type(edit, R.id.etItemPrice, "");
		click(edit, R.id.btItemSave);
		assertEquals("Enter Valid Values", toast());
		type(edit, R.id.etItemPrice, "3");
		click(edit, R.id.btItemSave);
		assertEquals("Item Added", toast());
		next(edit, StockActivity.class);
		returnTo(stock);
		// After the edit, the renamed item is expected at the top of the list.
		assertEquals("Ink", row(stock, R.id.LVstock, 0, android.R.id.text1));
	}

	@Test
	public void stockAddsAndEditsShops() {
		StockActivity stock = start(StockActivity.class);
		// Tapping a shop row opens the shop form already filled, for editing.
		tap(stock, R.id.LVshop, 1);
		AddShopActivity shop = next(stock, AddShopActivity.class);
		assertEquals("Store 1", text(shop, R.id.ETstorename));
		type(shop, R.id.ETstorename, "Main Store");
		type(shop, R.id.ETShopcredit, "12.5");
		click(shop, R.id.BTshopsave);
		assertTrue(shop.isFinishing());
		returnTo(stock);
		assertEquals("Main Store", row(stock, R.id.LVshop, 0, android.R.id.text1));
		// The credit entered appears on the row's second line.
		assertEquals("Credit 12.5", row(stock, R.id.LVshop, 0, android.R.id.text2));

		for (int i = 0; i < 5; i++) {
			click(stock, R.id.btAddShop);
			shop = next(stock, AddShopActivity.class);
			type(shop, R.id.ETstorename, "Branch " + i);
			click(shop, R.id.BTshopsave);
		}
		// Five seeded shops plus five branches make ten, at which point new shops hit the demo
		// limit; items stopped at six.
		assertEquals(10, count("Shop_Table"));
		click(stock, R.id.btAddShop);
		assertTrue(next(stock, AddShopActivity.class).isFinishing());
		assertEquals("You have reached limit for Demo application", toast());
		tap(stock, R.id.LVshop, 0);
		// An existing shop can still be edited after the limit is reached.
		assertTrue(!next(stock, AddShopActivity.class).isFinishing());
	}

	@Test
	public void staffAreListedAddedAndEdited() {
		shadowOf(dashboard).clickMenuItem(R.id.menu_Staff);
		StaffActivity staff = next(dashboard, StaffActivity.class);
		assertEquals(5, ((ListView) staff.findViewById(R.id.LVstaff)).getCount());
		click(staff, R.id.btAddStaff);
		AddStaffActivity add = next(staff, AddStaffActivity.class);
		type(add, R.id.ETstaffName, "Ann");
		click(add, R.id.btstaffSave);
		// This first attempt, with a short name and no contact number, is refused.
		assertEquals("Enter Name", toast());
		type(add, R.id.ETstaffName, "Anna Lee");
		type(add, R.id.etcNo, "555");
		click(add, R.id.btstaffSave);
		next(add, StaffActivity.class);
		returnTo(staff);
		assertEquals("555", row(staff, R.id.LVstaff, 0, android.R.id.text2));

		ContentValues pay = new ContentValues();
		pay.put("salary", 900);
		// The salary is written straight to the table, and the edit below must leave it untouched.
		db().sqlupdate("Staff_Table", pay, "name", "Anna Lee");
		tap(staff, R.id.LVstaff, 0);
		EditStaffActivity edit = next(staff, EditStaffActivity.class);
		assertEquals("Anna Lee", text(edit, R.id.ETstaffName));
		type(edit, R.id.etcNo, "777");
		click(edit, R.id.btstaffSave);
		next(edit, StaffActivity.class);
		returnTo(staff);
		assertEquals("777", row(staff, R.id.LVstaff, 0, android.R.id.text2));
		Cursor salary = db().sqlQuery("select salary from Staff_Table where name = 'Anna Lee'");
		salary.moveToFirst();
		// Saving the new contact number kept the salary of 900.
		assertEquals(900, salary.getInt(0));
	}

	@Test
	public void theDashboardMenusOpenTheirScreens() {
		// Each pair is a menu item id and the screen it should start.
		Object[][] purchase = { { R.id.menu_profile, ProfileMenu.class }, { R.id.menu_Stock, StockActivity.class },
				{ R.id.menu_Staff, StaffActivity.class }, { R.id.menu_report, ShowReport.class },
				{ R.id.men_sync, Sync.class }, { R.id.menu_pstock, StockReportActivity.class } };
		opens(dashboard, purchase);
		// A null screen means the item is handled but starts nothing, as with the profile item on
		// the profile menu itself.
		opens(start(ProfileMenu.class), new Object[][] { { R.id.menu_profile, null }, { R.id.menu_Stock, null },
				{ R.id.menu_Staff, StaffActivity.class }, { R.id.menu_report, ShowReport.class }, { R.id.men_sync, Sync.class } });
		opens(start(AddShopActivity.class), new Object[][] { { R.id.menu_profile, ProfileMenu.class }, { R.id.menu_Stock, null },
				{ R.id.menu_Staff, StaffActivity.class }, { R.id.menu_report, ShowReport.class }, { R.id.men_sync, Sync.class } });
	}

	static void opens(Activity screen, Object[][] entries) {
		for (Object[] entry : entries) {
			// clickMenuItem reports whether the screen handled the item, so every listed item must
			// be handled even where no screen starts.
			assertTrue(shadowOf(screen).clickMenuItem((Integer) entry[0]));
			if (entry[1] == null)
				assertNull(shadowOf(screen).getNextStartedActivity());
			else
				next(screen, (Class<? extends Activity>) entry[1]);
		}
	}
}
