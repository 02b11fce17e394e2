/*
 * Backs the contact picker's list: each row shows a contact's name and email, and tapping a row
 * checks or unchecks that contact in a separate selection list capped at 20. Each row view carries
 * the contact id as its view id, which is how a tap is mapped back to its contact. Picking a
 * contact with no email opens a dialog; a valid address is stored on the contact, written to the
 * device contacts provider, and the contact is then selected. The write first looks for an
 * existing email data row and then updates it or inserts a new one, passing the row's ids to
 * updateContact through fields.
 */
package com.brivotra.groupsandtrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {

	/**
	 * Must be a ContactPicker activity: the constructor, the dialog and its buttons cast it to
	 * ContactPicker or Activity.
	 */
	Context mContext;
	/**
	 * Contacts currently shown; ContactPicker replaces this list when a search or reload finishes.
	 */
	ContactPicker.ContactList gcl;
	/**
	 * Contacts the user has checked, kept apart from gcl so selections survive filtering; getView
	 * rechecks rows from it.
	 */
	ContactPicker.ContactList selectedContacts;
	private int mContactClicked;
	/**
	 * mRawContactId, mDataId and mEmail are filled by addEmailToContact and read by updateContact,
	 * so updateContact only works after that lookup.
	 */
	private String mRawContactId;
	private String mDataId;
	private String mEmail;
	boolean isCancelled = false;

	public ContactListAdapter(Context ctx, ContactPicker.ContactList cl) {
		mContext = ctx;
		gcl = cl;
		// Creating the inner class needs an enclosing ContactPicker instance, hence the cast.
		selectedContacts = ((ContactPicker) ctx).new ContactList();
	}

	@Override
	public int getCount() {
		return gcl.getCount(); 
	}

	@Override
	public ContactPicker.SingleContact getItem(int position) {
		return gcl.getContacts().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Contact ids are numeric strings; a non-numeric id throws NumberFormatException here and
		// in getView.
		return Long.parseLong(gcl.getContacts().get(position).id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.contact_picker_list_item,
				parent, false);

		LinearLayout contactLayout = (LinearLayout) rowView.findViewById(R.id.linearLayoutContact);
		final CheckedTextView chk_contact = (CheckedTextView) rowView
				.findViewById(R.id.chkbxContact);
		TextView emailContact = (TextView) rowView
				.findViewById(R.id.emailContact);

		
		// The contact id becomes the view id, so toggle can find the contact with
		// gcl.getContact(v.getId()).
		contactLayout.setId(Integer.parseInt(gcl.getContacts().get(position).id));
		chk_contact.setId(Integer.parseInt(gcl.getContacts().get(position).id));
		emailContact.setId(Integer.parseInt(gcl.getContacts().get(position).id));

		String name = gcl.getContacts().get(position).name.toString();
		String email = gcl.getContacts().get(position).email.toString();
		chk_contact.setText(name);

		if (email.equals("")) {
			emailContact.setVisibility(View.GONE);
		} else {
			emailContact.setVisibility(View.VISIBLE);
			emailContact.setText(email);
		}
		
		// A freshly inflated row starts unchecked, so every redraw restores the checked state from
		// selectedContacts.
		if(alreadySelected(gcl.getContacts().get(position))) {
			chk_contact.setChecked(true);
		}

		// Set the click listener 
		contactLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle(v, chk_contact);
			}
		});
		return rowView;
	}

	/**
	 * Apart from the email dialog, an unchecked contact is added only if it is not already
	 * selected and fewer than 20 are selected, and a checked one is unchecked and removed by id;
	 * e.g. with 20 selected, tapping an unchecked contact only shows the limit toast.
	 */
	private void toggle(View v, final CheckedTextView chk_contact) {

		ContactPicker.SingleContact contact = gcl.getContact(v.getId());
		
		// Contacts without an email ask for one before being selected
		if (contact != null && contact.email.equals("") && chk_contact.isChecked() == false 
				&& !isMaxLimitReached()) {

			mContactClicked = v.getId();

			showAddEntryDialog(contact, chk_contact, v); 

		} 
		else {
			if (contact != null && chk_contact.isChecked() == false && !isCancelled) {
				if (!alreadySelected(contact) && !isMaxLimitReached()) {
					chk_contact.toggle();
					selectedContacts.addContact(contact);
				}
			} else if (chk_contact.isChecked() && contact != null) {
				chk_contact.toggle();
				selectedContacts.removeContact(v.getId());
			}

		}
	}
	
	/**
	 * Has a side effect: whenever 20 or more are selected, each call shows the limit toast.
	 */
	private boolean isMaxLimitReached() {
		boolean ret = false;
		
		if(selectedContacts.getCount() >= 20) {
			Toast.makeText(mContext, "Only 20 members per group can be added", Toast.LENGTH_SHORT).show();
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Matches by parsed id, not by object identity, so a contact object from a reloaded list still
	 * counts as selected.
	 */
	public boolean alreadySelected(ContactPicker.SingleContact contact) {
		boolean ret = false;
		
		if(selectedContacts.getContact(Integer.parseInt(contact.id)) != null) {
			ret = true;
		}
		
		return ret;
	}

	private void showAddEntryDialog(final ContactPicker.SingleContact contact, 
			final CheckedTextView chk_contact, View v) {
		
		AlertDialog.Builder addEntry = new AlertDialog.Builder(mContext);

		// Inflated through the Activity's inflater, which requires mContext to be an Activity.
		View addEmailLayout = ((Activity) mContext).getLayoutInflater().inflate(
						R.layout.dialog_add_missing_email, null);
		addEntry.setTitle("Invite a Friend")
				.setView(addEmailLayout)
				.setMessage(contact.name)
				.setPositiveButton(R.string.add, null)
				.setNegativeButton(android.R.string.cancel, null);

		final EditText editTextEmail = (EditText) addEmailLayout
				.findViewById(R.id.editTextEmail);

		final AlertDialog alert = addEntry.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Buttons are reachable only once the dialog is shown; a listener set directly on
				// the button replaces the default dismiss, so the dialog stays open until dismiss
				// is called.
				Button btnAdd = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						String email = editTextEmail.getText().toString();
						// Empty input fails isValidEmail, so the toast shows and the dialog stays
						// open for another try.
						if (email != null && !isValidEmail(email)) {
							Toast
									.makeText(
											mContext,
											mContext
													.getResources()
													.getString(
															R.string.toast_invalidemaildaddress),
											Toast.LENGTH_SHORT).show();
						} else {

							// contact.email must be set before addEmailToContact, which reads it to
							// write the contact row.
							if (contact != null && chk_contact.isChecked() == false) {
								// Checks the row, saves the address to the provider, redraws, and
								// selects the contact only if selectedContacts does not already
								// hold it.
								chk_contact.toggle();
								contact.email = email;
								addEmailToContact(contact);
								notifyDataSetChanged();
								if (!alreadySelected(contact))
									selectedContacts.addContact(contact);
							 }

								((ContactPicker) mContext).list_Contact.requestFocus();
								alert.dismiss();
						}
					}
				});
				// Cancel only returns focus to the list and closes; the contact stays unchecked
				// and unselected.
				Button btnCancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		        btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (chk_contact.isChecked()) {
						}
						((ContactPicker) mContext).list_Contact.requestFocus();
						alert.dismiss();
					}
		        });
			}
		});

		
       
		alert.show();
	}

	/**
	 * Looks up the contact's raw contacts, then the first TYPE_OTHER email row among them. If one
	 * is found, updateContact rewrites that row; otherwise a new row is inserted into
	 * mRawContactId, which after a full loop holds the last raw contact checked. Both paths store
	 * the address as TYPE_HOME.
	 */
	private void addEmailToContact(ContactPicker.SingleContact contact) {

		try {
			String mContactId = contact.id;
			// Reset so that a row found for an earlier contact cannot send this one to
			// updateContact.
			mDataId = null;

			Cursor mRawContactCursor = getContentResolver().query(
					RawContacts.CONTENT_URI, null,
					RawContacts.CONTACT_ID + " = ?",
					new String[] { mContactId }, null);
			try {
				ArrayList<String> mRawContactIds = new ArrayList<String>();
				while (mRawContactCursor.moveToNext()) {
					String rawId = getCursorString(mRawContactCursor,
							RawContacts._ID);
					mRawContactIds.add(rawId);
				}

				// Find the first TYPE_OTHER email row among the raw contacts
				for (String rawId : mRawContactIds) {

					mRawContactId = rawId;
					Cursor mDataCursor = getContentResolver().query(
							Data.CONTENT_URI,
							null,
							Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE
									+ " = ? AND " + Email.TYPE + " = ?",
							new String[] { mRawContactId,
									Email.CONTENT_ITEM_TYPE,
									String.valueOf(Email.TYPE_OTHER) }, null);

					if (mDataCursor.getCount() > 0) {
						mDataCursor.moveToFirst();
						mDataId = getCursorString(mDataCursor, Data._ID);
						// Closed before the break, because the break skips the close at the end of
						// the loop.
						mDataCursor.close();

						break;
					}
					mDataCursor.close();

				}

			} finally {
				mRawContactCursor.close();
				
			}

		} catch (Exception e) {
			// Any lookup failure reaches the click handler as a RuntimeException with its cause.
			throw new RuntimeException(e);

		}
		mEmail = contact.email;

		// A null or empty data id means no matching email row exists, so a new row is inserted.
		if (mDataId == null || mDataId.isEmpty() || "".equals(mDataId)) {

			try {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				ops.add(
						ContentProviderOperation.newInsert(Data.CONTENT_URI)
								.withValue(Data.RAW_CONTACT_ID, mRawContactId)
								.withValue(Data.MIMETYPE,
										Email.CONTENT_ITEM_TYPE)
								.withValue(Email.DATA, mEmail)
								.withValue(Email.TYPE, Email.TYPE_HOME)
											.withValue("data4", "Email").build()); 

				// An insert failure only shows a toast; the caller still checks and selects the
				// contact.
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

			} catch (Exception e) {
				Toast toast = Toast.makeText(mContext, "Update failed",
						Toast.LENGTH_SHORT);
				e.printStackTrace();
				
				toast.show();
			}
		} else {

			updateContact();
		}
	}

	private ContentResolver getContentResolver() {
		return mContext.getContentResolver();
	}

	/**
	 * Returns null when the cursor lacks the column instead of throwing.
	 */
	private static String getCursorString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return (index != -1) ? cursor.getString(index) : null;
	}

	/**
	 * Rewrites the email row named by mDataId with mEmail as TYPE_HOME; any failure only shows a
	 * toast.
	 */
	public void updateContact() {
		try {

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + " = ?",
							new String[] { mRawContactId })
					.withSelection(Data._ID + " = ?",
							new String[] { mDataId })
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, mEmail)
					.withValue(Email.TYPE, Email.TYPE_HOME).build());


			ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			if (results != null && results.length > 0) { 
				for(int i =0;i< results.length; i++) {
					
				}
			}
			
		} catch (Exception e) {
			Toast.makeText(mContext, "Update failed",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null or empty input is rejected before matching the platform email pattern.
	 */
	private static final boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target)
						.matches();
	}
}
