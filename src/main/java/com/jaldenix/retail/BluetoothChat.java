/*
 * Builds a plain-text receipt from stored preferences and the bill's intent extras, shows it, and
 * on the print button lets the user pick a bonded Bluetooth device. Each pick replaces any earlier
 * BluetoothChatService with a new one bound to mHandler. When that service reports the connection,
 * the handler writes the receipt; later messages become toasts or go to mMsr.
 */
package com.jaldenix.retail;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Print screen: shows the receipt made from the shop profile and the bill, and sends it to the
 * paired Bluetooth printer that the user picks. What the printer sends back goes to msr.
 */
public class BluetoothChat extends Activity {
	/**
	 * Replaced on every printer pick and stopped in onDestroy; null until the first pick.
	 */
	BluetoothChatService mChatService;
	msr mMsr = new msr();
	String receipt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_chat);
		StringBuilder sb = new StringBuilder();
		// Each line call drops a line whose value is null or empty, so an unset preference or
		// extra leaves no blank row; a Vat extra of "5" gives "VAT % : 5".
		line(sb, "", Utils.getSharedPreferences(this, "bh"));
		line(sb, "", getIntent().getStringExtra("shopname"));
		line(sb, "", Utils.getSharedPreferences(this, "add"));
		sb.append("--------------------------------\n");
		// Each entry is read as {name, quantity, amount}, so {"Soap", "2", "40.00"} prints as
		// "Soap  x2  40.00".
		ArrayList<String[]> items = (ArrayList<String[]>) getIntent().getSerializableExtra("itemlist");
		for (String[] item : items)
			sb.append(item[0]).append("  x").append(item[1]).append("  ").append(item[2]).append('\n');
		sb.append("--------------------------------\n");
		line(sb, BillActivity.strtotal, getIntent().getStringExtra("Amount"));
		line(sb, "VAT % : ", getIntent().getStringExtra("Vat"));
		line(sb, "Discount : ", getIntent().getStringExtra("Discount"));
		line(sb, "Advance : ", getIntent().getStringExtra("Advance"));
		line(sb, BillActivity.strbal, getIntent().getStringExtra("Balance"));
		line(sb, BillActivity.strgrandtotal, getIntent().getStringExtra("gtotal"));
		line(sb, "", Utils.getSharedPreferences(this, "bf"));
		// Kept in a field because the handler writes it only once the connection comes up, well
		// after onCreate.
		receipt = sb.toString();
		((TextView) findViewById(R.id.tvReceipt)).setText(receipt);
		findViewById(R.id.btPrint).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePrinter();
			}
		});
	}

	/** Adds label and value as a line of the receipt, unless the value is missing. */
	private static void line(StringBuilder sb, String label, String value) {
		if (value != null && value.length() > 0)
			sb.append(label).append(value).append('\n');
	}

	void choosePrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!adapter.isEnabled()) {
			Toast.makeText(this, "Turn on Bluetooth to print", Toast.LENGTH_SHORT).show();
			return;
		}
		// Copied into a list so that the index the dialog returns picks the same device whose
		// label was built at that index.
		final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
		if (devices.isEmpty()) {
			Toast.makeText(this, "No paired printer", Toast.LENGTH_SHORT).show();
			return;
		}
		CharSequence[] names = new CharSequence[devices.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
		new AlertDialog.Builder(this).setTitle("Select Printer").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stops the earlier link first, shutting its writer and closing its socket, before
				// a new connection is opened.
				if (mChatService != null)
					mChatService.stop();
				mChatService = new BluetoothChatService(mHandler);
				msr.pChatService = mChatService;
				mChatService.connect(devices.get(which));
			}
		}).show();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_CONNECTED:
				// Sent only on MESSAGE_CONNECTED because write needs the service's socket to be
				// set; getBytes uses the platform's default charset.
				mChatService.write(receipt.getBytes());
				break;
			case BluetoothChatService.MESSAGE_WRITE:
				Toast.makeText(BluetoothChat.this, "Sent to printer", Toast.LENGTH_SHORT).show();
				break;
			case BluetoothChatService.MESSAGE_READ:
				// The service sends each chunk read from the printer as a String in msg.obj.
				mMsr.readPacketFromPrinter((String) msg.obj);
				break;
			case BluetoothChatService.MESSAGE_FAILED:
				// For a failure, msg.obj holds the exception's text.
				Toast.makeText(BluetoothChat.this, "Printing failed: " + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket ends the service's reader thread, and because stop shuts the writer
		// first, that ending raises no failure toast.
		if (mChatService != null)
			mChatService.stop();
	}
}
