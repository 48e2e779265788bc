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
 * Edits the Staff_Table row given by the "id" extra. The fields hold name, join date, contact
 * number and address despite their shop-style names.
 */
public class EditStaffActivity extends Activity {
	EditText ETshopname;
	EditText ETcontactname;
	EditText ETlocation;
	EditText ETmobno;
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
		
		
		ETshopname= (EditText) findViewById(R.id.ETstaffName);
		ETcontactname= (EditText) findViewById(R.id.etJdate);
		ETmobno = (EditText) findViewById(R.id.etcNo);
		ETlocation= (EditText) findViewById(R.id.etsAdd);
		
	
	
		
		BTsave = (Button) findViewById(R.id.btstaffSave);
		BTsave.setText("Update");
		db=new Sqldatabase(this);
		
		setdata();
		BTsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  ContentValues cv=new ContentValues();
				  // Reopened because setdata closed the database.
				  db.sqlopen();
				  cv.put("name", ETshopname.getText().toString());
					cv.put("joindate", ETcontactname.getText().toString());
					cv.put("address", ETlocation.getText().toString());  
					cv.put("contactnumber", ETmobno.getText().toString());
						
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
	/**
	 * Loads the row into the fields. id must be numeric or parseLong throws. The database is
	 * closed whether or not a row was found, and twice when one was.
	 */
	public void setdata(){
		Cursor c=db.sqlQuery("select *  from Staff_Table where _id = " +Long.parseLong(id.trim()) );
	    Log.i("id", c.getCount()+"");
	    if(c.getCount()>0){
	    	c.moveToFirst();
	    	while(!c.isAfterLast())
	    	{
	    		ETshopname.setText(c.getString(c.getColumnIndex("name")));
	    		ETmobno.setText(""+c.getString(c.getColumnIndex("contactnumber")));
	    		ETlocation.setText(""+c.getString(c.getColumnIndex("address")))  ;
	    		ETcontactname.setText(""+c.getString(c.getColumnIndex("joindate")));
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
