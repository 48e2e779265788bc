/*
 * Lets the user edit the shop name, address, bill header and bill footer, which are kept as shared
 * preferences under the keys sname, add, bh and bf. onCreate binds the four fields and attaches
 * the save handler, then calls getdetails to fill the fields from the stored values. Saving
 * refuses any value longer than 30 characters; otherwise it writes all four values and closes the
 * screen.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class profile extends Activity {

	EditText shopNameField;
	EditText addressField;
	EditText billHeaderField;
	EditText billFooterField;
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		context=this;
		
		shopNameField=(EditText)findViewById(R.id.etsHOPnAME);
		addressField=(EditText)findViewById(R.id.etAddress);
		billHeaderField=(EditText)findViewById(R.id.etBillHeader);
		billFooterField=(EditText)findViewById(R.id.etBillFooter);
		
		
		Button b1=(Button)findViewById(R.id.btProfileSave);
		b1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String sname=Utils.getString(shopNameField);
				String add=Utils.getString(addressField);
				String bh=Utils.getString(billHeaderField);
				String bf=Utils.getString(billFooterField);
				// Null values from Utils.getString pass the check, and a single field over 30
				// characters blocks saving all four.
				if((sname!=null && sname.length()>30) || (add!=null && add.length()>30) || (bh!=null && bh.length()>30) || (bf!=null && bf.length()>30)){
					Toast.makeText(profile.this,"Maximum 30 characters",Toast.LENGTH_SHORT).show();
				}
				else {
					// The values are read from the fields again here rather than reusing the
					// checked ones.
					Utils.setSharedPreferences(context, "sname", Utils.getString(shopNameField));
					Utils.setSharedPreferences(context, "add", Utils.getString(addressField));
					Utils.setSharedPreferences(context, "bh", Utils.getString(billHeaderField));
					Utils.setSharedPreferences(context, "bf", Utils.getString(billFooterField));
					finish();
				}
			}
		});
		getdetails();
	}

	public void getdetails()
	{
		// An exception on one key skips every field after it, and those fields keep whatever they
		// already show.
		try{
			String name=Utils.getSharedPreferences(context, "sname");
			String address=Utils.getSharedPreferences(context, "add");
			String billHeader=Utils.getSharedPreferences(context, "bh");
			String billFooter=Utils.getSharedPreferences(context, "bf");
			
			shopNameField.setText(name);
			addressField.setText(address);
			billHeaderField.setText(billHeader);
			billFooterField.setText(billFooter);
					
		}catch(Exception e){
			
		}
		
	}
	
}
