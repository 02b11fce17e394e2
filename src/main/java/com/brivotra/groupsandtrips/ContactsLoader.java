/*
 * Loads, on a background thread, the phone contacts that have at least one phone number, and
 * caches the result. onPreExecute runs on the UI thread, raises the shared
 * BrivoTraUtil.isContactLoaderRunning flag and finds the Controller through the context.
 * doInBackground builds a ContactList holding each contact's first number and first email, in
 * display-name order. onPostExecute stores the list in preferences under KEY_CONTACTS_LIST, clears
 * the flag and, when the loader was started from a ContactPicker, passes the list to it.
 */
package com.brivotra.groupsandtrips;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brivotra.BrivoTra;
import com.brivotra.server.Controller;
import com.brivotra.util.CommonConstants;
import com.brivotra.util.PreferencesCapableObjectStoring;
import com.brivotra.util.BrivoTraUtil;

/**
 * Retrieves contacts from phone local memory
 */
public class ContactsLoader extends AsyncTask<Object, Object, Object> {

    /**
     * Static, so each new loader replaces the context that every instance sees; both the UI thread
     * and the background thread read it.
     */
    public static Context mContext;
    ContactListAdapter cla;
    ContactPicker.ContactList mGlst = null;
    boolean mFromTextChanged = false;
    ProgressDialog pgdlg = null;
    PreferencesCapableObjectStoring mPreferenceObject = null;

    ContactPicker mContactPicker = null;
    Controller mCntrl = null;

    public ContactsLoader(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        BrivoTraUtil.isContactLoaderRunning = true;
        // The context must be the Controller application, a ContactPicker or a BrivoTra activity;
        // for any other context mCntrl stays null when getPreferencesCapableObject is called on
        // it.
        if (mContext instanceof Application) {
            mCntrl = (Controller) mContext;
        } else if (mContext instanceof ContactPicker) {
            mCntrl = (Controller) (((ContactPicker) mContext).getApplication());
        } else if (mContext instanceof BrivoTra) {
            mCntrl = (Controller) ((BrivoTra) mContext).getApplication();
        }

        mPreferenceObject = mCntrl.getPreferencesCapableObject();
        // Serves as the enclosing instance needed to create the inner ContactList and
        // SingleContact objects.
        mContactPicker = new ContactPicker();
    }

    @Override
    protected Object doInBackground(Object... filters) {
        mGlst = mContactPicker.new ContactList();

        ContentResolver cr = mContext.getContentResolver();

        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts._ID
        };
        String[] selection_args = null;
        int iloop = 5;
        // Sorted ascending by display name, so contacts are added in the order the provider sorts
        // them.
        Cursor cursor = cr.query(uri, projection, null,
                selection_args, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts with no number are
                // skipped before any further query.
                if (Integer
                        .parseInt(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    String id = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                    String id1 = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts._ID));

                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String emailId = "";
                    // One extra query per contact; an empty string means the contact has no email
                    // row.
                    emailId = getEmail(id);

                    // A null projection returns every column of the phone rows whose contact id is
                    // bound to the ? placeholder.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            new String[]{id}, null);
                    // Only the first phone number of the contact is taken
                    if (pCur.moveToNext()) {

                        String ph_no = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (iloop > 0)
                            iloop--;

                        mGlst.addContact(mContactPicker.new SingleContact(id, name, ph_no, emailId, id1));
                    }
                    // Closed whether or not a number was found, so each contact's phone cursor is
                    // released.
                    pCur.close();
                }

            }
        }
        cursor.close();

        return mGlst;
    }

    @Override
    protected void onPostExecute(Object resultToBeReturned) {
        super.onPostExecute(resultToBeReturned);
        // Overwrites any earlier cached list; the commit persists it before the running flag is
        // cleared.
        mPreferenceObject.putObject(CommonConstants.KEY_CONTACTS_LIST, resultToBeReturned);
        mPreferenceObject.commit();
        BrivoTraUtil.isContactLoaderRunning = false;
        if (mContext instanceof ContactPicker) {
            ((ContactPicker) mContext).onAsyncTaskComplete(resultToBeReturned);
        }
    }


    /**
     * Returns the address from the contact's first email row, or an empty string if there is none;
     * the finally block closes the cursor even if reading it throws.
     */
    private String getEmail(String cId) {
        String email = "";
        Cursor c = null;

        try {
            ContentResolver cr = mContext.getContentResolver();
            c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "= ?",
                    new String[]{cId},
                    null);

            if (c.moveToFirst())
                email = c.getString(c
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        } finally {
            if (c != null)
                c.close();
        }

        return email;
    }

}
