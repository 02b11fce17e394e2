/*
 * Main screen: a three-page swipe view (personal account, groups, trips) with a sliding tab strip,
 * a custom toolbar and one broadcast receiver. onCreate builds the toolbar, pager and tab strip,
 * and the first onResume after it registers the receiver, which onDestroy unregisters. The pager
 * adapter stores each fragment it creates in a field, so the receiver, click listener, menu and
 * back handling null-check those fields and only act on pages already built. When a page is not
 * built yet, server updates set preference flags instead. Two static flags keep help screens from
 * being opened twice or over an overlay.
 */
package com.brivotra;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.common.activities.ContactUsActivity;
import com.brivotra.common.activities.HelpActivity;
import com.brivotra.common.activities.HelpGroupActivity;
import com.brivotra.common.activities.RecentActivity;
import com.brivotra.common.activities.SettingsActivity;
import com.brivotra.common.view.SlidingTabLayout;
import com.brivotra.database.DBAdapter;
import com.brivotra.groupsandtrips.AddNewGroup;
import com.brivotra.groupsandtrips.ContactsLoader;
import com.brivotra.groupsandtrips.GroupFragment;
import com.brivotra.myaccount.History;
import com.brivotra.myaccount.MyAccountsFragment;
import com.brivotra.server.Controller;
import com.brivotra.server.DeleteServer;
import com.brivotra.server.RegisterUser;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

import java.util.ArrayList;

public class BrivoTra extends AppCompatActivity {

	private static final String LOG_TAG = "BrivoTra";
	
	/**
	 * Positions handled by onGridMenuOptionItemSelected; the caller passes one of these values as
	 * the tapped item's position.
	 */
	public static final int LEFTSIDE_DRAWER_ITEM_SETTINGS = 0;
	public static final int LEFTSIDE_DRAWER_ITEM_HISTORY = 1;
	public static final int LEFTSIDE_DRAWER_ITEM_SHARE = 2;
	public static final int LEFTSIDE_DRAWER_ITEM_RECENT = 3;
	public static final int LEFTSIDE_DRAWER_ITEM_CONTACTUS = 4;
	public static final int LEFTSIDE_DRAWER_ITEM_RESET = 5;

	/**
	 * Index of the shown page (0 account, 1 groups, 2 trips), kept current by onPageSelected. The
	 * click listener, menu and help launch pick their target fragment by it.
	 */
	private int mCurrentTabSelected = 0;

	public String mCurrentGroupSelected = "";
	public String mCurrentTripSelected = "";
	public int mCurrentGroupIdSelected ;
	public int mCurrentTripIdSelected;	

	///Registered user data
	public static String mRegisteredEmail = null;
	/**
	 * Static, so values from an earlier launch stay when a later intent carries no extras.
	 */
	public static String mRegisteredName = null;
	public static String mRegisteredPhone = null;

	public static String mCurrentGroup = null;
	public static String mCurrentTrip = null;

	private static final int MSG_REGISTER_USER = 100;

	ArrayList<String> mRecords = null; //Records from DB

	//User Details
	int mOwnerId;
	String mOwnerName;


	String themeColor;

	/**
	 * Theme colour index read from preferences by invalidateView and passed to every BrivoTraUtil
	 * colour helper. It holds 1 until the first invalidateView call.
	 */
	int covertToIntforthemeColor =1;

	Toolbar mToolbar;
	View mCustumActionBar;
	/**
	 * True only from onCreate until the next onPause or onDestroy. onResume registers the receiver
	 * only while it is set, so the registrations happen once per activity instance.
	 */
	private boolean mIsResumeAfterOnCreate = false;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory. If this becomes too memory intensive, it
	 * may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */

	ViewPager mViewPager;

	/**
	 * Values for Drawer listview
	 */

	String[] options_list = new String[6]; //Holds List of Drawer Items
	int[] imageId ={R.drawable.home, R.drawable.history, R.drawable.reset, R.drawable.share, R.drawable.about_us, R.drawable.contact_us}; //Icons for listview items

