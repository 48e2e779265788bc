/*
 * Lets the user add a stock item with a name, numeric code, price, quantity and optional VAT, and
 * writes it as one row of Stock_Table through Sqldatabase. On create it checks the saved login,
 * and the demo account cannot add items once the table is over its limit. Save first rejects a
 * name or code already in the table, then parses the fields, inserts the row and opens
 * StockActivity.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddItemActivity extends Activity {

	EditText ETitemname, ETitemcode, ETprice, ETquan, ETVat;
	String[] ids;
	Button BTsave;
	Sqldatabase db;
	String name;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem);

		ETitemname = (EditText) findViewById(R.id.etItemName);
		ETitemcode = (EditText) findViewById(R.id.etItemcode);
		ETquan = (EditText) findViewById(R.id.etItemQTY);
		ETprice = (EditText) findViewById(R.id.etItemPrice);
		ETVat = (EditText) findViewById(R.id.etItemVat);
		BTsave = (Button) findViewById(R.id.btItemSave);
		db = new Sqldatabase(this);

		// The saved login name and password are read from shared preferences under the keys "name"
		// and "pass" and are only used for the demo check below.
		name = Utils.getSharedPreferences(AddItemActivity.this, "name");
		password = Utils.getSharedPreferences(AddItemActivity.this, "pass");
		
		// For the demo login, the screen closes once the reported Stock_Table count exceeds 5;
		// with 6 items already stored, the user sees the limit message and the activity finishes.
		if (name.equals("demo") && password.equals("demo") ) {
			if( db.getCount("Stock_Table")>5){
				Toast.makeText(AddItemActivity.this,
						"You have reached limit for Demo application",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The name is passed through sqlEscapeString, so a name containing a quote, such
				// as Bob's, is quoted as a literal instead of breaking the SQL.
				Cursor c1 = db.sqlQuery("select *  from Stock_Table where itemname = "
						+ DatabaseUtils.sqlEscapeString(ETitemname.getText().toString()));

				if (c1.getCount() > 0) {

					Toast.makeText(AddItemActivity.this, "Item Already Exists",
							Toast.LENGTH_SHORT).show();
				}

				else { 
					try {

						// A non-numeric code such as 12a makes parseInt throw here, so the catch
						// below shows "Enter Valid Values" before any insert.
						Cursor c = db
								.sqlQuery("select *  from Stock_Table where itemcode = "
										+ Integer.parseInt(ETitemcode.getText().toString()));

						if (c.getCount() > 0) {

							Toast.makeText(AddItemActivity.this,
									"Item Already Exists", Toast.LENGTH_SHORT)
									.show();
						} else {
							double price;

							price = Double.parseDouble(ETprice
									.getText().toString());
							Log.i("price", "" + price);

							int code = Integer.parseInt(ETitemcode.getText()
									.toString()); 
							int qty = Integer.parseInt(ETquan.getText()
									.toString());

							// VAT defaults to 0 so that an empty or unparsable field still lets
							// the item be saved, unlike price and quantity, whose parse errors
							// abort the save.
							double vat = 0;

							try {

								vat = Double.parseDouble(ETVat.getText()
										.toString());

							} catch (Exception e) {
								// VAT is optional; keep 0 when it cannot be parsed
							}

							ContentValues cv = new ContentValues();
							cv.put("itemname", ETitemname.getText().toString());
							cv.put("itemcode", code);
							cv.put("itemprice", price);
							cv.put("itemquantity", qty);
							cv.put("itemvat", vat);

							// After the insert the user is taken to the stock list and this screen
							// is finished, so Back does not return to the filled form.
							db.sqlins("Stock_Table", cv);
							Toast.makeText(AddItemActivity.this, "Item Added",
									Toast.LENGTH_SHORT).show();
							Intent openlay1 = new Intent(AddItemActivity.this,
									StockActivity.class);
							startActivity(openlay1);
							finish();
						}
						c.close();

					} catch (Exception e) {
						// Any parse failure for code, price or quantity lands here and nothing is
						// written.
						Toast.makeText(AddItemActivity.this,
								"Enter Valid Values", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// The name-check cursor is closed whichever branch ran.
				c1.close();
			}
		});

	}
}
