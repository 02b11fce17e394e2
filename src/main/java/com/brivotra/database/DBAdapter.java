/*
 * Keeps every table of the app's local SQLite store behind static methods of one class, so callers
 * never hold a database object themselves. init() must run first: it builds the single helper, and
 * the helper's constructor sets the shared context and the preference file that holds the id
 * counters. Each method calls open() for the writable database and then either returns a live
 * Cursor, which the caller must move and close, or copies rows into lists, maps or single values.
 * Inserts for groups, people, group expenses, recent activities and bar-chart rows take their ids
 * from those preference counters, bump them and commit before inserting. wipeUserData drops and
 * rebuilds every table, clears the default preferences and ends the process.
 */
package com.brivotra.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

import java.io.File;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every member is static and there is no instance state; the protected constructor is empty.
 */
public class DBAdapter {
	
	public static final String  DATABASE_NAME = "BrivoTra.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so an installed
	 * database would keep its old tables; any schema change needs code there.
	 */
	public static final int     DATABASE_VERSION = 1;

	public static final String USER_TABLE          = "tbl_user";
	public static final String DEVICE_TABLE        = "tbl_device";
	public static final String RECENT_ACTIVITIES_TABLE_NAME  = "recentActivity";
	public static final String BAR_CHART_TABLE_NAME  = "barChartTable";
	
	private static final String[] ALL_TABLES = new String[] {USER_TABLE,DEVICE_TABLE};
	
	public static final String OWNER_TABLE_NAME = "owner";
	public static final String PERSON_TABLE_NAME = "person";
	public static final String EXPENSE_TABLE_NAME = "myexpenseInformation";
	public static final String GROUP_TABLE_NAME = "groups";
	public static final String GROUP_MEMBER_TABLE_NAME = "groups_member";
	public static final String GROUP_OWNER_INFORMATION = "groups_owner_information";
	public static final String GROUP_EXPENSE_TABLE_NAME = "groupExpenseInformation";
	/**
	 * This table pairs two expense id columns, scoped by a group-owner id; the lookups near the
	 * end of the class read it in both directions.
	 */
	public static final String GROUP_EXPENSE_SERVER_MAP_TABLE_NAME = "groupExpenseInformationServer";
	
	
	//Owner column
	public static final String OWNER_COLUMN_ID = "person_id";
	public static final String OWNER_COLUMN_NAME = "name";
	public static final String OWNER_COLUMN_PHONE = "phone";
	public static final String OWNER_COLUMN_EMAIL = "email";
	
	//Person column
	public static final String PERSON_COLUMN_ID = "person_id";
	public static final String PERSON_COLUMN_NAME = "name";
	public static final String PERSON_COLUMN_PHONE = "phone";
	public static final String PERSON_COLUMN_EMAIL = "email";
	
	//Expense column
	public static final String EXPENSE_COLUMN_STRING = "expense_type";
	public static final String EXPENSE_COLUMN_VALUE = "expense_value";
	public static final String EXPENSE_DESCRIPTION = "expense_description";
	public static final String EXPENSE_TIME = "expense_time";
	public static final String EXPENSE_DATE = "expense_date";
	
	//Group Column
	public static final String GROUP_COLUMN_ID = "group_id";
	public static final String GROUP_COLUMN_NAME = "group_name";
	public static final String GROUP_COLUMN_TYPE = "group_type";
	public static final String GROUP_COLUMN_OWNER_EMAIL = "group_owner_email";
	public static final String GROUP_COLUMN_STATUS = "group_status";
	/**
	 * A non-zero value marks the group for deletion; the schema defaults it to 0, and
	 * isGroupActive, getGroupDeletionStatus and getGroupsMarkedForDeletionCursor read it.
	 */
	public static final String GROUP_COLUMN_MARKED_FOR_DELETION = "group_marked_for_deletion";
	public static final String GROUP_COLUMN_DEACTIVATION_DATE = "group_deactivation_date";
	public static final String GROUP_IMAGE_FILEPATH = "group_image_filepath";
	
	//Group Member Column
	public static final String GROUP_MEMBER_PERSON_ID = "person_id";
	public static final String GROUP_MEMBER_GROUP_ID = "group_id";
	public static final String GROUP_MEMBER_GROUPOWNER_ID = "groupOwner_id";
	
	//GroupExpense Column
	public static final String GROUP_EXPENSE_COLUMN_ID = "group_expense_id";
	public static final String GROUP_EXPENSE_COLUMN_TYPE = "group_expense_type";
	public static final String GROUP_EXPENSE_COLUMN_VALUE = "group_expense_value";
	public static final String GROUP_EXPENSE_COLUMN_DESCRIPTION = "group_expense_description";
	/**
	 * The queries below split group expenses by this count: rows with a count above zero feed the
	 * member expense lists and sums, and rows with zero are what the settlement cursors return.
	 */
	public static final String GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT = "group_expense_bourne_by_count";
	public static final String GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS = "group_expense_bourne_by_ids";
	public static final String GROUP_EXPENSE_COLUMN_GROUP_ID = "group_expense_group_id";
	public static final String GROUP_EXPENSE_COLUMN_GROUP_OWNERID = "group_expense_groupownerid";
	/**
	 * The constant names and column texts cross over: LOCAL_ID names group_expense_idServer and
	 * SERVER_ID names group_server_expense_idServer, so read the column text when tracing the map
	 * queries.
	 */
	public static final String GROUP_EXPENSE_COLUMN_LOCAL_ID = "group_expense_idServer";
	public static final String GROUP_EXPENSE_COLUMN_SERVER_ID = "group_server_expense_idServer";
	public static final String GROUP_EXPENSE_DATE = "group_expense_date";
	public static final String GROUP_EXPENSE_TIME = "group_expense_time";
	public static final String GROUP_EXPENSE_PERSON_COLUMN_ID = "group_expense_person_id";
	public static final String GROUP_EXPENSE_PAYEE_EMAIL_COLUMN_ID = "group_expense_payee_email_id";
	public static final String GROUP_EXPENSE_STATUS = "group_expense_status";
	
	/**
	 * In groups_owner_information, group_id_original holds a local groups.group_id and
	 * group_id_owner holds the id it is paired with.
	 */
	public static final String GROUP_OWNER_ID = "group_id_owner";
	public static final String GROUP_OWNER_ORIGINAL = "group_id_original";
	
	
	 public static final String RECENT_ACTIVITIES_COLUMN_ID        =  "recent_activity_unique_id";
	 public static final String RECENT_ACTIVITIES_WHO_PAID         =  "recent_activity_who_paid";
	 public static final String RECENT_ACTIVITIES_PAID_FOR         =  "recent_activity_paid_for";
	 public static final String RECENT_ACTIVITIES_IS_GROUP         =  "recent_activity_is_group";
	 public static final String RECENT_ACTIVITIES_AMOUNT           =  "recent_activity_amount";
	 public static final String RECENT_ACTIVITIES_IS_NEW_ENTRY     =  "recent_activity_is_new_entry";
	 public static final String RECENT_ACTIVITIES_IS_EDIT_ENTRY    =  "recent_activity_is_edit_entry";
	 public static final String RECENT_ACTIVITIES_IS_DELETE_GROUP  =  "recent_activity_is_delete_group";
	 public static final String RECENT_ACTIVITIES_TIME             =  "recent_activity_time";
	 public static final String RECENT_ACTIVITIES_DATE             =  "recent_activity_date";
	 public static final String RECENT_ACTIVITIES_YOU_OWE          =  "recent_activity_you_owe";
	 public static final String RECENT_ACTIVITIES_ADD_NEW_GROUP    =  "recent_activity_is_add_new_group";
	 public static final String RECENT_ACTIVITIES_EDIT_GROUP       =  "recent_activity_edit_group";
	 public static final String RECENT_ACTIVITIES_GROUP_NAME       =  "recent_activity_group_name";
	 
	 
	 public static final String BAR_CHART_COLUMN_ID        =  "bar_chart_unique_id";
	 public static final String BAR_CHART_AMOUNT = "bar_chart_amount";
	 public static final String BAR_CHART_CATEGORY = "bar_chart_category";
	 public static final String BAR_CHART_WEEK = "bar_chart_week_number";
	 public static final String BAR_CHART_TIME             =  "bar_chart_time";
	 public static final String BAR_CHART_DATE             =  "bar_chart_date";
	 
	 
	public static final String KEY_DEVICE_IMEI     = "device_imei";
	public static final String KEY_DEVICE_NAME      = "device_name";
	public static final String KEY_DEVICE_EMAIL = "device_email";
	public static final String KEY_DEVICE_REGID        = "device_regid";
	
	/**
	 * _id is the user table's autoincrement key, the column name Android cursor adapters expect.
	 */
	public  static final String KEY_ID = "_id";
    public  static final String KEY_USER_NAME = "user_name";
    public  static final String KEY_USER_IMEI = "user_imei";
    public  static final String KEY_USER_MESSAGE = "user_message";
    
	public final static String LOG_TAG = "DBAdapter";
	
	
	/**
	 * The one helper for the process: null until init() and again after deInit(). open()
	 * dereferences it, so any data call made before init() throws NullPointerException.
	 */
	private static DBHelper mDBHelper = null;
	/**
	 * The context, the 'id' preference file and its editor are set only in the DBHelper
	 * constructor, so they exist only once init() has built the helper.
	 */
	private static Context  mContext = null;
	private static SharedPreferences mPref = null;
	private static SharedPreferences.Editor mEditor = null;
	/**
	 * In-memory copies of the id counters. The allocation methods reload each counter from
	 * preferences before bumping it, so these fields matter only between calls and in onCreate,
	 * which writes their current values back.
	 */
	private static int mGroupID = 0;
	private static int mPersonID = 100;
	private static int mExpenseId = 0;
	private static int mRecentActivitiyId = 0;
	private static int mBarChartId = 0;
	
	private static SimpleDateFormat dateFormatter;
	
	public final static boolean DEBUG = true;
	
