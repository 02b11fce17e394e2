/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps an address book in an in-memory SQLite database and answers the
 * ContactsContract queries and batch writes the app makes: Contacts, RawContacts, Data and its
 * Phone and Email views. The device's address book starts with the contacts in seed().
 */
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

public class DeviceContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, EMAILS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private static DeviceContactsProvider current;
	private SQLiteDatabase db;

	/** Puts the device's contacts provider in place (context: the app's, or null before the app exists). */
	public static DeviceContactsProvider install(Context context) {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		info.name = DeviceContactsProvider.class.getName();
		info.exported = true;
		DeviceContactsProvider provider = new DeviceContactsProvider();
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
		if (current != null && current.db != null)
			current.db.close(); // the device of an earlier run
		current = provider;
		return provider;
	}

	/** The provider installed last. */
	public static DeviceContactsProvider get() {
		return current;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The address book, made on first use (the host installs the provider before SQLite is loaded). */
	private SQLiteDatabase db() {
		if (db != null)
			return db;
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text)");
		db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer)");
		db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype text,"
				+ " data1 text, data2 integer, data3 text, data4 text)");
		db.execSQL("create view view_contacts as select _id, display_name, exists (select 1 from data d"
				+ " join raw_contacts r on d.raw_contact_id = r._id where r.contact_id = contacts._id"
				+ " and d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') as has_phone_number from contacts");
		db.execSQL("create view view_data as select d.*, r.contact_id as contact_id, c.display_name as"
				+ " display_name from data d join raw_contacts r on d.raw_contact_id = r._id"
				+ " join contacts c on r.contact_id = c._id");
		seed();
		return db;
	}

	/** The address book the device starts with: phones, some e-mails, two without e-mail, one without phone. */
	private void seed() {
		addContact("Asha Rao", "9845000001", "asha.rao@example.com");
		addContact("Bilal Khan", "9845000002", "bilal.khan@example.com");
		addContact("Chitra Iyer", "9845000003", null);
		addContact("Dev Mehta", "9845000004", "dev.mehta@example.com");
		addContact("Esha Nair", "9845000005", "esha.nair@example.com");
		addContact("Farid Ali", null, "farid.ali@example.com");
		addContact("Gopal Das", "9845000007", null);
	}

	/** Adds a contact (as the user would in the contacts app); phone and email may be null. Returns its id. */
	public long addContact(String name, String phone, String email) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		long contactId = db().insert("contacts", null, values);
		values = new ContentValues();
		values.put("contact_id", contactId);
		long rawId = db().insert("raw_contacts", null, values);
		if (phone != null)
			addData(rawId, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE);
		if (email != null)
			addData(rawId, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME);
		return contactId;
	}

	/** Adds an e-mail of the given type (Email.TYPE_*) to a contact. */
	public void addEmail(long contactId, String email, int type) {
		addData(rawContactIdOf(contactId), Email.CONTENT_ITEM_TYPE, email, type);
	}

	/** The e-mails a contact has, in the order they were added. */
	public List<String> emailsOf(long contactId) {
		List<String> emails = new ArrayList<String>();
		Cursor c = db().rawQuery("select data1 from view_data where contact_id = ? and mimetype = ? order by _id",
				new String[] { String.valueOf(contactId), Email.CONTENT_ITEM_TYPE });
		while (c.moveToNext())
			emails.add(c.getString(0));
		c.close();
		return emails;
	}

	/** The id of the contact with this display name, or -1. */
	public long idOf(String name) {
		return DatabaseUtils.longForQuery(db(), "select ifnull(max(_id), -1) from contacts where display_name = ?",
				new String[] { name });
	}

	private long rawContactIdOf(long contactId) {
		return DatabaseUtils.longForQuery(db(), "select _id from raw_contacts where contact_id = ?",
				new String[] { String.valueOf(contactId) });
	}

	private void addData(long rawId, String mimetype, String value, int type) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", rawId);
		values.put("mimetype", mimetype);
		values.put("data1", value);
		values.put("data2", type);
		db().insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			qb.setTables("view_contacts");
			break;
		case RAW_CONTACTS:
			qb.setTables("raw_contacts");
			break;
		case DATA:
			qb.setTables("view_data");
			break;
		case PHONES:
			qb.setTables("view_data");
			qb.appendWhere("mimetype = ");
			qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
			break;
		case EMAILS:
			qb.setTables("view_data");
			qb.appendWhere("mimetype = ");
			qb.appendWhereEscapeString(Email.CONTENT_ITEM_TYPE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != DATA)
			throw new IllegalArgumentException("Unsupported insert " + uri);
		return ContentUris.withAppendedId(uri, db().insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != DATA)
			throw new IllegalArgumentException("Unsupported update " + uri);
		return db().update("data", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
