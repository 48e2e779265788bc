/*
 * Runs a purchase screen where the user picks items by name from database suggestions, enters a
 * quantity, builds a bill list and then hands that list to the bill screen. The name field's text
 * watcher re-queries Sqldatabase for suggestions and swaps each new cursor into the dropdown
 * adapter; picking a suggestion stores the item id that the add button's lookup uses. The add
 * handler checks stock and duplicates, appends a row to BillAdapter and updates the running net
 * and tax totals, which delete reverses. The print handler sends the rows and an overall tax
 * percentage to BillActivity and closes this screen.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PurchaseActivity  extends Activity {
	
	EditText ETquan;
	AutoCompleteTextView ETitemname;
	BillAdapter badapt;

	TextView tvTotal;
	
	
	SimpleCursorAdapter adapt ;
	/**
	 * Latest suggestion cursor, replaced on every text change, so the item-click handlers read
	 * whatever query ran last.
	 */
	Cursor c ;
	Sqldatabase db;
	int shopid = 0;
	/**
	 * tot is the running net amount (unit price times quantity) and vat is the running tax amount,
	 * not a rate; the screen shows their sum. current_selected_id holds the _id of the last chosen
	 * suggestion and is passed with the typed name to db.getItem.
	 */
	float vat = 0, tot = 0; long current_selected_id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopid = 0;
		setContentView(R.layout.purchaseitem);
		ETitemname = (AutoCompleteTextView)findViewById(R.id.ETitemno);
		ETquan = (EditText)findViewById(R.id.ETitemquan);
		tvTotal = (TextView)findViewById(R.id.txtotal);
		
		ListView lv = (ListView)findViewById(R.id.LVitems);
		badapt = new BillAdapter(this);
		lv.setAdapter(badapt);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.addViewLay);
		// When Utils.checkdemo is true, Utils.loadadd fills the layout; otherwise the layout is
		// hidden but still takes up its space.
		if(Utils.checkdemo(this))
		Utils.loadadd(this, layout);
		else layout.setVisibility(View.INVISIBLE);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
				final int selitem = position;
				System.out.println(selitem+""+c.getCount());
				AlertDialog.Builder buil =  new AlertDialog.Builder( PurchaseActivity.this);
				buil.setTitle("Select Action");
				buil.setItems( new CharSequence[] {"Delete Item"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0) {
							String [] temp = badapt.getItemAtIndex(selitem);
							// Unit price times quantity, the net amount that was added.
							float itm_act_price =  Float.parseFloat(temp[BillAdapter.price]) * Float.parseFloat(temp[BillAdapter.quan]);
							// The tax part is recovered as the stored rounded total minus the net,
							// so a row of 31.50 with a net of 30 takes 1.5 off vat.
							tot -= itm_act_price;
							vat -= ( Float.parseFloat(temp[BillAdapter.totprice]) - itm_act_price );
							badapt.deleteItemAtIndex(selitem);
							tvTotal.setText(""+(vat+tot));
						}
					}
				});
				buil.create().show();
			}
		});


		
		final Button BtAdd = (Button)findViewById(R.id.BTitemadd);
		Button BtPrint = (Button)findViewById(R.id.btitemprint);
		
		
		BtAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String [] temp;
				if(ETitemname.getText().length() == 0) {
					Toast.makeText(PurchaseActivity.this, "Please enter item name", Toast.LENGTH_SHORT).show();
				} else if(ETquan.getText().length() == 0) {
					Toast.makeText(PurchaseActivity.this, "Please enter quantity", Toast.LENGTH_SHORT).show();
				}
				else { 
					//check whether item is in stock
					System.out.println(current_selected_id);
					// The result is read by position: 0 name, 1 unit price, 2 item id, 3 stock
					// quantity, 4 tax percent, 5 code; null means no matching item.
					temp = db.getItem(String.valueOf(current_selected_id),ETitemname.getText().toString());
					if(temp == null) {
						ETitemname.setText("");
						ETquan.setText("");
						Toast.makeText(PurchaseActivity.this, "Invalid item name", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// A non-numeric quantity or stock makes parseInt throw, and the catch
							// treats that like insufficient stock. With stock 5, a quantity of 7
							// is rejected here.
							if (Integer.parseInt(temp[3]) < Integer.parseInt(ETquan.getText().toString())) {
								ETitemname.setText("");
								ETquan.setText("");
								Toast.makeText(PurchaseActivity.this, "Insuficient stock available quantity is "+temp[3]+" nos", Toast.LENGTH_SHORT).show();
								return;
							}
						}catch(Exception e) {	
							ETitemname.setText("");
							ETquan.setText("");
							Toast.makeText(PurchaseActivity.this, "Insuficient stock available quantity is "+temp[3]+" nos", Toast.LENGTH_SHORT).show();
							return;
						}
						//name, code, quan, price, totprice, itemid
						if(badapt.isItemPresent(temp[5])) {
							ETitemname.setText("");
							ETquan.setText("");
							Toast.makeText(PurchaseActivity.this, "Item already added", Toast.LENGTH_SHORT).show();
						}else {
							String name = temp[0];
							String code = temp[5];
							String quan = ETquan.getText().toString();
							String price = temp[1];
							float itm_vat = Float.parseFloat(temp[4]);
							// Example: price 10, quantity 3, tax 5 gives act_price 30 and
							// price_wit_vat 31.5; tot grows by 30 and vat by 1.5.
							float act_price = (Integer.parseInt(quan.replace(" ",""))*Float.parseFloat(price));
							float price_wit_vat = (itm_vat>0) ? act_price+(act_price*itm_vat/100) : act_price;
							System.out.println(temp[4] + act_price +price_wit_vat);
							tot += act_price;
							vat += act_price*itm_vat/100;
							// RoundDecimal pads to two places, so 31.5 is stored as "31.50".
							String totprice = String.valueOf(RoundDecimal(price_wit_vat,2));
							String itemid = temp[2];
						
							// Field order must match the BillAdapter column constants, which
							// getView, delete and isItemPresent index by.
							badapt.addEntry(new String[] {name,code,quan,price,totprice,itemid});
							ETitemname.setText("");
							ETquan.setText("");
							tvTotal.setText(""+(vat+tot));
						}
					}
				}
			}
		});
		
		BtPrint.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String[]> lis = badapt.getStringArray();
				if(lis.size()==0) Toast.makeText(PurchaseActivity.this, "No items purchased", Toast.LENGTH_SHORT).show();
				else {
				Intent i = new Intent(PurchaseActivity.this,BillActivity.class);
				i.putExtra("itemlist", lis);
				i.putExtra("shopid", shopid);
				i.putExtra("shopname", "");
				// Turns the tax amount into a percentage of the net, e.g. vat 1.5 over tot 30
				// gives "5.00"; mixed rates give a weighted average.
				i.putExtra("vat",String.valueOf(RoundDecimal(vat*100f/tot, 2)));
				startActivity(i);
				// Finishing means Back from the bill does not return to this item list.
				finish();
				}
			}
		});


		// The database and first cursor are made here; the click handlers above use db only when
		// they fire, after onCreate.
		db = new Sqldatabase(this);
		c = db.getItemSuggestions(ETitemname.getText().toString());
		startManagingCursor(c);
		ETitemname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				ETquan.setHint("");
				// Runs on every edit, including the setText("") calls in the add handler, so the
				// cursor is re-queried each time and the stock hint is cleared.
				c = db.getItemSuggestions(ETitemname.getText().toString());
				System.out.println("text changed" + c.getCount());
				PurchaseActivity.this.startManagingCursor(c);
				adapt.swapCursor(c);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			@Override
			public void afterTextChanged(Editable s) { }

		});
		// Built after the watcher is registered but before any text change can fire; it binds the
		// itemname column to the dropdown rows.
		adapt = new SimpleCursorAdapter(this, android.R.layout.simple_dropdown_item_1line, c, new  String[] {"itemname"}, new int[] {android.R.id.text1},SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// Supplies the text placed into the name field when a suggestion is chosen.
		adapt.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(android.database.Cursor arg0) {
				return arg0.getString(arg0.getColumnIndex("itemname"));
			}
		});
		ETitemname.setAdapter(adapt);
		ETitemname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				System.out.println("click listener" + arg2 + "  " + c.getCount());
				// selecting a suggestion re-queries the cursor with the full item name
				c.moveToPosition(0);
				// Shows the stock quantity of the chosen item as the quantity hint.
				ETquan.setHint(c.getString(c.getColumnIndex("itemquantity")) + " nos");
				current_selected_id = c.getLong(c.getColumnIndex("_id"));
				System.out.println("id =" + current_selected_id);
			}
		});

	}
	/**
	 * Rounds half-even on the exact binary value of the double, then pads the string with zeros to
	 * exactly decimalPlace digits after the point.
	 */
	public static String RoundDecimal(double value, int decimalPlace) {
		String value1 = "";
		try {
			BigDecimal b = new BigDecimal(value);
			b = b.setScale(decimalPlace, BigDecimal.ROUND_HALF_EVEN);
			value1 = String.valueOf(b.doubleValue());
			int din = value1.indexOf(".");
			// Example: 5.0 prints as "5.0", with the point at 1 and length 3, so one "0" is added
			// to reach length 4.
			if(din+decimalPlace+1 != value1.length()) {
				for(int i = value1.length();i<din+decimalPlace+1;i++) 
					value1 += "0";
			} 
		} catch( Exception e) {value1 = ""; }
		return value1;
	}
	
	
	/**
	 * Holds the bill rows as String arrays and shows them in the list; the constants below are
	 * column indices into each row.
	 */
	private class BillAdapter extends BaseAdapter {	
		public static final int name = 0;
		public static final int code = 1;
		public static final int quan = 2;
		public static final int price = 3;
		public static final int totprice = 4;
		public static final int itemid = 5;
		
		Context context;
		ArrayList<String[]> comm;
		LayoutInflater inflator;

		public BillAdapter(Context con) {
			context = con;
			comm = new ArrayList<String[]>();
			inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return comm.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers get row data through getItemAtIndex.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, ignoring convertView; even positions get
			// stock_row_bg2 and odd ones stock_row_bg1.
			View view = inflator.inflate(R.layout.purchase_row_item,null);
			if(position%2 == 0){
				view.setBackgroundResource(R.drawable.stock_row_bg2);
			} else {
				view.setBackgroundResource(R.drawable.stock_row_bg1);
			}
			//name, code, quan, price, totprice

			TextView itmname = (TextView)view.findViewById(R.id.pur_itm_name);
			TextView itmcode = (TextView )view.findViewById(R.id.pur_itm_code);
			TextView itmquan = (TextView )view.findViewById(R.id.pur_itm_quan);
			TextView itmunitp = (TextView )view.findViewById(R.id.pur_itm_unitprice);
			TextView itmtotp = (TextView) view.findViewById(R.id.pur_itm_totlprice);

			itmname.setText(comm.get(position)[name]);
			itmcode.setText(comm.get(position)[code]);
			itmquan.setText(comm.get(position)[quan]);
			itmunitp.setText(comm.get(position)[price]);
			itmtotp.setText(comm.get(position)[totprice]);
			return view;
		}

		

		public void addEntry(String [] entry) {
			comm.add(entry);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, the same object put into the bill intent.
		 */
		public ArrayList<String []> getStringArray(){
			return comm;
		}
		public boolean isItemPresent (String itemcode) {
			for(String[] temp : comm) {
				if(temp[code].equalsIgnoreCase(itemcode)) return true;
			}
			return false;
		}
		public String[] getItemAtIndex(int index) {
			return comm.get(index);
		}
		public void deleteItemAtIndex(int index) {
			comm.remove(index);
			notifyDataSetChanged();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get the MenuInflater and Inflate the xml menu
		MenuInflater  inf = getMenuInflater();
		inf.inflate(R.menu.dashboard_menu, 	menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		Intent openlay ;
		// Each known menu id opens its screen and reports the event handled; any other id returns
		// false for default handling.
		switch(item.getItemId()) {
		case R.id.menu_profile: {
			openlay = new Intent(this, ProfileMenu.class);
			startActivity(openlay);
			return true ;
		}
		case R.id.menu_Stock: {
			openlay = new Intent(this, StockActivity.class);
			startActivity(openlay);
			return true ;
		}
		case R.id.menu_Staff: {
			openlay = new Intent(this, StaffActivity.class);
			startActivity(openlay);
			return true ;
		}
		case R.id.menu_report: {
			openlay = new Intent(this, ShowReport.class);
			startActivity(openlay);
			return true ;
		}
		case R.id.men_sync: {
			openlay = new Intent(this, Sync.class);
			startActivity(openlay);
			return true ;
		}
		case R.id.menu_pstock: {
			openlay = new Intent(this, StockReportActivity.class);
			startActivity(openlay);
			return true ;
		}
		default :   return false;
		}
	}
	
}
