/*
 * Shows a bill for the item rows passed in the "itemlist" extra, recalculates balance and grand
 * total as the discount and advance fields change, and on print stores report rows, hands the
 * figures to BluetoothChat and closes. onCreate sums column 4 of each row into actuallbill. The
 * two text watchers keep actuallbill and rem_amt in step: the discount is always taken from
 * temp_actbill, while the advance is taken from the already discounted actuallbill. The print
 * handler reads its amounts back from the displayed labels, so it sends the rounded strings that
 * RoundDecimal produced. InsertValuesToReport has to run first in that handler, because it sets
 * billid, which the upload thread and the saved preferences then read.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BillActivity extends Activity{

	BillAdapter adapt;
	TextView Total;
	TextView grandtot;
	ArrayList<String[]> billshow ;
	TextView ETbal;
	EditText ETdiscount;
	EditText ETAdvance;
	ArrayList<String[]> lis;
	Button BTprint;
	String vat;
	
	public long billid;
	CheckBox check;
	/**
	 * These label prefixes are also stripped from the displayed text in the print handler, so a
	 * change to one changes both the label and what is parsed back.
	 */
	public static String strgrandtotal = "Grand Total : ";
	public static String strtotal = "Total : ";
	public static String strbal = "Balance : ";
	String shopname;
	/**
	 * Set to 0 in onCreate and otherwise only added to rem_amt for the grand total, so the grand
	 * total shown equals rem_amt with its sign kept.
	 */
	Double previouscredit;
	long shopid;
	Context context;
	/**
	 * Last touch action seen on the list, shared by the touch and scroll listeners set up in
	 * setListViewScrollable.
	 */
	private int listViewTouchAction;
	/**
	 * The undiscounted sum of the item totals, kept so that each discount edit is computed from it
	 * rather than from an amount that is already discounted.
	 */
	double temp_actbill;
	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billlayout);
		
				
		grandtot =(TextView)findViewById(R.id.TVbilltotalamountgrand);
		TextView view1 =(TextView)findViewById(R.id.TVBalcredit);
		context=this;
		
		new Sqldatabase(this);
		Total = (TextView)findViewById(R.id.TVbilltotalamount);
		check=(CheckBox)findViewById(R.id.checkiscredit);
		shopid=0;
		shopname=Utils.getSharedPreferences(this, "sname");
		previouscredit=0D;
		
		vat = getIntent().getStringExtra("vat");
		// Each row needs at least six entries: indexes 0, 2 and 4 are shown, 4 is summed here, and
		// 2 and 5 are saved by InsertValuesToReport.
		lis  = (ArrayList<String[]>) getIntent().getSerializableExtra("itemlist");		 
		billshow  = new ArrayList<String[]>();
		for(String[] temp :lis)
		 {
			 billshow.add(new String[]{temp[0],temp[2],temp[4]});
			 
			 // Example: rows with totals "120.5" and "79.5" give actuallbill 200.0. A total that
			 // is not a number throws NumberFormatException and onCreate fails.
			 actuallbill+=Double.parseDouble(temp[4]);
		 }
		 
		
	
		ListView lv = (ListView)findViewById(R.id.LVbill);
		adapt= new BillAdapter(this, billshow);
		
		lv.setAdapter(adapt);
		setListViewScrollable(lv);
		ETbal = (TextView)findViewById(R.id.ETbillbalamnt);
		ETdiscount = (EditText)findViewById(R.id.ETbilldiscount);
		ETAdvance = (EditText)findViewById(R.id.ETbilladvance);
		TextView TVVat = (TextView)findViewById(R.id.TVbillvat);
		TextView TVShopname = (TextView)findViewById(R.id.TVbillshopname);
		TVShopname.setText(shopname);
		TVVat.append(" : "+  vat+"%");

		 // With no discount or advance yet, the balance and the total both start at the full sum.
		 rem_amt = actuallbill;
		 temp_actbill = actuallbill;

		 // Total is set only here, so the Amount later sent for printing stays the undiscounted
		 // sum.
		 Total.setText(strtotal + String.valueOf(RoundDecimal(rem_amt, 2)));
		 grandtot.setText(strgrandtotal + String.valueOf(RoundDecimal(rem_amt +previouscredit, 2)));
     	 
		 
		 String tot=String.valueOf(RoundDecimal(rem_amt, 2));
     	ETbal.setText(strbal + tot);
		 
		 ETdiscount.addTextChangedListener(new TextWatcher() {
		        

		         @Override
		         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		         }

		         @Override
		         public void onTextChanged(CharSequence s, int start, int before, int count) {
		           
		          
		         }

		       

				@Override
				public void afterTextChanged(Editable editable) {
					// The result is recomputed from temp_actbill each time. For example, total
					// 500, discount 50 and advance 100 give actuallbill 450 and rem_amt 350, shown
					// as Balance : 350.00. Clearing the discount restores actuallbill to 500 and
					// still subtracts the advance.
					String temp = editable.toString();    
			         if(temp.length() == 0){
			        	
			        	 actuallbill = temp_actbill;
			        	 rem_amt = temp_actbill - (ETAdvance.getText().toString().length() > 0? parseAmount(ETAdvance.getText().toString()):0);
			        	  // A negative remainder, which occurs when the advance is larger than the
			        	  // discounted bill, is shown without its sign; the grand total below
			        	  // keeps the sign.
			        	  if(rem_amt < 0)
			              	ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt*-1, 2)));
			              		else
			              			ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt, 2)));
			        	  
			        	  grandtot.setText(strgrandtotal + String.valueOf(RoundDecimal(rem_amt + previouscredit, 2)));
					         
			        	} 
			         else{
				    rem_amt = temp_actbill - (parseAmount(temp)) 	
				    - (ETAdvance.getText().toString().length() > 0? parseAmount(ETAdvance.getText().toString()):0);
				         actuallbill = temp_actbill - parseAmount(temp);
					         prev_disc = temp;
					         if(rem_amt < 0)
					        	ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt*-1, 2)));
					      		else
					      			ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt, 2)));
					         
					        grandtot.setText(strgrandtotal + String.valueOf(RoundDecimal(rem_amt + previouscredit, 2)));
					         
			        	}
			         
				}
			    });
			    
		 
		 
		 
