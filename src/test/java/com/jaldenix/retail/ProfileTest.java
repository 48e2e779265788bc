/*
 * Checks the profile menu. The demo account may not change its profile or password, while an
 * account saved under another name can store receipt fields and change its credentials.
 * ownAccountMenu creates that account by writing the name and pass preferences before opening the
 * menu.
 */
package com.jaldenix.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends Harness {

	@Test
	public void theDemoAccountCannotPersonalize() {
		start(Login.class);
		ProfileMenu menu = start(ProfileMenu.class);
		// The profile and password buttons give the same refusal.
		for (int button : new int[] { R.id.btPromenu, R.id.btpasspromenu }) {
			click(menu, button);
			assertEquals("Demo Application : You cannot personalize your profile", toast());
		}
	}

	/** The profile menu of an account that is not the demo one. */
	static ProfileMenu ownAccountMenu() {
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "name", "Dave");
		Utils.setSharedPreferences(RuntimeEnvironment.getApplication(), "pass", "pw");
		return start(ProfileMenu.class);
	}

	@Test
	public void theProfileKeepsTheReceiptFields() {
		ProfileMenu menu = ownAccountMenu();
		click(menu, R.id.btPromenu);
		profile form = next(menu, profile.class);
		type(form, R.id.etsHOPnAME, "Corner Shop");
		// This address is longer than 30 characters, so saving is refused.
		type(form, R.id.etAddress, "1 High Street, a rather long address line");
		click(form, R.id.btProfileSave);
		assertEquals("Maximum 30 characters", toast());
		type(form, R.id.etAddress, "1 High Street");
		type(form, R.id.etBillFooter, "Thank you");
		click(form, R.id.btProfileSave);
		// A valid save closes the form and writes the address to the add preference.
		assertTrue(form.isFinishing());
		assertEquals("1 High Street", pref("add"));
		assertEquals("Thank you", text(start(profile.class), R.id.etBillFooter));
	}

	@Test
	public void changePasswordChecksEachField() {
		ProfileMenu menu = ownAccountMenu();
		click(menu, R.id.btpasspromenu);
		PasswordActivity form = next(menu, PasswordActivity.class);
		// Each row holds user name, old password, new, confirm and the expected toast, and differs
		// from a valid entry in one field; the lowercase "dave" fails, so the uppercase rule
		// applies to the user name.
		String[][] tries = { { "Dave", "wrong", "new", "new", "Invalid Password" },
				{ "dave", "pw", "new", "new", "Enter atleast one Uppercase alphabet" },
				{ "Dave", "pw", "", "", "Enter New Password" },
				{ "Dave", "pw", "new", "other", "Password Do not match" },
				{ "DaveB", "pw", "new", "new", "Username and Password changed" } };
		for (String[] fields : tries) {
			type(form, R.id.ETproUName, fields[0]);
			type(form, R.id.etOLDPASS, fields[1]);
			type(form, R.id.etNewPass, fields[2]);
			type(form, R.id.etConpass, fields[3]);
			click(form, R.id.btPassSave);
			assertEquals(fields[4], toast());
		}
		// The last row changed both the saved name and the saved password.
		assertEquals("DaveB", pref("name"));
		assertEquals("new", pref("pass"));
	}
}
