/*
 * Shows the owner's account summary: a greeting, this month's own spending, a weekly spending
 * column chart, and buttons that open overlays listing what the owner must pay or will earn from
 * other members. onCreateView builds the views and a first chart straight from the database. Each
 * onResume starts a LoadingTask, which computes the pay and earn lists in the background with
 * AllGroupsCalculation and then rebuilds the chart on the main thread. Overlay rows open dialogs
 * listing each member's per-group amounts. In the pay dialog the user marks rows, and "done"
 * records each marked row as a settled expense and sends a push notification. The pay and earn
 * lists, the marks in mPaidforSettle and the two reveal animators are shared by these paths, and
 * mIsCalculating blocks the overlays until a load has finished.
 */
package com.brivotra.myaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.BrivoTra;
import com.brivotra.adapter.MoreOptionGridAdapter;
import com.brivotra.animation.SupportAnimator;
import com.brivotra.animation.ViewAnimationUtils;
import com.brivotra.calculations.AllGroupsCalculation;
import com.brivotra.calculations.GroupNeedToPayEarn;
import com.brivotra.calculations.NeedToPayEarn;
import com.brivotra.calculations.Settlement;
import com.brivotra.circualreveal.widget.FrameLayoutCompat;
import com.brivotra.common.view.FloatingActionButton;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.SendPushNotification;
import com.brivotra.shapes.barchart.Axis;
import com.brivotra.shapes.barchart.AxisValue;
import com.brivotra.shapes.barchart.ChartUtils;
import com.brivotra.shapes.barchart.Column;
import com.brivotra.shapes.barchart.ColumnChartData;
import com.brivotra.shapes.barchart.ColumnChartOnValueSelectListener;
import com.brivotra.shapes.barchart.ColumnChartView;
import com.brivotra.shapes.barchart.SubcolumnValue;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for shared preference changes so the theme colour of the two header texts is reapplied.
 * It is registered in onResume and unregistered in onDestroy.
 */
