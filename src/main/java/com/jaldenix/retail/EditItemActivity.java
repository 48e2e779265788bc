/*
 * Loads one stock row into the add-item form. On save, it rejects the edit if another row already
 * has the same name or code, checks that price, code and quantity parse, updates the row and opens
 * StockActivity. The database is closed after loading and reopened in the click handler, and each
 * return path from the handler closes it again.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Edits an existing Stock_Table row whose _id arrives as the "id" string extra. It reuses the
 * add-item layout with the button relabelled "Update".
 */
public class EditItemActivity extends Activity {
	EditText ETitemname;
	EditText ETitemcode;
	EditText ETprice;
	EditText ETquan;
	EditText ETVat;
	Button BTsave;
	Sqldatabase db;
	String id;
	String code;
	String[] ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem);
		
		id=getIntent().getStringExtra("id");
		Log.i("id", id);
		
		
		ETitemname= (EditText) findViewById(R.id.etItemName);
		ETitemcode= (EditText) findViewById(R.id.etItemcode);
		ETquan = (EditText) findViewById(R.id.etItemQTY);
		ETVat = (EditText) findViewById(R.id.etItemVat);
		ETprice= (EditText) findViewById(R.id.etItemPrice);
		BTsave = (Button) findViewById(R.id.btItemSave);
		BTsave.setText("Update");
		db=new Sqldatabase(this);
		
		    // Long.parseLong throws on an id that is not a number before any query runs. The loop
		    // copies every matching row into the fields, so the last one read wins.
		    Cursor c=db.sqlQuery("select *  from Stock_Table where _id = " +Long.parseLong(id.trim()) );
		    Log.i("id", c.getCount()+"");
		    if(c.getCount()>0){
		    	c.moveToFirst();
		    	while(!c.isAfterLast())
		    	{
		    		ETitemname.setText(c.getString(c.getColumnIndex("itemname")));
		    		ETquan.setText(""+c.getInt(c.getColumnIndex("itemquantity")));
		    		ETprice.setText(""+c.getDouble(c.getColumnIndex("itemprice")))  ;
		    		ETitemcode.setText(""+c.getInt(c.getColumnIndex("itemcode")));
		    		ETVat.setText(""+c.getDouble(c.getColumnIndex("itemvat")));
		    		c.moveToNext();
		    	}
		    }
		    c.close();
		    db.sqlclose();
		    
		    // Holds the code shown at load time. The save handler declares its own local code and
		    // does not read this field.
		    code =ETitemcode.getText().toString();
		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.sqlopen();
				try{
					// Single quotes are doubled so that names containing them still form valid
					// SQL. nid ends as the _id of the last matching row. Editing row 7 with a name
					// held only by row 7 passes, while a name held by row 3 shows the toast and
					// returns without saving.
					Cursor c1= db.sqlQuery("select *  from Stock_Table where itemname = \'" + ETitemname.getText().toString().replace("'", "''")+"\'");
					if(c1.getCount()>0)
				    {int nid = 0;
					Log.i("Name Match ID ", nid+"     "+id);
					
					c1.moveToFirst();
			    	while(!c1.isAfterLast())
			    	{
			    		nid= c1.getInt(c1.getColumnIndex("_id"));
			    	
			    		c1.moveToNext();
			    		
	    		Log.i("Name Match ID ", nid+"     "+id);
			    	}
			    	if(nid !=Integer.parseInt(id))
					{
					Toast.makeText(EditItemActivity.this, "Item Already Exists" ,Toast.LENGTH_SHORT).show();
					c1.close();
					db.sqlclose();
			    	return;	
					}
				    }
					c1.close();
				}
				catch (Exception e) {
					Log.i("Name match", e.toString());
				}
				
		    try{
					
					// An empty or non-numeric code makes Integer.parseInt throw here. The catch
					// only logs it, so this check is skipped, and the parse further down then
					// shows Enter Valid Values.
					Cursor c= db.sqlQuery("select *  from Stock_Table where itemcode = " +Integer.parseInt(ETitemcode.getText().toString()));
					if(c.getCount()>0)
				    {	int nid = 0;
					
					c.moveToFirst();
			    	while(!c.isAfterLast())
			    	{
			    		nid=c.getInt(c.getColumnIndex("_id"));
			    		c.moveToNext();
			    	}
	    	    Log.i("Code Match ID ", nid+"     "+id);
			    	// Same rule as the name check: saving goes ahead only if the last row holding
			    	// this code is the row being edited.
			    	if(nid !=Integer.parseInt(id))
					{
					Toast.makeText(EditItemActivity.this, "Item Already Exists" ,Toast.LENGTH_SHORT).show();
					c.close();
					db.sqlclose();
			    	return;	
					}
				    }
					c.close();
		    }
				catch (Exception e) {
					Log.i("Code match", e.toString());
				}
				// Price, code and quantity must parse, or "Enter Valid Values" is shown and nothing
				// is saved. VAT falls back to 0 when it does not parse.
				double price;
				int code, qty;
				try {
				price  = Double.parseDouble(ETprice.getText().toString());
				Log.i("price",""+price);
				code = Integer.parseInt(ETitemcode.getText().toString());
				qty = Integer.parseInt(ETquan.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(EditItemActivity.this, "Enter Valid Values" , Toast.LENGTH_SHORT).show();
					db.sqlclose();
					return;
				}
				ContentValues cv=new ContentValues();
				double vat=0;
				try{
					vat=	Double.parseDouble(ETVat.getText().toString());
				}catch (Exception e) {
				}
				cv.put("itemname", ETitemname.getText().toString());
				cv.put("itemcode", code);
				cv.put("itemprice", price);
				cv.put("itemquantity", qty);
				cv.put("itemvat", vat);
				
				// Rewrites all five columns of the row whose _id equals the id string from the
				// intent, including values that did not change.
				db.sqlupdate("Stock_Table", cv,"_id",id);
				db.sqlclose();
				
				
				Toast.makeText(EditItemActivity.this, "Item Added" , Toast.LENGTH_SHORT).show();
				Intent openlay1 = new Intent(EditItemActivity.this,StockActivity.class);
				startActivity(openlay1);
				finish();
				
				
			}
      });
}
}
