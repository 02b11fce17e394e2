/*
 * Lets the user choose up to 20 contacts and returns them to the calling activity. The list comes
 * from a ContactList stored in preferences or, when none is stored, from a ContactsLoader task run
 * under a progress dialog; onAsyncTaskComplete installs a finished list in the adapter. Search
 * text is debounced through messageHandler, which runs AsyncContactLoader to filter the list by
 * name and caches filtered results by filter length. Done packs the adapter's selection into a
 * String[n][4] of id, name, phone and email under the "selectedContacts" extra.
 */
package com.brivotra.groupsandtrips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.server.Controller;
import com.brivotra.util.AsyncTaskCompletionCallback;
import com.brivotra.util.CommonConstants;
import com.brivotra.util.PreferencesCapableObjectStoring;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.WarningDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactPicker extends Activity implements
		AsyncTaskCompletionCallback {
	/**
	 * Theme color read from preferences in onCreate and used for the action bar background.
	 */
	int covertToIntforthemeColor = 1;

	public ListView list_Contact;
	ContactListAdapter mAdapter;
	ProgressDialog pgdlg;
	/**
	 * Unfiltered list; every search starts from it, and a refresh through onAsyncTaskComplete's
	 * else branch replaces it.
	 */
	ContactList mContactList = null;

	/**
	 * True when the last edit only removed text, which lets AsyncContactLoader reuse a cached
	 * result.
	 */
	boolean mIsStringDecreasing = false;
	private Menu optionsMenu = null;
	EditText srchBox = null;
	
	ContactList mGlst = null;
	/**
	 * fullTree keeps the list passed to each filter run under key 0; tree caches filtered lists
	 * keyed by filter length and is cleared when the filter becomes empty.
	 */
	HashMap<Integer, ContactList> fullTree = new HashMap<Integer, ContactList>();
	HashMap<Integer, ContactList> tree = new HashMap<Integer, ContactList>();
	/**
	 * Each message starts one filter run on the thread pool with the message's text, mContactList
	 * and the deletion flag.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				new AsyncContactLoader(mAdapter, ContactPicker.this, true)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								msg.obj, mContactList, mIsStringDecreasing);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        
		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
		getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));

		list_Contact = (ListView) findViewById(R.id.lst_contactList);

		Controller cntrl = (Controller) getApplication();

		PreferencesCapableObjectStoring preferencesObject = cntrl
				.getPreferencesCapableObject();

		mContactList = preferencesObject.getObject(
				CommonConstants.KEY_CONTACTS_LIST, ContactList.class);

		// With a stored list the adapter exists at once; otherwise mAdapter stays null until
		// onAsyncTaskComplete builds it.
		if (mContactList != null) {
			mAdapter = new ContactListAdapter(this, mContactList);
			list_Contact.setAdapter(mAdapter);
		} else {
			try {
				new ContactsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
				pgdlg = ProgressDialog.show(this, "Please Wait",
						"Loading Contacts", true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		srchBox = (EditText) findViewById(R.id.txt_searchContact);
		
		srchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String filter = s.toString().trim();
				// count is the number of characters just inserted, so 0 means a pure deletion,
				// e.g. backspacing "ann" to "an".
				if (count == 0) {
					mIsStringDecreasing = true;
				} else {
					mIsStringDecreasing = false;
				}
				// Debounce non-empty filters before reloading the list
				Message msg = new Message();
				msg.obj = filter;
				// Dropping pending messages means only the last edit within a second runs a
				// search: typing "a" and then "ab" quickly cancels the "a" run, and "ab" is
				// filtered 1000 ms later. Clearing the box reloads at once.
				messageHandler.removeCallbacksAndMessages(null);
				if (filter.length() == 0) {
					messageHandler.sendMessage(msg);
				} else {
					messageHandler.sendMessageDelayed(msg, 1000);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_picker_menu, menu);
		optionsMenu = menu;
		return true;
	}

	/**
	 * Shows a progress view in the refresh item while reloading; does nothing before the menu
	 * exists.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu
					.findItem(R.id.refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.contact_picker_refresh_layout);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret;
		int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
			// show dialog
			WarningDialog wd = new WarningDialog(this);
			// Leaving with contacts selected shows a WarningDialog instead of finishing.
			if (mAdapter.selectedContacts.getCount() > 0) {
				wd.show();
			} else {
				finish();
			}
			ret = true;
		} else if (itemId == R.id.done) {

			Intent intent = new Intent();

			int count = mAdapter.selectedContacts.getCount();

			// Only 1 to 20 selections are returned; each array row holds id, name, phone and email
			// in that order.
			if (count > 0 && count <= 20) {
				String[][] sel_cons = new String[mAdapter.selectedContacts
						.getCount()][4];
				for (int i = 0; i < mAdapter.selectedContacts.getCount(); i++) {
					sel_cons[i][0] = mAdapter.selectedContacts.getContacts()
							.get(i).id;
					sel_cons[i][1] = mAdapter.selectedContacts.getContacts()
							.get(i).name;
					sel_cons[i][2] = mAdapter.selectedContacts.getContacts()
							.get(i).phone;
					sel_cons[i][3] = mAdapter.selectedContacts.getContacts()
							.get(i).email;
				}
				Bundle data_to_pass = new Bundle();
				data_to_pass.putSerializable("selectedContacts", sel_cons);
				intent.putExtras(data_to_pass);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (count == 0) {
				Toast.makeText(this, "No Member Selected", Toast.LENGTH_SHORT)
						.show();
			} else if (count > 20) {
				Toast.makeText(this, "Only 20 members per group can be added",
						Toast.LENGTH_SHORT).show();
			} else {
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			ret = true;
		} else {
			// Refresh and add also fall through to the superclass handler, whose result is
			// returned.
			if (itemId == R.id.refresh) {
				// With no progress dialog showing, onAsyncTaskComplete takes its else branch, so
				// the current adapter and its selection are kept.
				new ContactsLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
				setRefreshActionButtonState(true);
			} else if (itemId == R.id.add) {

				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivity(intent);
			}
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Waits one second on the calling thread and dismisses pgdlg, which must be non-null, before
	 * posting the list swap.
	 */
	private void updateAdapter(final ContactList values) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (pgdlg.isShowing())
			pgdlg.dismiss();

		// we use runOnUiThread to ensure that the modification happens
		// on the main thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mAdapter.gcl = values;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		WarningDialog wd = new WarningDialog(this);
		if (mAdapter.selectedContacts.getCount() > 0) {
			wd.show();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

		// Dismisses a still-showing load dialog so its window does not outlive the activity.
		if (pgdlg != null && pgdlg.isShowing()) {
			pgdlg.dismiss();
			pgdlg = null;
		}
	}

	@Override
	public void onAsyncTaskComplete(Object result) {
		// A showing progress dialog marks the first load from onCreate, when mAdapter is still
		// null, so a new adapter is built. Otherwise the existing adapter keeps its selection and
		// only gets the new list, which also becomes mContactList.
		if (pgdlg != null && pgdlg.isShowing()) {
			pgdlg.dismiss();

			mAdapter = new ContactListAdapter(ContactPicker.this,
					(ContactList) result);
			list_Contact.setAdapter(mAdapter);
			
			pgdlg = null;
		} else {
			mContactList = (ContactList) result;
			mAdapter.gcl = (ContactList) result;
		}
		mAdapter.notifyDataSetChanged();		
		mAdapter.notifyDataSetInvalidated();
		setRefreshActionButtonState(false);

	}

	/**
	 * One contact row; id is a numeric string parsed as an int for view ids and lookups, and email
	 * is "" when the loader found none.
	 */
	class SingleContact { 
		public String id;
		public String name;
		public String phone;

		public String id2;

		

		public String email;

		SingleContact(String tid, String tname, String tphone, String tEmail, String id2) {
			id = tid;
			name = tname;
			phone = tphone;
			email = tEmail;
			this.id2 = id2;
		}

	}

	/**
	 * List wrapper whose lookups are linear scans comparing parsed ids.
	 */
	class ContactList {
		private ArrayList<SingleContact> contacts = new ArrayList<SingleContact>();

		public ContactList() {

		}

		public int getCount() {
			return contacts.size();
		}

		public void addContact(SingleContact c) {
			contacts.add(c);
		}

		public void removeContact(SingleContact c) {
			contacts.remove(c);
		}
		
		/**
		 * Removes contacts whose parsed id equals id; an id with no match leaves the list
		 * unchanged.
		 */
		public void removeContact(int id) {
			for(int i=0; i<getCount(); i++) {
				if(id == Integer.parseInt(contacts.get(i).id)) {
					contacts.remove(contacts.get(i));
				}
			}
		}
		
		/**
		 * Returns the first contact with that id, or null if none matches.
		 */
		public SingleContact getContact(int id) {
			for(int i = 0; i < getCount(); i++) {
				if(id == Integer.parseInt(contacts.get(i).id)) {
					return contacts.get(i);
				}
			}
			return null;
		}

		/**
		 * Returns the backing list itself, so changes made through it alter this ContactList.
		 */
		public ArrayList<SingleContact> getContacts() {
			return contacts;
		}

		public void setContacts(ArrayList<SingleContact> c) {
			contacts = c;
		}
	}

	/**
	 * Filter task with three arguments: the filter string, the list to filter and the deletion
	 * flag. It shows the activity's progress dialog while working and hands its result to the
	 * adapter when done.
	 */
	class AsyncContactLoader extends AsyncTask<Object, Object, Object> {

		ContactListAdapter cla;
		Context mContext;
		boolean mFromTextChanged = false;

		AsyncContactLoader(ContactListAdapter adap, Context context) {
			mContext = context;
			cla = adap;
		}

		AsyncContactLoader(ContactListAdapter adap, Context context,
				boolean fromTextChanged) {
			mContext = context;
			cla = adap;
			mFromTextChanged = fromTextChanged;
		}

		/**
		 * Stores the dialog in the activity's pgdlg, which onPostExecute and onAsyncTaskComplete
		 * check later.
		 */
		protected void onPreExecute() {
			pgdlg = ProgressDialog.show(mContext, "Please Wait",
					"Loading Contacts", true);

		}

		

		protected Object doInBackground(Object... filters) {
			String filter = (String) filters[0];
			mGlst = (ContactList) filters[1];
			boolean isStringDecreasing = (boolean) filters[2];
			// Key 0 is overwritten with the list passed in on every run.
			fullTree.put(0, mGlst);
			// An empty filter returns the list passed in and clears the length cache. With no list
			// at all, contacts are queried instead, keeping only those with a phone number, each
			// with its first phone and first email.
			if (mGlst == null || filter.length() == 0) {

				// Only the unfiltered list applies to any filter; a null list above stored null.
				mGlst = fullTree.get(0);
				if (mGlst != null) {
					tree.clear();
				} else {
					mGlst = new ContactList();
					ContentResolver cr = mContext.getContentResolver();
					Uri uri = ContactsContract.Contacts.CONTENT_URI;
					String[] projection = { ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.Contacts.HAS_PHONE_NUMBER };
					String selection = ContactsContract.Contacts.DISPLAY_NAME
							+ " LIKE ?";
					// With an empty filter the pattern is "%%", which matches every name;
					// otherwise it matches names containing the filter.
					String[] selectionArgs = { "%" + filter.toString() + "%" };
					String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
							+ " ASC";

					Cursor cursor = cr.query(uri, projection, selection,
							selectionArgs, sortOrder);
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							int hasPhoneNumber = Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
							// Contacts without a phone number are skipped.
							if (hasPhoneNumber > 0) {

								String contactId = cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));

								String name = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								String email = getEmail(contactId);
								Cursor ph_cur = cr
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ "=?",
												new String[] { contactId },
												null);
								// Only the first phone row is used; a contact whose phone query
								// returns no rows is left out.
								if (ph_cur.moveToNext()) {
									String ph_no = ph_cur
											.getString(ph_cur
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									mGlst.addContact(new SingleContact(
											contactId, name, ph_no, email,
											contactId));
								}
								ph_cur.close();

							}

						}
						// Cached only when the query returned rows.
						fullTree.put(filter.length(), mGlst);
					}
					cursor.close();
				}
			} else {
				ContactList listClone = new ContactList();
				ContactList listFromTree = null;
				// The cache is read only after a deletion: "ann" is filtered and cached at length
				// 3, then "anna" at length 4; backspacing to "ann" reads tree entry 3 instead of
				// scanning again.
				if (isStringDecreasing) {
					listFromTree = tree.get(filter.length());
				}
				if (listFromTree == null) {
					// Case-insensitive substring match over the list passed in, not over the
					// previous result, so each run scans the full list again.
					for (SingleContact contact : mGlst.getContacts()) {
						if (contact.name.toLowerCase().contains(
								filter.toLowerCase())) {
							listClone.addContact(contact);
						}
					}
					mGlst = listClone;
					tree.put(filter.length(), mGlst);
				} else {
					mGlst = listFromTree;
				}
			}

			return mGlst;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (pgdlg.isShowing())
				pgdlg.dismiss();

			// Runs on the UI thread, so the adapter's list can be replaced here directly.
			cla.gcl = (ContactList) result;
			cla.notifyDataSetChanged();
		}

		/**
		 * Returns the contact's first email address, or "" if it has none; that empty string is
		 * what makes the adapter ask for an address on tap.
		 */
		private String getEmail(String contactId) {
			Cursor c = null;
			String email = "";
			try {
				c = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						new String[] {
								ContactsContract.CommonDataKinds.Email.DATA,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID },
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ "= ?", new String[] { contactId }, null);
				if (c.moveToFirst()) {
					email = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}

			} finally {
				if (c != null) {
					c.close();
				}
			}
			return email;
		}
	}
}
