/*
 * Exercises the cart screen: suggesting items by name, checking quantities against stock,
 * totalling with VAT, removing rows, and turning the cart into a stored bill that updates stock
 * and reports. Before each test, openTheCart adds Soap (price 10, stock 5, VAT 5) and Sugar (price
 * 2.5, stock 100, no VAT). PrintTest also calls addStock to add its own item.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends Harness {
	PurchaseActivity cart;

	@Before
	public void openTheCart() {
		cart = purchaseScreen();
		addStock("Soap", 11, 10, 5, 5);
		addStock("Sugar", 12, 2.5, 100, 0);
	}

	/**
	 * Writes one Stock_Table row straight through the app's database helper, without going through
	 * the stock screens.
	 */
	static void addStock(String name, int code, double price, int quantity, double vat) {
		ContentValues cv = new ContentValues();
		cv.put("itemname", name);
		cv.put("itemcode", code);
		cv.put("itemprice", price);
		cv.put("itemquantity", quantity);
		cv.put("itemvat", vat);
		db().sqlins("Stock_Table", cv);
	}

	/** Types the start of the name and picks the first suggestion. */
	void pick(String typed) throws InterruptedException {
		AutoCompleteTextView name = (AutoCompleteTextView) cart.findViewById(R.id.ETitemno);
		name.setText(typed);
		// Filtering finishes after setText returns, so the test waits until exactly one suggestion
		// remains before showing the list.
		waitFor(() -> name.getAdapter().getCount() == 1);
		name.showDropDown();
		// Idling the main looper lets the dropdown appear before a row is selected and completed.
		shadowOf(cart.getMainLooper()).idle();
		name.setListSelection(0);
		name.performCompletion();
	}

	void add(String name, String quantity) {
		type(cart, R.id.ETitemno, name);
		type(cart, R.id.ETitemquan, quantity);
		click(cart, R.id.BTitemadd);
	}

	TextView cell(int row, int id) {
		ListView rows = (ListView) cart.findViewById(R.id.LVitems);
		// Builds the row's view straight from the adapter, so the check does not depend on layout.
		return (TextView) rows.getAdapter().getView(row, null, rows).findViewById(id);
	}

	@Test
	public void theCartSuggestsChecksAndTotalsItems() throws InterruptedException {
		pick("So");
		assertEquals("Soap", text(cart, R.id.ETitemno));
		// After the pick, the quantity hint shows the item's available stock.
		assertEquals("5 nos", ((TextView) cart.findViewById(R.id.ETitemquan)).getHint().toString());
		type(cart, R.id.ETitemquan, "3");
		click(cart, R.id.BTitemadd);
		assertEquals("Soap", cell(0, R.id.pur_itm_name).getText());
		assertEquals("10", cell(0, R.id.pur_itm_unitprice).getText());
		// 3 × 10 plus 5% VAT gives 31.50.
		assertEquals("31.50", cell(0, R.id.pur_itm_totlprice).getText());
		add("Sugar", "4");
		// Adding 4 × 2.5 = 10 of Sugar brings the total to 31.5 + 10 = 41.5.
		assertEquals("41.5", text(cart, R.id.txtotal));
		assertEquals(1, ((LinearLayout) cart.findViewById(R.id.addViewLay)).getChildCount());

		((ListView) cart.findViewById(R.id.LVitems)).performItemClick(null, 0, 0);
		// Tapping a row opens a dialog whose first item removes the row, leaving only Sugar's
		// 10.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("10.0", text(cart, R.id.txtotal));
		assertEquals("Sugar", cell(0, R.id.pur_itm_name).getText());
	}

	@Test
	public void addRefusesWhatCannotBeSold() {
		add("", "1");
		assertEquals("Please enter item name", toast());
		add("Soap", "");
		assertEquals("Please enter quantity", toast());
		add("Salt", "1");
		assertEquals("Invalid item name", toast());
		add("Soap", "6");
		// Soap has a stock of 5, so 6 is refused; 5 is accepted, and adding the same item again is
		// rejected.
		assertEquals("Insuficient stock available quantity is 5 nos", toast());
		add("Soap", "5");
		add("Soap", "1");
		assertEquals("Item already added", toast());
		// A fresh cart with nothing in it cannot go on to the bill.
		click(start(PurchaseActivity.class), R.id.btitemprint);
		assertEquals("No items purchased", toast());
	}

	@Test
	public void theBillIsStoredAndShownInTheReports() {
		add("Soap", "3");
		add("Sugar", "4");
		click(cart, R.id.btitemprint);
		BillActivity bill = next(cart, BillActivity.class);
		assertEquals("Total : 41.50", text(bill, R.id.TVbilltotalamount));
		// The VAT line is total VAT over the pre-VAT amount: 1.5 / 40 = 3.75%.
		assertEquals("VAT : 3.75%", text(bill, R.id.TVbillvat));
		// A lone point is typed first, so each field meets text that is not yet a number before
		// the real value.
		type(bill, R.id.ETbilldiscount, ".");
		type(bill, R.id.ETbilldiscount, "1.5");
		type(bill, R.id.ETbilladvance, ".");
		type(bill, R.id.ETbilladvance, "10");
		// 41.50 minus a 1.50 discount minus a 10 advance leaves 30.00.
		assertEquals("Balance : 30.00", text(bill, R.id.ETbillbalamnt));
		assertEquals("Grand Total : 30.00", text(bill, R.id.TVbilltotalamountgrand));
		click(bill, R.id.BTbillprint);
		next(bill, BluetoothChat.class);

		Cursor stock = db().sqlQuery("select itemquantity from Stock_Table where itemname = 'Soap'");
		stock.moveToFirst();
		// Printing the bill takes the 3 sold from Soap's stock of 5.
		assertEquals(2, stock.getInt(0));
		// The report table gets one row per item on the bill.
		assertEquals(2, count("Item_Report_Table"));

		ShowReport report = start(ShowReport.class);
		TextView row = (TextView) report.getListView().getAdapter().getView(0, null, null).findViewById(android.R.id.text2);
		// The report amount is 40.0, the 41.5 total less the 1.5 discount.
		assertEquals("Amount 40.0   Balance 30.0", row.getText().toString());
		StockReportActivity sold = start(StockReportActivity.class);
		boolean found = false;
		for (int i = 0; i < sold.getListAdapter().getCount(); i++) {
			TextView line = (TextView) sold.getListView().getAdapter().getView(i, null, null).findViewById(android.R.id.text2);
			found |= line.getText().toString().equals("Stock 2   Sold 3");
		}
		assertTrue(found);
	}

	@Test
	public void aRegisteredAccountUploadsTheBillRows() throws Exception {
		startServer();
		register("Frank", "pw");
		cart = purchaseScreen();
		// Selling waits until the first upload after login has set Syncdate.
		waitFor(() -> pref("Syncdate") != null);
		add("Soap", "2");
		click(cart, R.id.btitemprint);
		click(next(cart, BillActivity.class), R.id.BTbillprint);
		waitFor(() -> serverRows("Item_Report_Table").contains("\"itemquantity\":\"2\""));
		// 2 × 10 plus 5% VAT gives the bill amount of 21.
		assertTrue(serverRows("Bill_Report_Table").contains("\"billamount\":\"21\""));
	}
}
