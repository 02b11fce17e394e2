/*
 * Drives the contact picker opened from the new-group screen, using a device contacts provider
 * whose contacts are cached before each test. open() builds the new-group screen, opens the picker
 * from it and keeps the started-for-result request, so the picker's result can be fed back later.
 * The row, tap, e-mail dialog and Done helpers all act on the picker field that open() sets, and
 * each idles the main looper so posted work has run before the asserts. The tests cover listing
 * and searching, asking for a missing e-mail and writing it to the contact, refreshing, loading
 * with nothing cached under a cap of twenty picks, and the warning on leaving with a selection.
 */
package com.brivotra.groupsandtrips;

import static com.brivotra.groupsandtrips.GroupsDriver.finishBackground;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.util.CommonConstants;
import com.brivotra.util.WarningDialog;

import devicecontacts.DeviceContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Picking a group's members from the device's contacts (ContactPicker, opened by AddNewGroup). */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

	/**
	 * Taken from get() when the test is created; tests add contacts or e-mails through it and read
	 * e-mails back to see what the picker wrote.
	 */
	private final DeviceContactsProvider device = DeviceContactsProvider.get();
	private AddNewGroup addNewGroup;
	private IntentForResult request;
	private ContactPicker picker;

	@Before
	public void contactsCachedAtStart() throws Exception {
		// Runs the app's pending background work so the contact cache is filled before any picker
		// opens; the uncached test clears that cache itself.
		finishBackground();
	}

	private void open() throws Exception {
		// The new-group screen gets an "entry_type" extra of 1 and is fully set up before the
		// picker is opened from it.
		addNewGroup = Robolectric.buildActivity(AddNewGroup.class, new Intent().putExtra("entry_type", 1)).setup().get();
		picker = GroupsDriver.openPicker(addNewGroup);
		// Kept so the first test can hand the picker's result back to the new-group screen, as the
		// platform would when the picker finishes.
		request = shadowOf(addNewGroup).getNextStartedActivityForResult();
	}

	private ListView list() {
		return picker.findViewById(R.id.lst_contactList);
	}

	private View row(String contact) {
		return GroupsDriver.contactRow(picker, contact);
	}

	private View row(int position) {
		return GroupsDriver.contactRow(picker, position);
	}

	private CheckedTextView name(View row) {
		return GroupsDriver.contactName(row);
	}

	private void tap(String contact) {
		row(contact).performClick();
		// Idling runs what the click posts, such as the e-mail dialog or a changed check mark,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String[][] done() {
		shadowOf(picker).clickMenuItem(R.id.done);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Each result row is {contact id, name, phone, e-mail}, as the first test's check of row 0
		// shows.
		return (String[][]) shadowOf(picker).getResultIntent().getSerializableExtra("selectedContacts");
	}

	private void typeEmail(String email) {
		// Takes the most recent alert dialog, so this must follow a tap that opened the e-mail
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsDeviceContactsSearchesThemAndReturnsThePicked() throws Exception {
		open();
		// contacts with a phone, by name; Farid Ali has none
		assertEquals(6, list().getAdapter().getCount());
		// A row's second child holds the contact's e-mail, and it is hidden when the cached
		// contact has none.
		assertEquals("asha.rao@example.com", ((TextView) ((ViewGroup) row("Asha Rao")).getChildAt(1)).getText());
		assertEquals(View.GONE, ((ViewGroup) row("Chitra Iyer")).getChildAt(1).getVisibility());

		EditText search = picker.findViewById(R.id.txt_searchContact);
		search.setText("SH");
		// The search takes effect only after the looper is advanced by a second and the background
		// filtering has run; "SH" matches two names regardless of case.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		finishBackground();
		assertEquals(2, list().getAdapter().getCount());
		tap("Asha Rao");
		tap("Esha Nair");
		// Clearing the search brings back all six rows, and a pick made while the list was
		// filtered stays checked.
		search.setText("");
		finishBackground();
		assertEquals(6, list().getAdapter().getCount());
		assertTrue(name(row("Esha Nair")).isChecked());

		String[][] picked = done();
		assertArrayEquals(new String[] { String.valueOf(device.idOf("Asha Rao")), "Asha Rao", "9845000001",
				"asha.rao@example.com" }, picked[0]);
		assertEquals("Esha Nair", picked[1][1]);

		// Hands the picker's result to the new-group screen, whose member list then has one row
		// for each of the two picks.
		shadowOf(addNewGroup).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(2, ((ListView) addNewGroup.findViewById(R.id.members_list)).getAdapter().getCount());
	}

	@Test
	public void missingEmailsAreAskedForAndWrittenToTheirOwnContacts() throws Exception {
		// after the app cached the contacts, Chitra got a work address in the contacts app
		long chitra = device.idOf("Chitra Iyer"), gopal = device.idOf("Gopal Das");
		// The cache was filled before this address was added, so the picker still sees the contact
		// without an e-mail and asks for one; the check below shows the typed address is then the
		// contact's only e-mail.
		device.addEmail(chitra, "c.iyer@work.example", Email.TYPE_OTHER);
		open();

		tap("Chitra Iyer");
		// A malformed address raises the invalid-address toast and leaves the row unchecked; the
		// valid one that follows checks it.
		typeEmail("chitra at example");
		assertEquals(picker.getString(R.string.toast_invalidemaildaddress), ShadowToast.getTextOfLatestToast());
		assertFalse(name(row("Chitra Iyer")).isChecked());
		typeEmail("chitra@example.com");
		assertTrue(name(row("Chitra Iyer")).isChecked());

		tap("Gopal Das");
		typeEmail("gopal@example.com");

		// Each typed address goes to the contact that was tapped, not to the other one.
		assertEquals(Collections.singletonList("chitra@example.com"), device.emailsOf(chitra));
		assertEquals(Collections.singletonList("gopal@example.com"), device.emailsOf(gopal));
		String[][] picked = done();
		assertEquals(Arrays.asList("chitra@example.com", "gopal@example.com"), Arrays.asList(picked[0][3], picked[1][3]));
	}

	@Test
	public void refreshReadsTheDeviceContactsAgain() throws Exception {
		// Added after the cache was filled, so the first open still lists six rows and only
		// Refresh brings the seventh.
		device.addContact("Hari Menon", "9845000008", "hari@example.com");
		open();
		assertEquals(6, list().getAdapter().getCount());

		shadowOf(picker).clickMenuItem(R.id.refresh);
		finishBackground();
		assertEquals(7, list().getAdapter().getCount());
		tap("Hari Menon");
		assertEquals("Hari Menon", done()[0][1]);
		// the next picker starts with the refreshed list
		open();
		assertEquals(7, list().getAdapter().getCount());
	}

	@Test
	public void withNothingCachedThePickerLoadsAndStopsAtTwenty() throws Exception {
		// Seventeen more contacts (10 to 26) bring the list to 23 rows.
		for (int i = 10; i < 27; i++)
			device.addContact("Zed " + i, "98450000" + i, "zed" + i + "@example.com");
		// Clearing the preference file drops the cache, so the picker has to read the device
		// contacts on its own.
		GroupsDriver.app().getSharedPreferences(CommonConstants.CONTACTS_PREFERENCE, 0).edit().clear().commit();
		open();
		assertEquals(23, list().getAdapter().getCount());
		// a second filter of the same length lists its own match, not the first one's
		EditText search = picker.findViewById(R.id.txt_searchContact);
		for (String name : new String[] { "Zed 11", "Zed 12" }) {
			search.setText(name);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			finishBackground();
			// Both filters have the same length, so this catches a result that is keyed on the
			// query's length instead of its text.
			assertEquals(name, ((ContactPicker.SingleContact) list().getAdapter().getItem(0)).name);
		}
		search.setText("");
		finishBackground();

		// all 21 with an e-mail
		for (int i = 0; i < 23; i++)
			if (!((ContactPicker.SingleContact) list().getAdapter().getItem(i)).email.isEmpty())
				row(i).performClick();
		// After twenty picks the next one is refused: the last row stays unchecked and the toast
		// names the limit.
		assertFalse(name(row(22)).isChecked());
		assertEquals("Only 20 members per group can be added", ShadowToast.getTextOfLatestToast());
		assertEquals(20, done().length);
	}

	@Test
	public void leavingWithASelectionWarnsFirst() throws Exception {
		open();
		tap("Dev Mehta");
		// With a pick made, Back opens a warning dialog instead of closing; its negative button
		// keeps the picker open.
		picker.onBackPressed();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning instanceof WarningDialog && warning.isShowing());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(picker.isFinishing());

		// Up from the toolbar brings the same warning, and confirming it closes the picker with
		// RESULT_CANCELED.
		shadowOf(picker).clickMenuItem(android.R.id.home);
		GroupsDriver.pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}
