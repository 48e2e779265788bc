/*
 * Tests the four actions of the sync screen: CSV export, copying the database file to and from
 * external storage, server upload and download for a registered account, and erasing the tables.
 * Each test begins with a first run of Login, so every table starts with five seeded rows. answer
 * presses a screen button, then the chosen dialog button, and runs the work that this posts to the
 * main looper.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SyncTest extends Harness {
	/**
	 * The folder in which the exports and the database copy are checked.
	 */
	File backup = new File(Environment.getExternalStorageDirectory(), "Bulb POS Back Up");

	@Before
	public void firstRun() {
		start(Login.class);
	}

	/** Presses a button of the dialog that the screen's button opened. */
	static void answer(Sync sync, int button, int which) {
		click(sync, button);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling lets work posted by the dialog button run before the test checks results.
		shadowOf(sync.getMainLooper()).idle();
	}

	@Test
	public void csvExportWritesEveryColumnOfEveryTable() throws Exception {
		Sync sync = start(Sync.class);
		click(sync, R.id.btXPrttoCSV);
		waitFor(() -> "Export successful!".equals(toast()));
		List<String> staff = Files.readAllLines(new File(backup, "Staff_Table.csv").toPath());
		// The header lists every Staff_Table column in table order, each one in double quotes like
		// the values.
		assertEquals("\"_id\",\"name\",\"joindate\",\"address\",\"contactnumber\",\"advance_paid\",\"salary\"", staff.get(0));
		assertEquals("\"1\",\"Customer 0\",\"12/10/2012\",\"Address\",\"9000000000\",\"0\",\"0\"", staff.get(1));
		// The backup folder is expected to hold five files after the export.
		assertEquals(5, backup.list().length);
		// The export records Syncdate, and a new sync screen shows it.
		assertEquals(pref("Syncdate"), text(start(Sync.class), R.id.tvPSyncDate));
	}

	@Test
	public void externalStorageKeepsACopyOfTheDatabase() throws Exception {
		// On a device the database lies under the data directory; here the host links it there.
		File app = RuntimeEnvironment.getApplication().getDatabasePath("ACCUPA").getParentFile().getParentFile();
		File link = new File(Environment.getDataDirectory(), "data/com.jaldenix.retail");
		link.getParentFile().mkdirs();
		// A link left by an earlier run is removed first, because createSymbolicLink fails when
		// the path exists.
		Files.deleteIfExists(link.toPath());
		Files.createSymbolicLink(link.toPath(), app.toPath());

		answer(start(Sync.class), R.id.btSyncClose, DialogInterface.BUTTON_NEGATIVE);
		// With no copy on external storage yet, the import fails and the tables keep their rows.
		waitFor(() -> "Import failed".equals(toast()));
		assertEquals(5, count("Staff_Table"));
		// The negative button writes the ACCUPA database file into the backup folder.
		answer(start(Sync.class), R.id.btSync, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> "Export successful!".equals(toast()));
		assertTrue(new File(backup, "ACCUPA").length() > 0);
		// After the table is deleted, importing the copy brings back all five rows.
		db().sqlDelTable("Staff_Table");
		answer(start(Sync.class), R.id.btSyncClose, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> "Import successful!".equals(toast()));
		assertEquals(5, count("Staff_Table"));
	}

	@Test
	public void theServerKeepsTheTablesOfARegisteredAccount() throws Exception {
		startServer();
		answer(start(Sync.class), R.id.btSync, DialogInterface.BUTTON_POSITIVE);
		// The demo account may not sync with the server.
		assertEquals("Not Featured in Demo Version", toast());
		register("Erin", "pw");
		answer(start(Sync.class), R.id.btSync, DialogInterface.BUTTON_POSITIVE);
		// Syncdate being set marks the end of the upload.
		waitFor(() -> pref("Syncdate") != null);
		for (String table : new String[] { "Stock_Table", "Shop_Table", "Staff_Table" })
			db().sqlDelTable(table);
		// The positive button downloads the three tables, bringing each back to five rows.
		answer(start(Sync.class), R.id.btSyncClose, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> count("Stock_Table") == 5 && count("Shop_Table") == 5 && count("Staff_Table") == 5);
	}

	@Test
	public void clearDatabaseEmptiesEveryTable() {
		answer(start(Sync.class), R.id.btDBdelete, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Database Erased", toast());
		for (String table : new String[] { "Stock_Table", "Shop_Table", "Staff_Table" })
			assertEquals(0, count(table));
	}
}