	/**
	 * Creates the schema on the first open. Constructing it also fills the outer static context
	 * and preference fields.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super (context, DATABASE_NAME, null, DATABASE_VERSION);     
           	mContext = context;
           	// This private 'id' file is not touched by wipeUserData, which clears only the default
           	// preferences, so ids keep rising across wipes.
           	mPref = mContext.getSharedPreferences("id", Context.MODE_PRIVATE);
           	mEditor = mPref.edit();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Post-increment stores each field's current value and then bumps the field. In a
        	// fresh process group_id is stored as 0 and the field becomes 1, so the next
        	// insertNewGroup reads 0 and hands out 1. Called again from wipeUserData, the fields
        	// hold the last ids issued, so counting resumes after them.
        	mEditor.putInt("group_id", mGroupID++);
        	mEditor.putInt("person_id", mPersonID++);
        	mEditor.putInt("expense_id", mExpenseId++);
        	mEditor.putInt("recent_id", mRecentActivitiyId++);
        	mEditor.putInt("barchart_id", mBarChartId++);
        	// commit() writes synchronously, so the seeded counters are on disk before the tables
        	// are created.
        	mEditor.commit();
        	createTable(db);
        }
        
        /**
         * Types such as number, long, Time and String are not SQLite storage classes; SQLite maps
         * them to affinities, and several recentActivity and barChartTable columns have no type
         * and keep whatever value is bound.
         */
        public void createTable(SQLiteDatabase db){
        	// The primary key is the pair (person_id, email), so one id may appear with several
        	// emails and one email with several ids; the lookups below take either the first or
        	// the last matching row.
        	db.execSQL("create table person (person_id number,name text,phone text,email text, Constraint PK_Person PRIMARY KEY (person_id,email))");
 	        db.execSQL("create table owner (person_id number,name text,phone text,email text)");
        	db.execSQL("create table myexpenseInformation (expense_type text not null,expense_value int not null,expense_description text,expense_time Time not null,expense_date long not null)");
        	db.execSQL("create table groups (group_id number PRIMARY KEY,group_name text not null,group_type int not null,group_owner_email text not null,group_status int,group_image_filepath text, group_marked_for_deletion INTEGER DEFAULT 0, group_deactivation_date long)");
        	// The declared foreign keys are checked by SQLite only when foreign-key enforcement is
        	// enabled on the connection.
        	db.execSQL("create table groups_member (groupOwner_id number,group_id number not null,person_id number,CONSTRAINT FK_GroupMember_Group FOREIGN KEY (group_id)References groups(group_id),CONSTRAINT FK_GroupMember_Person FOREIGN KEY (person_id)References person(person_id))");
        	db.execSQL("create table groups_owner_information (group_id_original number,group_id_owner number not null)");
        	// group_expense_value has numeric affinity: a bound 120.5 stays fractional, while a
        	// whole value such as 250.0 is stored as the integer 250.
        	db.execSQL("create table groupExpenseInformation (group_expense_id number not null,group_expense_type text not null,group_expense_value number not null,group_expense_description text,group_expense_bourne_by_count number,group_expense_bourne_by_ids text not null,group_expense_group_id number not null,group_expense_person_id number not null,group_expense_payee_email_id text not null,group_expense_time Time not null,group_expense_date long not null,group_expense_status int,CONSTRAINT FK_GroupExpense_Group FOREIGN KEY (group_expense_group_id) References groups(group_id),CONSTRAINT FK_GroupExpense_Person FOREIGN KEY (group_expense_person_id) References person(person_id))");
        	db.execSQL("create table groupExpenseInformationServer (group_expense_groupownerid int ,group_expense_idServer number not null,group_server_expense_idServer number not null)");
        	db.execSQL("create table recentActivity (recent_activity_unique_id number not null,recent_activity_who_paid,recent_activity_paid_for,recent_activity_is_group,recent_activity_amount,recent_activity_is_new_entry,recent_activity_is_edit_entry,recent_activity_is_delete_group,recent_activity_is_add_new_group,recent_activity_edit_group,recent_activity_time String not null,recent_activity_date long not null,recent_activity_you_owe,recent_activity_group_name)");
        	db.execSQL("create table barChartTable (bar_chart_unique_id number not null, bar_chart_amount,  bar_chart_category,bar_chart_week_number, bar_chart_date, bar_chart_time) ");
        	db.execSQL("create table " + DEVICE_TABLE + " (" + KEY_DEVICE_IMEI + " text, " + KEY_DEVICE_NAME + " text, " + KEY_DEVICE_EMAIL + " text, " + KEY_DEVICE_REGID + " text)");
        	db.execSQL("create table " + USER_TABLE + " (_id integer primary key autoincrement, " + KEY_USER_NAME + " text, " + KEY_USER_IMEI + " text, " + KEY_USER_MESSAGE + " text)");
         }
       

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }
    }
	
	    protected DBAdapter() {
        }
	
	   /**
	    * Only the first call builds the helper; later calls ignore their context. The database
	    * file itself is opened lazily by open().
	    */
	   public static void init(Context context)
	   {
      	   	 if ( mDBHelper == null)
      		 {
      			 mDBHelper = new DBHelper(context);
      		 }
	   }
	   
	   /**
	    * Drops the static references so that a later init() builds a fresh helper and rereads
	    * preferences; any connection the old helper opened is not closed here.
	    */
	   public static void deInit()
	   {
		   mDBHelper     = null;
		   mContext      = null;
		   mPref         = null;
		   mEditor       = null;
	   }
	   
	/**
	 * synchronized serialises the first open, when SQLiteOpenHelper may run onCreate; later calls
	 * return the helper's cached database. Only addDeviceData closes it, and the helper then
	 * reopens the connection on the next call.
	 */
	private static synchronized SQLiteDatabase open() throws SQLException
	{		
		return mDBHelper.getWritableDatabase();
	}


	public static void wipeUserData() {
		// This function will remove all the user associated info from the database.
		// This will be done with DROP TABLE command executed on the SQLite Database
		// It will remove the whole table and entire information will be deleted.
		SQLiteDatabase db = DBAdapter.open();
		db.execSQL("DROP TABLE IF EXISTS person");
        db.execSQL("DROP TABLE IF EXISTS owner");
        db.execSQL("DROP TABLE IF EXISTS myexpenseInformation");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS groups_member");
        db.execSQL("DROP TABLE IF EXISTS groups_owner_information");
        db.execSQL("DROP TABLE IF EXISTS groupExpenseInformation");
        db.execSQL("DROP TABLE IF EXISTS groupExpenseInformationServer");
        db.execSQL("DROP TABLE IF EXISTS recentActivity");
        db.execSQL("DROP TABLE IF EXISTS barChartTable");
        db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
        // onCreate both rewrites the id counters from the static fields and rebuilds every table,
        // so the dropped tables come back empty while ids keep counting upward.
        mDBHelper.onCreate(db);
        
        // From here mPref and mEditor point at the default preferences rather than the 'id' file;
        // the process ends below, before any other method uses them.
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mPref.edit();
        mEditor.remove("my_preferences");
        mEditor.remove("help_preferences");
        mEditor.clear();
		mEditor.commit();
        
		// As well as clearing the default preferences, removes these two named preference files
		// from the app's shared_prefs folder when they exist.
		File file = new File("/data/data/com.brivotra/shared_prefs/my_preferences.xml");
		if(file.exists()){
			file.delete();
		}
		File helpfile = new File("/data/data/com.brivotra/shared_prefs/help_preferences.xml");
		if(helpfile.exists()){
			helpfile.delete();
		}
		
		// After this, GCMRegistrar reports the device as not registered on the server.
		GCMRegistrar.setRegisteredOnServer(mContext, false);
		
		// Sets the add/edit and delete values kept by BrivoTraUtil back to 0.
		BrivoTraUtil.setAddOrEditEntry(mContext, 0);
		BrivoTraUtil.setAddOrEditGroup(mContext, 0);
		BrivoTraUtil.setDeleteEntry(mContext, 0);
		BrivoTraUtil.setDeleteGroup(mContext, 0);
		
		// Ending the process discards every static field, so the next launch starts with mDBHelper
		// null and must call init() again.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * The table name is concatenated into the SQL as given; the caller gets a Cursor positioned
	 * before the first row and must close it.
	 */
	public static Cursor getAllData(String tableName) {
	     
		SQLiteDatabase db = DBAdapter.open();
	    return db.rawQuery( "select * from "  + tableName, null );
	}
	
	/**
	 * colums is raw SQL text, e.g. "name, email", placed between select and from.
	 */
	public static Cursor getTableData(String tableName, String colums)
	{
	    SQLiteDatabase db = DBAdapter.open();
	    return db.rawQuery( "select " + colums + " from "  + tableName , null );
	}
	
	/**
	 * where is placed after WHERE exactly as given, e.g. "group_type=2", so any text values inside
	 * it must carry their own quotes.
	 */
	public static Cursor getTableData(String tableName, String colums, String where)
	{
	    SQLiteDatabase db = DBAdapter.open();
	    return db.rawQuery( "select " + colums + " from "  + tableName + " where " + where , null );
	}
	
	

	/**
	 * Stores name, phone and email with person_id left NULL, unlike insertNewMember, which assigns
	 * an id. It returns true whatever the insert's outcome.
	 */
	public static boolean insertData  (String name, String phone, String email)
	{
		SQLiteDatabase db = DBAdapter.open();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(PERSON_COLUMN_NAME, name);
		contentValues.put(PERSON_COLUMN_PHONE, phone);
		contentValues.put(PERSON_COLUMN_EMAIL, email);
		db.insert(PERSON_TABLE_NAME, null, contentValues);
		return true;
	}
	
	/**
	 * All five values are bound as text. The int and long column affinities turn numeric text back
	 * into integers for the value and date, expense_time receives Time.toString() as hh:mm:ss, and
	 * a null description becomes the text "null" through String.valueOf.
	 */
	public static boolean insertExpenseData(String expense_type, int value, String description, Time expense_time, long expense_date){
		SQLiteDatabase db = DBAdapter.open();
		 String insertQuery = "INSERT INTO "+EXPENSE_TABLE_NAME+" ("+
				 EXPENSE_COLUMN_STRING+", "+
				 EXPENSE_COLUMN_VALUE+", "+
				 EXPENSE_DESCRIPTION +", "+
				 EXPENSE_TIME+ ", "+
				 EXPENSE_DATE+
				 ") Values (?, ?, ?, ?, ?)";
		 
		 db.execSQL(insertQuery, new Object[] {
				 String.valueOf(expense_type),
				 String.valueOf(value),
				 String.valueOf(description),
				 String.valueOf(expense_time),
				 String.valueOf(expense_date)});
		 return true;
	}
	
	/**
	 * Deletes the dependent rows first, in order: the group's expenses, its membership rows, its
	 * owner mapping, and finally the group row itself, so no step leaves rows referring to a
	 * missing group. Expense-server map rows and recent-activity rows are not touched. Always
	 * returns true.
	 */
	public static boolean deleteGroup(int gid){
		SQLiteDatabase db = DBAdapter.open();
		db.execSQL("Delete from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid);
		db.execSQL("Delete from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid);
		db.execSQL("Delete from "+GROUP_OWNER_INFORMATION+" where "+GROUP_OWNER_ORIGINAL+"="+gid);
		db.execSQL("Delete from "+GROUP_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+gid);
		return true;
	}
	
	/**
	 * Matches on group_id, the primary key, so at most one row changes.
	 */
	public static void updateGroupImage(int gid, String filepath){
		SQLiteDatabase db = DBAdapter.open();
    	ContentValues contentValues = new ContentValues();
		contentValues.put(GROUP_IMAGE_FILEPATH, filepath);
		db.update(GROUP_TABLE_NAME,contentValues,GROUP_COLUMN_ID+"="+gid,null);
	}
	
	/**
	 * group_id is the primary key, so the loop sees at most one row. Returns null when the group
	 * is absent or has no stored image path.
	 */
	public static String getGroupImagePathforId(int gid) {
		SQLiteDatabase db = DBAdapter.open();
		String imagefilepath = null;
		Cursor cr = db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
		if(cr != null){
			while (cr.moveToNext()) {
				imagefilepath = cr.getString(cr.getColumnIndex(GROUP_IMAGE_FILEPATH));
			}
		}
		cr.close();
		return imagefilepath;
	}

	/**
	 * The email is bound as a parameter; several rows may come back because email alone is not the
	 * key.
	 */
	public static Cursor getData(String email) {

		SQLiteDatabase db = DBAdapter.open();
	    return db.rawQuery( "select * from "+ PERSON_TABLE_NAME + " where email = ? " , new String[] { email } , null);
	}
	
	/**
	 * Returns one map per personal expense dated within [start, end], both ends inclusive through
	 * BETWEEN, in ascending date order. A category of "All" or "" skips the type filter; otherwise
	 * the type matches case-insensitively, so "food" finds rows stored as "Food". start and end
	 * are concatenated as numbers and must use the same unit as the stored expense_date values.
	 */
	public static ArrayList<HashMap> getOwnExpenseData(long start, long end, String category) {
		
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		
    	Cursor res;
    	dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
    	Calendar.getInstance();
		SQLiteDatabase db = DBAdapter.open();
	    // matches() takes a regex; "All" and "" contain no special characters, so each matches
	    // only that exact string, and "Alls" is treated as a category.
	    if(!category.matches("All") && !category.matches("")){
	    	res = db.rawQuery( "select * from "+ EXPENSE_TABLE_NAME + " where expense_type = ? COLLATE NOCASE AND expense_date BETWEEN "+start+" AND "+end+" ORDER BY expense_date" , new String[] { category } , null);
	    }else{
	    	res = db.rawQuery("select * from "+ EXPENSE_TABLE_NAME + " where expense_date BETWEEN "+start+" AND "+end+" ORDER BY expense_date" , null , null);
	    }
		res.moveToFirst();
		if(res != null){
   			 HashMap temp;
   			 int val;
   			 String exp_type;
			 long exp_date;
			 String exp_time;
			 String description;
			 
   			
   			 while (res.isAfterLast() == false) {
   				 
   			    	val = Integer.valueOf(res.getInt(res.getColumnIndex(DBAdapter.EXPENSE_COLUMN_VALUE)));
   			    	exp_type = res.getString(res.getColumnIndex(DBAdapter.EXPENSE_COLUMN_STRING));
   			    	exp_date = res.getLong(res.getColumnIndex(DBAdapter.EXPENSE_DATE));
   			    	exp_time = res.getString(res.getColumnIndex(DBAdapter.EXPENSE_TIME));
   			    	description = res.getString(res.getColumnIndex(DBAdapter.EXPENSE_DESCRIPTION));
   			    	
   			    	temp = new HashMap();
   			    	temp.put(DBAdapter.EXPENSE_COLUMN_STRING, exp_type);
   			    	temp.put(DBAdapter.EXPENSE_COLUMN_VALUE, val);
   			    	temp.put(DBAdapter.EXPENSE_DATE, exp_date);
   			    	temp.put(DBAdapter.EXPENSE_TIME, exp_time);
   			    	// The description is stored under the literal key "description", not
   			    	// EXPENSE_DESCRIPTION, so readers must use that key; the other four keys are
   			    	// the column constants.
   			    	temp.put("description", description);
   			    	temp.get(DBAdapter.EXPENSE_COLUMN_VALUE);
   			    	list.add(temp);
   			    	res.moveToNext();
   			    }
		}
   			 
		return list;
	}
	
	/**
	 * Runs the same query as getOwnExpenseData but only adds up expense_value: rows of 100, 250
	 * and 50 give 400. The running total is an int widened to long on return, and an empty range
	 * gives 0.
	 */
	public static long getTotalOwnExpenseData(long start, long end, String category) {
    	Cursor res;
    	dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
    	Calendar.getInstance();
    	int val = 0;
		SQLiteDatabase db = DBAdapter.open();
	    if(!category.matches("All") && !category.matches("")){
	    	res = db.rawQuery( "select * from "+ EXPENSE_TABLE_NAME + " where expense_type = ? COLLATE NOCASE AND expense_date BETWEEN "+start+" AND "+end+" ORDER BY expense_date" , new String[] { category } , null);
	    }else{
	    	res = db.rawQuery("select * from "+ EXPENSE_TABLE_NAME + " where expense_date BETWEEN "+start+" AND "+end+" ORDER BY expense_date" , null , null);
	    }
		res.moveToFirst();
		if(res != null){
   			
   			 while (res.isAfterLast() == false) {
   				 
   			    	val += Integer.valueOf(res.getInt(res.getColumnIndex(DBAdapter.EXPENSE_COLUMN_VALUE))).intValue();
   			    	res.moveToNext();
   			    }
		}
		
		return val;
	}
	 
	 /**
	  * Returns every row of the person table as a Cursor for the caller to close.
	  */
	 public static Cursor getExpenseData(){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from person",null,null);
	 }
	 
	 /**
	  * Group expenses with a positive bourne-by count across all groups.
	  */
	 public static Cursor getMemberExpenses(){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0", null, null);
	 }
	 
	 /**
	  * person_id is not unique on its own, so when several rows share the id the last row's name
	  * wins; null when none matches.
	  */
	 public static String getMemberNameforPerson(int pid) {
			SQLiteDatabase db = DBAdapter.open();
			String name = null;
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME+" where "+PERSON_COLUMN_ID+"="+pid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					name = cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME));
				}
			}
			cr.close();
			return name;
		}
	 
	 /**
	  * null when the group is absent; insertExpenseIntoRecentActivities stores that null as the
	  * group name.
	  */
	 public static String getGroupNameforId(int gid) {
			SQLiteDatabase db = DBAdapter.open();
			String name = null;
			Cursor cr = db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					name = cr.getString(cr.getColumnIndex(GROUP_COLUMN_NAME));
				}
			}
			cr.close();
			return name;
		}
	 
		/**
		 * Returns the last matching row's status, or 0 when the id is absent; a stored status of 0
		 * looks the same as an absent id.
		 */
		public static int getGroupExpenseStatusforId(int expenseid) {
			SQLiteDatabase db = DBAdapter.open();
			int status = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_ID+"="+expenseid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					status = cr.getInt(cr.getColumnIndex(GROUP_EXPENSE_STATUS));
				}
			}
			cr.close();
			return status;
		}
		
		/**
		 * A group counts as active when its deletion flag is 0 or when no row exists at all,
		 * because markedForDeletion starts at 0, so an unknown id returns true.
		 */
		public static boolean isGroupActive(int gid) {
			boolean ret = false;
			SQLiteDatabase db = DBAdapter.open();
			Integer markedForDeletion = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
			if(cr!=null && cr.getCount()>0){
				while (cr.moveToNext()) {
					markedForDeletion = cr.getInt(cr.getColumnIndex(GROUP_COLUMN_MARKED_FOR_DELETION));
				}
			}
			cr.close();
			if(markedForDeletion==0){
				ret = true;
			}
			return ret;
		}
		
		/**
		 * Writes status into the deletion flag, and writes the deactivation date only when date is
		 * above 0, so passing 0 keeps the stored date. gid is quoted as text, which group_id's
		 * numeric affinity still compares equal to the stored number. Returns the count of updated
		 * rows, or 0 when none matched or the update threw.
		 */
		public static int updateGroupDeletionStatus(int gid, int status, long date) {
			SQLiteDatabase db = DBAdapter.open();
			int returnvalue = 0;
			ContentValues contentValues = new ContentValues();
	    	contentValues.put(GROUP_COLUMN_MARKED_FOR_DELETION, status);
	    	if(date>0){
	    		contentValues.put(GROUP_COLUMN_DEACTIVATION_DATE, date);
	        }
			try {
				returnvalue = db.update(GROUP_TABLE_NAME,contentValues,GROUP_COLUMN_ID+" = '"+gid+"'",null);
		    }catch (Exception e) {
		    	e.printStackTrace();
			}
			return returnvalue;
		}
		
		/**
		 * Groups whose deletion flag is any non-zero value; the caller closes the Cursor.
		 */
		public static Cursor getGroupsMarkedForDeletionCursor() {
			 SQLiteDatabase db = DBAdapter.open();
			 return db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_MARKED_FOR_DELETION+" != 0", null, null);
		 }
		
		/**
		 * Same read as isGroupActive but returns the raw flag, which is 0 for an unknown group.
		 */
		public static int getGroupDeletionStatus(int gid) {
			SQLiteDatabase db = DBAdapter.open();
			Integer markedForDeletion = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
			if(cr!=null && cr.getCount()>0){
				while (cr.moveToNext()) {
					markedForDeletion = cr.getInt(cr.getColumnIndex(GROUP_COLUMN_MARKED_FOR_DELETION));
				}
			}
			cr.close();
			return markedForDeletion;
		}
	 
	 /**
	  * group_status of the matching row, or 0 when the group is absent.
	  */
	 public static int getGroupStatusforId(int gid) {
			SQLiteDatabase db = DBAdapter.open();
			int status = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					status = cr.getInt(cr.getColumnIndex(GROUP_COLUMN_STATUS));
				}
			}
			cr.close();
			return status;
		}
	 
	 /**
	  * Same lookup as getMemberNameforPerson: the last matching row's name, or null.
	  */
	 public static String getPersonNameforId(int pid) {
			SQLiteDatabase db = DBAdapter.open();
			String name = null;
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME+" where "+PERSON_COLUMN_ID+"="+pid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					name = cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME));
				}
			}
			cr.close();
			return name;
		}
	 
	 /**
	  * Returns the person_id for the email. Gives -1 when the email is absent and the
	  * last row's id when several match.
	  */
	 public static int getPersonIdforPersonEmail(String email) {
			SQLiteDatabase db = DBAdapter.open();
			int pid = -1;
			// String.valueOf turns a null email into the text "null", and the query then looks for
			// that literal value.
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME+" where "+PERSON_COLUMN_EMAIL+"=?", new String[] { String.valueOf(email) }, null);
			if(cr != null){
				while (cr.moveToNext()) {
					pid = cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID));
				}
			}
			cr.close();
			return pid;
		}
	 
	 /**
	  * Returns the first matching person's name. OWNER_COLUMN_NAME has the same text as
	  * PERSON_COLUMN_NAME, so reading it from the person table works; null when no row matches.
	  */
	 public static String getName(String email) {
			SQLiteDatabase db = DBAdapter.open();
			String name = null;
			Cursor cr = db.rawQuery( "select * from "+ PERSON_TABLE_NAME + " where email = ? " , new String[] { email } , null);
			if(cr!=null && cr.moveToNext()){
				name = cr.getString(cr.getColumnIndex(OWNER_COLUMN_NAME));
			}
			return name;
		}
	 
	 /**
	  * Looks the id up in group_id_owner and returns group_id_original from the first matching
	  * row, or -1 when no pairing exists.
	  */
	 public static int getGroupIdforGroupOwnerID(int groupOwnerid) {
		 	SQLiteDatabase db = DBAdapter.open();
			int groupId = -1;
			Cursor cr = db.rawQuery( "select * from "+ GROUP_OWNER_INFORMATION + " where "+GROUP_OWNER_ID+" = " + groupOwnerid,null );
			if(cr!=null && cr.moveToNext()){
				groupId = cr.getInt(cr.getColumnIndex(GROUP_OWNER_ORIGINAL));
			}
			return groupId;
		}
	 
	 /**
	  * Reverse of getGroupIdforGroupOwnerID: the first row whose group_id_original equals groupid
	  * supplies its group_id_owner; -1 when none.
	  */
	 public static int getGroupOwnerIDforGroupId(int groupid) {
		 	SQLiteDatabase db = DBAdapter.open();
			int groupOwnerId = -1;
			Cursor cr = db.rawQuery( "select * from "+ GROUP_OWNER_INFORMATION + " where "+GROUP_OWNER_ORIGINAL+" = " + groupid,null );
			if(cr!=null && cr.moveToNext()){
				groupOwnerId = cr.getInt(cr.getColumnIndex(GROUP_OWNER_ID));
			}
			return groupOwnerId;
		}
	 
	 /**
	  * Returns an empty string, not null, when the group is absent.
	  */
	 public static String getGroupOwnerEmail(int groupid) {
		 	SQLiteDatabase db = DBAdapter.open();
		 	String groupOwnerEmail = "";
			Cursor cr = db.rawQuery( "select * from "+ GROUP_TABLE_NAME + " where "+GROUP_COLUMN_ID+" = " + groupid,null );
			if(cr!=null && cr.moveToNext()){
				groupOwnerEmail = cr.getString(cr.getColumnIndex(GROUP_COLUMN_OWNER_EMAIL));
			}
			return groupOwnerEmail;
		}
	 
	 /**
	  * Chains two lookups: the owner email from the group row, then the first person with that
	  * email. Returns "" when no person row carries that email.
	  */
	 public static String getGroupOwnerName(int groupid) {
		 	SQLiteDatabase db = DBAdapter.open();
		 	String groupOwnerEmail = getGroupOwnerEmail(groupid);
		 	String groupOwner = "";
			Cursor cr = db.rawQuery( "select * from "+ PERSON_TABLE_NAME + " where "+PERSON_COLUMN_EMAIL+" = ?", new String[] { String.valueOf(groupOwnerEmail) } );
			if(cr!=null && cr.moveToNext()){
				groupOwner = cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME));
			}
			return groupOwner;
		}
	 
	/**
	 * Treats the owner table as holding one row: only the first row is read, and "" comes back
	 * when the table is empty.
	 */
	public static String getOwnerName() {
		SQLiteDatabase db = DBAdapter.open();
		String name = "";
		Cursor cr = db.rawQuery( "select * from "+ OWNER_TABLE_NAME,null, null );
		if(cr!=null && cr.moveToNext()){
			name = cr.getString(cr.getColumnIndex(OWNER_COLUMN_NAME));
		}
		return name;
	}
	
	/**
	 * -1 until an owner is stored; the id is the same person_id that insertOwnerInformation also
	 * writes to person.
	 */
	public static int getOwnerId() {
		Cursor cr = DBAdapter.open().rawQuery( "select * from "+ OWNER_TABLE_NAME,null,null );
		if(cr!=null && cr.moveToNext()) {
						return cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID));		
		}
		else
		{
			return -1;
		}
	}
	
	
	/**
	 * Like getOwnerName: first owner row only, "" when the table is empty.
	 */
	public static String getOwnerPhone() {
		SQLiteDatabase db = DBAdapter.open();
		String phone = "";
		Cursor cr = db.rawQuery( "select * from "+ OWNER_TABLE_NAME,null, null );
		if(cr!=null && cr.moveToNext()){
			phone = cr.getString(cr.getColumnIndex(OWNER_COLUMN_PHONE));
		}
		return phone;
	}
	
	public static String getOwnerEmail() {
		SQLiteDatabase db = DBAdapter.open();
		String email = "";
		Cursor cr = db.rawQuery( "select * from "+ OWNER_TABLE_NAME,null, null );
		if(cr!=null && cr.moveToNext()){
			email = cr.getString(cr.getColumnIndex(OWNER_COLUMN_EMAIL));
		}
		return email;
	}
	
	/**
	 * Counts groups of exactly this type; unlike getGroupInfoCursor, CommonConstants.TYPE_ALL gets
	 * no special case here.
	 */
	public static int getTotalNumberOfGroups(int gType) {
		SQLiteDatabase db = DBAdapter.open();
		int numGroups = 0;
		Cursor cr = db.rawQuery( "select * from "+ GROUP_TABLE_NAME + " where group_type="+gType, null, null );
		if(cr!=null){
			numGroups = cr.getCount();
			cr.close();
		}
		return numGroups;
	}

	
	/**
	 * Counts person rows, including the owner's copy that insertOwnerInformation writes.
	 */
	public static int  numberOfRows()
	{
	    return (int) DatabaseUtils.queryNumEntries(DBAdapter.open(), PERSON_TABLE_NAME);
	}
	
	/**
	 * Finds rows by email and rewrites name and phone; email is written back unchanged. Every
	 * person row sharing the email is updated. Always returns true.
	 */
	public static boolean updateData (String name, String phone, String email)
	{
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("phone", phone);
		contentValues.put("email", email);
		db.update("person", contentValues, "email = ? ", new String[] { email } );
		return true;
	}
	
	/**
	 * Returns the number of person rows removed; membership and expense rows that refer to them
	 * remain.
	 */
	public static Integer deleteData (String email)
	{
		SQLiteDatabase db = DBAdapter.open();
		return db.delete("person", 
		"email = ? ", 
		new String[] { email });
	}
	
	/**
	 * Every person's name in table order; moveToFirst on an empty table leaves the cursor after
	 * the last row, so the result is an empty list.
	 */
	public static  ArrayList getAllCotacts()
	{
		ArrayList array_list = new ArrayList();	    
		Cursor res =  DBAdapter.open().rawQuery( "select * from person", null );
		res.moveToFirst();	    
		while(res.isAfterLast() == false){
		array_list.add(res.getString(res.getColumnIndex("name")));
		res.moveToNext();
		}
		return array_list;
	}

	/**
	 * Values pass through the private escaper before the insert, and ContentValues binds them as
	 * parameters, so quotes are stored doubled: O'Neil is stored as O''Neil, and sqlUnEscapeString
	 * reverses that on read. Errors are logged and swallowed.
	 */
	public static void addDeviceData(
	String DeviceName, String DeviceEmail, String DeviceRegID, String DeviceIMEI)
	{
		try
		{
			SQLiteDatabase db = DBAdapter.open();
			String imei = sqlEscapeString(DeviceIMEI);
			String name = sqlEscapeString(DeviceName);
			String email      = sqlEscapeString(DeviceEmail);
			String regid  	  = sqlEscapeString(DeviceRegID);
			ContentValues cVal = new ContentValues();
			cVal.put(KEY_DEVICE_IMEI, imei   );
			cVal.put(KEY_DEVICE_NAME , name     );
			cVal.put(KEY_DEVICE_EMAIL, email );
			cVal.put(KEY_DEVICE_REGID, regid );
			db.insert(DEVICE_TABLE,null,cVal);
			// Closes the helper's shared connection; the next open() has SQLiteOpenHelper open it
			// again.
			db.close();
		}
		catch ( Throwable t )
		{
			Log.i("Database", "Exception caught: " + t.getMessage(), t);
		}
	}
	
	/**
	 * Always returns 0 and reads nothing.
	 */
	public static int validateDevice(
	)
	{
		return 0;
	}
		
	/**
	 * Returns the number of user rows carrying this IMEI, 0 when none. Any exception returns 10
	 * instead, so a caller cannot tell a failure from ten matches.
	 */
	public static int validateNewMessageUserData(
	String IMEI
	)
	
	{

		int count;
		
		try
		{
			// Build the query and run it
			String countQuery = "SELECT _id FROM " +
			DBAdapter.USER_TABLE + " WHERE user_imei=?";
			SQLiteDatabase db = DBAdapter.open();
			Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(IMEI) });
			
			count = cursor.getCount();
			cursor.close();
		}
		catch ( Throwable t )
		{
			count = 10;
			Log.i("Database", "Exception caught: " + t.getMessage(), t);
		}	
		return count;
	}
	
	/**
	 * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles the quotes inside
	 * it: O'Neil becomes 'O''Neil'. The substring drops the outer pair, giving O''Neil. null gives
	 * "".
	 */
	private static String sqlEscapeString(String aString)
	{
		String aReturn = "";
		if (null != aString)
		{
		aReturn = DatabaseUtils.sqlEscapeString(aString);
		// Remove the enclosing single quotes ...
		aReturn = aReturn.substring( 1, aReturn.length() - 1);
		}
		return aReturn;
	}
	
	/**
	 * Only undoes the doubling: O''Neil becomes O'Neil. null gives "".
	 */
	private static String sqlUnEscapeString(String aString)
	{
		String aReturn = "";
		if (null != aString)
		{
		aReturn = aString.replace( "''", "'" );
		}
		return aReturn;
	}
	
	/**
	 * open() runs before the counter is read, so on a new database onCreate first stores 0 and the
	 * first group gets id 1; the default of 100 applies only when the key is missing. Otherwise a
	 * stored 105 becomes 106, which is committed and used as group_id. The id is returned even if
	 * the insert fails.
	 */
	public static int insertNewGroup(String grpName, int groupType, String ownerEmail, int status){
		SQLiteDatabase db = DBAdapter.open();
		mGroupID = mPref.getInt("group_id", 100);
		mGroupID++;
		mEditor.putInt("group_id", mGroupID);
		mEditor.commit();
		ContentValues contentValues = new ContentValues();
		contentValues.put(GROUP_COLUMN_ID, mGroupID);
		contentValues.put(GROUP_COLUMN_NAME, grpName);
		contentValues.put(GROUP_COLUMN_TYPE, groupType);
		contentValues.put(GROUP_COLUMN_OWNER_EMAIL, ownerEmail);
		contentValues.put(GROUP_COLUMN_STATUS, status);
		db.insert(GROUP_TABLE_NAME, null, contentValues);
		return mGroupID;
	}
	
	/**
	 * Adds one membership row without checking for an existing identical pair; deleteMemberInGroup
	 * would then remove every copy.
	 */
	public static boolean insertMemberInGroup(int pid, int gid, int groupownerid){
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(GROUP_MEMBER_GROUP_ID, gid);
		contentValues.put(GROUP_MEMBER_PERSON_ID, pid);
		contentValues.put(GROUP_MEMBER_GROUPOWNER_ID, groupownerid);
		db.insert(GROUP_MEMBER_TABLE_NAME, null, contentValues);
		return true;
	}
	
	/**
	 * Removes every membership row for this group and person pair.
	 */
	public static void deleteMemberInGroup(int pid,int gid) {
		SQLiteDatabase db = DBAdapter.open();
		db.delete(GROUP_MEMBER_TABLE_NAME,GROUP_MEMBER_GROUP_ID+"="+gid+" AND "+GROUP_MEMBER_PERSON_ID+"="+pid,null);
	}

	/**
	 * The counter is read before open(). On a brand-new database it reads the default 100 and
	 * commits 101; open() then runs onCreate, which stores the field's value 101 and bumps the
	 * field to 102, so the next call reads 101 and issues 102 with no repeat.
	 */
	public static int insertNewMember(String name, String phone, String email){
		mPersonID = mPref.getInt("person_id", 100);
		mPersonID++;
		mEditor.putInt("person_id", mPersonID);
		mEditor.commit();
		SQLiteDatabase db = DBAdapter.open();

		ContentValues contentValues = new ContentValues();
		contentValues.put(PERSON_COLUMN_ID, mPersonID);
		contentValues.put(PERSON_COLUMN_NAME, name);
		contentValues.put(PERSON_COLUMN_PHONE, phone);
		contentValues.put(PERSON_COLUMN_EMAIL, email);
		db.insert(PERSON_TABLE_NAME, null, contentValues);
		return mPersonID;
	}
	
	/**
	 * Allocates one person id and writes the same details to both owner and person, so the owner
	 * also shows up in every person-table query and in lookups by id or email.
	 */
	public static int insertOwnerInformation(String name, String phone, String email){
		
		mPersonID = mPref.getInt("person_id", 100);
		mPersonID++;
		mEditor.putInt("person_id", mPersonID);
		mEditor.commit();
		SQLiteDatabase db = DBAdapter.open();

		ContentValues contentValues = new ContentValues();
		contentValues.put(OWNER_COLUMN_ID, mPersonID);
		contentValues.put(OWNER_COLUMN_NAME, name);
		contentValues.put(OWNER_COLUMN_PHONE, phone);
		contentValues.put(OWNER_COLUMN_EMAIL, email);
		db.insert(OWNER_TABLE_NAME, null, contentValues);
		
		ContentValues contentValuesasPerson = new ContentValues();
		contentValuesasPerson.put(PERSON_COLUMN_ID, mPersonID);
		contentValuesasPerson.put(PERSON_COLUMN_NAME, name);
		contentValuesasPerson.put(PERSON_COLUMN_PHONE, phone);
		contentValuesasPerson.put(PERSON_COLUMN_EMAIL, email);
		db.insert(PERSON_TABLE_NAME, null, contentValuesasPerson);
		
		return mPersonID;
	}

	/**
	 * Draws from the 'expense_id' counter with a default of 0, so the first expense gets 1. time
	 * must be non-null because group_expense_time is declared not null; the counter has already
	 * advanced and is returned whatever the insert does. expValue is bound as a double, and the
	 * numeric column keeps its fraction.
	 */
	public static int insertExpenseIntoGroup(String expType, double expValue, String description,
			int count, String expBourneBy, int gid, int pid, Time time, long date, int status, String emailofPayee){
		mExpenseId = mPref.getInt("expense_id", 0);
		mExpenseId++;
		mEditor.putInt("expense_id", mExpenseId);
		mEditor.commit();	
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(GROUP_EXPENSE_COLUMN_ID, mExpenseId);
		contentValues.put(GROUP_EXPENSE_COLUMN_TYPE, expType);
		contentValues.put(GROUP_EXPENSE_COLUMN_VALUE, expValue);
		contentValues.put(GROUP_EXPENSE_COLUMN_DESCRIPTION, description);
		contentValues.put(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT, count);
		contentValues.put(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS, expBourneBy);
		contentValues.put(GROUP_EXPENSE_COLUMN_GROUP_ID, gid);
		contentValues.put(GROUP_EXPENSE_PERSON_COLUMN_ID, pid);
		contentValues.put(GROUP_EXPENSE_PAYEE_EMAIL_COLUMN_ID, emailofPayee);
		if(time!=null){
			contentValues.put(GROUP_EXPENSE_TIME, time.toString());
		}
		contentValues.put(GROUP_EXPENSE_DATE, date);
		contentValues.put(GROUP_EXPENSE_STATUS, status);
		db.insert(GROUP_EXPENSE_TABLE_NAME, null, contentValues);
		return mExpenseId;
	}
	
	/**
	 * Stores one map row: expenseLocal in the column named by GROUP_EXPENSE_COLUMN_LOCAL_ID and
	 * expenseServer in the one named by GROUP_EXPENSE_COLUMN_SERVER_ID. The return value is the
	 * static expense counter as last set in this process, not anything about this row.
	 */
	public static int insertExpenseMAPIntoGroup(int groupownerid, String expenseServer, String expenseLocal){
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(GROUP_EXPENSE_COLUMN_GROUP_OWNERID, groupownerid);
		contentValues.put(GROUP_EXPENSE_COLUMN_LOCAL_ID, expenseLocal);
		contentValues.put(GROUP_EXPENSE_COLUMN_SERVER_ID, expenseServer);
		db.insert(GROUP_EXPENSE_SERVER_MAP_TABLE_NAME, null, contentValues);
		return mExpenseId;
	}
	
	/**
	 * Matches expenseid against the SERVER_ID column within that owner id and returns the LOCAL_ID
	 * column of the first match, or -1; getlocalIdForExpenseServerId does the mirror lookup.
	 */
	public static int getExpenseServerIdForLocalId(int groupid, int expenseid) {
		SQLiteDatabase db = DBAdapter.open();
		int expenseServerId = -1;
		Cursor cr = db.rawQuery( "select * from "+ GROUP_EXPENSE_SERVER_MAP_TABLE_NAME + " where "+GROUP_EXPENSE_COLUMN_SERVER_ID+" = "+expenseid+" AND " +GROUP_EXPENSE_COLUMN_GROUP_OWNERID+"="+groupid,null );
		if(cr!=null && cr.moveToNext()){
			expenseServerId = cr.getInt(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_LOCAL_ID));
		}
		return expenseServerId;
	}
	
	/**
	 * Matches expenseid against the LOCAL_ID column within that owner id and returns the SERVER_ID
	 * column of the first match, or -1 when none.
	 */
	public static int getlocalIdForExpenseServerId(int groupid, int expenseid) {
		SQLiteDatabase db = DBAdapter.open();
		int expenseServerId = -1;
		Cursor cr = db.rawQuery( "select * from "+ GROUP_EXPENSE_SERVER_MAP_TABLE_NAME + " where "+GROUP_EXPENSE_COLUMN_LOCAL_ID+" = "+expenseid+" AND " +GROUP_EXPENSE_COLUMN_GROUP_OWNERID+"="+groupid,null );
		if(cr!=null && cr.moveToNext()){
			expenseServerId = cr.getInt(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_SERVER_ID));
		}
		return expenseServerId;
	}
	
	/**
	 * Allocates an id from the 'recent_id' counter (default 0) like the other inserts, then stores
	 * the flags and amounts as given. The group name is copied in at insert time through
	 * getGroupNameforId, so later renames or deletions leave the stored activity unchanged; it is
	 * null when groupID matches no group.
	 */
	public static boolean insertExpenseIntoRecentActivities(int whoPaid, String Paidfor, int isGroup, double expAmount,
			int isNewEntry, int isEditEntry, int isDeleteGroup, int isNewGroup, int isEditGroup, String recent_Time, long recent_date, int you_owe, int groupID){
		mRecentActivitiyId = mPref.getInt("recent_id", 0);
		mRecentActivitiyId++;
		mEditor.putInt("recent_id", mRecentActivitiyId);
		mEditor.commit();
			
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(RECENT_ACTIVITIES_COLUMN_ID, mRecentActivitiyId);
		contentValues.put(RECENT_ACTIVITIES_WHO_PAID, whoPaid);
		contentValues.put(RECENT_ACTIVITIES_PAID_FOR, Paidfor);
		contentValues.put(RECENT_ACTIVITIES_IS_GROUP, isGroup);
		contentValues.put(RECENT_ACTIVITIES_AMOUNT, expAmount);
		contentValues.put(RECENT_ACTIVITIES_IS_NEW_ENTRY, isNewEntry);
		contentValues.put(RECENT_ACTIVITIES_IS_EDIT_ENTRY,isEditEntry);
		contentValues.put(RECENT_ACTIVITIES_IS_DELETE_GROUP, isDeleteGroup);
		contentValues.put(RECENT_ACTIVITIES_ADD_NEW_GROUP, isNewGroup);
		contentValues.put(RECENT_ACTIVITIES_EDIT_GROUP, isEditGroup);
		contentValues.put(RECENT_ACTIVITIES_DATE,recent_date);
		contentValues.put(RECENT_ACTIVITIES_TIME,recent_Time);
		contentValues.put(RECENT_ACTIVITIES_YOU_OWE,you_owe);
		contentValues.put(RECENT_ACTIVITIES_GROUP_NAME,getGroupNameforId(groupID));
		db.insert(RECENT_ACTIVITIES_TABLE_NAME, null, contentValues);
		return true;
	}
	
	/**
	 * Uses the same counter pattern with 'barchart_id'. Rows are later summed by week number and
	 * by category, so week has to follow whatever numbering the chart readers pass in. A null time
	 * leaves bar_chart_time NULL, which this table allows.
	 */
	public static boolean insertExpenseIntoBarChart(float amount, String category, int week, Time recent_Time, long recent_date){
		mBarChartId = mPref.getInt("barchart_id", 0);
		mBarChartId++;
		mEditor.putInt("barchart_id", mBarChartId);
		mEditor.commit();
			
		SQLiteDatabase db = DBAdapter.open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(BAR_CHART_COLUMN_ID, mBarChartId);
		contentValues.put(BAR_CHART_AMOUNT, amount);
		contentValues.put(BAR_CHART_CATEGORY, category);
		contentValues.put(BAR_CHART_WEEK, week);
		if(recent_Time!=null){
			contentValues.put(BAR_CHART_TIME,recent_Time.toString());
		}
		contentValues.put(BAR_CHART_DATE,recent_date);
		db.insert(BAR_CHART_TABLE_NAME, null, contentValues);
		return true;
	}
	
	   /**
	    * All activity rows in table order with no sorting; the caller closes the Cursor.
	    */
	   public static Cursor getRecentActivities(){
			 SQLiteDatabase db = DBAdapter.open();
			 return db.rawQuery("select * from "+RECENT_ACTIVITIES_TABLE_NAME, null, null);
		 }
	   
	   /**
	    * expenseid is matched against group_expense_id, not a list index, and time must be
	    * non-null. Payee email and status keep their stored values.
	    */
	   public static boolean updateExpenseIntoGroup(int expenseid, String expType, String description, float expValue,
				int count, String expBourneBy, int gid, int pid, Time time, long date){
			SQLiteDatabase db = DBAdapter.open();
			db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid, null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put(GROUP_EXPENSE_COLUMN_TYPE, expType);
			contentValues.put(GROUP_EXPENSE_COLUMN_VALUE, expValue);
			contentValues.put(GROUP_EXPENSE_COLUMN_DESCRIPTION, description);
			contentValues.put(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT, count);
			contentValues.put(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS, expBourneBy);
			contentValues.put(GROUP_EXPENSE_COLUMN_GROUP_ID, gid);
			contentValues.put(GROUP_EXPENSE_PERSON_COLUMN_ID, pid);
			contentValues.put(GROUP_EXPENSE_TIME, time.toString());
			contentValues.put(GROUP_EXPENSE_DATE, date);
			// The row is matched on expense id alone, so gid is written into the row rather than
			// used as a filter, and the update can move an expense to another group.
			db.update(GROUP_EXPENSE_TABLE_NAME,contentValues,GROUP_EXPENSE_COLUMN_ID+"="+expenseid,null);
			return true;
	   }
	   
	   /**
	    * Changes only the status column, matched on expense id; gid plays no part in choosing the
	    * row. Always returns true.
	    */
	   public static boolean updateExpenseStatusIntoGroup(int status, int expenseid, int gid) {
			SQLiteDatabase db = DBAdapter.open();
			db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid, null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put(GROUP_EXPENSE_STATUS, status);
			db.update(GROUP_EXPENSE_TABLE_NAME,contentValues,GROUP_EXPENSE_COLUMN_ID+"="+expenseid,null);
			return true;
	    }
	   
	   /**
	    * Sets group_status for the group. Always returns true.
	    */
	   public static boolean updateGroupStatus(int status, int gid) {
			SQLiteDatabase db = DBAdapter.open();
			db.rawQuery("select * from "+GROUP_TABLE_NAME+" where "+GROUP_COLUMN_ID+"="+gid, null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put(GROUP_COLUMN_STATUS, status);
			db.update(GROUP_TABLE_NAME,contentValues,GROUP_COLUMN_ID+"="+gid,null);
			return true;
	    }
	 
	 /**
	  * Builds one numbered display line per shared expense the person paid in the group, e.g. "1-
	  * Rs.120.5  |  Food  |  3  |  " followed by the stored bourne-by ids text. Whole amounts are
	  * stored as integers, so 250.0 shows as Rs.250.
	  */
	 public static ArrayList<String> getMemberExpensesInGroup(int gid, int pid){
		SQLiteDatabase db = DBAdapter.open();
		String record = "";
		int index = 1;
		ArrayList<String> records = new ArrayList<String>();
		Cursor cr = db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+pid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0", null, null);
		if(cr != null){
			while (cr.moveToNext()) {
				record = record + index + "- " +"Rs."+ cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_VALUE)) + "  |  "+cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_TYPE)) +"  |  "
						+cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT))+ "  |  "+cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS));
				records.add(record);
				record = "";
				index++;
			}
		}
		cr.close();
		return records;
	 }
	 
	 /**
	  * Cursor over the same rows that getMemberExpensesInGroup formats; the caller closes it.
	  */
	 public static Cursor getMemberExpensesInGroupCursor(int gid, int pid){
		SQLiteDatabase db = DBAdapter.open();
		return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+pid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0", null, null);
	 }
	 
	 /**
	  * Rows with a bourne-by count of 0 in the group, paid by ownerId;
	  * geAllSettlementInGroupCursor below drops the payer filter.
	  */
	 public static Cursor getOwnerSettlementInGroupCursor(int gid, int ownerId){
			SQLiteDatabase db = DBAdapter.open();
			return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+ownerId+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+"=0", null, null);
		 }
	 
	 public static Cursor geAllSettlementInGroupCursor(int gid){
			SQLiteDatabase db = DBAdapter.open();
			return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+"=0", null, null);
		 }
	 
	 /**
	  * Deletes only when the expense has a positive bourne-by count, so a count-0 row stays;
	  * returns the number deleted. deleteMemberExpensesInGroup removes the id whatever its count.
	  */
	 public static int deleteMemberExpensesInGroupCursorForPosition(int expenseid){
			SQLiteDatabase db = DBAdapter.open();
			return db.delete(GROUP_EXPENSE_TABLE_NAME,GROUP_EXPENSE_COLUMN_ID+"="+expenseid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0",null);
		 }
	 
	    public static void deleteMemberExpensesInGroup(int expenseid){
			SQLiteDatabase db = DBAdapter.open();
				db.execSQL("delete from " +GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_ID+"="+expenseid);
		}
	    

	 /**
	  * 0 when the id is absent; if the id repeats, the last row wins.
	  */
	 public static float getExpenseAmountInGroupCursorForPosition(int expenseid){
			SQLiteDatabase db = DBAdapter.open();
			float amount = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_ID+"="+expenseid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					amount = cr.getFloat(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_VALUE));
				}
			}
			cr.close();
			return amount;
	 }
	 
	  /**
	   * "" when the id is absent.
	   */
	  public static String getExpenseCategoryInGroupCursorForPosition(int expenseid){
			SQLiteDatabase db = DBAdapter.open();
			String category = "";
			Cursor cr = db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_ID+"="+expenseid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					category = cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_TYPE));
				}
			}
			cr.close();
			return category;
	 }
	 
	  
	  /**
	   * 0 when the id is absent.
	   */
	  public static long getExpenseDateInGroupCursorForPosition(int expenseid){
			SQLiteDatabase db = DBAdapter.open();
			long date = 0;
			Cursor cr = db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_ID+"="+expenseid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					date = cr.getLong(cr.getColumnIndex(GROUP_EXPENSE_DATE));
				}
			}
			cr.close();
			return date;
     }
	  
	 /**
	  * An aggregate with no GROUP BY returns exactly one row; with no matching expenses SUM is
	  * NULL, which getFloat reads as 0. Shared expenses of 120.5 and 80 paid by the person give
	  * 200.5.
	  */
	 public static float getGroupContributonforPerson(int gid, int pid){
		 SQLiteDatabase db = DBAdapter.open();
		 float amount = 0;
		 Cursor cr = db.rawQuery("Select "+GROUP_EXPENSE_PERSON_COLUMN_ID+" as id,SUM("+GROUP_EXPENSE_TABLE_NAME+"."+GROUP_EXPENSE_COLUMN_VALUE+
				 ") as total from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+pid+" AND "
				 +GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0", null, null);
		 if(cr != null){
				while (cr.moveToNext()) {
					amount = cr.getFloat(cr.getColumnIndex("total"));
				}
		 }
		 cr.close();
		 return amount;
	 }
	 
	 /**
	  * These four overloads share the group filter and the newest-first date order; the others add
	  * the payer id, the expense type, or both, with the type bound as a parameter.
	  */
	 public static Cursor getMemberExpensesforOneGroup(int gid){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" ORDER BY "+GROUP_EXPENSE_DATE+" DESC", null, null);
	 }
	 
	 public static Cursor getMemberExpensesforOneGroup(int gid,int pid){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+pid+" ORDER BY "+GROUP_EXPENSE_DATE+" DESC", null, null);
	 }
	 
	 public static Cursor getMemberExpensesforOneGroup(int gid,int pid,String type){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="+pid+" AND "+GROUP_EXPENSE_COLUMN_TYPE+" = ? ORDER BY "+GROUP_EXPENSE_DATE+" DESC", new String[] { String.valueOf(type) }, null);
	 }
	 
	 public static Cursor getMemberExpensesforOneGroup(int gid,String type){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_COLUMN_TYPE+" = ? ORDER BY "+GROUP_EXPENSE_DATE+" DESC", new String[] { String.valueOf(type) }, null);
	 }
	 
	 /**
	  * Maps each payer id to the sum of that payer's shared expenses in the group. getInt
	  * truncates the sum, so 10.5 plus 20.25 gives 30.75, stored as 30. Payers with no shared
	  * expense are absent from the map rather than mapped to 0.
	  */
	 public static HashMap<Integer, Integer> getMemberTotalExpensesValueInGroup(int gid){
		    SQLiteDatabase db = DBAdapter.open();
			HashMap<Integer,Integer> totals = new HashMap<Integer,Integer>();
			Cursor cr = db.rawQuery("Select "+GROUP_EXPENSE_PERSON_COLUMN_ID+" as id,SUM("+GROUP_EXPENSE_TABLE_NAME+"."+GROUP_EXPENSE_COLUMN_VALUE+
					") as total from "+GROUP_EXPENSE_TABLE_NAME+"  where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0 GROUP BY "
					+GROUP_EXPENSE_PERSON_COLUMN_ID,
					null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					totals.put(cr.getInt(cr.getColumnIndex("id")),cr.getInt(cr.getColumnIndex("total")));
				}
			}
			cr.close();
			return totals;
	 }
	 
	 /**
	  * Rows whose status is exactly 0, newest first; a NULL status does not match.
	  */
	 public static Cursor getMemberExpensesforOneGroupWithStatus(int gid){
		 SQLiteDatabase db = DBAdapter.open();
		 return db.rawQuery("select * from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_STATUS+" = 0 ORDER BY "+GROUP_EXPENSE_DATE+" DESC", null, null);
	 }

	 /**
	  * Yields at most one line, because the query filters to one payer and groups by payer, e.g.
	  * "1- id(101)  |  370.5"; the list is empty when the payer has no shared expense.
	  */
	 public static ArrayList<String> getMemberTotalExpensesInGroup(int gid,int pid) {
			SQLiteDatabase db = DBAdapter.open();
			String record = "";
			int index = 1;
			ArrayList<String> records = new ArrayList<String>();
			Cursor cr = db.rawQuery("Select "+GROUP_EXPENSE_PERSON_COLUMN_ID+" as id,SUM("+GROUP_EXPENSE_TABLE_NAME+"."+GROUP_EXPENSE_COLUMN_VALUE+
					") as total from "+GROUP_EXPENSE_TABLE_NAME+" where  "+GROUP_EXPENSE_PERSON_COLUMN_ID+"="
					+pid+" AND "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid+" AND "+GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT+">0 GROUP BY "
					+GROUP_EXPENSE_PERSON_COLUMN_ID,
					null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					record = record + index + "- " +"id("+cr.getString(cr.getColumnIndex("id"))+")"+"  |  "+ cr.getString(cr.getColumnIndex("total"));
					records.add(record);
					record = "";
					index++;
				}
			}
			cr.close();
			return records;
		}
	 
	 /**
	  * Maps each week number present in the table to its summed amount. Every stored week is
	  * included with no range limit, and weeks with no rows are simply absent.
	  */
	 public static HashMap<Integer,Float> getBarChartforLastWeeks(){
		    SQLiteDatabase db = DBAdapter.open();
		    HashMap<Integer,Float> perWeekArray = new HashMap<Integer,Float>();
			Cursor cr = db.rawQuery("Select "+BAR_CHART_WEEK+" as id,SUM("+BAR_CHART_TABLE_NAME+"."+BAR_CHART_AMOUNT+
					") as total from "+BAR_CHART_TABLE_NAME+" GROUP BY "
					+BAR_CHART_WEEK,
					null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					float perWeekTotal = cr.getFloat(cr.getColumnIndex("total"));
					perWeekArray.put(cr.getInt(cr.getColumnIndex("id")),perWeekTotal);
				}
			}
			cr.close();
			return perWeekArray;
	 }
	 
	 /**
	  * The inner query sums amounts per category for the week; the outer MAX picks the largest
	  * sum, and SQLite takes the category from the row that holds it. Food 50+30=80 and Travel 60
	  * give category Food, result 80. An empty week still returns one row, with NULLs.
	  */
	 public static Cursor getMaxBarChartforWeek(int week){
		    SQLiteDatabase db = DBAdapter.open();
			return db.rawQuery("Select "+BAR_CHART_CATEGORY+" category,MAX(total) result from (Select "+BAR_CHART_CATEGORY+"," +BAR_CHART_WEEK+" as id,SUM("+BAR_CHART_TABLE_NAME+"."+BAR_CHART_AMOUNT+
					") as total from "+BAR_CHART_TABLE_NAME+" where "+BAR_CHART_WEEK+" = "+week+" GROUP BY "
					+BAR_CHART_CATEGORY+")",
					null, null);
	 }
	 
	 /**
	  * Mirror of getMaxBarChartforWeek using MIN; the same example returns Travel, 60.
	  */
	 public static Cursor getMinBarChartforWeek(int week){
		    SQLiteDatabase db = DBAdapter.open();
			return db.rawQuery("Select "+BAR_CHART_CATEGORY+" as category , MIN(total) as result from ( Select "+BAR_CHART_CATEGORY+"," +BAR_CHART_WEEK+" as id,SUM("+BAR_CHART_TABLE_NAME+"."+BAR_CHART_AMOUNT+
					") as total from "+BAR_CHART_TABLE_NAME+" where "+BAR_CHART_WEEK+" = "+week+" GROUP BY "
					+BAR_CHART_CATEGORY+")",
					null, null);
	 }
	 
	 /**
	  * CommonConstants.TYPE_ALL selects every group, and any other value filters on group_type;
	  * the next three methods repeat this switch.
	  */
	 public static Cursor getGroupInfoCursor(int type) {
			SQLiteDatabase db = DBAdapter.open();
			Cursor cr;
			switch(type){
			case CommonConstants.TYPE_ALL:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME, null, null);
				break;
			default:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME + " where "+GROUP_COLUMN_TYPE+"="+type, null, null);
			}
			
			return cr;
	 }
	 
	 /**
	  * Names of the selected groups in table order.
	  */
	 public static ArrayList<String> getGroupInfo(int type){
		 SQLiteDatabase db = DBAdapter.open();
		 ArrayList<String> grpNames = new ArrayList<String>();
		 Cursor cr;
			switch(type){
			case CommonConstants.TYPE_ALL:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME, null, null);
				break;
			default:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME + " where "+GROUP_COLUMN_TYPE+"="+type, null, null);
			}
			if(cr != null){
				while (cr.moveToNext()) {
					grpNames.add(cr.getString(cr.getColumnIndex(GROUP_COLUMN_NAME)));
				}
			}
			cr.close();
			return grpNames;
	 }
	 
	 /**
	  * Ids of the selected groups in table order.
	  */
	 public static ArrayList<Integer> getGroupIds(int type){
		 SQLiteDatabase db = DBAdapter.open();
		 ArrayList<Integer> grpIds = new ArrayList<Integer>();
		 Cursor cr;
			switch(type){
			case CommonConstants.TYPE_ALL:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME, null, null);
				break;
			default:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME + " where "+GROUP_COLUMN_TYPE+"="+type, null, null);
			}
			if(cr != null){
				while (cr.moveToNext()) {
					grpIds.add(cr.getInt(cr.getColumnIndex(GROUP_COLUMN_ID)));
				}
			}
			cr.close();
			return grpIds;
	 }
	 
	 /**
	  * Keyed by group_id, the primary key, so each group appears once.
	  */
	 public static HashMap<Integer,String> getGroupIdsGroupNamesMap(int type){
		 SQLiteDatabase db = DBAdapter.open();
		 HashMap<Integer,String> grpDetails = new HashMap<Integer,String>();
		 Cursor cr;
			switch(type){
			case CommonConstants.TYPE_ALL:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME, null, null);
				break;
			default:
				cr = db.rawQuery("select * from "+GROUP_TABLE_NAME + " where "+GROUP_COLUMN_TYPE+"="+type, null, null);
			}
			if(cr != null){
				while (cr.moveToNext()) {
					grpDetails.put(cr.getInt(cr.getColumnIndex(GROUP_COLUMN_ID)),cr.getString(cr.getColumnIndex(GROUP_COLUMN_NAME)));
				}
			}
			cr.close();
			return grpDetails;
	 }
	 
	 /**
	  * Sets groupOwner_id on every member row of the group. Both ids arrive as strings, and the
	  * quoted comparison relies on group_id's numeric affinity. Errors are printed and the result
	  * is always true.
	  */
	 public static boolean updateGrouptable (String gid, String groupownerid)
		{
		    SQLiteDatabase db = DBAdapter.open();
			ContentValues contentValues = new ContentValues();
			contentValues.put(GROUP_MEMBER_GROUPOWNER_ID, groupownerid);
			try {
				db.update(GROUP_MEMBER_TABLE_NAME, contentValues, GROUP_MEMBER_GROUP_ID+" = '"+gid+"'" , null );
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
			return true;
		}
	 
	 /**
	  * Adds one pairing of a local group id and its owner-side id without checking for duplicates;
	  * the lookups above read the first match.
	  */
	 public static boolean insertGroupOwnerInformation(String gid, String groupownerid){
		    SQLiteDatabase db = DBAdapter.open();
			ContentValues contentValues = new ContentValues();
			contentValues.put(GROUP_OWNER_ID, groupownerid);
			contentValues.put(GROUP_OWNER_ORIGINAL,gid);
			db.insert(GROUP_OWNER_INFORMATION, null, contentValues);
			return true;
	 }
	 

    /**
     * Works in two steps: collect the group's person ids into a comma list such as "101,103,104",
     * then read those persons ordered by person_id. Names therefore follow id order, not
     * membership order. The isLast check keeps a trailing comma off the list.
     */
    public static ArrayList<String> getGroupMemberNames(int gid) {
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> names = new ArrayList<String>();
			String pids = "";
			Cursor cr = db.rawQuery("select * from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+gid, null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					pids += cr.getInt(cr.getColumnIndex(GROUP_MEMBER_PERSON_ID));
					if (cr.isLast() == false)
					{
						pids += ",";
					}
				}
			}
			cr = db.rawQuery("select * from "+PERSON_TABLE_NAME + " where "+PERSON_COLUMN_ID+" IN (" + pids + ") ORDER BY "+PERSON_COLUMN_ID , null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					String str = cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME));
					names.add(str);
				}
			}
			cr.close();
			return names;
		}
		
		/**
		 * Same two-step lookup as getGroupMemberNames, returning emails in person_id order.
		 */
		public static ArrayList<String> getGroupMemberEmails(int gid) {
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> emails = new ArrayList<String>();
			String pids = "";
			Cursor cr = db.rawQuery("select * from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+gid, null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					pids += cr.getInt(cr.getColumnIndex(GROUP_MEMBER_PERSON_ID));
					if (cr.isLast() == false)
					{
						pids += ",";
					}
				}
			}
			cr = db.rawQuery("select * from "+PERSON_TABLE_NAME + " where "+PERSON_COLUMN_ID+" IN (" + pids + ") ORDER BY "+PERSON_COLUMN_ID , null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					String str = cr.getString(cr.getColumnIndex(PERSON_COLUMN_EMAIL));
					emails.add(str);
				}
			}
			cr.close();
			return emails;
		}
		
		/**
		 * No ORDER BY, so the order of the types is whatever SQLite's DISTINCT produces.
		 */
		public static ArrayList<String> getGroupDescriptionList(int gid){     //return the distinct expense types of a particular group 
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> types = new ArrayList<String>();
			Cursor cr = db.rawQuery("select distinct "+GROUP_EXPENSE_COLUMN_TYPE+" from "+GROUP_EXPENSE_TABLE_NAME+" where "+GROUP_EXPENSE_COLUMN_GROUP_ID+"="+gid, null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					String decriptionType = cr.getString(cr.getColumnIndex(GROUP_EXPENSE_COLUMN_TYPE));
					types.add(decriptionType);
				}
			}
			cr.close();
			return types;
		}
		
		/**
		 * Does the member lookup as a single subquery and formats each entry as
		 * "name--email--phone"; a NULL field appears as the text null through string
		 * concatenation.
		 */
		public static ArrayList<String> getGroupMemberInformation(int gid){
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> names = new ArrayList<String>();
			Cursor cr = db.rawQuery("select name as NAME, email as EMAIL, phone as PHONE from "+PERSON_TABLE_NAME + " where "+PERSON_COLUMN_ID+" IN (Select "+GROUP_MEMBER_PERSON_ID+" from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+gid+")" , null, null);
			if(cr!=null){
				while (cr.moveToNext()) {
					String str = cr.getString(cr.getColumnIndex("NAME"))+"--"+cr.getString(cr.getColumnIndex("EMAIL"))+"--"+cr.getString(cr.getColumnIndex("PHONE"));
					names.add(str);
				}
			}
			cr.close();
			return names;
		}
		
		/**
		 * Same member query with PID added; the columns are aliased in upper case as NAME, PID,
		 * EMAIL and PHONE, and the caller reads them by those names and closes the Cursor.
		 */
		public static Cursor getGroupInformationCursor(int gid){
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> names = new ArrayList<String>();
			return db.rawQuery("select name as NAME, "+PERSON_COLUMN_ID+" as PID, email as EMAIL, phone as PHONE from "+PERSON_TABLE_NAME + " where "+PERSON_COLUMN_ID+" IN (Select "+GROUP_MEMBER_PERSON_ID+" from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+gid+")" , null, null);
		}

		
		/**
		 * Person ids of the group sorted ascending; a repeated membership row gives a repeated id.
		 */
		public static ArrayList<Integer> getMemberIdsInAGroup(int grpId){
			
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			Cursor cr = db.rawQuery("select * from "+GROUP_MEMBER_TABLE_NAME+" where "+GROUP_MEMBER_GROUP_ID+"="+grpId, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					ids.add(cr.getInt(cr.getColumnIndex(GROUP_MEMBER_PERSON_ID)));
				}
			}
			Collections.sort(ids);
			cr.close();
			return ids;
		}
		
		/**
		 * null when no person has the id.
		 */
		public static String getMemberEmailforPerson(int pid) {
			SQLiteDatabase db = DBAdapter.open();
			String email = null;
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME+" where "+PERSON_COLUMN_ID+"="+pid, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					email = cr.getString(cr.getColumnIndex(PERSON_COLUMN_EMAIL));
				}
			}
			cr.close();
			return email;
		}
		
		/**
		 * Appends to the caller's list without clearing it, so reusing a list accumulates ids.
		 */
		public static void getAllMemberIdsInDB(ArrayList<Integer> ids){
			Cursor cr = DBAdapter.open().rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					ids.add(cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID)));
				}
				cr.close();
			}
		}
		
		/**
		 * Appends to the caller's list without clearing it, as getAllMemberIdsInDB does.
		 */
		public static void getAllMemberNamesInDB(ArrayList<String> names){
			Cursor cr = DBAdapter.open().rawQuery("select "+PERSON_COLUMN_NAME+" from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					names.add(cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME)));
				}
				cr.close();
			}
		}
		
		/**
		 * All person ids in table order, including the owner's copy.
		 */
		public static ArrayList<Integer> getAllMemberIds(){
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					ids.add(cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID)));
				}
			}
			cr.close();
			return ids;
		}
		
		/**
		 * Every person row; the caller closes the Cursor.
		 */
		public static Cursor getAllMemberInfoInDbCursor(){
			return DBAdapter.open().rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
		}
		
		public static ArrayList<String> getMemberEmails(){  
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> emails = new ArrayList<String>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					emails.add(cr.getString(cr.getColumnIndex(PERSON_COLUMN_EMAIL)));
				}
			}
			cr.close();
			return emails;
		}
		
		public static ArrayList<String> getMemberNames(){  //returning all names in the database
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> names = new ArrayList<String>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					names.add(cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME)));
				}
			}
			cr.close();
			return names;
		}
		
		public static ArrayList<String> getMemberPhoneNumbers(){
			SQLiteDatabase db = DBAdapter.open();
			ArrayList<String> phn = new ArrayList<String>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					phn.add(cr.getString(cr.getColumnIndex(PERSON_COLUMN_PHONE)));
				}
			}
			cr.close();
			return phn;
		}
		
		/**
		 * Keyed by id: when one id has rows with several emails, the last row's email wins.
		 */
		public static HashMap<Integer,String> getMemberIdEmailMap(){
			SQLiteDatabase db = DBAdapter.open();
			HashMap<Integer, String> data = new HashMap<Integer, String>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					Integer id = cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID));
					String email = cr.getString(cr.getColumnIndex(PERSON_COLUMN_EMAIL));
					data.put(id, email);
				}
			}
			cr.close();
			return data;
		}
		/**
		 * Names are lower-cased for the key, so names that differ only in case collide and the
		 * later row's id wins.
		 */
		public static HashMap<String,Integer> getMemberNameAndIdMap(){
			SQLiteDatabase db = DBAdapter.open();
			HashMap<String, Integer> data = new HashMap<String, Integer>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					Integer id = cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID));
					String name = cr.getString(cr.getColumnIndex(PERSON_COLUMN_NAME)).toLowerCase();
					data.put(name, id);
				}
			}
			cr.close();
			return data;
		}
	
		/**
		 * Emails are lower-cased for the key; two rows whose emails differ only in case map to the
		 * later row's id.
		 */
		public static HashMap<String,Integer> getMemberEmailAndIdMap(){
			SQLiteDatabase db = DBAdapter.open();
			HashMap<String, Integer> data = new HashMap<String, Integer>();
			Cursor cr = db.rawQuery("select * from "+PERSON_TABLE_NAME, null, null);
			if(cr != null){
				while (cr.moveToNext()) {
					Integer id = cr.getInt(cr.getColumnIndex(PERSON_COLUMN_ID));
					String email = cr.getString(cr.getColumnIndex(PERSON_COLUMN_EMAIL)).toLowerCase();
					data.put(email, id);
				}
			}
			cr.close();
			return data;
		}
		
		/**
		 * Counts owner-info rows whose group_id_owner equals groupid; 0 means no local group is
		 * paired with it yet.
		 */
		public static int checkifGroupExists(int groupid){
			SQLiteDatabase db = DBAdapter.open();
			Cursor cr = db.rawQuery("select * from "+ GROUP_OWNER_INFORMATION+" where "+GROUP_OWNER_ID+" = "+groupid,null );
			return (cr.getCount());
		}
		
		/**
		 * Counts map rows whose LOCAL_ID column equals expenseid for that owner id, the same
		 * filter getlocalIdForExpenseServerId uses, so a non-zero count means that lookup finds a
		 * row.
		 */
		public static int checkifUniqueServerExists(int groupid, int expenseid){
			SQLiteDatabase db = DBAdapter.open();
			Cursor cr = db.rawQuery("select * from "+ GROUP_EXPENSE_SERVER_MAP_TABLE_NAME + " where "+GROUP_EXPENSE_COLUMN_LOCAL_ID+" = "+expenseid+" AND " +GROUP_EXPENSE_COLUMN_GROUP_OWNERID+"="+groupid,null );
			int count = cr.getCount();
			cr.close();
			return count;
		}
}
