/*
 * Loads one staff row into the add-staff form and, on Update, writes the four edited fields back
 * to that row and opens StaffActivity. setdata has to run before any click, because it supplies
 * advancePaid and salary, which the update copies back unchanged. setdata also closes the
 * database, so the click handler reopens it before updating.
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

/**
 * Edits the Staff_Table row given by the "id" extra.
 */
public class EditStaffActivity extends Activity {
	EditText ETname;
	EditText ETjoindate;
	EditText ETaddress;
	EditText ETcontactno;
	Button BTsave;
	Sqldatabase db;
	String id;
	String[] ids;
	String advancePaid;
	String salary;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addstaff);
		
		id=getIntent().getStringExtra("id");
		Log.i("id", id);
		
		
		ETname= (EditText) findViewById(R.id.ETstaffName);
		ETjoindate= (EditText) findViewById(R.id.etJdate);
		ETcontactno = (EditText) findViewById(R.id.etcNo);
		ETaddress= (EditText) findViewById(R.id.etsAdd);
		
	
	
		
		BTsave = (Button) findViewById(R.id.btstaffSave);
		BTsave.setText("Update");
		db=new Sqldatabase(this);
		
		setdata();
		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  ContentValues cv=new ContentValues();
				  db.sqlopen();
				  cv.put("name", ETname.getText().toString());
					cv.put("joindate", ETjoindate.getText().toString());
					cv.put("address", ETaddress.getText().toString());  
					cv.put("contactnumber", ETcontactno.getText().toString());
						
					// advance_paid and salary, which the form does not show, keep the stored values.
					cv.put("advance_paid", advancePaid);
					cv.put("salary", salary);
					
					
					db.sqlupdate("Staff_Table", cv,"_id",id);
					Intent openlay1 = new Intent(EditStaffActivity.this,StaffActivity.class);
					startActivity(openlay1);
				finish();
									
			}
      });
}
	public void setdata(){
		// The id is parsed as a long, so an extra that is not a number throws before the query
		// runs. If no row matches, advancePaid and salary stay null and are then written as null
		// by the update.
		Cursor c=db.sqlQuery("select *  from Staff_Table where _id = " +Long.parseLong(id.trim()) );
	    Log.i("id", c.getCount()+"");
	    if(c.getCount()>0){
	    	c.moveToFirst();
	    	while(!c.isAfterLast())
	    	{
	    		// The loop copies each matching row in turn, so with several matches the fields
	    		// and the two kept values come from the last one.
	    		ETname.setText(c.getString(c.getColumnIndex("name")));
	    		ETcontactno.setText(""+c.getString(c.getColumnIndex("contactnumber")));
	    		ETaddress.setText(""+c.getString(c.getColumnIndex("address")))  ;
	    		ETjoindate.setText(""+c.getString(c.getColumnIndex("joindate")));
	    		advancePaid = c.getString(c.getColumnIndex("advance_paid"));
	    		salary = c.getString(c.getColumnIndex("salary"));
	    		
	    		c.moveToNext();
	    	}
	    	 db.sqlclose();
	    }
	     c.close();
	     db.sqlclose();
	}
}