public class MyAccountsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String LOG_TAG = "Fragment";
	public static String mRegisteredName = null;
	public static String mRegisteredEmail = null;
	public static String mRegisteredPhone = null;


	public static final int LEFTSIDE_DRAWER_ITEM_SETTINGS  = 0;
	public static final int LEFTSIDE_DRAWER_ITEM_HISTORY  = 1;
	public static final int LEFTSIDE_DRAWER_ITEM_RESET = 2;
	public static final int LEFTSIDE_DRAWER_ITEM_SHARE = 3;
	public static final int LEFTSIDE_DRAWER_ITEM_ABOUT = 4;
	public static final int LEFTSIDE_DRAWER_ITEM_CONTACTUS = 5;

	/**
	 * Found only on the first displayMenuView call, so it stays null until the menu is first
	 * opened. The visibility check and hideMenuView test for null.
	 */
	public FrameLayoutCompat mMoreOptionFlc = null;
	/**
	 * Assigned at the end of onCreateView. displayBarChartDetailView uses it as the container for
	 * the week detail card.
	 */
	public FrameLayoutCompat mBarChartFlc = null;

	/**
	 * Non-null while the menu's circular reveal is shown or running. The next displayMenuView call
	 * reverses it to close the menu, and the reverse's end handler sets it back to null.
	 */
	private SupportAnimator mMenuAnimator = null;
	/**
	 * Same role as mMenuAnimator, but for the week detail card: non-null means the card is open or
	 * animating.
	 */
	private SupportAnimator mBarChartDetailAnimator = null;

	private Context mContext = null;
	private BrivoTra mActivity = null;

	String themeColor;

	TextView expenseMessage;

	Button mToPayButton;
	Button mToEarnButton;

	/**
	 * Static and rewritten on every layout change of the floating button. It holds the button's
	 * width, which is the value the listener reads.
	 */
	public static int floatingActionButtonHeight =0;
	View rootView = null;


	/**
	 * Filled by AllGroupsCalculation with one NeedToPayEarn per member who owes the owner. The
	 * earn overlay's adapter reads it directly, so it must not be replaced while that overlay is
	 * shown.
	 */
	ArrayList<NeedToPayEarn> mNeedToEarnInformation;
	ArrayList<NeedToPayEarn> mNeedToPayInformation;


	/**
	 * Sums of getTotalAmount over the two lists. initData and reinitData reset them to zero before
	 * adding.
	 */
	private double mToPayTotal;
	private double mToEarnTotal;

	
	/**
	 * Raw touch coordinates inside the chart, recorded before the chart picks a column. They place
	 * the detail card and are the centre of its reveal.
	 */
	int mXColumnPosition;
	int mYColumnPosition;
	int mRootHeight;
	String mOwnerName;
	int mOwnerId;
	
	SharedPreferences sharedPreferences;
	AllGroupsCalculation mGroupCalculations;

	/**
	 * Rows of the dialog currently shown: one Settlement per group for the member picked in an
	 * overlay.
	 */
	ArrayList<Settlement> mNeedToEarnList;
	ArrayList<Settlement> mNeedToPayList;
	/**
	 * Maps a pay dialog row position (0 to n-1) to 1 when it is marked for settlement and 0 when
	 * it is not. showToPayDialogNew resets every key to 0.
	 */
	HashMap<Integer, Integer> mPaidforSettle;

	public final static String ARG_SECTION_NUMBER = "section_number";
	BrivoTra.AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	ViewPager mViewPager;

	GridView grid;

	int[] DynamicColor = { -14816842, -5317, -1092784, -12409355, -5011201, -7561473, -30080, -32597, -1408772,
			-12846, -476208, -3238952, -2080517, -8336444, -5051406, -15138817, -12532481, -3285959, -5908825, -3285959};

	ArrayList<String> mRecords = null;
	LinearLayout loadingView = null;
	/**
	 * Theme colour index read from preferences. invalidateView refreshes it, and it is passed to
	 * the helpers that build the colour and the OK button background.
	 */
	int mCovertToIntforthemeColor = 1;
	TextView expenseText;
	/**
	 * Holds the total text of the pay overlay most recently built, so reinitData can update it
	 * after a settlement. The pay button resets it to null before building a new overlay.
	 */
	TextView mToPayTotalTextView = null; 


	Cursor cr = null;
	int Amount = 0;
	String memberName = "";
	int memberIdwhopaid = 0;
	int groupId = 0;
	String groupName = "";
	ArrayList<NewsFeedArray> newfeedarray = new ArrayList<>();
	View mEarnPayView = null;
	/**
	 * True only while the settle-all loop runs. The row listeners then skip updating the
	 * settle-all button, and the loop sets the button once at its end.
	 */
	boolean mAllSettleClicked = false;

	Button mSettleAllButton = null;
	/**
	 * Tells the settle-all button whether its next press marks the rows still unmarked (UNSETTLED)
	 * or unmarks the marked ones (SETTLED).
	 */
	private SETTLE_ALL_BUTTON_STATE mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.UNSETTLED;

	private HashMap<Integer,String> mIdsAndMemberNames = null;
	private HashMap<Integer,String> mGroupIdsAndGroupNamesMap = null;

	/**
	 * Set to true when onResume starts a load and to false in onPostExecute. While it is true, the
	 * pay and earn buttons only show a toast.
	 */
	boolean mIsCalculating = false;
	LoadingTask mLoadingTask;
	/**
	 * True from construction, so the first LoadingTask runs initData. Later tasks run reinitData,
	 * and only when mIsNewEntryCreated is set.
	 */
	private boolean mIsResumeAfterOnCreate = true;
	/**
	 * Copied from the "pref_update_need_to_pay_earn" preference in onResume. It asks the next load
	 * to recompute the lists.
	 */
	private boolean mIsNewEntryCreated = false;

	private String mGroupTag;
	/**
	 * Taken once, at construction. The chart's week window therefore follows the week in which the
	 * fragment was created, not the week of each refresh.
	 */
	Calendar mCalender;

	private ColumnChartView mChartView;
	private ColumnChartData mChartData;
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLabels = false;
	private boolean hasLabelForSelected = false;
	private TextView barEmptyMessage;
	ValueTouchListener mValueTouchListener = null;
	/**
	 * Number of columns actually drawn, after leading weeks with no data are dropped.
	 * ValueTouchListener uses it to turn a week number back into an index of barValues.
	 */
	int numColumns =5;
	/**
	 * Sum of the drawn weekly totals. When it is zero or less, the empty-chart message is shown.
	 */
	float totalMoneySpentInLast5weeks = 0F;
	private AlertDialog mSettlementDialog;

	/**
	 * One entry per drawn column, in the same order. Each entry holds that week's total and its
	 * largest and smallest entries with their categories.
	 */
	ArrayList<BarChartArray> barValues = new ArrayList<MyAccountsFragment.BarChartArray>();
	/**
	 * Separator between the fields of the settlement push message built in the done handler.
	 */
	private String mStringDivider = "~~~";


	/**
	 * Keeps the context and host activity for later inflation, dialogs and thread hand-offs. The
	 * type is mapped to a group tag by checkGroupType. A new calendar snapshot fixes the current
	 * week for the chart.
	 */
	public MyAccountsFragment(Context context,BrivoTra activity,int type){
		mContext = context;
		mActivity = activity;
		mGroupTag = BrivoTraUtil.checkGroupType(type);
		mIsResumeAfterOnCreate = true;
		mCalender = Calendar.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		
		// Inflates the layout and builds the first chart synchronously from the database, so the
		// chart shows before LoadingTask finishes. It then wires the touch and click handlers.
		rootView = inflater.inflate(R.layout.expenses_myaccount_layout, container, false);
		mCovertToIntforthemeColor = BrivoTraUtil.colorFromPreference(mContext);


		floatingimagebutton = (FloatingActionButton) rootView.findViewById(R.id.imagebutton);
		// Updates the static button size after every layout pass. The listener stores the view's
		// width.
		floatingimagebutton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				floatingActionButtonHeight = v.getWidth();

			}
		});

		loadingView = (LinearLayout) rootView.findViewById(R.id.loadingLayout);

		mValueTouchListener = new ValueTouchListener();
		mChartView = (ColumnChartView) rootView.findViewById(R.id.chart);
		barEmptyMessage = (TextView) rootView.findViewById(R.id.bar_empty_message);
		mChartView.setOnValueTouchListener(mValueTouchListener);
		// Builds the chart data for the first time. It must come after mChartView is found,
		// because generateDefaultData hands its data to that view.
		toggleLabels();
		setBarChartHeight();

		// totalMoneySpentInLast5weeks was just set by generateDefaultData, called through
		// toggleLabels.
		if(totalMoneySpentInLast5weeks<=0){
			barEmptyMessage.setVisibility(View.VISIBLE);
		}else{
			barEmptyMessage.setVisibility(View.GONE);
		}
		mChartView.setVisibility(View.VISIBLE);

		// Records where the finger is before the chart picks a column, and closes the menu.
		// Returning false lets the chart still handle the touch, so onValueSelected can fire. A
		// detail card that is already open is closed, because colour 0 can only hide and never
		// open.
		mChartView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenuView();
				mXColumnPosition = (int)event.getX();
				mYColumnPosition = (int)event.getY();

				if(mBarChartDetailAnimator != null){
					mValueTouchListener.displayBarChartDetailView(0);
				}
				return false;
			}
			
		});

		expenseText = (TextView) rootView.findViewById(R.id.expense_text);
		expenseMessage = (TextView) rootView.findViewById(R.id.expense_message);
		expenseMessage.setText(String.format(getResources().getString(R.string.hello_owner), DBAdapter.getOwnerName()));
		mToPayButton = (Button) rootView.findViewById(R.id.to_pay_button);
		mToEarnButton = (Button) rootView.findViewById(R.id.to_earn_button);

		// Applies the theme colour now that expenseText and expenseMessage have been found.
		invalidateView();

		// Any touch on the background closes the grid menu. Returning false passes the touch on.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenuView();
				return false;
			}
		});


		// Each press inflates a new earn overlay and adds it over the whole activity content. The
		// overlay is not built while a load is still computing the lists.
		if(mToEarnButton!=null){
			mToEarnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mIsCalculating){
						Toast.makeText(mContext,getResources().getString(R.string.calculating), Toast.LENGTH_SHORT).show();
					}else{
						LayoutInflater inflater = mActivity.getLayoutInflater();
						mEarnPayView = inflater.inflate(R.layout.to_earn_pay_layout, null);
						View viewtoRemove =  mEarnPayView.findViewById(R.id.paymentlayout);
						if(viewtoRemove!=null&& viewtoRemove.getVisibility()==View.VISIBLE){

						}else{
							TextView header = (TextView) mEarnPayView.findViewById(R.id.expense_header);
							header.setText("Total\nEarnings");
							TextView total = (TextView) mEarnPayView.findViewById(R.id.total_payment_text);
							total.setText(String.format(getResources().getString(R.string.total_amt),
									String.format("%.2f",mToEarnTotal)));

							// Static flag on the activity that stays true while a pay or earn
							// overlay is shown. The OK button clears it.
							BrivoTra.mhelpOverlayisOpen =true;

							ListView list = (ListView)mEarnPayView.findViewById(R.id.persons_name_payearnlist);
							list.setAdapter(mToEarnListAdapterNew);
							mActivity.addContentView(mEarnPayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));

							mEarnPayView.setVisibility(View.VISIBLE);
							// Consumes every touch, so views under the full-screen overlay cannot
							// be tapped while it is shown.
							mEarnPayView.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});

							Button button = (Button)mEarnPayView.findViewById(R.id.okButton);
							button.setBackground(BrivoTraUtil.okButtonBackImage(mContext, mCovertToIntforthemeColor));
							// OK removes the payment layout from its parent to close the overlay,
							// and clears the overlay flag.
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									View viewtoRemove =  mEarnPayView.findViewById(R.id.paymentlayout);
									viewtoRemove.setVisibility(View.INVISIBLE);
									((ViewGroup)viewtoRemove.getParent()).removeView(viewtoRemove);
									BrivoTra.mhelpOverlayisOpen =false;
								}
							});
						}

					}
				}
			}); 
		}

		if(mToPayButton!=null){

			mToPayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mIsCalculating){
						Toast.makeText(mContext,getResources().getString(R.string.calculating), Toast.LENGTH_SHORT).show();
					}else{
						// Cleared first, so after the overlay is built the field points at this
						// overlay's total. reinitData refreshes that view after a settlement.
						mToPayTotalTextView = null;
						final View payView  = mActivity.getLayoutInflater().inflate(R.layout.to_earn_pay_layout,null);
						View viewtoRemove =  payView.findViewById(R.id.paymentlayout);
						if(viewtoRemove!=null&& viewtoRemove.getVisibility()==View.VISIBLE){

						}else{
							((TextView)payView.findViewById(R.id.expense_header)).setText("Total\nPayments");

							mToPayTotalTextView = ((TextView) payView.findViewById(R.id.total_payment_text));
							mToPayTotalTextView.setText(String.format(getResources().getString(R.string.total_amt),
									String.format("%.2f",mToPayTotal)));
							BrivoTra.mhelpOverlayisOpen =true;

							ListView list = (ListView)payView.findViewById(R.id.persons_name_payearnlist);
							// Each row's Settle button opens the pay dialog for that member.
							list.setAdapter(mToPayListAdapterNew);
							mActivity.addContentView(payView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));

							payView.setVisibility(View.VISIBLE);
							payView.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});

							Button button = (Button)payView.findViewById(R.id.okButton);
							button.setBackground(BrivoTraUtil.okButtonBackImage(mContext, mCovertToIntforthemeColor));
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									View viewtoRemove =  payView.findViewById(R.id.paymentlayout);
									viewtoRemove.setVisibility(View.INVISIBLE);
									((ViewGroup)viewtoRemove.getParent()).removeView(viewtoRemove);
									BrivoTra.mhelpOverlayisOpen =false;
								}
							});
						}
					}

				}
			});

		}

		// Opens the personal entry screen with entry_type 1 and a slide-in transition.
		if(floatingimagebutton!=null){
			floatingimagebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), AddNewPersonalEntry.class);
					intent.putExtra("entry_type", 1);
					startActivity(intent); 
					mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
				}
			});
		}
		mBarChartFlc = (FrameLayoutCompat) rootView.findViewById(R.id.barChartFrameLayoutCompat);
		return rootView;
	}

	/**
	 * Sizes the chart to fill the space left below the header, the date message and the buttons,
	 * minus three paddings. The top margin is the same stack without the bottom margin. For
	 * example, with a screen of 1920 px, the upper items summing to 600 px, a bottom margin of 100
	 * px and padding of 20 px: height = 1920 - 700 - 60 = 1160 and top margin = 600 + 60 = 660.
	 * Together they reach 1820, which stops 100 px above the screen bottom.
	 */
	private void setBarChartHeight() {

		int buttonheight = (int) getResources().getDimension(R.dimen.myAccount_button_topmargin);
		int expensemessageTopMargin = (int) getResources().getDimension(R.dimen.myAccount_Expensedetails_topmargin);
		int expensemessageHeight = (int) getResources().getDimension(R.dimen.myAccount_Expensedetails_width);
		int dateMesssageTopMargin = (int) getResources().getDimension(R.dimen.myAccount_datemessage_topmargin);
		int dateMesssageHeight = (int) getResources().getDimension(R.dimen.myAccount_datemessage_width);
		int buttonHeight = (int) getResources().getDimension(R.dimen.myAccount_button_height);
		int newAccountbottomMargin = (int) getResources().getDimension(R.dimen.createnew_bottommargin);

		int padding = (int)getResources().getDimension(R.dimen.myAccount_barChart_padding);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.height =BrivoTraUtil.getScreenHeight()-
				(buttonheight+expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin
				+dateMesssageHeight+buttonHeight+newAccountbottomMargin)-padding*3;
		layoutParams.topMargin =  buttonheight+expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin
				+dateMesssageHeight+buttonHeight+padding*3;
		layoutParams.rightMargin =  padding/2;
		layoutParams.leftMargin =  padding/2;
		layoutParams.bottomMargin =  padding/2;
		mChartView.setLayoutParams(layoutParams);
	}

	/**
	 * hasLabels always ends up true and selection labels are turned off, so every column shows its
	 * label. The chart data is then rebuilt with those settings.
	 */
	private void toggleLabels() {
		hasLabels = false;
		hasLabels = !hasLabels;

		if (hasLabels) {
			hasLabelForSelected = false;
			mChartView.setValueSelectionEnabled(hasLabelForSelected);
		}
		generateDefaultData();
	}

	/**
	 * Returns the first day of the given week of the current year as "dd,MMM". Clearing the
	 * calendar before setting week and year makes it resolve to the week's first day, which
	 * depends on the calendar's first day of week.
	 */
	String getStartOFWeek(int enterWeek){


		Calendar calendar = Calendar.getInstance();

		int enterYear = calendar.get(Calendar.YEAR);

		// In December (month index 11), week 1 is taken to be the first week of the next year.
		if (calendar.get(Calendar.MONTH) == 11 && enterWeek == 1){
			enterYear += 1;
		}

		calendar.clear();
		calendar.set(Calendar.WEEK_OF_YEAR, enterWeek);
		calendar.set(Calendar.YEAR, enterYear);

		SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM");



		String startDateInStr;
		Date startDate = calendar.getTime();
		startDateInStr = formatter.format(startDate);

		System.out.println("...date..." + startDateInStr);

		calendar.add(Calendar.DATE, 6);


		Date enddate = calendar.getTime();
		formatter.format(enddate);


		return  startDateInStr;

	}

	/**
	 * Returns the last day of the given week: the week's first day plus six days, as "dd,MMM". It
	 * has no December rule, so the year is always the current one.
	 */
	String getEndOFWeek(int enterWeek){


		Calendar calendar = Calendar.getInstance();


		int enterYear = calendar.get(Calendar.YEAR);



		calendar.clear();
		calendar.set(Calendar.WEEK_OF_YEAR, enterWeek);
		calendar.set(Calendar.YEAR, enterYear);

		SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM");


		String startDateInStr;
		Date startDate = calendar.getTime();
		startDateInStr = formatter.format(startDate);

		System.out.println("...date..." + startDateInStr);

		calendar.add(Calendar.DATE, 6);



		Date enddate = calendar.getTime();


		return  formatter.format(enddate);

	}

	/**
	 * Builds the weekly spending column chart from the database totals.
	 */
	private void generateDefaultData() {
		// Rebuilds the column chart from per-week totals in the database: up to five weeks ending
		// at the current week, with leading empty weeks dropped. Resetting the colour index makes
		// each rebuild take the same colours in the same order.
		ChartUtils.COLOR_INDEX = 0;
		int numSubcolumns = 1;
		float maximiumWeekValue = 0F;
		numColumns = 5;
		totalMoneySpentInLast5weeks = 0F;

		int currentWeekNumber = mCalender.get(Calendar.WEEK_OF_YEAR);
		// From week 4 on, the window starts numColumns - 1 weeks back: in week 20 the columns
		// cover weeks 16 to 20. Earlier in the year the window starts at week 1 and has one column
		// per elapsed week, so week 3 gives weeks 1 to 3.
		if(currentWeekNumber>=4){
			currentWeekNumber = currentWeekNumber-numColumns+1;
		}else{
			numColumns = currentWeekNumber;
			currentWeekNumber = 1;
		}

		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;

		// Maps week number to total spent. A week with no spending has no key, which is how the
		// loop below detects it.
		HashMap<Integer, Float> perWeekArray = DBAdapter.getBarChartforLastWeeks();
		
		int count = 0;
		int updatedCurrentWeekNumber = currentWeekNumber;
		// Skips weeks with no data from the start of the window. In week 20 with data only in
		// weeks 18 and 20, two weeks are skipped and the columns are 18, 19 and 20, with 19 drawn
		// as 0. With no data at all, numColumns becomes 0 and no column is drawn.
		for(int i = 0 ; i<numColumns;i++){
			if(perWeekArray.get(updatedCurrentWeekNumber)==null){
				count++;
				updatedCurrentWeekNumber++;
				currentWeekNumber++;
			}else{
				break;
			}
		}

		// Keeps the first drawn week, because currentWeekNumber is advanced in the column loop and
		// the x-axis labels need the starting week.
		int makeoriginalCopy = currentWeekNumber;
		numColumns = numColumns-count;
		barValues.clear();

		for (int i = 0; i < numColumns; ++i) {

			BarChartArray value = new BarChartArray();
			values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < numSubcolumns; ++j) {

				float f = (float) Math.random() * 50f + 5;
				float weekTotal;
				// A week inside the window with no data is drawn as a zero column rather than
				// skipped, so columns stay one per consecutive week.
				if(perWeekArray.get(currentWeekNumber)==null){
					weekTotal = 0F;
				}else{
					weekTotal = perWeekArray.get(currentWeekNumber);
				}

				if(weekTotal>maximiumWeekValue){
					maximiumWeekValue = weekTotal;
				}

				totalMoneySpentInLast5weeks = totalMoneySpentInLast5weeks+weekTotal;

				value.setTotalValue(weekTotal);
				value.setWeekNumber(currentWeekNumber);
				// Each of these DBAdapter calls returns a cursor. BarChartArray reads the last
				// row's amount and category from it and then closes it.
				value.setMaxValue(DBAdapter.getMaxBarChartforWeek(currentWeekNumber));
				value.setMinValue(DBAdapter.getMinBarChartforWeek(currentWeekNumber));
				barValues.add(value);

				// The subcolumn carries its week number, so ValueTouchListener can find the
				// matching BarChartArray when the column is tapped.
				values.add(new SubcolumnValue(weekTotal, ChartUtils.nextColor(),currentWeekNumber));
				currentWeekNumber++;
			}

			Column column = new Column(values);
			column.setHasLabels(hasLabels);
			column.setHasLabelsOnlyForSelected(hasLabelForSelected);
			columns.add(column);
		}

		// Rounds the top of the y-axis up to the next multiple of 10000 above 10000, otherwise to
		// the next multiple of 1000. For example, 23456 gives 30000 and 750 gives 1000. An exact
		// multiple still moves up one step, so 2000 gives 3000, and 0 gives 1000.
		if(maximiumWeekValue>10000){
			float remainder = maximiumWeekValue%10000;
			maximiumWeekValue = maximiumWeekValue+(10000-remainder);
		}else{
			float remainder = maximiumWeekValue%1000;
			maximiumWeekValue = maximiumWeekValue+(1000-remainder);
		}

		if(maximiumWeekValue<=10){
			maximiumWeekValue =  10;
		}

		mChartData = new ColumnChartData(columns);
		// The y-axis gets ten evenly spaced marks from 0 to nine steps. A top of 30000 gives a
		// step of 3000 and labels 0, 3k up to 27k. A top of 1000 gives a step of 100 and plain
		// labels 0 to 900. The "k" form is used only when the step is above 1000.
		int partitionAcrossYAxis = (int)maximiumWeekValue/10;

		if (hasAxes) {
			List<AxisValue> listXAxisValues = new ArrayList<>();
			List<AxisValue> listYAxisValues = new ArrayList<>();
			float value =  0;
			for (int j = 0; j < numColumns; j++) {
				// Each x mark is labelled with the start date of its week, counting from the first
				// drawn week.
				listXAxisValues.add(new AxisValue(value).setLabel(getStartOFWeek(makeoriginalCopy+j)));
				value = value +1;
			}

			for (int j = 0; j < 10; j++) {
				int label = partitionAcrossYAxis*j;
				String CheckLabel = "";
				if(partitionAcrossYAxis>1000){
					CheckLabel = CheckLabel+(label/1000)+"k";
				}else{
					CheckLabel = String.valueOf(label);
				}

				AxisValue axisValue = new AxisValue(partitionAcrossYAxis*j).setLabel(CheckLabel);
				listYAxisValues.add(axisValue);
			}

			Axis axisX = new Axis(listXAxisValues);
			Axis axisY = new Axis(listYAxisValues).setHasLines(true);
			if (hasAxesNames) {
				axisX.setName("Last 5 weeks");
				axisY.setName("Money Spent");
			}
			mChartData.setAxisXBottom(axisX);
			mChartData.setAxisYLeft(axisY);
		} else {
			mChartData.setAxisXBottom(null);
			mChartData.setAxisYLeft(null);
		}
		mChartView.setColumnChartData(mChartData);
	}

	@Override
	public void onPause() {
		// Closes the grid menu and the week detail card and cancels their reveal animations, so
		// neither is still open when the fragment returns.
		this.hideMenuView();
		hideBarChartView();
		super.onPause();
	}


	private float[] getWalkingData(){
		float[] data = {500f,300f,1000f,100f,990f,240f,125f,157f,1568f,1100f,20f,10f,90f,200f,678f,567f,2000f,5000f, 167f,200f,400f,298f,765f,45f};
		return data;
	}


	/**
	 * Uses a Handler tied to the calling thread's looper. After the given delay it smoothly
	 * scrolls the list so position 10 is at the top, over 10 seconds, and any exception from the
	 * scroll is dropped.
	 */
	public void timerDelayRunForScroll(final ListView listview,long time) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try{
					listview.smoothScrollToPositionFromTop(10,
							0,10000);

				}catch(Exception e){}
			}
		}, time);
	}


	public boolean getMoreOptionVisibility(){
		return (mMoreOptionFlc!=null && mMoreOptionFlc.getVisibility()==View.VISIBLE) ;
	}

	public boolean getBarChartDetailVisibility(){
		return (mBarChartFlc!=null && mBarChartFlc.getVisibility()==View.VISIBLE) ;
	}

	/**
	 * Toggles the grid menu with a circular reveal. An idle animator is reversed over 200 ms to
	 * close the menu, and the menu is hidden when that ends. A running animator is cancelled and
	 * nothing else happens. With no animator, the grid is shown and revealed from the card's
	 * top-left corner.
	 */
	protected void displayMenuView() {

		MoreOptionGridAdapter adapter = new MoreOptionGridAdapter(mContext,false);
		mMoreOptionFlc = (FrameLayoutCompat)rootView.findViewById(R.id.frameLayoutCompat);
		grid = (GridView)rootView.findViewById(R.id.gridView);
		mMoreOptionFlc.bringToFront(); 

		grid.setAdapter(adapter);
		// A grid tap is passed to the activity by position. The activity decides what each cell
		// does.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mActivity.onGridMenuOptionItemSelected(position);
			}
		});  

		if(mMenuAnimator!=null&&!mMenuAnimator.isRunning()){
			mMenuAnimator = mMenuAnimator.reverse();
			mMenuAnimator.setDuration(200);
			mMenuAnimator.addListener(new SupportAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationEnd() {
					mMenuAnimator = null;
					mMoreOptionFlc.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel() {
				}

				@Override
				public void onAnimationRepeat() {
				}
			});
		}else{
			if(mMenuAnimator!=null){
				mMenuAnimator.cancel();
				return;
			}
			final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_anim);
			grid.setAnimation(anim);
			anim.start();
			mMoreOptionFlc.setVisibility(View.VISIBLE);
			View myView = rootView.findViewById(R.id.card);
			// The card's diagonal is the smallest radius from a corner that covers the whole card.
			float finalRadius = hypo(myView.getWidth(),  myView.getHeight());
			mMenuAnimator =  ViewAnimationUtils.createCircularReveal(myView,0, 0, 0, finalRadius);
			mMenuAnimator.setDuration(400);
			mMenuAnimator.addListener(new SupportAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationEnd() {
				}

				@Override
				public void onAnimationCancel() {
				}

				@Override
				public void onAnimationRepeat() {
				}
			});
		}
		// Runs for whichever animator the branches above left in mMenuAnimator: the reversing one
		// or the new reveal.
		mMenuAnimator.setInterpolator(new AccelerateInterpolator());
		mMenuAnimator.start();
	}

	/**
	 * Length of the diagonal of an a by b rectangle: for 3 and 4 it returns 5.
	 */
	static float hypo(int a, int b){
		return (float) Math.sqrt(Math.pow(a,2) + Math.pow(b,2));
	}


	/**
	 * First load, run by LoadingTask on a background thread. It creates the two lists, has
	 * AllGroupsCalculation fill them across all groups, sums them into the totals, then builds the
	 * member id to name map.
	 */
	private void initData(){
		mToPayTotal = 0;
		mToEarnTotal = 0;

		mNeedToEarnInformation = new ArrayList<NeedToPayEarn>();
		mNeedToPayInformation = new ArrayList<NeedToPayEarn>();

		mGroupCalculations = new AllGroupsCalculation(mContext,CommonConstants.TYPE_GROUP,true);
		mGroupCalculations.calculateNeedToEarnPayInfo(mNeedToEarnInformation, mNeedToPayInformation);

		Iterator<NeedToPayEarn> itr = mNeedToEarnInformation.iterator();
		while (itr.hasNext()) {
			mToEarnTotal = mToEarnTotal +itr.next().getTotalAmount();
		}

		itr = mNeedToPayInformation.iterator();
		while (itr.hasNext()) {
			mToPayTotal = mToPayTotal +itr.next().getTotalAmount();
		}

		Cursor cr = DBAdapter.getAllMemberInfoInDbCursor();
		// With no members the method returns early and mIdsAndMemberNames stays null. The cursor
		// is closed on both paths.
		if ((cr == null) || (cr.getCount() <= 0)) {
			if (cr != null) cr.close();
			return;
		}
		int id;
		String name;	
		mIdsAndMemberNames = new HashMap<Integer, String>();
		while(cr.moveToNext()){
			id = cr.getInt(cr.getColumnIndex("person_id"));
			name = cr.getString(cr.getColumnIndex("name"));

			mIdsAndMemberNames.put(id,name);
		}
		cr.close();
	}

	/**
	 * Recomputes the pay and earn lists in place. It reuses the list objects the adapters hold, so
	 * an open overlay can show the new data after notifyDataSetChanged. It needs initData to have
	 * run first. It is called from LoadingTask on a background thread and from the settlement done
	 * handler on the main thread.
	 */
	public void reinitData(){
		mToPayTotal = 0;
		mToEarnTotal = 0;

		mNeedToEarnInformation.clear();
		mNeedToPayInformation.clear();

		// Clears the calculator's cached results so the new pass does not add to the previous one.
		mGroupCalculations.clearData();

		mGroupCalculations.calculateNeedToEarnPayInfo(mNeedToEarnInformation, mNeedToPayInformation);
		Iterator<NeedToPayEarn> itr = mNeedToEarnInformation.iterator();
		while (itr.hasNext()) {
			mToEarnTotal = mToEarnTotal + itr.next().getTotalAmount();
		}

		itr = mNeedToPayInformation.iterator();
		while (itr.hasNext()) {
			mToPayTotal = mToPayTotal + itr.next().getTotalAmount();
		}

		// Refreshes the pay total text if a pay overlay was built, since the field keeps that
		// view. The loading task runs this off the main thread, so the text is set on it.
		if(mToPayTotalTextView!=null){
			final String total = String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",mToPayTotal));
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mToPayTotalTextView.setText(total);
				}
			});
		}


		// Refills the member map in place. If the database now has no members, the method returns
		// and the previous map is kept.
		Cursor cr = DBAdapter.getAllMemberInfoInDbCursor();
		if ((cr == null) || (cr.getCount() <= 0)) {
			if (cr != null) cr.close();
			return;
		}
		int id;
		String name;	
		if (mIdsAndMemberNames != null) {
			mIdsAndMemberNames.clear();
		} else {
			mIdsAndMemberNames = new HashMap<Integer, String>();
		}
		while(cr.moveToNext()){
			id = cr.getInt(cr.getColumnIndex("person_id"));
			name = cr.getString(cr.getColumnIndex("name"));
			mIdsAndMemberNames.put(id,name);
		}
		cr.close();
	}

	/**
	 * Nets each member who appears in both maps, so they keep only the larger side's excess.
	 * Earning 100 and paying 40 leaves earn 60 and removes pay. Equal amounts remove both. Members
	 * in only one map are left as they are. It iterates over clones, so putting into and removing
	 * from the real maps does not disturb the iteration.
	 */
	private void calculateFinalExpense(HashMap<Integer,Double> toEarnMap,HashMap<Integer,Double> toPayMap){

		HashMap<Integer,Double> tempToEarnMap = (HashMap<Integer,Double>)toEarnMap.clone();;
		HashMap<Integer,Double> tempToPayMap = (HashMap<Integer,Double>)toPayMap.clone();;

		Iterator<Integer> it = tempToPayMap.keySet().iterator();
		while (it.hasNext()) {
			Integer id = it.next();
			if (tempToEarnMap.containsKey(id)) {
				double needToPay = tempToPayMap.get(id);
				double needToEar = tempToEarnMap.get(id);
				if (needToEar > needToPay) {
					needToEar = needToEar - needToPay;
					needToPay = 0;
				} else if (needToPay > needToEar) {
					needToPay = needToPay - needToEar;
					needToEar = 0;
				} else {
					needToEar = 0;
					needToPay = 0;
				}

				if (needToEar > 0) toEarnMap.put(id,needToEar);
				else toEarnMap.remove(id); 
				if (needToPay > 0) toPayMap.put(id,needToPay);
				else toPayMap.remove(id);
			}
		}

		tempToEarnMap.clear();
		tempToPayMap.clear();
	}



	public void onResume() {
		super.onResume();
		// Registered before the flag below is reset, so that reset itself triggers
		// onSharedPreferenceChanged and the views are recoloured.
		PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this); 
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Another screen sets this flag when an entry is added. It is read once and reset to
		// false, so one flag causes one recalculation.
		mIsNewEntryCreated = sharedPreferences.getBoolean("pref_update_need_to_pay_earn", false);
		if(mIsNewEntryCreated){
			sharedPreferences.edit().putBoolean("pref_update_need_to_pay_earn", false).apply();
			sharedPreferences.edit().commit();
		}
		// Starts a load only when none is running. Running it on the thread pool keeps it from
		// queueing behind other AsyncTasks on the serial executor.
		if((mLoadingTask == null || mLoadingTask.getStatus()!=AsyncTask.Status.RUNNING)){
			mIsCalculating = true;
			mLoadingTask = new LoadingTask();
			mLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"Start");
			
		}
		// Runs on the main thread each resume, independent of LoadingTask, so the month total is
		// current even when the lists are not recomputed.
		setExpenseValueForAppCycle();
	}
	
	/*
	 * get data from database for total expense (own)for current app cycle
	 */
	private void setExpenseValueForAppCycle(){
		long mStarttime = BrivoTraUtil.getMonthStartTime();
		long mEndtime = BrivoTraUtil.getMonthEndTime();

		// The month start and end times bound the query, and the result is placed into the
		// my_account_expense string.
		expenseText.setText(String.format(getString(R.string.my_account_expense), DBAdapter.getTotalOwnExpenseData(mStarttime, mEndtime, "")));
	}

	/**
	 * Re-reads the theme colour from preferences and recolours the two header texts. The null
	 * checks let it run before those views are found.
	 */
	private void invalidateView(){
		mCovertToIntforthemeColor = BrivoTraUtil.colorFromPreference(mContext);

		if(expenseText!=null)
			expenseText.setTextColor(BrivoTraUtil.changeInttoColor(mContext,mCovertToIntforthemeColor));
		if(expenseMessage!=null)
			expenseMessage.setTextColor(BrivoTraUtil.changeInttoColor(mContext,mCovertToIntforthemeColor));

	}

	public void onDestroy(){
		super.onDestroy();
		// Drops the calculator and its cached data. Later reinitData calls rely on this object, so
		// they are only valid before destruction.
		if(mGroupCalculations!=null){
			mGroupCalculations.clearData();
			mGroupCalculations = null;
		}
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this); 

	}


	/**
	 * Cancels any menu reveal and hides the menu. The activity's home icon is animated back only
	 * when the menu was actually visible, so the icon matches the menu state.
	 */
	public void hideMenuView() {
		if(mMenuAnimator!=null){
			mMenuAnimator.cancel();
			mMenuAnimator = null;
		}
		if (mMoreOptionFlc != null) {
			if(getMoreOptionVisibility()){
				mActivity.animateHomeIcon();
			}
			mMoreOptionFlc.setVisibility(View.GONE);
		}
	}

	public void hideBarChartView() {
		if(mBarChartDetailAnimator!=null){
			mBarChartDetailAnimator.cancel();
			mBarChartDetailAnimator = null;
		}
		if (mBarChartFlc != null) {
			mBarChartFlc.setVisibility(View.GONE);
		}
	}


	/**
	 * The home button closes the week detail card and toggles the grid menu. The item is still
	 * passed to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			hideBarChartView();
			displayMenuView();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void startOpenMenuView(){
		hideBarChartView();
		this.displayMenuView();
	}


	/**
	 * Any change to any preference triggers a recolour, not only the theme key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		invalidateView();
	}


	/**
	 * Fills mNeedToEarnList for the chosen member before the dialog's list is set up, so the
	 * adapter counts the new rows. Only the earn button group is shown, and the dialog can be
	 * dismissed by back or OK.
	 */
	@SuppressWarnings("deprecation")
	public void showToEarnDialogNew(NeedToPayEarn toEarn){



		getSettlementEarnMapForMemberNew(toEarn);

		AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
		mSettlementDialog = ad.create();
		
		View customeViewDialog = mActivity.getLayoutInflater().inflate(R.layout.custom_dialog_layout,null);

		TextView amount = (TextView) customeViewDialog.findViewById(R.id.totalpay);
		LinearLayout buttonGroupPay = (LinearLayout) customeViewDialog.findViewById(R.id.buttonGroupPay);
		LinearLayout buttonGroupEarn = (LinearLayout) customeViewDialog.findViewById(R.id.buttonGroupEarn);
		buttonGroupPay.setVisibility(View.GONE);
		buttonGroupEarn.setVisibility(View.VISIBLE);



		Button okButton = (Button) customeViewDialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSettlementDialog.dismiss();
			}
		});
		amount.setText(String.format(getResources().getString(R.string.total_amt),
				String.format("%.2f",toEarn.getTotalAmount())));
		mSettlementDialog.setView(customeViewDialog);
		mSettlementDialog.setCancelable(true);

		ListView list = (ListView)customeViewDialog.findViewById(R.id.need_to_settle);
		list.setAdapter(mToEarnDetailsAdapterNew);
		mSettlementDialog.show();
	}


	/**
	 * Builds one Settlement per group in which the member owes the owner. Each keeps the group id
	 * and name, the member id and that group's amount. The list is reused and cleared between
	 * dialogs.
	 */
	private void getSettlementEarnMapForMemberNew(NeedToPayEarn toEarn) {

		Settlement earning;
		if(mNeedToEarnList !=null){
			mNeedToEarnList.clear();
		} else{
			mNeedToEarnList = new ArrayList<Settlement>();
		}
		ArrayList<GroupNeedToPayEarn> toEarnDetails = toEarn.getDetails();
		for(int i=0;i<toEarnDetails.size();i++){
			GroupNeedToPayEarn toEarnD = toEarnDetails.get(i);
			earning = new Settlement(toEarnD.getGroupId(),toEarnD.getGroupName()
					,toEarn.getMemberId(),toEarnD.getAmount());
			mNeedToEarnList.add(earning);
		}
	}


	/**
	 * Builds the settlement dialog for money the owner owes the chosen member: one row per group,
	 * each markable. Done records every marked row, and the dialog cannot be cancelled by back or
	 * an outside tap.
	 */
	@SuppressWarnings("deprecation")
	public void showToPayDialogNew(NeedToPayEarn toPay){
		getSettlementPayMapForMemberNew(toPay);

		mSettlementDialog = null;

		AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
		mSettlementDialog = ad.create();

		if(mPaidforSettle==null)
			mPaidforSettle = new HashMap<Integer,Integer>();

		mPaidforSettle.clear();

		View customeViewDialog = mActivity.getLayoutInflater().inflate(R.layout.custom_dialog_layout,null);

		TextView amount = (TextView) customeViewDialog.findViewById(R.id.totalpay);
		LinearLayout buttonGroupPay = (LinearLayout) customeViewDialog.findViewById(R.id.buttonGroupPay);
		LinearLayout buttonGroupEarn = (LinearLayout) customeViewDialog.findViewById(R.id.buttonGroupEarn);
		buttonGroupPay.setVisibility(View.VISIBLE);
		buttonGroupEarn.setVisibility(View.GONE);

		amount.setText("Total : Rs. "+String.format("%.2f",toPay.getTotalAmount()));
		mSettlementDialog.setView(customeViewDialog);
		mSettlementDialog.setCancelable(false);

		mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.UNSETTLED;
		final ListView list = (ListView)customeViewDialog.findViewById(R.id.need_to_settle);
		// The adapter's count is read right after setAdapter. Every row position starts unmarked,
		// so the keys of mPaidforSettle are exactly 0 to n-1.
		list.setAdapter(mToSettleListAdapterNew);
		for(int i =0;i<list.getCount();i++)
			mPaidforSettle.put(i, 0);

		mSettleAllButton = null;
		mSettleAllButton = (Button) customeViewDialog.findViewById(R.id.settle_all);
		mSettleAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row views come from the visible window, so a position minus the first visible
				// position gives its child index.
				mAllSettleClicked = true;
				for(int i=0 ; i < list.getCount() ; i++){
					View row = list.getChildAt(i - list.getFirstVisiblePosition());
					LinearLayout rootLayout = row == null ? null : (LinearLayout)row.findViewById(R.id.animation_group);
					// In UNSETTLED state, rows still at 0 are clicked to mark them; in SETTLED
					// state, rows at 1 are clicked to unmark them. performClick runs the row's own
					// listener, which updates mPaidforSettle and flips the view. A row scrolled
					// out of sight has no view, so only its mark is flipped.
					if((mSettleAllButtonState == SETTLE_ALL_BUTTON_STATE.SETTLED && mPaidforSettle.get(i)==1)
							||(mSettleAllButtonState == SETTLE_ALL_BUTTON_STATE.UNSETTLED && mPaidforSettle.get(i)==0)){
						if(rootLayout!=null) rootLayout.performClick(); else mPaidforSettle.put(i, 1 - mPaidforSettle.get(i));
					}
				}

				// The label and state are set from the marks once after the loop, because the row
				// listeners skip this step while mAllSettleClicked is true.
				if(isAllMarkedForSettlement()){
					mSettleAllButton.setText(getString(R.string.btn_text_unsettle_all));
					mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.SETTLED;
				}else{
					mSettleAllButton.setText(getString(R.string.btn_text_settle_all));
					mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.UNSETTLED;
				}

				mAllSettleClicked = false;
			}
		});

		Button doneAll = (Button) customeViewDialog.findViewById(R.id.done_all);
		doneAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For each marked row, in position order, this records the owner paying that
				// member the row's amount in that group. It adds a recent activity entry and sends
				// a push to the group with the new expense's local id. mPaidforSettle's size
				// equals mNeedToPayList's, because both come from the same adapter count.
				int payeeId = DBAdapter.getOwnerId();
				for(int i=0;i<mPaidforSettle.size();i++){
					if(mPaidforSettle.get(i)==1){ 
						Settlement settlement = mNeedToPayList.get(i);
						double amountToPay = settlement.getSettlementAmount();
						int toPayToId = settlement.getMemberId();
						int gid = settlement.getGroupId();
						String mEmailofPayee = DBAdapter.getMemberEmailforPerson(payeeId);
						int localExpenseId = DBAdapter.insertExpenseIntoGroup("Settled", amountToPay,
								"Settled", 0,toPayToId+"", gid,  
								payeeId,new Time(System.currentTimeMillis()),BrivoTraUtil.getCurrentDate(),
								1,mEmailofPayee);
						// Recomputes the pay and earn lists right after each insert. The open pay
						// overlay's total text and list are then updated with the new balances.
						reinitData();
						DBAdapter.insertExpenseIntoRecentActivities(payeeId, "Settled", 1,
								amountToPay,1, 0, 0, 0, 0, BrivoTraUtil.getCurrentTime(), BrivoTraUtil.getCurrentDate(), 0, gid);

						// Push payload fields joined by mStringDivider: payer email, "Settled",
						// amount, "0", payee email, then the fixed texts "12pm" and "today".
						String message = mEmailofPayee+mStringDivider+"Settled"+mStringDivider +amountToPay+mStringDivider+
								"0"+mStringDivider+BrivoTraUtil.getEmailIDforPid(String.valueOf(toPayToId))
								+mStringDivider+ "12pm"+mStringDivider+"today";

						int groupOwnerid = DBAdapter.getGroupOwnerIDforGroupId(gid);

						new SendPushNotification(mContext,
								"", "","",String.valueOf(gid), message, 
								DBAdapter.getGroupNameforId(gid), String.valueOf(groupOwnerid),
								String.valueOf(localExpenseId), "NewEntry", BrivoTraUtil.getCurrentTime(),
								String.valueOf(BrivoTraUtil.getCurrentDate()),BrivoTraUtil.getCurrentTime(),String.valueOf(BrivoTraUtil.getCurrentDate()));
						mToPayListAdapterNew.notifyDataSetChanged();
					}	

				}

				mSettlementDialog.dismiss();
			}      
		});

		Button cancel = (Button) customeViewDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSettlementDialog.dismiss();


			}
		});
		mSettlementDialog.show();
	}

	/**
	 * Returns true only when no row is at 0. For an empty dialog it returns true.
	 */
	private boolean isAllMarkedForSettlement() {
		boolean allMarked = true;
		for(int i = 0 ; i < mPaidforSettle.size() ; i++){
			if(mPaidforSettle.get(i)==0){
				allMarked = false;
				break;
			}
		}
		return allMarked;
	}

	/**
	 * Fills mNeedToPayList with one Settlement per group the owner owes the member in, using the
	 * member id and that group's amount. The return value is always null, and the caller uses only
	 * the list.
	 */
	private HashMap<Integer, Double> getSettlementPayMapForMemberNew(NeedToPayEarn toPayDetails) {
		if(mNeedToPayList==null){
			mNeedToPayList = new ArrayList<Settlement>();
		}else{
			mNeedToPayList.clear();
		}
		GroupNeedToPayEarn needToPay;
		Settlement settle;
		ArrayList<GroupNeedToPayEarn> payDetails = toPayDetails.getDetails();
		for(int i=0 ; i<payDetails.size(); i++){
			needToPay = payDetails.get(i);
			settle = new Settlement(needToPay.getGroupId(), needToPay.getGroupName(),
					toPayDetails.getMemberId(),needToPay.getAmount());
			mNeedToPayList.add(settle);
		}
		return null;
	}




	/**
	 * Lists the earn rows in the pay-details row layout, with its settle toggle hidden so the rows
	 * cannot be marked.
	 */
	private BaseAdapter mToEarnDetailsAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToEarnList==null?0:mNeedToEarnList.size();
		}

		@Override
		public Settlement getItem(int position) {
			return mNeedToEarnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.pay_details_dialog, container, false);
			}

			TextView amount = (TextView) convertView.findViewById(R.id.to_pay_amount);
			TextView grpName = (TextView) convertView.findViewById(R.id.to_pay_group_name);
			Settlement earning = mNeedToEarnList.get(position);
			amount.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",earning.getSettlementAmount())));
			grpName.setText(earning.getGroupName());
			View rootLayout = convertView.findViewById(R.id.animation_group);

			rootLayout.setVisibility(View.GONE);
			return convertView; 
		}
	};

	/**
	 * Pay rows with a tap-to-flip settle toggle, using the settle_eachbutton_shape backgrounds.
	 */
	private BaseAdapter mToSettleListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToPayList==null?0:mNeedToPayList.size();
		}

		@Override
		public Settlement getItem(int position) {
			return mNeedToPayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position+1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {

			final  int mPosition = position;
			if(convertView == null){
				convertView = mActivity.getLayoutInflater().inflate(R.layout.pay_details_dialog,container,false); 
			}
			TextView amount = (TextView) convertView.findViewById(R.id.to_pay_amount);
			TextView grpName = (TextView) convertView.findViewById(R.id.to_pay_group_name);
			Settlement settlement = getItem(position);

			amount.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",settlement.getSettlementAmount())));
			grpName.setText(settlement.getGroupName());
			final TextView eachSettleOption = (TextView)convertView.findViewById(R.id.settle_each);
			final TextView eachSettleDone = (TextView)convertView.findViewById(R.id.settle_done);
			final View rootLayout = convertView.findViewById(R.id.animation_group);
			rootLayout.setSoundEffectsEnabled(false);

			rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// During settle-all, a row already marked is not flipped again. Outside
					// settle-all, every tap toggles.
					if(!mAllSettleClicked || mPaidforSettle.get(mPosition)!=1){
						final FlipAnimation flipAni =  new FlipAnimation(eachSettleOption, eachSettleDone);

						// The "settle" face is hidden, so the row currently shows "done". The flip
						// runs backwards and the row is unmarked. Otherwise the row is marked and
						// flips to "done".
						if (eachSettleOption.getVisibility() == View.GONE){
							flipAni.reverse();
							mPaidforSettle.put(mPosition, 0);
							rootLayout.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape));
							eachSettleOption.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape));
							eachSettleDone.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape));

						}else{
							mPaidforSettle.put(mPosition, 1);
							rootLayout.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape2));
							eachSettleOption.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape2));
							eachSettleDone.setBackground(getResources().getDrawable(R.drawable.settle_eachbutton_shape2));

						}
						rootLayout.startAnimation(flipAni);
					}
				}
			});

			return convertView;

		}

		// Flips a row about its horizontal axis over 400 ms, swapping which of two views is
		// visible halfway through. setFillAfter(false) leaves no transform behind once it ends.
		class FlipAnimation extends Animation {
			private Camera camera;

			private View fromView;
			private View toView;

			private float centerX;
			private float centerY;

			private boolean forward = true;

			public FlipAnimation(View fromView, View toView) {
				this.fromView = fromView;
				this.toView = toView;

				setDuration(400);
				setFillAfter(false);
				setInterpolator(new AccelerateDecelerateInterpolator());
			}

			/**
			 * Must be called before the animation starts. It swaps the two views and the rotation
			 * direction, so the flip returns from the "to" view to the "from" view.
			 */
			public void reverse() {
				forward = false;
				View switchView = toView;
				toView = fromView;
				fromView = switchView;
			}

			@Override
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
				// The centre of the animated view is the pivot for the rotation below.
				centerX = width/2;
				centerY = height/2;
				camera = new Camera();
			}

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// Angle around the x-axis of the rotation at the given time. It is 
				// calculated both in radians and in the equivalent degrees.
				final double radians = Math.PI * interpolatedTime;
				float degrees = (float) (180.0 * radians / Math.PI);

				// Once we reach the midpoint in the animation, we need to hide the
				// source view and show the destination view. We also need to change
				// the angle by 180 degrees so that the destination does not come in
				// flipped around.
				if (interpolatedTime >= 0.5f) {
					// For example, at time 0.25 the angle is 45 degrees. At 0.75 it is 135 - 180 =
					// -45, so the second half turns from -90 back to 0 with the new face upright.
					degrees -= 180.f;

					fromView.setVisibility(View.GONE);
					toView.setVisibility(View.VISIBLE);
				}

				if (forward){
					degrees = -degrees; //determines direction of rotation when flip begins
				}

				final Matrix matrix = t.getMatrix();

				camera.save();
				camera.rotateX(degrees);
				camera.getMatrix(matrix);
				camera.restore();

				// Moving the origin to the centre before the rotation and back after makes the
				// view turn about its middle instead of its top-left corner.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
			}
		}
	};

	FloatingActionButton floatingimagebutton;

	private enum SETTLE_ALL_BUTTON_STATE{UNSETTLED,SETTLED};


	/**
	 * A news ticker. With at least the minimum number of items, the count is Integer.MAX_VALUE, so
	 * the list can scroll on and on while positions wrap by modulo over the items.
	 */
	private BaseAdapter mNewsfeedListAdapter = new BaseAdapter() {

		@Override  
		public int getCount() {

			return newfeedarray.size()<CommonConstants.MINIMUM_NEWS_ITEMS_REQUIRED_TO_SCROLL ? newfeedarray.size() : Integer.MAX_VALUE ;  
		}

		@Override
		public Object getItem(int position) {
			return newfeedarray.get(position%CommonConstants.TOTAL_NEWS_ITEMS_TO_SCROLL);
		}

		@Override
		public long getItemId(int position) {

			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.news_feed_list_item, container, false);
			}
			TextView newsListText = (TextView)convertView.findViewById(R.id.news_list_text);
			TextView newsListCycleGap = (TextView)convertView.findViewById(R.id.news_list_cycle_gap);

			// The gap view appears after the last item of each cycle. With 4 items, positions 3, 7
			// and 11 show it.
			if(position%newfeedarray.size() == newfeedarray.size()-1 ){
				newsListCycleGap.setVisibility(View.VISIBLE);
				newsListCycleGap.setText("");
			} else
				newsListCycleGap.setVisibility(View.GONE);

			// Fewer items than the scroll total wrap over the real item count. Otherwise positions
			// wrap over the first TOTAL_NEWS_ITEMS_TO_SCROLL items.
			if (newfeedarray.size() < CommonConstants.TOTAL_NEWS_ITEMS_TO_SCROLL) {
				newsListText.setText(newfeedarray.get(position%newfeedarray.size()).getPayeeName()+" just paid "+newfeedarray.get(position%newfeedarray.size()).getAmount()+" for group "
						+newfeedarray.get(position%newfeedarray.size()).getGroupName());
			} else {
				newsListText.setText(newfeedarray.get(position%CommonConstants.TOTAL_NEWS_ITEMS_TO_SCROLL).getPayeeName()+" just paid "+newfeedarray.get(position%CommonConstants.TOTAL_NEWS_ITEMS_TO_SCROLL).getAmount()+" for group "
						+newfeedarray.get(position%CommonConstants.TOTAL_NEWS_ITEMS_TO_SCROLL).getGroupName());
			}

			return convertView;
		}

	};

	/**
	 * One row per member who owes the owner, with their total. The row's button opens the
	 * per-group breakdown dialog.
	 */
	private BaseAdapter mToEarnListAdapterNew = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToEarnInformation==null?0:mNeedToEarnInformation.size();
		}

		@Override
		public NeedToPayEarn getItem(int position) {
			return mNeedToEarnInformation.get(position); 
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {

			final int mPositionSeleted = position;

			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.earn_list_item, container, false);
			} 

			TextView amt = (TextView)convertView.findViewById(R.id.amount);
			TextView member = (TextView)convertView.findViewById(R.id.member);
			Button detailsButton = (Button)convertView.findViewById(R.id.settleButton);
			detailsButton.setText("Details");
			
			NeedToPayEarn toEarn = getItem(position);
			amt.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",toEarn.getTotalAmount())));
			member.setText(toEarn.getMemberName());
			


			// A new listener is set on each bind, so a recycled row opens the member for its
			// current position.
			detailsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NeedToPayEarn	toEarn = getItem(mPositionSeleted);
					showToEarnDialogNew(toEarn);
				}
			});

			return convertView;
		}
	};



	/**
	 * Per-group rows of the earn dialog, read from mNeedToEarnList, which showToEarnDialogNew
	 * fills before the dialog opens.
	 */
	private BaseAdapter mToEarnDetailsAdapterNew = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToEarnList==null?0:mNeedToEarnList.size();
		}

		@Override
		public Settlement getItem(int position) {
			return mNeedToEarnList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.earn_details_dialog, container, false);
			}

			TextView amount = (TextView) convertView.findViewById(R.id.to_pay_amount);
			TextView grpName = (TextView) convertView.findViewById(R.id.to_pay_group_name);
			Settlement earning = mNeedToEarnList.get(position);
			amount.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",earning.getSettlementAmount())));
			grpName.setText(earning.getGroupName());

			return convertView;
		}
	};

	/**
	 * One row per member the owner owes, prefixed "To". The done handler notifies this adapter
	 * after each settlement so the open overlay redraws.
	 */
	private BaseAdapter mToPayListAdapterNew = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToPayInformation==null?0:mNeedToPayInformation.size();
		}

		@Override
		public NeedToPayEarn getItem(int position) {
			return mNeedToPayInformation.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {

			final int mPositionSeleted = position;

			if (convertView == null) {
				convertView = mActivity.getLayoutInflater()
						.inflate(R.layout.earn_list_item, container, false);
			} 

			TextView amt = (TextView)convertView.findViewById(R.id.amount);
			TextView member = (TextView)convertView.findViewById(R.id.member);
			Button settleButton = (Button)convertView.findViewById(R.id.settleButton);


			NeedToPayEarn toPay = getItem(position);

			amt.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",toPay.getTotalAmount())));
			member.setText(" To "+toPay.getMemberName());

			// Reads the member from the live list at click time, so the dialog is built from the
			// balances current at that moment.
			settleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NeedToPayEarn	toPay = mNeedToPayInformation.get(mPositionSeleted);
					showToPayDialogNew(toPay);
				}
			});

			return convertView; 
		}
	};


	/**
	 * Rows of the pay dialog. A tap toggles the row's mark in mPaidforSettle and flips it between
	 * its "settle" and "done" faces with the my_account pay or earn backgrounds.
	 */
	private BaseAdapter mToSettleListAdapterNew = new BaseAdapter() {

		@Override
		public int getCount() {
			return mNeedToPayList==null?0:mNeedToPayList.size();
		}

		@Override
		public Settlement getItem(int position) {
			return mNeedToPayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position+1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {

			final  int mPosition = position;
			if(convertView == null){
				convertView = mActivity.getLayoutInflater().inflate(R.layout.pay_details_dialog,container,false); 
			}
			
			TextView amount = (TextView) convertView.findViewById(R.id.to_pay_amount);
			TextView grpName = (TextView) convertView.findViewById(R.id.to_pay_group_name);
			Settlement settlement = getItem(position);

			amount.setText(String.format(getResources().getString(R.string.total_amt),
					String.format("%.2f",settlement.getSettlementAmount())));
			grpName.setText(settlement.getGroupName());

			final TextView eachSettleOption = (TextView)convertView.findViewById(R.id.settle_each);
			final TextView eachSettleDone = (TextView)convertView.findViewById(R.id.settle_done);
			final View rootLayout = convertView.findViewById(R.id.animation_group);
		
			rootLayout.setSoundEffectsEnabled(false);

			rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the other settle adapter, every tap toggles here. The settle-all loop
					// only taps rows whose mark should change.
					final FlipAnimation flipAni =  new FlipAnimation(eachSettleOption, eachSettleDone);
					if (eachSettleOption.getVisibility() == View.GONE){
						flipAni.reverse();
						mPaidforSettle.put(mPosition, 0);
						rootLayout.setBackground(getResources().getDrawable(R.drawable.my_account_earn_button));
						eachSettleOption.setBackground(getResources().getDrawable(R.drawable.my_account_earn_button));
						eachSettleDone.setBackground(getResources().getDrawable(R.drawable.my_account_earn_button));

					}else{
						mPaidforSettle.put(mPosition, 1);
						rootLayout.setBackground(getResources().getDrawable(R.drawable.my_account_pay_button));
						eachSettleOption.setBackground(getResources().getDrawable(R.drawable.my_account_pay_button));
						eachSettleDone.setBackground(getResources().getDrawable(R.drawable.my_account_pay_button));
					}
					rootLayout.startAnimation(flipAni);
					// On a single tap the settle-all button is updated at once: it reads "unsettle
					// all" exactly when every row is marked.
					if(!mAllSettleClicked){
						if(isAllMarkedForSettlement()){
							mSettleAllButton.setText(getString(R.string.btn_text_unsettle_all));
							mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.SETTLED;
						}else{
							mSettleAllButton.setText(getString(R.string.btn_text_settle_all));
							mSettleAllButtonState = SETTLE_ALL_BUTTON_STATE.UNSETTLED;
						}
					}
				}
			});

			return convertView;

		}

		// Same flip as the other settle adapter's, declared again here so this adapter's rows use
		// their own copy.
		class FlipAnimation extends Animation {
			private Camera camera;

			private View fromView;
			private View toView;

			private float centerX;
			private float centerY;

			private boolean forward = true;

			public FlipAnimation(View fromView, View toView) {
				this.fromView = fromView;
				this.toView = toView;

				setDuration(400);
				setFillAfter(false);
				setInterpolator(new AccelerateDecelerateInterpolator());
			}

			public void reverse() {
				forward = false;
				View switchView = toView;
				toView = fromView;
				fromView = switchView;
			}

			@Override
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
				centerX = width/2;
				centerY = height/2;
				camera = new Camera();
			}

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// Angle around the x-axis of the rotation at the given time. It is 
				// calculated both in radians and in the equivalent degrees.
				final double radians = Math.PI * interpolatedTime;
				float degrees = (float) (180.0 * radians / Math.PI);

				// Once we reach the midpoint in the animation, we need to hide the
				// source view and show the destination view. We also need to change
				// the angle by 180 degrees so that the destination does not come in
				// flipped around.
				if (interpolatedTime >= 0.5f) {
					// Past the midpoint the angle is shifted by -180 and the faces swap. At time
					// 1.0 the angle is 0, so the new face ends flat.
					degrees -= 180.f;

					fromView.setVisibility(View.GONE);
					toView.setVisibility(View.VISIBLE);
				}

				if (forward){
					degrees = -degrees; //determines direction of rotation when flip begins
				}

				final Matrix matrix = t.getMatrix();

				camera.save();
				camera.rotateX(degrees);
				camera.getMatrix(matrix);
				camera.restore();

				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
			}
		}
	};


	/**
	 * Runs the list calculation off the main thread, then rebuilds the chart and clears the
	 * calculating flag on the main thread.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The first load after creation builds everything. Later loads recompute the pay and
			// earn lists only when a new entry was flagged. The chart is rebuilt every time, on the
			// main thread in onPostExecute.
			if(mIsResumeAfterOnCreate){
				mIsResumeAfterOnCreate = false;
				initData();
			}else if(mIsNewEntryCreated){
				mIsNewEntryCreated = false;
				reinitData();
			}
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// All three flags are cleared here as well, so a flag set during the run does not
			// cause one more recalculation on the next resume.
			mIsCalculating = false;
			mIsResumeAfterOnCreate = false;
			mIsNewEntryCreated = false;

			// The chart is rebuilt after every load, because new entries can change the weekly
			// totals even when the lists were not recomputed.
			generateDefaultData();
			mChartView.invalidate();
			if(totalMoneySpentInLast5weeks<=0){
				if(barEmptyMessage != null)
					barEmptyMessage.setVisibility(View.VISIBLE);
			}else{
				if(barEmptyMessage != null)
					barEmptyMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Per-week details for one chart column: its total, plus the amount and category of the week's
	 * largest and smallest entry, shown in the detail card.
	 */
	private class BarChartArray{
		float totalValue ,minValue,maxValue;
		String maxCategory = "";
		String minCategory = "";
		int weekNumber;

		public void setWeekNumber(int weekNumber) {
			this.weekNumber = weekNumber;
		}

		
		/**
		 * When the cursor has several rows, the last row's amount and category win. The cursor is
		 * closed here, so callers must not reuse it.
		 */
		public void setMinValue(Cursor cr) {
			if(cr!=null){
				while(cr.moveToNext()){
					minValue = cr.getFloat(cr.getColumnIndex("result"));
					minCategory = cr.getString(cr.getColumnIndex("category"));	
				}
			}
			cr.close();
		}

		public void setMaxValue(Cursor cr) {
			if(cr!=null){
				while(cr.moveToNext()){
					maxValue = cr.getFloat(cr.getColumnIndex("result"));
					maxCategory = cr.getString(cr.getColumnIndex("category"));
				}	
			}
			cr.close();
		}

		public void setTotalValue(float totalValue) {
			this.totalValue = totalValue;
		}

		public void setMaxCategpry(String maxCategory) {
			this.maxCategory = maxCategory;
		}


		public void setMinCategpry(String minCategory) {
			this.minCategory = minCategory;
		}

		public int getWeekNumber() {
			return weekNumber;
		}

		public float getMinValue() {
			return minValue;
		}

		public float getMaxValue() {
			return maxValue;
		}

		public float getTotalValue() {
			return totalValue;
		}


		public String getMaxCategpry() {
			return maxCategory;
		}

		public String getMinCategpry() {
			return minCategory;
		}

	}


	/**
	 * Handles taps on chart columns: it finds the week's details and opens a coloured card over
	 * the chart with a circular reveal from the touch point.
	 */
	private class ValueTouchListener implements ColumnChartOnValueSelectListener {
		/**
		 * True while the card is closing, so touches on the overlay during that time do not start
		 * another close.
		 */
		boolean isAnimationStarted= false;
		float totalValue = 0F;
		float minValue = 0F;
		float maxValue = 0F; 
		int weekNumber = 0;
		String minCategoryFound = "";
		String maxCategoryFound ="";
		Calendar c = Calendar.getInstance();

		/**
		 * The week is captured when the listener is created in onCreateView. Index lookups assume
		 * the last drawn column is this week.
		 */
		int currentWeekNumber = c.get(Calendar.WEEK_OF_YEAR);

		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
			hideMenuView(); 
			weekNumber = value.getWeekNumber();
			// Counts back from the last column. With 5 columns in week 20, tapping week 18 gives 5
			// - 2 - 1 = 2, the third entry, because the columns are weeks 16 to 20.
			int index =  numColumns-(currentWeekNumber-value.getWeekNumber())-1;
			totalValue = barValues.get(index).getTotalValue();
			minValue = barValues.get(index).getMinValue();
			maxValue = barValues.get(index).getMaxValue();
			minCategoryFound = barValues.get(index).getMinCategpry();
			maxCategoryFound = barValues.get(index).getMaxCategpry();
			displayBarChartDetailView(value.getColor());
		}

		@Override
		public void onValueDeselected() {
		}


		/**
		 * Toggles the week detail card the same way the grid menu toggles. An idle animator is
		 * reversed to close the card. A running one is cancelled. With none, a non-zero colour
		 * opens the card at the touch point. Colour 0 never opens it, so touch paths pass 0 to
		 * close only.
		 */
		protected void displayBarChartDetailView(int color) {
			mRootHeight = rootView.getHeight();
			mBarChartFlc.invalidate();
			mBarChartFlc.bringToFront();

			View myView = rootView.findViewById(R.id.barChartCard);
			final TextView titleBarReveal = (TextView)rootView.findViewById(R.id.title_reveal);
			final TextView totalAmountView = (TextView)rootView.findViewById(R.id.total_amount);
			final TextView minValueView = (TextView)rootView.findViewById(R.id.min_amount);
			final TextView maxValueView = (TextView)rootView.findViewById(R.id.max_amount);
			TextView maxCategoryView = (TextView)rootView.findViewById(R.id.maxCategory);
			TextView minCategoryView = (TextView)rootView.findViewById(R.id.minCategory);

			final ImageView maxCategoryImageView = (ImageView) rootView.findViewById(R.id.max_category_image);
			final ImageView minCategoryImageView = (ImageView) rootView.findViewById(R.id.min_category_image);


			// The overlay consumes every touch, and a touch outside the card starts closing it
			// unless a close is already running.
			mBarChartFlc.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(mBarChartDetailAnimator!=null && !isAnimationStarted)
						displayBarChartDetailView(0);
					return true;
				}
			});

			if(mBarChartDetailAnimator!=null&& !mBarChartDetailAnimator.isRunning()){
				isAnimationStarted = true;
				mBarChartDetailAnimator = mBarChartDetailAnimator.reverse();
				mBarChartDetailAnimator.setDuration(200);
				mBarChartDetailAnimator.addListener(new SupportAnimator.AnimatorListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						mBarChartDetailAnimator = null;
						mBarChartFlc.setVisibility(View.GONE);
						isAnimationStarted= false;
					}

					@Override
					public void onAnimationCancel() {

					}

					@Override
					public void onAnimationRepeat() {

					}
				});
			}else{
				if(mBarChartDetailAnimator!=null){
					mBarChartDetailAnimator.cancel();
					return;
				}

				if(color==0)
					return;

				mBarChartFlc.setVisibility(View.VISIBLE);
				// The card consumes its own touches so they do not reach the overlay and close it.
				myView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) myView.getLayoutParams();
				int myViewHeight =  myView.getHeight();
				int myViewWidth =  myView.getWidth();

				// Before its first layout the card reports zero size. It then falls back to 200 dp
				// high and the screen width so the reveal radius is not zero.
				if(myViewHeight == 0){
					myViewHeight =  BrivoTraUtil.dpToPx(200);
				}
				
				if(myViewWidth == 0 ){
					myViewWidth =  BrivoTraUtil.getScreenWidth();
				}
		
				
				// Turns the touch y inside the chart into root coordinates, treating the chart as
				// ending at the root's bottom edge. The card's bottom then sits at that point.
				// With a root of 1800, a chart of 1100, a touch at 400 and a card of 500: y = 1100
				// and top margin = 600.
				int y = mRootHeight - mChartView.getHeight()+mYColumnPosition;
				lp.topMargin = y - myViewHeight;
				myView.setLayoutParams(lp);
				((CardView) myView).setCardBackgroundColor(color);

				float finalRadius = hypo(myViewWidth,  myViewHeight);
				mBarChartDetailAnimator =  ViewAnimationUtils.createCircularReveal(myView,mXColumnPosition, y, 0, finalRadius);
				mBarChartDetailAnimator.setDuration(400);
				mBarChartDetailAnimator.addListener(new SupportAnimator.AnimatorListener() {
					@Override
					public void onAnimationStart() {

					}

					@Override
					public void onAnimationEnd() {
						// The texts are filled only when the reveal ends, so they show the week
						// that was tapped even when the same card is reused.
						titleBarReveal.setText("Week No. "+weekNumber+	" ("+getStartOFWeek(weekNumber)+" to "+getEndOFWeek(weekNumber)+")");
						totalAmountView.setText("Money spent in this week Rs."+ totalValue);
						maxValueView.setText("Maximium amount Rs. "+maxValue+" on "+maxCategoryFound+".");
						minValueView.setText("Minimium amount Rs. "+minValue+" on "+minCategoryFound+".");
						maxCategoryImageView.setBackground(BrivoTraUtil.getCategoryImageDrawable(maxCategoryFound));
						minCategoryImageView.setBackground(BrivoTraUtil.getCategoryImageDrawable(minCategoryFound));
					}

					@Override
					public void onAnimationCancel() {
					}

					@Override
					public void onAnimationRepeat() {
					}
				});
			}
			
			// Runs for whichever animator the branches above left: the reversing close or the new
			// reveal.
			mBarChartDetailAnimator.setInterpolator(new AccelerateInterpolator());
			mBarChartDetailAnimator.start();
		}
	}

}