ETAdvance.addTextChangedListener(new TextWatcher() {
	        

	         @Override
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         }

	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count) {
	        
	          // Runs on every change to the advance text and subtracts from actuallbill, which
	          // already has the discount taken off, so temp_actbill is left untouched.
	          String temp = s.toString();
	          if(temp.length() == 0){
	         
	        	  rem_amt = actuallbill;
	        	  if(rem_amt < 0)
	              	ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt*-1, 2)));
	              		else
	              			ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt, 2)));
	        	  grandtot.setText(strgrandtotal + String.valueOf(RoundDecimal(rem_amt + previouscredit, 2)));
		         
	        	} 
	         else{
	    // Example: actuallbill 450 and an advance of 500 give rem_amt -50, displayed as Balance :
	    // 50.00.
	    rem_amt = actuallbill - (parseAmount(temp));
	    if(rem_amt < 0)
	    	ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt*-1, 2)));
	    		else
	    			ETbal.setText(strbal + String.valueOf(RoundDecimal(rem_amt, 2)));
	    grandtot.setText(strgrandtotal + String.valueOf(RoundDecimal(rem_amt + previouscredit, 2)));
	         
	         
			        	}
	           
	         }

	         @Override
	         public void afterTextChanged(Editable editable) {
	         }
	        
	    });
	    

		 
		
		 

		   Button BTPrint = (Button)findViewById(R.id.BTbillprint);
		  BTPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			
			public void onClick(View arg0) {
				// Runs before the extras are built, so billid already holds the id returned for
				// this bill when the upload thread and the previousbillid preference read it.
				InsertValuesToReport();
		 	Intent i = new Intent(BillActivity.this,BluetoothChat.class);
		 		 
			// Sends the adapter's list of three-string rows (columns 0, 2 and 4 of the incoming
			// items), not the six-column input list.
			i.putExtra("itemlist", adapt.getStringArray());
			// Stripping the label prefixes gives the rounded figures exactly as displayed. Advance
			// and Discount are sent as typed, which may be empty.
			String amnt = Total.getText().toString().replace(strtotal, "");
			String adv= ETAdvance.getText().toString();
			String dis =ETdiscount.getText().toString();
			String gtotal =grandtot.getText().toString().replace(strgrandtotal, "");
			String bal=ETbal.getText().toString().replace(strbal, "");
			i.putExtra("Amount",amnt);
			i.putExtra("Balance",bal);
			i.putExtra("Advance",adv);
			i.putExtra("Vat",""+vat);
			i.putExtra("Discount",dis);
			i.putExtra("shopname",shopname);
			i.putExtra("gtotal",gtotal);
			Log.i("button",ETdiscount.getText().toString());
	
			
		
		

			if(Utils.CheckNet(context) && !Utils.checkdemo(context))
			{
			// The two uploads run on a separate thread after the rows have been stored, and only
			// when Utils reports a connection and non-demo mode. The print screen starts without
			// waiting for them to finish.
			new Thread()
			{public void run()
					{
				Utils.postReport(context, "Bill_Report_Table", billid+"");
				Utils.postReport(context, "Item_Report_Table", billid+"");
				
					}
			}.start();
			
			}
			
			startActivity(i);
			// The same figures are also saved in shared preferences under the extra names, along
			// with previousbillid.
			Utils.setSharedPreferences(BillActivity.this, "Balance",bal );
			Utils.setSharedPreferences(BillActivity.this, "Advance",adv);
			Utils.setSharedPreferences(BillActivity.this, "Vat",""+vat );
			Utils.setSharedPreferences(BillActivity.this, "Discount",dis );
			Utils.setSharedPreferences(BillActivity.this, "shopname",shopname );
			Utils.setSharedPreferences(BillActivity.this, "gtotal",gtotal );
			Utils.setSharedPreferences(BillActivity.this, "Amount",amnt );
			Utils.setSharedPreferences(BillActivity.this, "previousbillid",String.valueOf(billid) );
			
			BillActivity.this.finish();
		}
	});

	}
	public void InsertValuesToReport()

	{
		// Builds one bill row holding the remaining credit, the discounted amount and shopid,
		// which is always 0 here, plus one item row for each input row. rem_amt is stored with its
		// sign, unlike the balance shown on screen.
		ContentValues cv= new ContentValues();
		cv.put("billcredit",rem_amt);
		cv.put("billamount",actuallbill);
		cv.put("reportshopid",shopid);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // date only, time of day dropped
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence the +1. Parsing this string back with yyyy-MM-dd
		// gives the start of today in the default time zone as milliseconds, so the bill and all
		// its items share one date value.
		String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH);

		Date d = null;
		try
		{

			d = dateFormat.parse(date);
			cv.put("billdate", d.getTime());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	
		
		ContentValues[] cv1= new ContentValues[lis.size()];
		 
		int i=0;
		for(String[] temp :lis)
		 { cv1[i]=new ContentValues();
		cv1[i].put("billdate", d.getTime());
		cv1[i].put("reportitemid",temp[5]);
		cv1[i].put("itemquantity",temp[2]);
		i++;
		 
		 }
		Sqldatabase db=new Sqldatabase(this);
		// insertReports receives the bill row and the item rows together, and the id it returns
		// becomes billid.
		billid=db.insertReports(cv,cv1);
	
	}

	/**
	 * actuallbill is the total after discount, and rem_amt is that total less the advance. Both
	 * are written by the watchers and read when the bill is saved.
	 */
	double actuallbill =0;
	double rem_amt =0;
	String prev_disc = "";
	 /**
	  * Displays each three-string row as name, quantity and total price views. It keeps the list
	  * it was given, so getStringArray returns that same billshow list.
	  */
	 private class BillAdapter extends BaseAdapter {
			Context context;
			LayoutInflater inflator;
			ArrayList<String[]> comm;
			
			public BillAdapter(Context con,ArrayList<String[]> lis){
		
				 
				context=con;
		  		comm=lis;
		  		 inflator = (LayoutInflater) context
		  	         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  		
		 
		    
		     
			}

			@Override
			public int getCount() {
				return comm.size();
			}

			@Override
			public Object getItem(int arg0) {
				return arg0;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {

				// A new row view is inflated on every call rather than reusing convertView.
				View view = inflator.inflate(R.layout.bill_list_row, null);

				
				TextView itmname= (TextView) view.findViewById(R.id.TVbillrowitmname);
				TextView itmquan= (TextView) view.findViewById(R.id.TVbillrowitmquantity);
				TextView itmtotp= (TextView) view.findViewById(R.id.TVbillitmtotalprice);
				itmname.setText(comm.get(position)[0]);
				itmquan.setText(comm.get(position)[1]);
				itmtotp.setText(comm.get(position)[2]);
			

				return view;
			}
			public void addEntry(String[] entry){
		  		comm.add(entry);
		  		notifyDataSetChanged();
		  	}
			public ArrayList<String[]> getStringArray(){
		  		return comm;
		  	}
		 
			
			
			
	 }	
	
	 /**
	  * While a move gesture is in progress, each touch event scrolls the list down one pixel and
	  * each following scroll callback scrolls it back up one. Returning false leaves the list's
	  * own touch handling in place.
	  */
	 private void setListViewScrollable(final ListView list){
		 
	        list.setOnTouchListener(new View.OnTouchListener() {

	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                        listViewTouchAction = event.getAction();

	                        if (listViewTouchAction == MotionEvent.ACTION_MOVE)
	                                list.scrollBy(0, 1);
	                                return false;
	                }
	        });

	        list.setOnScrollListener(new AbsListView.OnScrollListener() {

	                @Override
	                public void onScrollStateChanged(AbsListView view, int scrollState) {
	                }

	                @Override
	                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                        if (listViewTouchAction == MotionEvent.ACTION_MOVE)
	                                list.scrollBy(0, -1);
	                }
	        });
	}
	 
	 /** The amount typed in a field; text that is not yet a number, such as "." or "-", counts as 0. */
	 static double parseAmount(String typed) {
		try {
			return Double.valueOf(typed);
		} catch (NumberFormatException e) {
			return 0;
		}
	 }

	 /**
	  * Rounds half-even to decplace places and pads with zeros, so 350 becomes "350.0" and then
	  * "350.00". new BigDecimal(double) uses the exact binary value, so 2.675 rounds to 2.67.
	  * Values of ten million and above print in a form like "1.0E7" and are not padded. NaN or
	  * infinity make BigDecimal throw, which gives an empty string.
	  */
	 public static String RoundDecimal(double numbr, int decplace) {
			String temp="";
			try
			{
			 temp = String.valueOf(new BigDecimal(numbr).setScale(decplace,
					BigDecimal.ROUND_HALF_EVEN).doubleValue());

				// pad with zeros up to the requested number of decimal places
				int din = temp.indexOf(".");
				if (din + decplace + 1 != temp.length()) {
					for (int i = temp.length(); i < din + decplace + 1; i++) {
						temp += "0";

					}
					return temp;
				}
			}
			catch (Exception e)
			{
				temp = "";
			}
			return temp;
		}
}