	TextView expenseText;
	TextView spentAmount;
	TextView expenseMessage;

	ImageButton imagebutton;
	Button payButton;
	Button earnButton;
	GridView grid;

	SharedPreferences sharedPreferences;

	/**
	 * Null until the pager adapter's getItem builds that page, so each use elsewhere either checks
	 * for null or relies on the page being built.
	 */
	MyAccountsFragment mMyAccountFragment = null;
	GroupFragment mGroupFragment = null;
	GroupFragment mTripFragment = null;

	ImageView moreOptionActionBar = null;
	TextView titleActionBar = null;
	TextView helpActionBar = null;

	ContactsLoader mContactLoader = null;
	/**
	 * Tracks the icon's rotation: false means it rests at 0°, so the next animateHomeIcon call
	 * turns it to 180°.
	 */
	boolean isDisplayed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_expenses_custom);
		// Set before the first onResume, which reads it to register the receiver.
		mIsResumeAfterOnCreate = true;

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		getIntent();

		// Built on the thread running onCreate, so it is bound to that thread's looper.
		mCustomHandler = new CustomHandler();

		// Initialised before the owner lookups at the end of onCreate and in every onResume.
		DBAdapter.init(getApplicationContext());

		new BrivoTraUtil(getApplicationContext());

		// Drawing system bar backgrounds must be enabled and the translucent status flag cleared
		// for setStatusBarColor to take effect.
		if (android.os.Build.VERSION.SDK_INT > 19)
		{
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.pureblack_color));

		}

		Bundle myExtras = getIntent().getExtras();
		if(myExtras != null){
			mRegisteredEmail = myExtras.getString("registerdEmail",null);
			mRegisteredName = myExtras.getString("registeredName",null);
			mRegisteredPhone = myExtras.getString("registeredPhone",null);
		}

		// getPageTitle indexes this array by position, so it must hold at least three names, one
		// per page.
		tabs = getResources().getStringArray(R.array.tabs_name);

		 mToolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
		setSupportActionBar(mToolbar);

		// Inflated without a parent and added to the toolbar. The zero insets let it use the
		// toolbar's full width.
		mCustumActionBar = getLayoutInflater().inflate(R.layout.custom_action_bar,null);
		mToolbar.addView(mCustumActionBar);
		mToolbar.setContentInsetsAbsolute(0,0);

		// The icon, title and help text share one listener that dispatches on the view id.
		moreOptionActionBar = (ImageView)mToolbar.findViewById(R.id.imageView1);
		moreOptionActionBar.setOnClickListener(clickListener);

		titleActionBar = (TextView)mToolbar.findViewById(R.id.title_text);
		titleActionBar.setOnClickListener(clickListener);

		helpActionBar = (TextView)mToolbar.findViewById(R.id.help_text);
		helpActionBar.setOnClickListener(clickListener);

		// ViewPager and its adapters use support library fragments, so use
		// getSupportFragmentManager.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);


		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setViewPager(mViewPager);
		// On each page change, closes any open menu or bar chart on the built fragments. On the
		// groups or trips tab, if that tab's help has not been shown yet, the help screen is
		// opened with a null menu item.
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentTabSelected = position;
				if (mGroupFragment!=null)
				{
					mGroupFragment.hideMenuView();
				}
				if (mTripFragment!=null) {
					mTripFragment.hideMenuView();
				}
				if (mMyAccountFragment != null) {
					mMyAccountFragment.hideMenuView();
					mMyAccountFragment.hideBarChartView();
				}

				// Example: swiping to page 2 while getTripHelp returns false calls
				// onOptionsItemSelected(null), which starts HelpGroupActivity with groupType 2.
				if(mCurrentTabSelected == 1){
					if(!BrivoTraUtil.getGroupHelp(getApplicationContext())){
						onOptionsItemSelected(null);
					}
				}
				else if(mCurrentTabSelected == 2){
					if (!BrivoTraUtil.getTripHelp(getApplicationContext())){
						onOptionsItemSelected(null);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Below API 21 the logo, home button and title are shown; from 21 on, home is hidden and a
		// menu icon is set as the up indicator.
		if (android.os.Build.VERSION.SDK_INT < 21){

			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);

		}
		else{
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

		}

		// Must run after mCustumActionBar and mSlidingTabLayout are assigned, since invalidateView
		// sets their backgrounds without null checks.
		invalidateView();

		mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();
	}


	/**
	 * Alternates between 0°→180° and 180°→360° about the icon's centre over 400 ms. setFillAfter
	 * keeps the end angle, so each turn starts where the previous one stopped, and 360° looks the
	 * same as 0°.
	 */
	public void animateHomeIcon()
	{
		RotateAnimation animation = null;
		if(!isDisplayed)
		{
			animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			isDisplayed = true;

		}
		else
		{
			animation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			isDisplayed = false;
		}

		animation.setDuration(400);
		animation.setFillAfter(true);
		moreOptionActionBar.startAnimation(animation);
	}

	/**
	 * Does not call super, so no view or fragment state goes into outState. A re-created activity
	 * then builds its pages again through getItem, which sets the fragment fields.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onPause() {
		// Cleared so that later resumes, such as returning from a help or settings screen, do not
		// register the receiver a second time.
		mIsResumeAfterOnCreate = false;
		super.onPause();

	}

	CustomHandler mCustomHandler = null;
	/**
	 * While true, onOptionsItemSelected does nothing and back removes the overlay. This class
	 * clears it only in onBackPressed.
	 */
	public static boolean mhelpOverlayisOpen = false;
	/**
	 * Set when a help activity is started and blocks another launch. This class only sets it to
	 * true.
	 */
	public static boolean mhelpOverlayActivityisOpen = false;
	@Override
	protected void onDestroy() {
		mIsResumeAfterOnCreate = false;
		// Pairs with the registrations done on the first resume after onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();

	}

	/**
	 * Last EXTRA_NO_CONNECTIVITY value from a connectivity broadcast. It defaults to false when
	 * the extra is absent.
	 */
	boolean noConnectivity =false;

	/**
	 * Handles no message types itself; each message goes on to the base Handler.
	 */
	private static class CustomHandler extends Handler{

		public CustomHandler(){
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			default:
					super.handleMessage(msg);
			}
		}
		
	}
	
	/**
	 * Dispatches on the action string. Each branch updates only the fragments already built.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A general server update refreshes the group and trip pages.
			if(action.equals("com.brivotra.SERVER_UPDATE")){
				if (mGroupFragment!=null){
					mGroupFragment.updateFragment();
				}
				if (mTripFragment!=null){
					mTripFragment.updateFragment();
				}

			}
			else if(action.equals("com.brivotra.DEACTIVATE_GROUP_SERVER_UPDATE"))
			{
				return;
			}
			else if(action.equals("com.brivotra.DELETE_GROUP_SERVER_UPDATE") || action.equals("com.brivotra.DELETE_GROUP_LOCAL_UPDATE"))
			{
				// The deleted group's id is written to GroupFragment's static field before both
				// pages update, so they run with it. A missing extra gives 0.
				Bundle extras = intent.getExtras();
				GroupFragment.mCurrentGroupIdSelected = extras.getInt("currentGroupSelected",0);
				if (mGroupFragment!=null){
					mGroupFragment.updateGroupInformationAfterDelete();
				}
				if (mTripFragment!=null){
					mTripFragment.updateGroupInformationAfterDelete();
				}
			}
			else if(action.equals("com.brivotra.SERVER_UPDATE_ENTRY")){
				// For each of the three pages, a built fragment reloads now. An unbuilt one
				// instead gets a preference flag (account, group or trip) so it can pick up the
				// change later.
				if (mMyAccountFragment!=null) {
					mMyAccountFragment.reinitData();}
				else{
					 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putBoolean("pref_update_need_to_pay_earn", true).apply();
					prefs.edit().commit();
				}

				if(mGroupFragment!=null){
					Bundle extras = intent.getExtras();
					// The group page receives the affected group id through the same static field
					// before updateFromServer.
					GroupFragment.mCurrentGroupIdSelected = extras.getInt("currentGroupSelected",0);
					mGroupFragment.updateFromServer();
				}
				else
				{
					 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putBoolean("pref_group_new_expense_added",true).apply();
					prefs.edit().commit();
				}
				if(mTripFragment!=null){
					mTripFragment.updateFromServer();
				}
				else{
					 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putBoolean("pref_trip_new_expense_added",true).apply();
					prefs.edit().commit();
				}

			}
			else if(action.equals("com.brivotra.UPDATE_GROUP_INFORMATION")){
				Bundle extras = intent.getExtras();
				int status = extras.getInt("status");
				if(extras !=null){
					// For an AddingGroup result, the group's stored status is set from the
					// broadcast. A status of 0 also shows the no-connection toast before both
					// group-type pages refresh.
					if(extras.getString("action").equalsIgnoreCase("AddingGroup")){
						DBAdapter.updateGroupStatus(status, extras.getInt("groupid"));
						if(status == 0){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
						}
						mGroupFragment.updateGroupFragment();
						if (mTripFragment != null) mTripFragment.updateGroupFragment();
					}
				}
			}
			else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			
				// Only registered when no registration id is stored (see onResume). Losing the
				// network clears the shared isRegistering flag. Regaining it starts one
				// RegisterUser, unless one is already marked running. Example: down, then up, then
				// up again starts a single registration, because the second "up" finds
				// isRegistering already true.
				noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
	                    false);
				if(noConnectivity){
					 ((Controller) getApplicationContext()).isRegistering = false;				 
				}
				else {
						if(!((Controller) getApplicationContext()).isRegistering){
							((Controller) getApplicationContext()).isRegistering = true;// To avoid multiple request
							new RegisterUser(BrivoTra.this);	
						}
				}

                
			}
		}
	};

	/*
	 *Handles clicks on the action bar menu icon, title and help text
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

				case R.id.title_text:
				case R.id.imageView1:

					// The icon and the title both open the current tab's menu. The default branch
					// covers tab 0 and any other value.
					animateHomeIcon();
					switch (mCurrentTabSelected){
						default:
							mMyAccountFragment.startOpenMenuView();
							break;
						case 1:
							mGroupFragment.startOpenMenuView();
							break;
						case 2:
							mTripFragment.startOpenMenuView();

					}
					break;

				case R.id.help_text:

					// Both heights stay 0 when the fragment that would supply them is not built.
					// If the group and trip pages both exist, the trip value wins because it is
					// assigned last: 120 from groups and 140 from trips sends 140.
					int groupEachItemHeight = 0;
					int floatingActionButtonHeight = 0;

					if (mMyAccountFragment != null) {
						mMyAccountFragment.hideMenuView();
						mMyAccountFragment.hideBarChartView();
						floatingActionButtonHeight = mMyAccountFragment.floatingActionButtonHeight;
					}

					if (mGroupFragment != null) {
						mGroupFragment.hideMenuView();
						groupEachItemHeight = mGroupFragment.groupItemHeight;
					}
					if (mTripFragment != null) {
						mTripFragment.hideMenuView();
						groupEachItemHeight = mTripFragment.groupItemHeight;
					}
					Intent helpIntent;
					// The account tab gets HelpActivity; the groups and trips tabs share
					// HelpGroupActivity, which tells them apart through groupType.
					switch (mCurrentTabSelected) {
						case 0:
							helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
							break;
						case 1:
						case 2:
							helpIntent = new Intent(getApplicationContext(), HelpGroupActivity.class);
							break;
						default:
							helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
					}

					int actionbarheight = getSupportActionBar().getHeight();
					int toolbarHeight = mSlidingTabLayout.getHeight();

					// The help screen gets the combined height of the action bar and the tab
					// strip, for example 56 + 48 = 104 px.
					helpIntent.putExtra("actionbarheight", actionbarheight + toolbarHeight);
					helpIntent.putExtra("groupType", mCurrentTabSelected);
					helpIntent.putExtra("groupEachItemHeight", groupEachItemHeight);
					helpIntent.putExtra("floatingActionButtonHeight", floatingActionButtonHeight);
					startActivity(helpIntent);
					break;
			}
		}
	};

	private void invalidateView(){
		// Re-reads the theme index each call, so a colour changed in settings is applied on the
		// next resume. Each text and button view is coloured only if it is set.
		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);


		if (expenseText != null)
			expenseText.setTextColor(BrivoTraUtil.changeInttoColor(getApplicationContext(),covertToIntforthemeColor));

		if(spentAmount != null)
			spentAmount.setTextColor(BrivoTraUtil.changeInttoColor(getApplicationContext(), covertToIntforthemeColor));

		if (expenseMessage != null)
			expenseMessage.setTextColor(BrivoTraUtil.changeInttoColor(getApplicationContext(), covertToIntforthemeColor));

		if (imagebutton != null)
			imagebutton.setBackgroundColor(BrivoTraUtil.getAccentThemeColor(this, covertToIntforthemeColor));

		// The same theme background is applied to the action bar, its stacked bar, the custom bar
		// view and the tab strip.
		getSupportActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
		getSupportActionBar().setStackedBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
		mCustumActionBar.setBackground(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
		mSlidingTabLayout.setBackground(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
	}


	@Override
	public void onResume(){
		// Registered once, on the resume after onCreate: onDestroy unregisters, and a registration's
		// answer comes while a screen opened from here is in front.
		if (mIsResumeAfterOnCreate){
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.SERVER_UPDATE"));
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.DELETE_GROUP_SERVER_UPDATE"));
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.DELETE_GROUP_LOCAL_UPDATE"));
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.DEACTIVATE_GROUP_SERVER_UPDATE"));
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.SERVER_UPDATE_ENTRY"));
			registerReceiver(mMessageReceiver,new IntentFilter("com.brivotra.UPDATE_GROUP_INFORMATION"));
			// The connectivity action is added only when the stored registration id is empty, so
			// network changes trigger registration only for a device that has none.
			IntentFilter intentFilter = new IntentFilter();
			if (BrivoTraUtil.getRegID(this).equals("")){
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(mMessageReceiver, intentFilter);
			}
		}

		// Read again on every resume, so owner details changed on another screen are picked up.
		mOwnerId = DBAdapter.getOwnerId();
	    mOwnerName = DBAdapter.getOwnerName();

		invalidateView();
		super.onResume();
		// On the first run of the account help, opens it 100 ms after resuming through the same
		// null-item path used by onPageSelected.
		if(!BrivoTraUtil.getMyAccountHelp(getApplicationContext())){
			new android.os.Handler().postDelayed(new Runnable() {
				public void run() {
					onOptionsItemSelected(null);
				}
			}, 100);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An open overlay blocks all menu handling, including the programmatic help launch.
		if(mhelpOverlayisOpen)
			return false;
		// A null item is the programmatic help launch. It hides open menus, records the item
		// height as in the click listener, and always returns false.
		if(item == null){
			int groupEachItemHeight = 0;
			if(!mhelpOverlayActivityisOpen){
				if(mMyAccountFragment!=null) {
					mMyAccountFragment.hideMenuView();
					mMyAccountFragment.hideBarChartView();
				}
				if (mGroupFragment!=null){
					mGroupFragment.hideMenuView();
					groupEachItemHeight = mGroupFragment.groupItemHeight;
				}
				if(mTripFragment!=null) {
					mTripFragment.hideMenuView();
					groupEachItemHeight = mTripFragment.groupItemHeight;
				}

				// Set before starting the activity, so a second null call, such as from a page
				// change right after resume, does not open help again.
				mhelpOverlayActivityisOpen = true;
				BrivoTraUtil.setIsHelpLaunched(
						this, true);
				Intent helpIntent;
				switch(mCurrentTabSelected){
					case 0:
						helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
						break;
					case 1:
					case 2:
						helpIntent = new Intent(getApplicationContext(), HelpGroupActivity.class);
						break;
					default: helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
				}

				int actionbarheight = getSupportActionBar().getHeight();
				int toolbarHeight = mSlidingTabLayout.getHeight();

				helpIntent.putExtra("actionbarheight", actionbarheight+toolbarHeight);
				helpIntent.putExtra("groupType",mCurrentTabSelected);
				helpIntent.putExtra("groupEachItemHeight", groupEachItemHeight);
				startActivity(helpIntent);
			}
			return false;
		}
		else
		switch(item.getItemId()){

		// Home is forwarded to the current tab's fragment. Any tab index outside 0 to 2 forwards
		// nothing but still returns true.
		case android.R.id.home:

			switch (mCurrentTabSelected){
				case 0:
					mMyAccountFragment.onOptionsItemSelected(item);
					break;
				case 1:
					mGroupFragment.onOptionsItemSelected(item);
					break;
				case 2:
					mTripFragment.onOptionsItemSelected(item);
			}

			return true;

			case R.id.action_help:
				// Same steps as the null-item path. It returns the superclass result after
				// launching, and false if a help activity is already marked open.
				if(!mhelpOverlayActivityisOpen){
					int groupEachItemHeight = 0;
					if(mMyAccountFragment!=null) {
						mMyAccountFragment.hideMenuView();
						mMyAccountFragment.hideBarChartView();
					}
					if (mGroupFragment!=null) {
						mGroupFragment.hideMenuView();
						groupEachItemHeight = mGroupFragment.groupItemHeight;
					}
					if(mTripFragment!=null){
						mTripFragment.hideMenuView();
						groupEachItemHeight = mTripFragment.groupItemHeight;
					}

					mhelpOverlayActivityisOpen = true;
					BrivoTraUtil.setIsHelpLaunched(
							this, true);
					Intent helpIntent;
					switch(mCurrentTabSelected){
						case 0:
							helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
							break;
						case 1:
						case 2:
							helpIntent = new Intent(getApplicationContext(), HelpGroupActivity.class);
							break;
						default: helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
					}
					int actionbarheight = getSupportActionBar().getHeight();
					int toolbarHeight = mSlidingTabLayout.getHeight();

					helpIntent.putExtra("actionbarheight",actionbarheight+toolbarHeight);
					helpIntent.putExtra("groupType",mCurrentTabSelected);
					helpIntent.putExtra("groupEachItemHeight", groupEachItemHeight);
					startActivity(helpIntent);
					return super.onOptionsItemSelected(item);
				}
				return false;
			// The entry type follows the tab: 1 adds a group, 2 adds a trip, and tab 0 puts no
			// entry_type extra. It is started with request code 1 and a slide-in transition.
			case R.id.action_new_group:
				Intent intent = new Intent(this,	AddNewGroup.class);
				switch(mCurrentTabSelected){
					case 1:
						intent.putExtra("entry_type", CommonConstants.TYPE_GROUP);
						break;
					case 2:
						intent.putExtra("entry_type", CommonConstants.TYPE_TRIP);
						break;
				}
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}



	/**
	 * Euclidean length of (x, y): hypo(3, 4) returns 5.0.
	 */
	static float hypo(int x, int y) {
	    return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
	super.onStop();
	}

	private String[] tabs;
	private SlidingTabLayout mSlidingTabLayout;

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter calls getItem only when its fragment manager has no fragment for
		 * that position. Each call stores the new fragment in the matching activity field.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
				case 1:
					mGroupFragment = new GroupFragment(getApplicationContext(), BrivoTra.this,CommonConstants.TYPE_GROUP);

					return mGroupFragment;
				case 2:
					mTripFragment = new GroupFragment(getApplicationContext(), BrivoTra.this,CommonConstants.TYPE_TRIP);

					return mTripFragment;

				default:
					// Position 0, and any position other than 1 or 2, gets the account page.
					mMyAccountFragment = new MyAccountsFragment(getApplicationContext(), BrivoTra.this,3);
						return mMyAccountFragment;
			}


		}

		@Override
		public int getCount() {
			// Must stay in step with getItem's cases and the length of tabs.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost layer first, in this order: help overlay, account menu, account
		// bar chart, group menu, trip menu. Only when none is open does it finish the activity.
		if(mhelpOverlayisOpen){
				// The overlay may be any of three layouts, tried in this order. The first one
				// found is hidden and detached from its parent.
				View viewOverLay = findViewById(R.id.helplayout);
			if(viewOverLay == null)
				viewOverLay = findViewById(R.id.paymentlayout);
			if(viewOverLay == null)
				viewOverLay = findViewById(R.id.groupmemberlayout);


			viewOverLay.setVisibility(View.INVISIBLE);
			ViewGroup parent = (ViewGroup)viewOverLay.getParent();
			parent.removeView(viewOverLay);
			mhelpOverlayisOpen = false;
			// Rebuilds the options menu now that the overlay flag is cleared.
			invalidateOptionsMenu();
		}
		else if (mMyAccountFragment!=null && mMyAccountFragment.getMoreOptionVisibility()){
			mMyAccountFragment.hideMenuView();
		}
		else if(mMyAccountFragment!=null && mMyAccountFragment.getBarChartDetailVisibility()){
			mMyAccountFragment.hideBarChartView();
		}
		else if (mGroupFragment!=null && mGroupFragment.getMoreOptionVisibility()){
			mGroupFragment.hideMenuView();
		}
		else if (mTripFragment!=null && mTripFragment.getMoreOptionVisibility()){
			mTripFragment.hideMenuView();
		}
		else{
			finish();
		}
	}

	
	/**
	 * Opens the screen for a drawer position; a position not listed here is ignored.
	 */
	public void onGridMenuOptionItemSelected(int position){
		switch (position){
			
		case LEFTSIDE_DRAWER_ITEM_RECENT:
			//Recent functionality
			Intent recentIntent = new Intent(getApplicationContext(), RecentActivity.class);
			startActivity(recentIntent);
			break;
			
			case LEFTSIDE_DRAWER_ITEM_SETTINGS:
				Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(settingIntent);
			break;

			case LEFTSIDE_DRAWER_ITEM_HISTORY:
				Intent historyIntent = new Intent(getApplicationContext(), History.class);
				startActivity(historyIntent);
			break;

			case LEFTSIDE_DRAWER_ITEM_SHARE:
				// Sends the share text through the system chooser. Any exception is caught and the
				// tap has no effect.
				try {
					Intent contactintent = new Intent(android.content.Intent.ACTION_SEND);
					contactintent.setType("text/plain");
					contactintent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_with_tagline));
					String shareText = "\nUnable to manage your expenses?\nLet us care about it.\nDownload BrivoTra App from here\n";
					shareText += BrivoTraUtil.getPlaystoreLink(BrivoTra.this)+getResources().getString(R.string.signature);
					contactintent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					startActivity(Intent.createChooser(contactintent, "Share Via"));
				} catch(Exception e) {
				}
			break;

			case LEFTSIDE_DRAWER_ITEM_CONTACTUS:

				Intent contactIntent = new Intent(getApplicationContext(), ContactUsActivity.class);
				startActivity(contactIntent);
			break;

			case LEFTSIDE_DRAWER_ITEM_RESET:

				// Asks for confirmation first. "Yes" wipes local user data and then starts
				// DeleteServer for the server side; "No" only closes the dialog.
				new AlertDialog.Builder(BrivoTra.this)
				.setTitle("Reset App")
	            .setMessage("This will delete all of your Information including personal and Group/Trip entries.\nAre you sure you want to Continue?")
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {

						// continue with delete
						DBAdapter.wipeUserData();
						new DeleteServer(BrivoTra.this);
	                }
		     })
	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
			break;
		}
	}
	
	
}
