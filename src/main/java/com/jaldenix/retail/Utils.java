package com.jaldenix.retail;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Preferences, form and network helpers, and the calls to the server's api.php.
 * loadadd is a stand-in for the ad network, which is not rebuilt: it shows a plain placeholder.
 */
public class Utils {

	/** The server's base address: this machine unless set otherwise. */
	public static String serverUrl = System.getProperty("retail.server", "http://localhost:8080/");

	public static String getSharedPreferences(Context context, String key) {
		return context.getSharedPreferences("retail", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		context.getSharedPreferences("retail", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The field's text, or null when it is empty. */
	public static String getString(EditText field) {
		String text = field.getText().toString();
		return text.length() == 0 ? null : text;
	}

	/** The index of the last upper-case letter, or -1 when there is none. */
	public static int lastIndexOfUCL(String text) {
		for (int i = text == null ? -1 : text.length() - 1; i >= 0; i--)
			if (Character.isUpperCase(text.charAt(i)))
				return i;
		return -1;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean CheckNet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the stored account is the demo one. */
	public static boolean checkdemo(Context context) {
		return "demo".equalsIgnoreCase(getSharedPreferences(context, "name"))
				&& "demo".equalsIgnoreCase(getSharedPreferences(context, "pass"));
	}

	/** Stand-in for the ad network: one plain placeholder view. */
	public static void loadadd(Context context, LinearLayout layout) {
		TextView placeholder = new TextView(context);
		placeholder.setText("Advertisement");
		layout.addView(placeholder);
	}

	/** POSTs the values as a form to the server's page; the reply, or the error's text. */
	public static String postDataToServer(String page, ContentValues cv) {
		try {
			StringBuilder form = new StringBuilder();
			for (String key : cv.keySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(cv.getAsString(key), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + page).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** Sends the rows of the cursor, one JSON object a line, to the stored account's copy of table. */
	private static boolean upload(Context context, String table, Cursor c, boolean replace) {
		String uid = getSharedPreferences(context, "uid");
		StringBuilder rows = new StringBuilder();
		try {
			if (uid == null)
				return false;
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.getString(i));
				rows.append(row).append('\n');
			}
		} catch (JSONException e) {
			return false;
		} finally {
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("process", "upload");
		cv.put("uid", uid);
		cv.put("table", table);
		cv.put("rows", rows.toString());
		cv.put("replace", replace ? "1" : "0");
		try {
			return Integer.parseInt(postDataToServer("api.php", cv).trim()) >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Adds a bill's rows of a report table to the server's copy. */
	public static void postReport(Context context, String table, String billid) {
		String column = table.equals("Bill_Report_Table") ? "_id" : "billid";
		Sqldatabase db = new Sqldatabase(context);
		upload(context, table, db.sqlQuery("select * from " + table + " where " + column + " = ?", billid), false);
		db.sqlclose();
	}

	/** Replaces the server's copy of every table with the local rows; false when one failed. */
	public static boolean postDB(Context context) {
		Sqldatabase db = new Sqldatabase(context);
		boolean sent = true;
		Cursor names = db.getDBNames();
		while (names.moveToNext()) {
			String table = names.getString(0);
			sent &= upload(context, table, db.sqlQuery("select * from " + table), true);
		}
		names.close();
		db.sqlclose();
		return sent;
	}

	/** Replaces the local rows of table with the server's copy; nothing changes when it can't be read. */
	private static void download(Context context, String table) {
		String uid = getSharedPreferences(context, "uid");
		if (uid == null)
			return;
		ContentValues cv = new ContentValues();
		cv.put("process", "download");
		cv.put("uid", uid);
		cv.put("table", table);
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			for (String line : postDataToServer("api.php", cv).split("\n")) {
				if (line.isEmpty())
					continue;
				JSONObject json = new JSONObject(line);
				ContentValues row = new ContentValues();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					row.put(key, json.getString(key));
				}
				rows.add(row);
			}
		} catch (JSONException e) {
			return;
		}
		Sqldatabase db = new Sqldatabase(context);
		db.sqlDelTable(table);
		for (ContentValues row : rows)
			db.sqlins(table, row);
		db.sqlclose();
	}

	public static void setBillReportTableFromServer(Context context) {
		download(context, "Bill_Report_Table");
	}

	public static void setItemReportTableFromServer(Context context) {
		download(context, "Item_Report_Table");
	}

	public static void setShopTableFromServer(Context context) {
		download(context, "Shop_Table");
	}

	public static void setStaffTableFromServer(Context context) {
		download(context, "Staff_Table");
	}

	public static void setStockTableFromServer(Context context) {
		download(context, "Stock_Table");
	}

	/** Once a calendar day: uploads the database and stamps the date that Sync shows. */
	public static void dailysync(Context context) {
		Calendar today = Calendar.getInstance();
		String date = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
				+ today.get(Calendar.DAY_OF_MONTH);
		if (!date.equals(getSharedPreferences(context, "Syncdate")) && postDB(context))
			setSharedPreferences(context, "Syncdate", date);
	}
}
