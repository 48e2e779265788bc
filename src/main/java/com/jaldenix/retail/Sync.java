/*
 * Gives a screen for backing up, restoring and clearing the app's local database. The export and
 * import buttons each open a two-choice dialog. Choosing the server runs a background task that
 * calls Utils to send or fetch data. Choosing storage runs a file-copy task, whose direction comes
 * from the shared isExport flag that the button just set. The CSV button writes each table listed
 * by db.getDBNames to its own file in a backup folder on external storage. A successful CSV export
 * or server export stores the current date under "Syncdate", and onCreate shows that date.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Sync extends Activity {
	
	/**
	 * Helper used to list tables and delete them; ExportDatabaseFileTask calls sqlclose on it
	 * before copying, and the confirm dialog calls sqlopen on it before deleting.
	 */
	Sqldatabase db;
	Context ctx;
	/**
	 * Set by the export or import button before its dialog appears, and read later by
	 * ExportDatabaseFileTask in each of its steps to choose the copy direction and the messages it
	 * shows.
	 */
	boolean isExport=false;
	
	/**
	 * Filled here in onCreate and read by ExportDatabaseFileTask to build the path of the database
	 * file, so that task relies on onCreate having run.
	 */
	public static String PACKAGE_NAME;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		db = new Sqldatabase(this);
		setContentView(R.layout.sync);
		
		TextView tdate=(TextView) findViewById(R.id.tvPSyncDate);
		PACKAGE_NAME = getApplicationContext().getPackageName();	// Get Package Name
		
		
		// A stored date shorter than four characters, or any exception while reading it, leaves
		// the label blank.
		try {
			String date=Utils.getSharedPreferences(ctx, "Syncdate");
			if(date.length()>3)
				tdate.setText(date);
			else
				tdate.setText(" ");
		} catch (Exception e) {
			tdate.setText(" ");
		}
		
		
		Button btexpCSV=(Button) findViewById(R.id.btXPrttoCSV);
		
		Button btExport=(Button) findViewById(R.id.btSync);
		Button btImport=(Button) findViewById(R.id.btSyncClose);
		
		btExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isExport=true;
				AlertDialog alert = new AlertDialog.Builder(Sync.this)
		        
				.create();
		
				alert.setTitle("Bulb Pos");
		
				alert.setMessage("Export to");
		
				alert.setButton("Server",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					try {
						// throws when no numeric user id is stored
						Double.parseDouble(Utils.getSharedPreferences(ctx, "uid"));
						
						// A stored user whose name is not "demo", in any letter case, starts the
						// server task; a demo name and a failed parse show the same toast.
						String name=Utils.getSharedPreferences(ctx, "name");
						if(name.equalsIgnoreCase("demo"))
							Toast.makeText(ctx, "Not Featured in Demo Version", Toast.LENGTH_SHORT).show();
						else
							new ExportDatabaseServer().execute("");
					} catch (Exception e) {
						Toast.makeText(ctx, "Not Featured in Demo Version", Toast.LENGTH_SHORT).show();
					}
					
				}
						});
				alert.setButton2("External Storage",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						new ExportDatabaseFileTask().execute("");
				}
						});
		
				alert.show();
			}
		});
		
		
		btexpCSV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new ExportDatabaseCSVTask().execute("");
			}
		});
		
		btImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isExport=false;
				AlertDialog alert = new AlertDialog.Builder(Sync.this)
		        
				.create();
		
				alert.setTitle("Bulb Pos");
		
				alert.setMessage("Import From");
		
				alert.setButton("Server",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// throws when no numeric user id is stored
						Double.parseDouble(Utils.getSharedPreferences(ctx, "uid"));
						String name=Utils.getSharedPreferences(ctx, "name");
						if(name.equalsIgnoreCase("demo"))
							Toast.makeText(ctx, "Not Featured in Demo Version", Toast.LENGTH_SHORT).show();
						else
							new ImportDatabaseServer().execute("");
					} catch (Exception e) {
						Toast.makeText(ctx, "Not Featured in Demo Version", Toast.LENGTH_SHORT).show();
					}
					
				}
						});
				// Storage import reuses ExportDatabaseFileTask; because isExport was cleared
				// above, the task copies the backup file over the app's database file rather than
				// the other way round.
				alert.setButton2("External Storage",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						new ExportDatabaseFileTask().execute("");
				}
						});
		
				alert.show();
			}
		});
		
		Button btDel=(Button)findViewById(R.id.btDBdelete);
		btDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertbox();
			}
		});
		
	}

	/**
	 * Asks for confirmation; Confirm passes each name from db.getDBNames to sqlDelTable, while
	 * exit closes the activity without touching data.
	 */
	public void alertbox()
	{
		
		AlertDialog alert = new AlertDialog.Builder(this)  
		.create();
		  
		alert.setTitle("Bulb Pos");
		  
		alert.setMessage("Do you wish to clear complete database?");
		  
		alert.setButton("Confirm",new DialogInterface.OnClickListener() {  
		   public void onClick(DialogInterface dialog, int which) {  
			   try{
				   // Errors from opening are swallowed, so the deletion loop still runs with
				   // whatever connection state db already has.
				   db.sqlopen();
				   
			   }catch(Exception e){}
			   try{
				   
				   	Cursor c=db.getDBNames();
				   	c.moveToFirst();
				   	// An empty list only writes a log line; the loop then does nothing and the
				   	// success toast still shows.
				   	if(c.getCount()<1)
				   		Log.i("error","errorrrr");
				   	while(c.isAfterLast()==false)
				   	{
				   		String Tname=c.getString(c.getColumnIndex("name"));
				   		Log.i("error",Tname);
				   		db.sqlDelTable(Tname);
				   		c.moveToNext();
				   	}
				   	c.close();
				   	Toast.makeText(ctx, "Database Erased", Toast.LENGTH_SHORT).show();
				   	Log.i("error", "cleared");
			   }catch(Exception e){
				   Log.i("error", e.toString());
				   Toast.makeText(ctx, "Please try again", Toast.LENGTH_SHORT).show();
				   finish();
			   }
		   }  
		});
		alert.setButton2("exit",new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {  
				   finish();
			   }
		   
		});

		  
		alert.show();
	}
	
	/**
	 * Writes one CSV per table named by db.getDBNames: a header of column names, then one row per
	 * record. On success, onPostExecute stores the sync date and closes the screen.
	 */
	class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> 
	{
	    String DataBase_Name="ACCUPA";
	    private final ProgressDialog dialog = new ProgressDialog(ctx);// creating instance of progress dialog
	    protected void onPreExecute() {
	            
	            // onPreExecute runs on the UI thread, so Utils.postDB is given its own thread;
	            // nothing waits for it, and it runs alongside the CSV writing.
	            Thread postThread = new Thread() {
	    			public void run() {
	    				Utils.postDB(ctx);
	    			}
	    		};
	    		postThread.start();
	    		
	            this.dialog.show();
	        }
	      protected Boolean doInBackground(final String... args){
	          File exportDir = new File(Environment.getExternalStorageDirectory()+"/Bulb POS Back Up", "");
	          // File.delete returns false for a directory that still holds files, and mkdirs then
	          // does nothing, so the existing folder is reused and same-named CSV files are
	          // overwritten by FileWriter.
	          if (!exportDir.exists()){
	          exportDir.mkdirs();
	          }else{
	        	  try {
	        		  	exportDir.delete();
	        		  	exportDir.mkdirs(); 
	        		  	exportDir = new File(Environment.getExternalStorageDirectory()+"/Bulb POS Back Up", "");
	  		            exportDir.mkdirs();  
	        	  } catch (Exception e) {
	        		  Log.i("delete folder", e.toString());
	        	  }
	          }  
	          
	          Cursor c=db.getDBNames();
			  c.moveToFirst();
			  
			  while(c.isAfterLast()==false)	
			  {
				  String Tname=c.getString(c.getColumnIndex("name"));
	          		File file = new File(exportDir, Tname+".csv");
	          		try
	          		{
	          		    file.createNewFile();
	          		    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
	          		   // Each table gets its own connection, opened by database name and closed at
	          		   // the end of the pass; this local variable hides the db helper field.
	          		   SQLiteDatabase db=ctx.openOrCreateDatabase(DataBase_Name, SQLiteDatabase.OPEN_READWRITE, null);
	          		    Cursor curCSV = db.rawQuery("SELECT * FROM "+Tname,null);
	          		    csvWrite.writeNext(curCSV.getColumnNames());  
	          		    while(curCSV.moveToNext()) 
	          		    {  

	          		        // getString turns each column into text whatever its stored type, so
	          		        // every row is written as strings.
	          		        String arrStr[] = new String[curCSV.getColumnCount()];
	          		        for(int i=0;i<curCSV.getColumnCount();i++)
	          		        	arrStr[i]=curCSV.getString(i);
	          		        csvWrite.writeNext(arrStr);
	          		    }
	          		    csvWrite.close();
	          		    curCSV.close();
	          		    db.close();
	          		}
	          		catch(SQLException sqlEx)
	          		{
	          		    // The first table that fails stops the export with false, and CSV files
	          		    // already written stay in the folder.
	          		    Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
	          		    return false;
	          		} 
	          		catch(IOException e)
	          		{
	          		     Log.e("MainActivity", e.getMessage(), e);
	          		      return false;
	          		}
	          		
	          		c.moveToNext();
	          }
			  c.close();
	      return true;
	    }
	      
	      /**
	       * Writes one table to TName.csv in the backup folder, with the same header-then-rows
	       * layout as doInBackground, and returns false on the first SQL or IO error.
	       */
	      public boolean readTable(String TName) {
	    	  
	    	  File exportDir = new File(Environment.getExternalStorageDirectory()+"/Bulb POS Back Up", "");
	          if (!exportDir.exists()){
	          exportDir.mkdirs();
	          }else{
	        	  exportDir.delete();	  
	          }  
	          
	      		File file = new File(exportDir, TName+".csv");
	      		try
	      		{
	      		    file.createNewFile();
	      		    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
	      		    SQLiteDatabase db=ctx.openOrCreateDatabase(DataBase_Name, SQLiteDatabase.OPEN_READWRITE, null);
	      		    Cursor curCSV = db.rawQuery("SELECT * FROM "+TName,null);
	      		    csvWrite.writeNext(curCSV.getColumnNames());  
	      		    while(curCSV.moveToNext()) 
	      		    {  
	      		        String arrStr[] = new String[curCSV.getColumnCount()];
	      		        for(int i=0;i<curCSV.getColumnCount();i++)
	      		        	arrStr[i]=curCSV.getString(i); 
	      		        csvWrite.writeNext(arrStr);
	      		    }
	      		    csvWrite.close();
	      		    curCSV.close();
	      		}
	      		catch(SQLException sqlEx)
	      		{
	      		    Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
	      		    return false;
	      		} 
	      		catch(IOException e)
	      		{
	      		     Log.e("MainActivity", e.getMessage(), e);
	      		      return false;
	      		}
	      return true;
	    }
	      /**
	       * On success it saves the date and finishes the activity; on failure it only shows a
	       * toast and leaves the screen open.
	       */
	      protected void onPostExecute(final Boolean success) {
	          if (this.dialog.isShowing()){// dismiss progress dialog when async task completed
	              this.dialog.dismiss();
	          }
	          if (success) {
	        	  Time today = new Time(Time.getCurrentTimezone());
		            today.setToNow();
		            // Time counts months from zero, hence the +1; nothing is zero-padded, so the
		            // third day of March is stored as year/3/3.
		            String date=today.year+"/"+(today.month+1)+"/"+today.monthDay;
		            Utils.setSharedPreferences(ctx, "Syncdate", date);
	          	Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
	          	finish();
	          }
	          else {
	        	  Toast.makeText(ctx, "Export failed", Toast.LENGTH_SHORT).show();
	          }
	      }   
	}
	
	
	/**
	 * Copies the raw database file between the app's databases folder and the backup folder, in
	 * the direction given by isExport.
	 */
	private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
	      private final ProgressDialog dialog = new ProgressDialog(ctx);// creating instance of progress dialog
	      protected void onPreExecute() {
	          if(isExport)
	    	  this.dialog.setMessage("Exporting database...");
			else
				this.dialog.setMessage("Importing database...");
	          this.dialog.show();
	      }
	      protected Boolean doInBackground(final String... args){
	    	  try {
	    		  // The helper's connection is closed first, so the file is copied while the
	    		  // helper holds no open handle; any failure here is ignored.
	    		  db.sqlclose();
	    		  
			} catch (Exception e) {}
	    	  File dbFile = new File(Environment.getDataDirectory()+"/data/"+PACKAGE_NAME+"/databases/ACCUPA");
	          
	          File exportDir = new File(Environment.getExternalStorageDirectory()+"/Bulb POS Back Up", "");
	          if (!exportDir.exists()){
	          exportDir.mkdirs();
	          }
	          
	          
	          // The backup file keeps the database file's name, so export and import use the same
	          // path.
	          File file = new File(exportDir, dbFile.getName());
	          try {
	              // Only export creates the target file. On import, a missing backup file makes
	              // FileInputStream throw FileNotFoundException, an IOException, which ends in the
	              // failure branch.
	              if(isExport) {
	        	  file.createNewFile();
	            	  this.copyFile(dbFile,file);
	              } else
	            	  this.copyFile(file,dbFile);
	            return true;
	          } catch (IOException e) {
	            Log.e("mypck", e.getMessage(), e);
	            return false;
	          }
	      }
	      protected void onPostExecute(final Boolean success) {
	          if (this.dialog.isShowing()){// dismiss progress dialog when async task completed
	              this.dialog.dismiss();
	          }
	          if(isExport)
	          {
		          if (success) {
		          Toast.makeText(ctx, "Export successful!", Toast.LENGTH_SHORT).show();
		          }
		          else {
		          Toast.makeText(ctx, "Export failed", Toast.LENGTH_SHORT).show();
		          }
	          }
	          else
	          {
	        	  if (success) {
		        	 Toast.makeText(ctx, "Import successful!", Toast.LENGTH_SHORT).show();
		          }
		          else {
		        	  Toast.makeText(ctx, "Import failed", Toast.LENGTH_SHORT).show();
		          } 
	          }
	          // Closes the screen whatever the result.
	          finish();
	      }   
	      /**
	       * Copies the whole source with one transferTo call from position 0 to the source's size.
	       * FileOutputStream truncates the destination first, so its old content is replaced, and
	       * both channels are closed in finally.
	       */
	      void copyFile(File src, File dst) throws IOException {
		      FileChannel inChannel = new FileInputStream(src).getChannel();
		      FileChannel outChannel = null;
		      try {
		          outChannel = new FileOutputStream(dst).getChannel();
		          inChannel.transferTo(0, inChannel.size(), outChannel);
		      } finally {
		          if (inChannel != null)
		              inChannel.close();
		          if (outChannel != null)
		              outChannel.close();
		      }
		  }
	}
	
	/**
	 * Runs Utils.postDB in the background and always returns true; it shows no toast, and it saves
	 * the sync date only if the progress dialog is still showing when the task ends.
	 */
	private class ExportDatabaseServer extends AsyncTask<String, Void, Boolean> {
	      private final ProgressDialog dialog = new ProgressDialog(ctx);// creating instance of progress dialog
	      protected void onPreExecute() {
	          this.dialog.setMessage("Exporting database...");
	          this.dialog.show();
	      }
	      protected Boolean doInBackground(final String... args){
	          
	    		  Utils.postDB(ctx);
	            return true;
	      }
	      protected void onPostExecute(final Boolean success) {
	          if (this.dialog.isShowing()){// dismiss progress dialog when async task completed
	              
	              Time today = new Time(Time.getCurrentTimezone());
	              today.setToNow();
	              String date=today.year+"/"+(today.month+1)+"/"+today.monthDay;
	              Utils.setSharedPreferences(ctx, "Syncdate", date);
	              dialog.dismiss();
	          }
		          
	         
	      }   
	      
	}
	/**
	 * Calls five Utils loaders one after another on the background thread: bill report, item
	 * report, shop, staff, then stock. It always returns true, only dismisses the dialog, and
	 * leaves the activity open.
	 */
	private class ImportDatabaseServer extends AsyncTask<String, Void, Boolean> {
	      private final ProgressDialog dialog = new ProgressDialog(ctx);// creating instance of progress dialog
	      protected void onPreExecute() {
	          this.dialog.setMessage("Importing database...");
	          this.dialog.show();
	      }
	      protected Boolean doInBackground(final String... args){
	          Utils.setBillReportTableFromServer(ctx);
	          Utils.setItemReportTableFromServer(ctx);
	          Utils.setShopTableFromServer(ctx);
	          Utils.setStaffTableFromServer(ctx);
	          Utils.setStockTableFromServer(ctx);
	          return true;
	      }
	      protected void onPostExecute(final Boolean success) {
	          if (this.dialog.isShowing()){// dismiss progress dialog when async task completed
	              this.dialog.dismiss();
	              
		          }
	      }   
	}
}
