/*
 * Prints a bill to a paired Bluetooth printer under Robolectric's shadows and reads back the bytes
 * written to the printer socket. Before each test, pairAPrinter pairs one device and stores the
 * receipt's header, shop, address and footer preferences. printABill walks from the cart to the
 * bill to the print screen, and printTo picks the device and collects what it received. The last
 * test feeds card-track data into the socket's input side and checks how msr parses printer
 * packets and answers them.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.Collections;

public class PrintTest extends Harness {
	/**
	 * Shared by pairAPrinter, printTo and socket(), so each step refers to the same paired device.
	 */
	BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

	@Before
	public void pairAPrinter() {
		shadowOf(printer).setName("Printer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		// These four preferences supply the header, shop name, address and footer lines the
		// receipt test looks for.
		for (String[] field : new String[][] { { "bh", "Welcome" }, { "sname", "Corner Shop" }, { "add", "1 High St" }, { "bf", "Thank you" } })
			Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), field[0], field[1]);
	}

	/** Sells three of a new item, prints the bill and returns the print screen. */
	BluetoothChat printABill() {
		PurchaseActivity cart = purchaseScreen();
		// Tea at price 4 with no VAT, so three of them print as 12.00.
		PurchaseTest.addStock("Tea", 7, 4, 10, 0);
		type(cart, R.id.ETitemno, "Tea");
		type(cart, R.id.ETitemquan, "3");
		click(cart, R.id.BTitemadd);
		click(cart, R.id.btitemprint);
		BillActivity bill = next(cart, BillActivity.class);
		click(bill, R.id.BTbillprint);
		return next(bill, BluetoothChat.class);
	}

	/** Picks the paired printer and returns what it received once the screen says it is sent. */
	String printTo(BluetoothChat chat) throws Exception {
		click(chat, R.id.btPrint);
		// The print button opens a device list, and item 0 is the only paired printer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		InputStream printed = shadowOf(socket()).getOutputStreamSink();
		StringBuilder received = new StringBuilder();
		// Bytes are drained on every poll, so output written while printing is still going on is
		// collected as it arrives.
		waitFor(() -> {
			try {
				// Each byte becomes one char, so this only rebuilds single-byte text.
				while (printed.available() > 0)
					received.append((char) printed.read());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return "Sent to printer".equals(toast());
		});
		// A final drain after the toast catches bytes that arrived after the last poll.
		while (printed.available() > 0)
			received.append((char) printed.read());
		return received.toString();
	}

	BluetoothSocket socket() throws Exception {
		// Built from the app's SERIAL_PORT record; the tests treat its shadow streams as the two
		// sides of the printer.
		return printer.createRfcommSocketToServiceRecord(BluetoothChatService.SERIAL_PORT);
	}

	@Test
	public void theBillPrintsOnThePairedPrinter() throws Exception {
		String receipt = printTo(printABill());
		for (String line : new String[] { "Welcome", "Corner Shop", "1 High St", "Tea  x3  12.00", "Total : 12.00",
				"VAT % : 0.00", "Balance : 12.00", "Grand Total : 12.00", "Thank you" })
			assertTrue(line + " in " + receipt, receipt.contains(line + "\n"));
	}

	@Test
	public void withoutAPrinterTheScreenSaysSo() {
		BluetoothChat chat = printABill();
		// With Bluetooth on but nothing paired, the screen reports it; switching Bluetooth off
		// then gives a different message.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		click(chat, R.id.btPrint);
		assertEquals("No paired printer", toast());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		click(chat, R.id.btPrint);
		assertEquals("Turn on Bluetooth to print", toast());
		// The receipt text stays on screen after both failures.
		assertTrue(text(chat, R.id.tvReceipt).contains("Tea  x3  12.00"));
	}

	@Test
	public void thePreviousBillPrintsAgain() {
		ProfileMenu menu = start(ProfileMenu.class);
		// Before any bill exists, the reprint button only shows a toast.
		click(menu, R.id.btprintpromenu);
		assertEquals("No Previous bill", toast());
		String first = text(printABill(), R.id.tvReceipt);
		menu = start(ProfileMenu.class);
		click(menu, R.id.btprintpromenu);
		// The reprint screen must show exactly the receipt text of the bill printed above.
		assertEquals(first, text(next(menu, BluetoothChat.class), R.id.tvReceipt));
	}

	@Test
	public void packetsFromThePrinterGoToMsr() throws Exception {
		BluetoothChat chat = printABill();
		printTo(chat);
		String track1 = "%B4111111111111111^DOE/JOHN^2512101000000000000000000000000000000000000000000?";
		String track2 = ";4111111111111111=25121010000000000000?";
		// Two track strings followed by the R_PEN^ marker arrive as if sent by the printer.
		shadowOf(socket()).getInputStreamFeeder().write((track1 + track2 + "R_PEN^").getBytes());
		// Only a prefix of each track is expected to be stored, so both tracks are compared
		// against substrings.
		waitFor(() -> track2.substring(0, 37).equals(chat.mMsr.dataTRACK2));
		assertEquals(track1.substring(0, 76), chat.mMsr.dataTRACK1);

		InputStream printed = shadowOf(socket()).getOutputStreamSink();
		for (String packet : new String[] { "MSRTMOT^", "ICMODOF^", "TMOT^" }) {
			// Of these three packets, only ICMODOF^ is returned by readPacketFromPrinter. Each one
			// is written back to the printer, and the loop reads that echo byte by byte.
			assertEquals(packet.equals("ICMODOF^") ? packet : "", chat.mMsr.readPacketFromPrinter(packet));
			byte[] echo = new byte[packet.length()];
			for (int i = 0; i < echo.length; i++)
				echo[i] = (byte) printed.read();
			assertEquals(packet, new String(echo));
		}
		// After TMOT^, the first track field holds TIMEOUT.
		assertEquals("TIMEOUT", chat.mMsr.dataTRACK1);
		assertEquals("", chat.mMsr.readPacketFromPrinter("ICMODON^"));
		chat.mMsr.readPacketFromPrinter("noise");
		assertEquals("ELSE", chat.mMsr.dataTRACK1);
		// ICMODON^ and unrecognised input write nothing to the printer, so the sink stays empty.
		assertEquals(0, printed.available());
		// A freshly made msr has no second track yet.
		assertNull(new msr().dataTRACK2);
		chat.mMsr.readPacketFromPrinter(";4111=2512?R_PEN^");
		// A packet that carries only a second track sets the first track field to an empty string.
		assertEquals("", chat.mMsr.dataTRACK1);
		assertTrue(chat.mMsr.dataTRACK2.startsWith(";4111=2512?"));
	}
}
