/*
 * Shows one group or trip: its expense entries in one tab and each member's earnings and payments
 * in a second tab, with a pie chart of member contributions for groups or a cropped cover picture
 * for trips. onCreate reads the member list for the group id passed in the launching intent.
 * onResume, or onDonePressed after a change, recomputes totals through SingleGroupCalculation and
 * refills one shared expense list that the list adapter and the detail dialogs all index by row
 * position. The person and category spinners set filter flags, and getFilteredCursor turns those
 * flags into a narrower query. After every rebuild the ViewPager's height is set by hand from row
 * counts and row heights. Entries whose stored status is 0 are sent again as push messages: all of
 * them on resume when a connection is available, or one at a time from a row's retry icon. A
 * broadcast receiver refreshes the screen when such a status changes.
 */
package com.brivotra.groupsandtrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.calculations.MemberEarningsInformationInGroup;
import com.brivotra.calculations.Payment;
import com.brivotra.calculations.SingleGroupCalculation;
import com.brivotra.common.view.SlidingTabLayout;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.SendPushNotification;
import com.brivotra.shapes.PieChart;
import com.brivotra.shapes.PieModel;
import com.brivotra.util.CommonConstants;
import com.brivotra.util.BrivoTraUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragments and adapters declared inside this class are non-static inner classes that read and
 * write this activity's fields directly. Any field they touch (the expense list, the adapters, the
 * empty-message views, the height counters) is shared state between the activity and its tabs.
 */
public class GroupInformation extends AppCompatActivity {

    /**
     * Context menu item ids. onCreateContextMenu adds the entries of R.array.expense_options using
     * their index as the id, so that array must list edit, delete and details in this order for
     * the switch in handleContextMenuItemSelected to match.
     */
    public static final int CONTEXT_EDIT = 0;
    public static final int CONTEXT_DELETE = 1;
    public static final int CONTEXT_DETAILS = 2;
    public static final int EXPENSE_HEIGHT = 75;
    public static final int SUMMARY_HEIGHT = 75;
    private static final String LOG_TAG = GroupInformation.class.getSimpleName();
    Spinner PaidForSpinner;
    ImageButton imagebutton;
    ImageButton imagepicker;
    // Spinner
    Spinner whoPaidSpinner;
    ImageView imageView;
    SingleGroupCalculation mCalculationNew;
    PieChart mPieChart;
    LoadingTask mLoadingTask;
    ArrayList<String> mGroupMembers;
    Uri mCropImagedUri;
    public int mEntryType;
    GroupInformationPagerAdapter mGroupInformationPagerAdapter;
    /**
     * Colors for member names and pie slices, looked up by a member's index in mGroupMembersIds,
     * either through mMemberColor or directly by the loop counter. There are twenty entries, so
     * these lookups need a group of fewer than twenty members.
     */
    int[] DynamicColor = {
            -14816842, -30080, -5051406, -12846,
            -5908825, -11922292, -21760, -3285959,
            -6543440, -14983648, -5317, -32597,
            -9079435, -15138817, -688361, -3814679,
            -476208, -115, -8227049, -8630785};
    float[] valueformap = null;
    private ArrayList<String> mGroupDescriptionList;
    private String mGroupName;
    private int mGroupId;
    private ArrayList<Integer> mGroupMembersIds;
    private ArrayList<String> mGroupMembersCopyForSpinner;
    private ExpandableListView mExpandableListView;
    /**
     * Field separator placed between the parts of the push message text built in mClicklistener
     * and in retryAllEntries.
     */
    private String mStringDivider = "~~~";
    int covertToIntforthemeColor = 1;
    /**
     * Person id to display name. initData fills it in step with mGroupMembersIds and
     * mGroupMembers. The summary adapter and parseIds resolve ids through this map.
     */
    private HashMap<Integer, String> mIdsAndMemberNames = null;
    GroupPaymentArrayListdapter mGroupPaymentArrayListAdapter = null;
    ListView groupPaymentList = null;
    /**
     * The one list behind the expense tab. calculateTotalGroupExpense clears it and refills it in
     * place, so an adapter built over it shows the new rows after notifyDataSetChanged. Row
     * positions, positionClicked and view tags all index straight into it.
     */
    ArrayList<GroupExpenseArray> mGroupExpensesArray = new ArrayList<>();
    String[] mExpenseDetails = new String[4];
    ExpenseSummaryArraydapter mExpenseSummaryAdapter = null;
    ArrayList<MemberEarningsInformationInGroup> mMemberEarningsRecords = null;
    /**
     * Keyed by person id. calculatePerMemberContribution fills the amount and weightage maps. The
     * color map stores each member's index, which is used to pick an entry of DynamicColor.
     */
    HashMap<Integer, Float> mMemberAmount = new HashMap<>();
    HashMap<Integer, Float> mMemberWeightage = new HashMap<>();
    HashMap<Integer, Integer> mMemberColor = new HashMap<>();
    HashMap<Integer, String> mMemberMap = new HashMap<>();
    /**
     * Sum of all members' contributions. When it is zero or less, the empty messages are shown and
     * no pie slices are added.
     */
    float mtotalGroupAmount = 0f;
    float totalPerGroup = 0f;
    boolean mIsNoExpenseDone = false;
    // Calculation related parameters
    private boolean mIsResumeAfterOnCreate = true;
    private ArrayList<String> mGroupDescriptionListCopyForSpinner;
    private boolean mIsAtleastOneEntryAdded = false;
    /**
     * mIsDestroying and mIsCalculationCompleted let onDestroy and LoadingTask.onPostExecute decide
     * which of them releases the member lists and the calculator. Whichever runs second sees the
     * other's flag and does the clearing.
     */
    private boolean mIsDestroying = false;
    private boolean mIsCalculationCompleted = false;
    // Entry related parameters
    private boolean mIsCurrentEntryAdded = false;
    private String mImageFilePath;
    AddNewGroupEntry floatingImageMenubutton = null;
    // Adding floating button
    FloatingActionButton floatingimagebutton = null;
    // Setting up the toolBar
    CollapsingToolbarLayout collapsingToolbar = null;
    CoordinatorLayout coordinatorLayout = null;
    AppBarLayout appBarLayout = null;
    NestedScrollView nestedScrollView = null;
    Toolbar toolbar = null;
    // ViewPager
    ViewPager mViewPager = null;
    SlidingTabLayout mSlidingTabLayout = null;
    // Adding TabLayout
    String[] tabs = null;
    LinearLayout mSummaryLayout = null;
    LinearLayout mExpenseLayout = null;
    TextView mNoExpenseEmptyMessage = null;
    TextView mNoSummaryEmptyMessage = null;
    int numberOfEntries = 0;
    int tabPosition = 0;
    int mtabSelectedonResume = 0;
    // Do not show again dialog parameters
    private CheckBox mDoNotShowCheckBox = null;
    /**
     * Index into mGroupExpensesArray of the row last acted on. Row clicks set it from the row id,
     * the retry views set it from their tag, and onContextItemSelected sets it from the menu info.
     * Every detail, edit and delete path reads it.
     */
    public int positionClicked = 0;
    private boolean mIsContextMenuVisible = false;
    /**
     * Starts from the constant. onCreate replaces it with a dimension resource, and each laid-out
     * expense row then overwrites it with its measured height, so later height calculations use
     * the real row height.
     */
    public int eachItemExpenseHeight = EXPENSE_HEIGHT;
    public int eachItemSummaryHeight = SUMMARY_HEIGHT; // Height of each item (parent or child in expandable list view) in Summary Fragment
    public int summaryTotalHeight = eachItemSummaryHeight;
    public int parentCountExpandableList = 0;
    /**
     * Signed child count of the group last expanded (positive) or collapsed (negative), not a
     * running total. Both calculateSummaryHeight overloads add this value times the child row
     * height, so a negative value lowers the summary height.
     */
    public int childCountExpandableList = 0;
    public int TAB_TOP_MARGIN = 0;

    // Search Bar Related Paramerters
    private boolean mIsFilterBarShown = false;
    /**
     * getFilteredCursor narrows the query only when mIsFilterApplied is true and at least one of
     * the person or category flags is set. The pid and category fields hold the values chosen in
     * the spinners.
     */
    private boolean mIsFilterApplied = false;
    private boolean mIsFilteredAppliedONPerson = false;
    private int mIsFilteredAppliedposition = 0;
    private int mIsFilteredAppliedpid = 0;
    private boolean mIsFilteredAppliedONCategory = false;
    private String mIsFilteredAppliedCategoryType = "";
    private boolean mIsGroupActive;

    // Search Bar Parameters
    private InitiateSearch initiateSearch;
    private CardView card_search;
    private ImageView image_search_back;
    private ImageView clearSearch;

    // Loading Layout
    LinearLayout groupInfoLoadingView = null;
    LinearLayout completeNestedLayout = null;

    String previousMonth = "";

    // Receiver for the server update broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any server-update broadcast for entries triggers a full recompute and redraw through
            // onDonePressed.
            if (action.equals("com.brivotra.SERVER_UPDATE_ENTRY")) {
                // if register for new Entries done successfully, then update calculations
                onDonePressed();

                Bundle sourceActivityBundle = intent.getExtras();
                if (sourceActivityBundle != null) {
                    boolean isSettlement = sourceActivityBundle.getBoolean("isSettlement", false);
                }
            } else if (action.equals("com.brivotra.UPDATE_GROUP_INFORMATION")) {
                Bundle msgBundle = intent.getExtras();
                if (msgBundle != null) {
                    // For an AddingEntry message, the status carried in the message is stored for
                    // that expense before the list is redrawn, so getView shows or hides the row's
                    // retry icon according to the new status.
                    if (msgBundle.getString("action").equalsIgnoreCase("AddingEntry")) {
                        DBAdapter.updateExpenseStatusIntoGroup(msgBundle.getInt("status"), msgBundle.getInt("expenseid"), msgBundle.getInt("groupid"));
                        mGroupPaymentArrayListAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    };

    HashMap<ImageView, ProgressBar> mRetryImageMap = new HashMap<>();
    boolean mRetryAllEntries = false;
    private View mConvertView;

    /**
     * Shared by the date, amount and retry views of rows whose status is 0 (getView attaches it
     * only to those rows). Each of these views carries its row position as a tag. The three cases
     * fall into one body.
     */
    private View.OnClickListener mClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.expenseValue:
                case R.id.retry_layout:
                case R.id.date:
                    mRetryAllEntries = false;
                    // The tag was set to the row position in getView. The single-entry path clears
                    // mRetryAllEntries so that redrawn rows stop showing progress bars on every
                    // unsynced entry.
                    positionClicked = (int) v.getTag();
                    int status = DBAdapter.getGroupExpenseStatusforId(mGroupExpensesArray.get(positionClicked).getExpenseID());
                    // Status is read again here rather than taken from the row, because it may
                    // have changed since the row was drawn.
                    if (status == 0) {
                        // if server update is pending, then again send the same to Server
                        if (BrivoTraUtil.isConnectingToInternet(GroupInformation.this)) {
                            // PushNotification details
                            int ownerid = DBAdapter.getGroupOwnerIDforGroupId(mGroupId);
                            int groupid = mGroupId;
                            int localExpenseId = mGroupExpensesArray.get(positionClicked).getExpenseID();
                            long mDateInLong = mGroupExpensesArray.get(positionClicked).getExpenseDateinLong();
                            String mEmailofPayee = mGroupExpensesArray.get(positionClicked).getExpensePayeeEmail();
                            String category = mGroupExpensesArray.get(positionClicked).getDetails();
                            Float amount = mGroupExpensesArray.get(positionClicked).getTotalAmount();
                            int mNumberOfContributors = mGroupExpensesArray.get(positionClicked).getCountofContributors();
                            String membersInvolved = mGroupExpensesArray.get(positionClicked).getContributors();

                            // Seven parts joined with the divider, for example
                            // payee~~~Food~~~300.0~~~3~~~contributor emails~~~12pm~~~today. The
                            // last two parts are the fixed literals shown.
                            String message = mEmailofPayee + mStringDivider + category + mStringDivider + amount + mStringDivider + mNumberOfContributors + mStringDivider + BrivoTraUtil.getEmailIDforPid(membersInvolved) + mStringDivider + "12pm" + mStringDivider + "today";
                            new SendPushNotification(GroupInformation.this, "", "", "", String.valueOf(groupid), message, DBAdapter.getGroupNameforId(groupid), String.valueOf(ownerid), String.valueOf(localExpenseId), "NewEntry", BrivoTraUtil.getCurrentTime(), String.valueOf(mDateInLong), BrivoTraUtil.getCurrentTime(), String.valueOf(BrivoTraUtil.getCurrentDate()));
                            // Set the image progressbar
                            setRefreshActionButtonState(v, true);
                        } else {
                            Toast.makeText(GroupInformation.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // For a row that is already synced, the click is passed to the enclosing
                        // view, so that view's own click handling runs instead.
                        View parentView = (View) v.getParent();
                        parentView.performClick();
                    }
                default:
            }
        }
    };

    /**
     * The calls run in a fixed order. The database comes first, then the member data, then the
     * toolbar, search, tabs and spinners that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mIsResumeAfterOnCreate = true;
        // initData and most helpers query DBAdapter, so it is initialised before anything reads
        // from it.
        DBAdapter.init(this);
        new BrivoTraUtil(this);
        setContentView(R.layout.activity_scroll_view);

        // Read before initToolbar, which colors the collapsing toolbar and the app bar with this
        // theme value.
        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
        // initialize the PageView Adapter (Viewpager Adapter)
        mGroupInformationPagerAdapter = new GroupInformationPagerAdapter(getSupportFragmentManager());
        eachItemExpenseHeight = (int) getResources().getDimension(R.dimen.expense_each_item_height);
        // Must run before initToolbar, which sets the title from mGroupName, and before the
        // spinner setup below, which copies mGroupMembers.
        initData();
        // initiate the toolBar
        initToolbar();
        //toolbar initiate search.
        initiateSearch = new InitiateSearch();
        card_search = (CardView) findViewById(R.id.card_search);
        image_search_back = (ImageView) findViewById(R.id.image_search_back);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);
        // Attaches listeners to the toolbar, so it must come after initToolbar has assigned the
        // toolbar field.
        InitiateSearch();
        HandleSearch();
        // Get the various tab we have to show in this Activity
        tabs = getResources().getStringArray(R.array.group_tabs_name);
        imageView = (ImageView) findViewById(R.id.graphView);

        floatingImageMenubutton = (AddNewGroupEntry) findViewById(R.id.floatingButton);

        // Loading Layout
        this.groupInfoLoadingView = (LinearLayout) findViewById(R.id.groupInfoLoadingLayout);
        this.completeNestedLayout = (LinearLayout) findViewById(R.id.nestedLayout);


        //set the viewPager and SlidingTabLayout
        mViewPager = (ViewPager) findViewById(R.id.group_information_tabs);
        mViewPager.setAdapter(mGroupInformationPagerAdapter);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Two tabs, matching GroupInformationPagerAdapter.getCount: position 0 is expenses and
        // position 1 is the summary.
        mSlidingTabLayout.setTabCount(2);
        mSlidingTabLayout.setViewPager(mViewPager);
        imagepicker = (ImageButton) findViewById(R.id.imagepicker);
        mSlidingTabLayout.setBackgroundColor(BrivoTraUtil.getPrimarythemeDarker(getApplicationContext(), covertToIntforthemeColor));
        imagepicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectimage();
            }
        });
        // onPause stores the current tab here, and onResume and updateUI use it to choose which
        // height formula sizes the pager.
        mtabSelectedonResume = 0;// To keep the selected tab in memory
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Also read by onPrepareOptionsMenu and onFilterApply, so the filter menu item and
                // filter relayouts follow the visible tab.
                tabPosition = position;
                LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int width = mViewPager.getWidth();
                float height = 0f;
                if (tabPosition == 1) {
                    // Summary tab: the height comes from the member and child row counts, with the
                    // screen-based floor applied.
                    summaryTotalHeight = calculateSummaryHeight();
                    height = summaryTotalHeight;
                    // The filter bar belongs to the expense tab, so it is closed and every filter
                    // is reset when the summary tab is shown.
                    if (mIsFilterBarShown) {
                        InitiateSearch.handleToolBar(GroupInformation.this, card_search, toolbar);
                        mIsFilterBarShown = false;
                        whoPaidSpinner.setSelection(0);
                        PaidForSpinner.setSelection(0);
                        // Set related parameters
                        mIsFilteredAppliedONPerson = false;
                        if (!mIsFilteredAppliedONCategory) {
                            mIsFilterApplied = false;
                        }
                        mIsFilteredAppliedONCategory = false;
                        // Trace: ONPerson has just been set to false, so this check always passes
                        // and mIsFilterApplied ends false whatever the previous state was. The
                        // next cursor from getFilteredCursor is therefore unfiltered.
                        if (!mIsFilteredAppliedONPerson) {
                            mIsFilterApplied = false;
                        }
                        onFilterApply();

                    }
                } else {
                    // Expense Tab is selected
                    if (mGroupPaymentArrayListAdapter != null) {
                        numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
                    }
                    // Space below the action bar and tab strip. For example, a 1920 screen with a
                    // 168 action bar and a 144 tab strip leaves 1608.
                    int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
                    int expenseHeightDependingUponNumberofEntries = eachItemExpenseHeight * numberOfEntries;
                    // Set the height of the viewpager
                    if (expenseHeightDependingUponNumberofEntries < totalScreenHeightDevoidOfActionbarAndTabHeader) {
                        height = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
                    } else {
                        height = (eachItemExpenseHeight * numberOfEntries) + (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full);
                    }
                }
                groupIntoLayoutHeight.width = width;
                groupIntoLayoutHeight.height = (int) height;
                groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
                mViewPager.setLayoutParams(groupIntoLayoutHeight);
                // Makes onPrepareOptionsMenu run again, so the filter action appears only on the
                // expense tab.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        whoPaidSpinner = (Spinner) findViewById(R.id.spinnerwhoPaid);
        PaidForSpinner = (Spinner) findViewById(R.id.spinnerPaidFor);

        mGroupMembersCopyForSpinner = new ArrayList<String>();

        // For who paid spinner
        mGroupMembersCopyForSpinner.add("Who Paid");
        for (int i = 0; i < mGroupMembers.size(); i++) {
            mGroupMembersCopyForSpinner.add(mGroupMembers.get(i));
        }

        // Creating adapter for spinner
        ArrayAdapter<String> WhoPaidAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mGroupMembersCopyForSpinner);

        // Drop down layout style - list view with radio button
        WhoPaidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        whoPaidSpinner.setAdapter(WhoPaidAdapter);

        //Who paid spinner listener
        whoPaidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    mIsFilterApplied = true;
                    mIsFilteredAppliedONPerson = true;
                    // Undoes the label offset. Picking spinner position 2 selects
                    // mGroupMembersIds.get(1), the second member, which lines up because initData
                    // fills both lists in the same order.
                    mIsFilteredAppliedpid = mGroupMembersIds.get(position - 1);
                    onFilterApply();
                } else {
                    // Back on the label: the person filter is dropped, and the overall flag is
                    // cleared only if no category filter is still active.
                    mIsFilteredAppliedONPerson = false;
                    if (!mIsFilteredAppliedONCategory) {
                        mIsFilterApplied = false;
                    }
                    onFilterApply();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // For paid for spinner
        mGroupDescriptionList = new ArrayList<String>();

        // Gives the summary adapter the list the calculator holds at this point. initCalculations
        // in onResume reassigns it after calculateGroupSummary has run.
        mMemberEarningsRecords = mCalculationNew.getMemberEarningsInGroup();
    }

    //image picker
    private void selectimage() {
        {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            // create intent with CAPTURE ACTION
            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Create a chooser from the Gallery Intent
            Intent chooserIntent = Intent.createChooser(intent, "Select or take a new Picture");

            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

            startActivityForResult(chooserIntent, CommonConstants.RESULT_LOAD_IMG);

        }
    }

    /**
     * Starts the system crop action on the picked picture and writes the result into a file named
     * after this group. The result comes back under RESULT_CROP_IMG.
     */
    private void performCrop(Uri picUri) {
        // call the standard crop action intent
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri of image
        cropIntent.setDataAndType(picUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");

        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", (imageView.getWidth() / imageView.getHeight()));
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 512);
        cropIntent.putExtra("outputY", 512);

        // retrieve data on return
        cropIntent.putExtra("return-data", false);

        // CROP_ plus the group id, so each group keeps a single crop file that is replaced on
        // every new pick.
        File f = createNewFile("CROP_");
        mImageFilePath = f.toString();
        // The path is saved before the crop runs. onResume and updateUI decode the file at the
        // stored path, so whatever the crop writes there is shown when this activity resumes.
        DBAdapter.updateGroupImage(mGroupId, mImageFilePath);
        try {
            f.createNewFile();
        } catch (IOException ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }

        mCropImagedUri = Uri.fromFile(f);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);
        // start the activity
        startActivityForResult(cropIntent, CommonConstants.RESULT_CROP_IMG);
    }

    /**
     * Returns a file under a folder named after the app on external storage, named prefix plus
     * group id plus .jpg. A null or empty prefix falls back to IMG_.
     */
    private File createNewFile(String prefix) {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        String folderName = getResources().getString(R.string.app_name);
        File newDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + folderName);
        if (!newDirectory.exists()) {
            if (newDirectory.mkdir()) {
                // Directory Created
            }
        }
        // Example: prefix CROP_ and group 7 give CROP_7.jpg.
        File file = new File(newDirectory, (prefix + mGroupId + ".jpg"));
        // An existing file is deleted and recreated empty, so a new picture always overwrites the
        // previous one for this group and prefix.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The back arrow on the filter card closes it, returns both spinners to their label entries,
     * restores the group title, clears every filter flag (the same trace as in onPageSelected) and
     * relays out the list.
     */
    private void HandleSearch() {

        image_search_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitiateSearch.handleToolBar(GroupInformation.this, card_search, toolbar);
                mIsFilterBarShown = false;
                whoPaidSpinner.setSelection(0);
                PaidForSpinner.setSelection(0);
                collapsingToolbar.setTitle(mGroupName);
                // Set related parameters
                mIsFilteredAppliedONPerson = false;
                if (!mIsFilteredAppliedONCategory) {
                    mIsFilterApplied = false;
                }
                mIsFilteredAppliedONCategory = false;
                if (!mIsFilteredAppliedONPerson) {
                    mIsFilterApplied = false;
                }
                onFilterApply();

            }
        });

    }


    /**
     * Wires the toolbar's filter action to open the search card, and the clear icon to close it
     * and reset every filter.
     */
    private void InitiateSearch() {

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_filter:
                        InitiateSearch.handleToolBar(GroupInformation.this, card_search, toolbar);
                        mIsFilterBarShown = true;
                        break;
                }
                // Returns false so the click is not reported as consumed here.
                return false;
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InitiateSearch.handleToolBar(GroupInformation.this, card_search, toolbar);
                // Setting both spinners to position 0 also triggers their listeners, which clear
                // their own flags and call onFilterApply again.
                whoPaidSpinner.setSelection(0);
                PaidForSpinner.setSelection(0);
                mIsFilterBarShown = false;
                // Set related parameters
                mIsFilteredAppliedONPerson = false;
                if (!mIsFilteredAppliedONCategory) {
                    mIsFilterApplied = false;
                }
                mIsFilteredAppliedONCategory = false;
                if (!mIsFilteredAppliedONPerson) {
                    mIsFilterApplied = false;
                }
                onFilterApply();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Called again after invalidateOptionsMenu in onPageSelected. It shows the filter action only
     * on tab 0 and sets the collapsing title again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (tabPosition == 0) {
            menu.findItem(R.id.action_filter).setVisible(true);
        } else {
            menu.findItem(R.id.action_filter).setVisible(false);
        }
        collapsingToolbar.setTitle(mGroupName);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both home ids close the screen. The filter id opens the search card, the same path as the
     * toolbar listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.homeAsUp:
                finish();
                break;
            case R.id.action_filter:
                InitiateSearch.handleToolBar(GroupInformation.this, card_search, toolbar);
                mIsFilterBarShown = true;
                break;

        }
        return false;
    }

    private void printGroupExpeneArray() {
        if (mGroupExpensesArray != null) {
            for (int i = 0; i < mGroupExpensesArray.size(); i++) {
                GroupExpenseArray ge = mGroupExpensesArray.get(i);
            }
        }
    }

    /**
     * Acts on the row at positionClicked. Returns false only for an index outside the three
     * context constants.
     */
    private boolean handleContextMenuItemSelected(MenuItem item,
                                                  int menuItemIndex, String menuItemName) {
        boolean returnVal = true;
        switch (menuItemIndex) {
            case CONTEXT_EDIT:
                // Edit the Expenses of this group
                Cursor cr = getFilteredCursor(mGroupId);
                cr.moveToPosition(positionClicked);
                int pid = cr.getInt(cr.getColumnIndex("group_expense_person_id"));
                int expenseid = cr.getInt(cr.getColumnIndex("group_expense_id"));
                String description = cr.getString(cr.getColumnIndex("group_expense_type"));
                float totalPerTransaction = cr.getFloat(cr.getColumnIndex("group_expense_value"));
                int count = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));
                String contributors = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
                String oldTime = cr.getString(cr.getColumnIndex("group_expense_time"));
                long oldDate = cr.getLong(cr.getColumnIndex("group_expense_date"));
                Intent intent = new Intent();
                intent.putExtra("from-edit", true);
                intent.putExtra("group_id", mGroupId + "");
                intent.putExtra("group_name", mGroupName);
                intent.putExtra("person_id", pid + "");
                intent.putExtra("description", description);
                intent.putExtra("totalPerTransaction", totalPerTransaction + "");
                intent.putExtra("contributors", contributors);
                intent.putExtra("position", expenseid);
                // The edit form is filled from the cursor row, including the old time and date, so
                // the entry being edited keeps its original timestamp.
                floatingImageMenubutton.onEditClick(description, totalPerTransaction, pid, contributors, expenseid, mGroupId, mGroupName, oldTime, oldDate);

                break;

            case CONTEXT_DELETE:
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle("Delete Entry");
                ad.setMessage("Are you sure you want to delete this entry ?");
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The item is taken from the adapter, which is backed by
                        // mGroupExpensesArray, at the same position the context menu recorded.
                        GroupExpenseArray g = mGroupPaymentArrayListAdapter.getItem(positionClicked);
                        int expenseid = g.getExpenseID();
                        float amount = g.getTotalAmount();
                        // Delete the Member's Expense.
                        if (DBAdapter.deleteMemberExpensesInGroupCursorForPosition(expenseid) == 0) {
                            DBAdapter.deleteMemberExpensesInGroup(expenseid);
                        }
                        // The week of year and day of month come from the entry's own date. For
                        // example, an entry dated the 15th gives day 15, so the chart correction
                        // lands in the period where the entry was counted.
                        Calendar OldCalender = Calendar.getInstance();
                        OldCalender.setTimeInMillis(g.getExpenseDateinLong());
                        int oldWeekOfYear = OldCalender.get(Calendar.WEEK_OF_YEAR);
                        int oldDayOfMonth = OldCalender.get(Calendar.DAY_OF_MONTH);

                        // Only an entry paid by the device owner is taken back out of the bar
                        // chart, by inserting the negative of its amount.
                        if (g.getExpensePayeeEmail().equalsIgnoreCase(DBAdapter.getOwnerEmail())) {
                            DBAdapter.insertExpenseIntoBarChart(-g.getTotalAmount(), g.getDetails(), oldWeekOfYear, null, oldDayOfMonth);
                        }
                        DBAdapter.insertExpenseIntoRecentActivities(-1, "", 0, amount, 0, 0, 1, 0, 0, BrivoTraUtil.getCurrentTime(), BrivoTraUtil.getCurrentDate(), 0, mGroupId);
                        // The row is removed and the list redrawn at once. mIsCurrentEntryAdded is
                        // then set so that onDonePressed's initCalculations actually recomputes
                        // and refills the list from the database.
                        mGroupExpensesArray.remove(positionClicked);
                        mGroupPaymentArrayListAdapter.notifyDataSetChanged();
                        mIsCurrentEntryAdded = true;
                        onDonePressed();
                        // Send push notification about the deleted entry
                        String message = g.getExpensePayeeEmail();
                        int ownerid = DBAdapter.getGroupOwnerIDforGroupId(mGroupId);
                        // The push for the deletion carries the server-side id looked up from the
                        // owner id and the local expense id, not the local id used by the NewEntry
                        // messages.
                        int serverId = DBAdapter.getExpenseServerIdForLocalId(ownerid, expenseid);
                        new SendPushNotification(GroupInformation.this, "", "", "", String.valueOf(mGroupId), message, DBAdapter.getGroupNameforId(mGroupId), String.valueOf(ownerid), String.valueOf(serverId), "DeleteEntry", "", "", BrivoTraUtil.getCurrentTime(), String.valueOf(BrivoTraUtil.getCurrentDate()));
                    }


                });
                ad.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.show();
                break;
            case CONTEXT_DETAILS:
                showDetails();
                break;
            default:
                returnVal = false;
                break;
        }
        return returnVal;
    }

    /**
     * Builds the read-only detail dialog used for inactive groups. The rows are: payer and amount,
     * category, numbered contributor names, and the per-head share.
     */
    private void showExpenseDetails() {
        ArrayList<String> payMentList = new ArrayList<String>();
        // Capitalises only the first letter of the payer name, for example "ravi" becomes "Ravi".
        // An empty name would make substring(0, 1) throw.
        String payeeName = mGroupExpensesArray.get(positionClicked).getPayeeName().substring(0, 1).toUpperCase() + mGroupExpensesArray.get(positionClicked).getPayeeName().substring(1);
        int countNumber = mGroupExpensesArray.get(positionClicked).getCountofContributors();
        String contributorsArray = mGroupExpensesArray.get(positionClicked).getContributors();
        String detailedDescription = mGroupExpensesArray.get(positionClicked).getDetails();
        String amoountpaid = mGroupExpensesArray.get(positionClicked).getTotalAmount() + "";

        // Contributor ids are stored joined by underscores. "3_5_" splits into "3" and "5"; the
        // blank piece is skipped below, and the numbering runs 1, 2 over the real ids.
        String[] ids = contributorsArray.split("_");

        payMentList.add(payeeName + " paid Rs. " + amoountpaid + " for " + countNumber + " persons.");
        payMentList.add("Paid for:  " + detailedDescription);


        //To set the names in the String array
        StringBuilder names = new StringBuilder();
        names.append("Name of Contributors\n");
        int ind = 1;
        for (String id : ids) {
            if (!id.trim().isEmpty()) {
                names.append(ind + ".  " + DBAdapter.getPersonNameforId(Integer.parseInt(id)) + "\n");
                ind++;
            }
        }
        payMentList.add(names.toString());
        payMentList.add("Each pays Rs. " + mGroupExpensesArray.get(positionClicked).getAmountPerHead());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Detailed Information");
        dialog.setItems(payMentList.toArray(new CharSequence[payMentList.size()]), null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        dialog.show();
    }

    /**
     * Settlement rows keep a single person id in the contributors field. It is parsed whole and
     * shown as the person the payer settled with, followed by the amount and the formatted date.
     */
    private void showSettleMentDetails() {
        ArrayList<String> payMentList = new ArrayList<String>();
        String payeeName = mGroupExpensesArray.get(positionClicked).getPayeeName().substring(0, 1).toUpperCase() + mGroupExpensesArray.get(positionClicked).getPayeeName().substring(1);
        String contributorsArray = mGroupExpensesArray.get(positionClicked).getContributors();
        String amoountpaid = mGroupExpensesArray.get(positionClicked).getTotalAmount() + "";
        String date = mGroupExpensesArray.get(positionClicked).getExpenseDate();

        String paidTo = "";
        // A blank contributors field leaves the settled-with name empty instead of parsing it.
        if (!contributorsArray.trim().isEmpty()) {
            paidTo = DBAdapter.getPersonNameforId(Integer.parseInt(contributorsArray));
        }

        payMentList.add(payeeName + " has done settlement with " + paidTo);
        payMentList.add("Amount Rs. " + amoountpaid);
        payMentList.add(date);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Detailed Information");
        dialog.setItems(payMentList.toArray(new CharSequence[payMentList.size()]), null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        dialog.show();
    }

    /**
     * Same dialog as showExpenseDetails. It is used for the context menu's details item and for
     * rows whose status is 0.
     */
    private void showDetails() {
        ArrayList<String> payMentList = new ArrayList<String>();
        String payeeName = mGroupExpensesArray.get(positionClicked).getPayeeName().substring(0, 1).toUpperCase() + mGroupExpensesArray.get(positionClicked).getPayeeName().substring(1);
        int countNumber = mGroupExpensesArray.get(positionClicked).getCountofContributors();
        String contributorsArray = mGroupExpensesArray.get(positionClicked).getContributors();
        String detailedDescription = mGroupExpensesArray.get(positionClicked).getDetails();
        String amoountpaid = mGroupExpensesArray.get(positionClicked).getTotalAmount() + "";

        String[] ids = contributorsArray.split("_");

        payMentList.add(payeeName + " paid Rs. " + amoountpaid + " for " + countNumber + " persons.");
        payMentList.add("Paid for:  " + detailedDescription);


        //To set the names in the String array
        StringBuilder names = new StringBuilder();
        names.append("Name of Contributors\n");
        int ind = 1;
        for (String id : ids) {
            if (!id.trim().isEmpty()) {
                names.append(ind + ".  " + DBAdapter.getPersonNameforId(Integer.parseInt(id)) + "\n");
                ind++;
            }
        }
        payMentList.add(names.toString());
        payMentList.add("Each pays Rs. " + mGroupExpensesArray.get(positionClicked).getAmountPerHead());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Detailed Information");
        dialog.setItems(payMentList.toArray(new CharSequence[payMentList.size()]), null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        dialog.show();
    }

    /**
     * Height for the summary tab. It is the full-entry padding, plus the summary row height times
     * the number of rows, plus childCountExpandableList child rows, and it never goes below the
     * screen-based floor.
     */
    private int calculateSummaryHeight() {
        int summaryHeight = 0;
        if (mExpandableListView != null) {
            // After the summary tab exists, the row count is the expandable list's count. Before
            // that, it falls back to the number of members.
            parentCountExpandableList = mExpandableListView.getCount();
        } else {
            parentCountExpandableList = mGroupMembers.size();
        }
        // Example: 4 rows of 150 with 60 padding give 660, then 3 child rows of 100 add 300, for
        // 960 before the floor check.
        summaryHeight += (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full) + (int) getResources().getDimension(R.dimen.summary_each_item_height) * parentCountExpandableList;
        summaryHeight += childCountExpandableList * (int) getResources().getDimension(R.dimen.summary_each_child_item_height);
        // Total available space after subtracting the Action Bar and Sliding Tab
        int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
        // Fill at least the available screen height
        if (summaryHeight < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
            summaryHeight = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
        }

        return summaryHeight;
    }

    /**
     * Height after an expand (isParent 1) or a collapse (0). Unlike the other overload, it adds no
     * full-entry padding.
     */
    private int calculateSummaryHeight(int isParent) {

        int summaryHeight = 0;
        if (mExpandableListView != null) {
            parentCountExpandableList = mExpandableListView.getCount();
        } else {
            parentCountExpandableList = mGroupMembers.size();
        }
        // Example: if getCount reports 7 rows while 3 of them are the children just expanded, the
        // parent count becomes 4. The height is then 4 summary rows plus 3 child rows.
        if (isParent == 1) {
            // need to reduce the parent height so that the camputation is done for parentheight + change in childheight rather than parentHeight*(childheight + 1)
            parentCountExpandableList -= childCountExpandableList;
        }
        summaryHeight += (int) getResources().getDimension(R.dimen.summary_each_item_height) * parentCountExpandableList;
        summaryHeight += childCountExpandableList * (int) getResources().getDimension(R.dimen.summary_each_child_item_height);
        int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);

        if (summaryHeight < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
            summaryHeight = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
        }


        return summaryHeight;
    }

    /**
     * Full refresh after any change to entries. The category spinner is rebuilt, the old
     * calculation cleared, totals recomputed, the views redrawn, and then flags are written for
     * other screens.
     */
    public void onDonePressed() {
        // initCalculations recomputes only when this flag or mIsResumeAfterOnCreate is set, so it
        // must be set before the call below.
        mIsCurrentEntryAdded = true;
        initSpinner();
        mCalculationNew.clearCalculations();
        initCalculations();
        updateUI();
        // Update the all activity
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Groups set two preference flags and trips one. Any other entry type writes no flags.
        switch (mEntryType) {
            case CommonConstants.TYPE_GROUP:
                sharedpreferences.edit().putBoolean("pref_group_new_expense_added", true).apply();
                sharedpreferences.edit().putBoolean("pref_update_need_to_pay_earn", true).apply();
                break;
            case CommonConstants.TYPE_TRIP:
                sharedpreferences.edit().putBoolean("pref_trip_new_expense_added", true).apply();
                break;
            default:
        }
        sharedpreferences.edit().commit();
    }

    /**
     * Only RESULT_LOAD_IMG is handled here. The cropped file is shown through the path stored by
     * performCrop when onResume decodes it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CommonConstants.RESULT_LOAD_IMG:
                try {
                    if (requestCode == CommonConstants.RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        // A camera with no output file returns its picture in the extras instead
                        // of a uri. It is saved as a full-quality JPEG to IMG_ plus the group id,
                        // and that file is cropped.
                        if (selectedImage == null) {
                            // A camera given no output file answers with the picture itself: keep it in a file to crop
                            File shot = createNewFile("IMG_");
                            java.io.FileOutputStream out = new java.io.FileOutputStream(shot);
                            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            performCrop(Uri.fromFile(shot));
                            break;
                        }
                        // A gallery pick is resolved to a file path through the MediaStore data
                        // column. performCrop then replaces mImageFilePath with the crop file
                        // path, so the value read here lasts only until that call.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        mImageFilePath = cursor.getString(columnIndex);
                        cursor.close();
                        performCrop(selectedImage);
                    } else {
                        Toast.makeText(this, "You haven't picked Image",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }

    /**
     * The body is empty and super is not called, so neither these fields nor the default view
     * state are written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }


    /**
     * Rebuilds the category spinner from the database on each call, with a fresh adapter and
     * listener, so categories added since the last call appear in it.
     */
    private void initSpinner() {

        mGroupDescriptionListCopyForSpinner = new ArrayList<String>();
        mGroupDescriptionListCopyForSpinner.clear();
        // Index 0 is the label, so category k of mGroupDescriptionList sits at spinner position k
        // + 1.
        mGroupDescriptionListCopyForSpinner.add("PaidFor");
        mGroupDescriptionList = DBAdapter.getGroupDescriptionList(mGroupId);
        for (int i = 0; i < mGroupDescriptionList.size(); i++) {
            mGroupDescriptionListCopyForSpinner.add(mGroupDescriptionList.get(i));
        }
        // Creating adapter for spinner
        ArrayAdapter<String> PaidForAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mGroupDescriptionListCopyForSpinner);

        // Drop down layout style - list view with radio button
        PaidForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        PaidForSpinner.setAdapter(PaidForAdapter);
        //Paid for spinner listener
        PaidForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    mIsFilterApplied = true;
                    mIsFilteredAppliedONCategory = true;
                    // The category text is read from the spinner copy at the chosen position, so
                    // the label offset needs no adjustment here.
                    mIsFilteredAppliedCategoryType = mGroupDescriptionListCopyForSpinner.get(position);
                    onFilterApply();
                } else {
                    // Back on the label: the category filter is dropped, and the overall flag is
                    // cleared only if no person filter remains.
                    mIsFilteredAppliedONCategory = false;
                    if (!mIsFilteredAppliedONPerson) {
                        mIsFilterApplied = false;
                    }
                    onFilterApply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs each time the screen comes back. All of the work runs before super.onResume at the end.
     */
    @Override
    protected void onResume() {
        mIsGroupActive = DBAdapter.isGroupActive(mGroupId);
        // An inactive group gets a disabled add button. Its owner notice is shown on every resume
        // until the user ticks the box in that dialog.
        if (!mIsGroupActive) {
            floatingImageMenubutton.setEnabled(false);
            if (DBAdapter.getGroupDeletionStatus(mGroupId) != CommonConstants.GROUP_STATUS_DEACTIVATED_AND_NOTIFIED) {
                showDoNotShowDialog();
            }
        } else {
            floatingImageMenubutton.setEnabled(true);
        }
        // The same receiver is registered for two actions. onPause unregisters it.
        registerReceiver(mMessageReceiver, new IntentFilter("com.brivotra.SERVER_UPDATE_ENTRY"));
        registerReceiver(mMessageReceiver, new IntentFilter("com.brivotra.UPDATE_GROUP_INFORMATION"));
        // Recomputes only on the first resume or after a change. See mIsResumeAfterOnCreate.
        initCalculations();

        initSpinner();

        // Resend the entries not yet synced with the server
        if (BrivoTraUtil.isConnectingToInternet(this)) {
            retryAllEntries();
        }

        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
        if (imagebutton != null) {
            imagebutton.setBackground(BrivoTraUtil.fabBackgroundColor(this, covertToIntforthemeColor));
        }


        // A total of zero or less counts as no expenses, and both tabs' empty messages are shown
        // in the theme color. Those views exist only after the fragments are created, which is why
        // they are null-checked.
        if (mtotalGroupAmount <= 0) {
            // There is no entry added and hence show "There is no expense done"
            if (mNoExpenseEmptyMessage != null) {
                mNoExpenseEmptyMessage.setVisibility(View.VISIBLE);
                mNoExpenseEmptyMessage.setTextColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));
            }
            if (mNoSummaryEmptyMessage != null) {
                mNoSummaryEmptyMessage.setVisibility(View.VISIBLE);
                mNoSummaryEmptyMessage.setTextColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));
            }
        } else {
            if (mNoExpenseEmptyMessage != null) {
                mNoExpenseEmptyMessage.setVisibility(View.GONE);
            }
            if (mNoSummaryEmptyMessage != null) {
                mNoSummaryEmptyMessage.setVisibility(View.GONE);
            }
        }

        if (mEntryType == CommonConstants.TYPE_GROUP) {
            mPieChart = (PieChart) findViewById(R.id.piechart);
            mPieChart.clearChart();
            if (mtotalGroupAmount > 0) {
                for (int i = 0; i < mGroupMembersIds.size(); i++) {
                    // One slice per member, in member order. The label is the name, the size comes
                    // from the weightage, and the color is DynamicColor[i]. The total and the
                    // member's amount are passed as strings.
                    mPieChart.addPieSlice(new PieModel(mGroupMembers.get(i), mMemberWeightage.get(mGroupMembersIds.get(i)),
                            DynamicColor[i], mtotalGroupAmount + "", "" + mMemberAmount.get(mGroupMembersIds.get(i))));
                }
            }
            mPieChart.setVisibility(View.VISIBLE);
        } else if (mEntryType == CommonConstants.TYPE_TRIP) {
            // Trips show the picture at the path stored by performCrop. A missing or unreadable
            // file decodes to null and leaves the image unchanged.
            mImageFilePath = DBAdapter.getGroupImagePathforId(mGroupId);
            Bitmap myBitmap = BitmapFactory.decodeFile(mImageFilePath);
            if (myBitmap != null) {
                float ratio = (float) myBitmap.getWidth() / myBitmap.getHeight();

                // The bitmap is scaled to its own width and height, so the image is shown at its
                // decoded size.
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), true);
                imageView.setImageBitmap(scaleBitmap);
            }
            imagepicker.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        if (mGroupPaymentArrayListAdapter != null) {
            mGroupPaymentArrayListAdapter.notifyDataSetChanged();
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
        }
        if (mExpenseSummaryAdapter != null) {
            mExpenseSummaryAdapter.notifyDataSetChanged();
        }
        summaryTotalHeight = calculateSummaryHeight();
        LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        float height = 0f;
        if (mGroupPaymentArrayListAdapter != null) {
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
        }
        // The tab saved in onPause chooses the formula: the summary height for tab 1, otherwise
        // the expense row formula shown in onPageSelected.
        if (mtabSelectedonResume == 1) {
            numberOfEntries = mGroupMembers.size();
            height = summaryTotalHeight;
        } else {
            if (mGroupPaymentArrayListAdapter != null) {
                numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
            }
            int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
            int expenseHeightDependingUponNumberofEntries = eachItemExpenseHeight * numberOfEntries;
            // Set the height of the viewpager correctly
            if (expenseHeightDependingUponNumberofEntries < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
                height = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
            } else {
                height = (eachItemExpenseHeight * numberOfEntries) + (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full);
            }

        }

        groupIntoLayoutHeight.width = width;
        groupIntoLayoutHeight.height = (int) height;
        groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
        mViewPager.setLayoutParams(groupIntoLayoutHeight);
        super.onResume();
    }

    /**
     * Tells the user the group was deactivated, naming the group and its owner. The title word is
     * group or trip according to the entry type.
     */
    private void showDoNotShowDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);


        LayoutInflater adbInflater = this.getLayoutInflater();
        View dialogLayout = adbInflater.inflate(R.layout.dialog_with_checkbox_layout, null);
        ScrollView scrollView = (ScrollView) dialogLayout.findViewById(R.id.doNotShowDialogScrollView);
        scrollView.setVisibility(View.GONE);
        mDoNotShowCheckBox = (CheckBox) dialogLayout.findViewById(R.id.skip);
        TextView body = (TextView) dialogLayout.findViewById(R.id.body);
        adb.setView(dialogLayout);
        body.setText(String.format(getString(R.string.group_delete_notification_dialog_msg), mGroupName, DBAdapter.getGroupOwnerName(mGroupId)));
        switch (mEntryType) {
            case CommonConstants.TYPE_GROUP:
                adb.setTitle(String.format(getString(R.string.group_delete_notification_dialog_title), getString(R.string.group)));
                break;
            case CommonConstants.TYPE_TRIP:
                adb.setTitle(String.format(getString(R.string.group_delete_notification_dialog_title), getString(R.string.trip)));
                break;
            default:
                break;
        }
        adb.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ticking the box stores the notified status. onResume checks for that
                        // status and stops showing this dialog.
                        if (mDoNotShowCheckBox.isChecked()) {
                            DBAdapter.updateGroupDeletionStatus(mGroupId, CommonConstants.GROUP_STATUS_DEACTIVATED_AND_NOTIFIED, -1L);
                        }
                        dialog.dismiss();
                    }
                });
        adb.show();
    }

    /**
     * Rebuilds the expense list through the current filter flags and resizes the pager to match.
     * It does nothing while the summary tab is selected.
     */
    public void onFilterApply() {
        if (tabPosition == 0) {
            calculateTotalGroupExpense(mGroupId);
            if (mGroupPaymentArrayListAdapter != null) {
                mGroupPaymentArrayListAdapter.notifyDataSetChanged();
                numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
            }
            // Only the height and top margin are set, so the width stays at the WRAP_CONTENT given
            // to the constructor.
            LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT); // with height to be changed
            float height = 0f;
            int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
            int expenseHeightDependingUponNumberofEntries = eachItemExpenseHeight * numberOfEntries;
            // Set the height of the viewpager
            if (expenseHeightDependingUponNumberofEntries < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
                height = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
            } else {
                height = (eachItemExpenseHeight * numberOfEntries) + (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full);
            }

            groupIntoLayoutHeight.height = (int) height;
            groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
            mViewPager.setLayoutParams(groupIntoLayoutHeight);
        }
    }

    /**
     * Redraws after onDonePressed. It is the same work as the middle of onResume, except that the
     * pager width is the pager's current width instead of MATCH_PARENT.
     */
    private void updateUI() {
        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
        if (mtotalGroupAmount <= 0) {
            // There is no entry added and hence show "There is no expense done"
            if (mNoExpenseEmptyMessage != null) {
                mNoExpenseEmptyMessage.setVisibility(View.VISIBLE);
                mNoExpenseEmptyMessage.setTextColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));
            }
            if (mNoSummaryEmptyMessage != null) {
                mNoSummaryEmptyMessage.setVisibility(View.VISIBLE);
                mNoSummaryEmptyMessage.setTextColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));
            }
        } else {
            if (mNoExpenseEmptyMessage != null) {
                mNoExpenseEmptyMessage.setVisibility(View.GONE);
            }
            if (mNoSummaryEmptyMessage != null) {
                mNoSummaryEmptyMessage.setVisibility(View.GONE);
            }
        }

        if (mEntryType == CommonConstants.TYPE_GROUP) {
            mPieChart = (PieChart) findViewById(R.id.piechart);
            mPieChart.clearChart();
            if (mtotalGroupAmount > 0) {
                for (int i = 0; i < mGroupMembersIds.size(); i++) {
                    mPieChart.addPieSlice(new PieModel(mGroupMembers.get(i), mMemberWeightage.get(mGroupMembersIds.get(i)),
                            DynamicColor[i], mtotalGroupAmount + "", "" + mMemberAmount.get(mGroupMembersIds.get(i))));
                }
            }
            mPieChart.setVisibility(View.VISIBLE);
        } else if (mEntryType == CommonConstants.TYPE_TRIP) {
            mImageFilePath = DBAdapter.getGroupImagePathforId(mGroupId);
            Bitmap myBitmap = BitmapFactory.decodeFile(mImageFilePath);
            if (myBitmap != null) {
                float ratio = (float) myBitmap.getWidth() / myBitmap.getHeight();

                Bitmap scaleBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), true);
                imageView.setImageBitmap(scaleBitmap);
            }
            imagepicker.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        if (mGroupPaymentArrayListAdapter != null) {
            mGroupPaymentArrayListAdapter.notifyDataSetChanged();
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
        }
        if (mExpenseSummaryAdapter != null) {
            mExpenseSummaryAdapter.notifyDataSetChanged();
        }
        summaryTotalHeight = calculateSummaryHeight();
        LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = mViewPager.getWidth();
        float height = 0f;
        if (mGroupPaymentArrayListAdapter != null) {
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
        }
        if (mtabSelectedonResume == 1) {
            numberOfEntries = mGroupMembers.size();
            height = summaryTotalHeight;
        } else {
            if (mGroupPaymentArrayListAdapter != null) {
                numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
            }
            int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
            int expenseHeightDependingUponNumberofEntries = eachItemExpenseHeight * numberOfEntries;
            // Set the height of the viewpager correctly
            if (expenseHeightDependingUponNumberofEntries < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
                height = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
            } else {
                height = (eachItemExpenseHeight * numberOfEntries) + (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full);
            }

        }

        groupIntoLayoutHeight.width = width;
        groupIntoLayoutHeight.height = (int) height;
        groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
        mViewPager.setLayoutParams(groupIntoLayoutHeight);
    }

    /**
     * Runs the group calculation and rebuilds every derived value: the earnings records for the
     * summary tab, the expense list, the no-expense flag and the per-member totals.
     */
    private void initCalculations() {
        if (mIsResumeAfterOnCreate || mIsCurrentEntryAdded) {
            mCalculationNew.calculateGroupSummary();
            mMemberEarningsRecords = mCalculationNew.getMemberEarningsInGroup();
            for (int i = 0; i < mIdsAndMemberNames.size(); i++) {
                int memId = mGroupMembersIds.get(i);
                String s1 = mGroupMembers.get(i);
                String s2 = mIdsAndMemberNames.get(memId);
            }
            for (int i = 0; i < mMemberEarningsRecords.size(); i++) {
                MemberEarningsInformationInGroup info = mMemberEarningsRecords.get(i);
                ArrayList<Payment> paymentList = info.getEarningsList();
                for (int k = 0; k < paymentList.size(); k++) {
                    Payment payment = paymentList.get(k);
                }
            }
            calculateTotalGroupExpense(mGroupId);
            // Set from the list as filtered by the current flags. When it is true, getView leaves
            // the row texts unset.
            if (mGroupExpensesArray.size() == 0) {
                mIsNoExpenseDone = true;
            } else {
                mIsNoExpenseDone = false;
            }
            // Must follow the list rebuild. It refills the color and weightage maps that getView
            // and the pie chart read.
            calculatePerMemberContribution(mGroupId);
            mIsResumeAfterOnCreate = false;
            mIsCurrentEntryAdded = false;
        }

    }

    @Override
    protected void onPause() {
        // Saved so the next onResume sizes the pager for the tab that was showing.
        mtabSelectedonResume = tabPosition;
        unregisterReceiver(mMessageReceiver);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        super.onPause();
    }


    /**
     * Releases the member lists and the calculator only if the loading task has already finished.
     * Otherwise it sets mIsDestroying, and onPostExecute releases them instead.
     */
    @Override
    protected void onDestroy() {
        if (mIsCalculationCompleted) {
            if (mGroupMembers != null) {
                mGroupMembers.clear();
                mGroupMembers = null;
            }
            if (mGroupMembersIds != null) {
                mGroupMembersIds.clear();
                mGroupMembersIds = null;
            }
            if (mIdsAndMemberNames != null) {
                mIdsAndMemberNames.clear();
                mIdsAndMemberNames = null;
            }
            if (mCalculationNew != null) {
                mCalculationNew.clearCalculations();
                mCalculationNew = null;
            }
        }
        mIsDestroying = true;
        super.onDestroy();
    }

    /**
     * Makes the toolbar the action bar with an up arrow, and colors the collapsing layout and app
     * bar with the theme value read in onCreate.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.inflateMenu(R.menu.main_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(mGroupName);
        collapsingToolbar.setContentScrimColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(BrivoTraUtil.getPrimarythemeColor(this, covertToIntforthemeColor));

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.groupInformationId);

        // Setting touch listener to listen for pieChart touches even if screen is touched outside the pie chart area.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the coordinator layout is passed to the pie chart, and true is
                // returned, so the layout consumes all touches it receives.
                if (mPieChart != null) {
                    mPieChart.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Reads the entry type, group id and name from the intent, then loads the members. The
     * calculator is created once, after the type, id and name are known.
     */
    private void initData() {
        Intent in = getIntent();
        if (in != null) {
            Bundle b = in.getExtras();
            int size = b.size();
            if (b != null) {
                //Get the group name selected from the GroupsActivity and display it on top
                mEntryType = b.getInt("entry_type", CommonConstants.TYPE_GROUP);
                EditText name = ((EditText) findViewById(R.id.group_name));
                switch (mEntryType) {
                    case CommonConstants.TYPE_GROUP:
                        setTitle(R.string.group_information_title);
                        break;
                    case CommonConstants.TYPE_TRIP:
                        setTitle(R.string.trip_information_title);
                        break;
                }
                mGroupId = b.getInt("group_id");
                mGroupName = b.getString("group_name");

                int index = 0;
                Cursor cr = DBAdapter.getGroupInformationCursor(mGroupId);
                // The three member collections are created only when the cursor has rows, so a
                // group with no member rows leaves them null.
                if (cr != null && cr.getCount() > 0) {
                    mGroupMembersIds = new ArrayList<Integer>();
                    mGroupMembers = new ArrayList<String>();
                    mIdsAndMemberNames = new HashMap<Integer, String>();
                    while (cr.moveToNext()) {
                        String name1 = cr.getString(cr.getColumnIndex("NAME"));
                        String email = cr.getString(cr.getColumnIndex("EMAIL"));
                        String phone = cr.getString(cr.getColumnIndex("PHONE"));
                        String id = cr.getString(cr.getColumnIndex("PID"));
                        // PID arrives as a string and is parsed to an int. Position i in
                        // mGroupMembersIds and mGroupMembers always refers to the same person.
                        int id1 = Integer.parseInt(id);

                        mGroupMembersIds.add(id1);
                        mGroupMembers.add(name1);
                        mIdsAndMemberNames.put(id1, name1);
                        index++;
                    }
                }
            }
        }
        if (mCalculationNew == null) {
            mCalculationNew = new SingleGroupCalculation(this, mEntryType, mGroupName, mGroupId, false, false, true);
        }
    }

    /**
     * Sums each member's contribution into mtotalGroupAmount, then turns each contribution into a
     * pie angle out of 360 degrees.
     */
    private void calculatePerMemberContribution(int groupid) {
        mtotalGroupAmount = 0;
        for (int i = 0; i < mGroupMembersIds.size(); i++) {

            int pid = mGroupMembersIds.get(i);
            float answer = DBAdapter.getGroupContributonforPerson(groupid, pid);

            mMemberAmount.put(pid, answer);
            mtotalGroupAmount += answer;
        }
        for (int i = 0; i < mGroupMembersIds.size(); i++) {
            int pid = mGroupMembersIds.get(i);
            // Example: a total of 400 and a member share of 100 give 360 / 400 * 100 = 90 degrees.
            // A total of 0 yields infinite or NaN floats, which are never drawn because slices are
            // added only when the total is above 0.
            float weightage = (360 / mtotalGroupAmount) * (mMemberAmount.get(pid));
            mMemberWeightage.put(pid, weightage);
            // Stores the member's index, not a color value. Readers use it as an index into
            // DynamicColor.
            mMemberColor.put(pid, i);
        }
    }

    /**
     * Chooses one of four queries. Person and category together, person only, category only, or
     * the whole group when mIsFilterApplied is false or neither narrower flag is set.
     */
    private Cursor getFilteredCursor(int groupid) {
        Cursor cr;
        if (this.mIsFilterApplied && this.mIsFilteredAppliedONPerson && this.mIsFilteredAppliedONCategory) {
            cr = DBAdapter.getMemberExpensesforOneGroup(groupid, this.mIsFilteredAppliedpid, this.mIsFilteredAppliedCategoryType);

        } else if (this.mIsFilterApplied && this.mIsFilteredAppliedONPerson) {
            cr = DBAdapter.getMemberExpensesforOneGroup(groupid, this.mIsFilteredAppliedpid);

        } else if (this.mIsFilterApplied && this.mIsFilteredAppliedONCategory) {
            cr = DBAdapter.getMemberExpensesforOneGroup(groupid, this.mIsFilteredAppliedCategoryType);
        } else {
            cr = DBAdapter.getMemberExpensesforOneGroup(groupid);
        }
        return cr;
    }

    /**
     * Sends every entry returned by the status query again as a NewEntry push, using the same
     * seven-part message format as the single retry in mClicklistener.
     */
    private void retryAllEntries() {
        // Set first, so that rows drawn afterwards show a progress spinner on each entry whose
        // status is 0.
        mRetryAllEntries = true;

        Cursor cr = DBAdapter.getMemberExpensesforOneGroupWithStatus(mGroupId);
        if (cr != null) {
            // if the row is present in the table, means server update is not successful
            // PushNotification details
            int ownerid = DBAdapter.getGroupOwnerIDforGroupId(mGroupId);
            while (cr.moveToNext()) {
                int localExpenseId = cr.getInt(cr.getColumnIndex("group_expense_id"));
                Long mDateInLong = cr.getLong(cr.getColumnIndex("group_expense_date"));
                String mEmailofPayee = cr.getString(cr.getColumnIndex("group_expense_payee_email_id"));
                String category = cr.getString(cr.getColumnIndex("group_expense_type"));
                Float amount = cr.getFloat(cr.getColumnIndex("group_expense_value"));
                int mNumberOfContributors = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));
                String membersInvolved = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));

                String message = mEmailofPayee + mStringDivider + category + mStringDivider + amount + mStringDivider + mNumberOfContributors + mStringDivider + BrivoTraUtil.getEmailIDforPid(membersInvolved) + mStringDivider + "12pm" + mStringDivider + "today";
                new SendPushNotification(GroupInformation.this, "", "", "", String.valueOf(mGroupId), message, DBAdapter.getGroupNameforId(mGroupId), String.valueOf(ownerid), String.valueOf(localExpenseId), "NewEntry", BrivoTraUtil.getCurrentTime(), String.valueOf(mDateInLong), BrivoTraUtil.getCurrentTime(), String.valueOf(BrivoTraUtil.getCurrentDate()));
            }
        }
        cr.close();
    }

    /**
     * Clears the shared list and refills it from the filtered cursor, turning each row into one
     * GroupExpenseArray with the payer name, formatted date, month and per-head share.
     */
    private void calculateTotalGroupExpense(int groupid) {
        boolean first = false;
        mGroupExpensesArray.clear();
        Cursor cr = getFilteredCursor(groupid);
        if (cr != null) {
            while (cr.moveToNext()) {

                GroupExpenseArray groupExpenseitem = new GroupExpenseArray();
                int pid = cr.getInt(cr.getColumnIndex("group_expense_person_id"));
                String whoPaidEmail = cr.getString(cr.getColumnIndex("group_expense_payee_email_id"));
                int expId = cr.getInt(cr.getColumnIndex("group_expense_id"));
                String whoPaid = DBAdapter.getPersonNameforId(pid);
                String description = cr.getString(cr.getColumnIndex("group_expense_type"));
                long groupExpensedate = cr.getLong(cr.getColumnIndex("group_expense_date"));
                // English pattern giving the short weekday, two-digit day, short month and
                // four-digit year, followed by a trailing space.
                SimpleDateFormat dateformatter = new SimpleDateFormat("E, dd MMM yyyy ", Locale.ENGLISH);
                String dateString = dateformatter.format(groupExpensedate);

                SimpleDateFormat dateformatter2 = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String month = dateformatter2.format(groupExpensedate);

                float totalPerTransaction = cr.getFloat(cr.getColumnIndex("group_expense_value"));
                int count = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));
                String contributors = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
                String[] ids = contributors.split("_");
                // Per-head share is the total divided by the number of contributors, for example
                // 300 over 3 gives 100. A settlement row has a count of 0, so its share is a float
                // infinity, and settlement rows show their own details instead of a share.
                float toPay = totalPerTransaction / count;

                groupExpenseitem.setPayeeID(pid);
                groupExpenseitem.setExpensePayeeEmail(whoPaidEmail);
                groupExpenseitem.setAmountPerHead(toPay);
                groupExpenseitem.setTotalAmount(totalPerTransaction);
                groupExpenseitem.setContributors(contributors);
                groupExpenseitem.setCountofContributors(count);
                groupExpenseitem.setDetails(description);
                groupExpenseitem.setPayeeName(whoPaid);
                groupExpenseitem.setExpenseID(expId);
                groupExpenseitem.setExpenseDate(dateString);
                groupExpenseitem.setExpenseDateinLong(groupExpensedate);
                groupExpenseitem.setExpenseMonth(month);

                mGroupExpensesArray.add(groupExpenseitem);
                // previousMonth keeps the month of the first row in cursor order only.
                if (!first) {

                    previousMonth = month;
                    first = true;
                }

            }
        }
    }

    /**
     * Turns ids such as "3" and "5" into "name3-name5". An id missing from the map is appended as
     * the text null, by string concatenation.
     */
    private String parseIds(String[] args) {
        String ret = "";
        for (int i = 0; i < args.length; i++) {
            Integer id = Integer.parseInt(args[i]);
            ret += mIdsAndMemberNames.get(id);
            if (i != args.length - 1) {
                ret += "-";
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // When the add button's child menu is open, back closes it and drops the pending-entry
        // flag. Otherwise the screen closes.
        if (floatingImageMenubutton.mChild.getVisibility() == View.VISIBLE) {
            floatingImageMenubutton.toggle(floatingImageMenubutton.mIsAnimated);
            mIsCurrentEntryAdded = false;
        } else {
            finish();
        }
    }

    /**
     * Swaps a retry icon for its progress bar while a resend is under way, and back again
     * afterwards. The pairing comes from mRetryImageMap, filled in getView.
     */
    public void setRefreshActionButtonState(View view, final boolean refreshing) {
        // Only the retry image has a progress bar to swap with
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            ProgressBar pb = mRetryImageMap.get(iv);
            if (refreshing) {
                pb.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
            } else {
                if (pb != null && iv != null) {
                    pb.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Expense tab. It shares the activity's adapter field, expense list and height fields, and
     * handles the context menu whose choices are carried out by handleContextMenuItemSelected.
     */
    public class ExpenseFragment extends Fragment {
        private static final String LOG_TAG = "ExpenseFragment";

        @Override
        public void onResume() {
            if (mGroupPaymentArrayListAdapter != null) {
                mGroupPaymentArrayListAdapter.notifyDataSetChanged();
            }
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.group_information_expenses, container, false);

            groupPaymentList = (ListView) rootView.findViewById(R.id.paymentList);

            mExpenseLayout = (LinearLayout) rootView.findViewById(R.id.group_info_expense_layout);
            mNoExpenseEmptyMessage = (TextView) rootView.findViewById(R.id.empty_message_expense_fragment);
            // The adapter is built over the shared mGroupExpensesArray. Later refills by
            // calculateTotalGroupExpense appear in it after a notifyDataSetChanged call.
            mGroupPaymentArrayListAdapter = new GroupPaymentArrayListdapter(GroupInformation.this, R.layout.group_information_expense_fragment_list, mGroupExpensesArray);
            groupPaymentList.setAdapter(mGroupPaymentArrayListAdapter);
            // Edit and delete are offered through the context menu only for active groups.
            // Inactive groups get the detail dialog from the row click instead.
            mIsGroupActive = DBAdapter.isGroupActive(mGroupId);
            if (mIsGroupActive) {
                registerForContextMenu(groupPaymentList);
            }
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
            if (mtotalGroupAmount <= 0) {
                // There is no entry added and hence show "There is no expense done"
                mNoExpenseEmptyMessage.setVisibility(View.VISIBLE);
                mNoExpenseEmptyMessage.setTextColor(ColorStateList.valueOf(BrivoTraUtil.getPrimarythemeColor(GroupInformation.this, covertToIntforthemeColor)));
            }
            LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            numberOfEntries = mGroupPaymentArrayListAdapter.getCount();
            float height;
            // Same expense-height rule as onResume, applied once the adapter exists so the first
            // layout already has the right size.
            int totalScreenHeightDevoidOfActionbarAndTabHeader = BrivoTraUtil.getScreenHeight() - getSupportActionBar().getHeight() - (int) getResources().getDimension(R.dimen.sliding_tab_height);
            int expenseHeightDependingUponNumberofEntries = eachItemExpenseHeight * numberOfEntries;
            // Set the height of the viewpager
            if (expenseHeightDependingUponNumberofEntries < totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show)) {
                height = totalScreenHeightDevoidOfActionbarAndTabHeader - (int) getResources().getDimension(R.dimen.expense_layout_padding_complete_show);
            } else {
                height = (eachItemExpenseHeight * numberOfEntries) + (int) getResources().getDimension(R.dimen.expense_layout_padding_entry_full);
            }
            groupIntoLayoutHeight.width = width;
            groupIntoLayoutHeight.height = (int) height;
            groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
            mViewPager.setLayoutParams(groupIntoLayoutHeight);
            return rootView;
        }

        /**
         * Adds the option strings with their index as item id and order, which
         * handleContextMenuItemSelected compares against the CONTEXT_ constants.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu,
                                        View v, ContextMenu.ContextMenuInfo menuInfo) {
            String[] menuItems = getResources().getStringArray(R.array.expense_options);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.FIRST, i, i, menuItems[i]);
            }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Records which row the menu was opened on before dispatching, since every action
            // reads positionClicked.
            positionClicked = info.position;
            int menuItemIndex = item.getItemId();
            String[] menuItems = getResources().getStringArray(R.array.expense_options);
            String menuItemName = menuItems[menuItemIndex];
            return handleContextMenuItemSelected(item, menuItemIndex, menuItemName);
        }

    }

    /**
     * Summary tab adapter. Each group row is one member's earnings record, and each child row is
     * one payment within that record, both read straight from mMemberEarningsRecords.
     */
    public class ExpenseSummaryArraydapter extends BaseExpandableListAdapter {
        private Context _context;

        public ExpenseSummaryArraydapter(Context context) {
            this._context = context;

        }

        @Override
        public Payment getChild(int groupPosition, int childPosition) {
            return mMemberEarningsRecords.get(groupPosition).getEarningsList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;

        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // The child row names the payment's giver, taken from the member map, and shows the
            // amount owed.
            Payment record = getChild(groupPosition, childPosition);
            final int toGetFromId = record.getPaymentGiverId();
            String member = mIdsAndMemberNames.get(toGetFromId);
            double amt = record.getPaymentAmount();

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.child, null);

            }

            // Set the Circular Color
            int col = CommonConstants.CIRCULAR_BADGE_COLORS[groupPosition % CommonConstants.CIRCULAR_BADGE_COLORS.length];
            View leftBarView = convertView.findViewById(R.id.leftBar);
            leftBarView.setBackgroundColor(_context.getResources().getColor(col));
            TextView memberToPay = (TextView) convertView.findViewById(R.id.memberToPay); // member to pay
            memberToPay.setText(member.substring(0, 1).toUpperCase() + member.substring(1));

            // The giver's name takes the same DynamicColor entry as in the pie chart and the
            // expense rows, found through the giver's member index.
            memberToPay.setTextColor(DynamicColor[mMemberColor.get(toGetFromId)]);
            memberToPay.setSelected(true);
            TextView amountToPay = (TextView) convertView.findViewById(R.id.expenseValue); // amount to pay
            amountToPay.setHint("0000000");
            // The amount is formatted to two decimals, for example 12.5 becomes 12.50, and then
            // placed into the value string.
            amountToPay.setText(String.format(getResources().getString(R.string.value_text), (String.format("%.2f", amt))));
            amountToPay.setSelected(true);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mMemberEarningsRecords.get(groupPosition).getEarningsList().size();

        }

        @Override
        public MemberEarningsInformationInGroup getGroup(int groupPosition) {
            return mMemberEarningsRecords.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mMemberEarningsRecords.size();

        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;

        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            MemberEarningsInformationInGroup memberEarnings = getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.parent, null);
            }

            TextView fl = (TextView) convertView.findViewById(R.id.firstLetter);
            int col = CommonConstants.CIRCULAR_BADGE_COLORS[groupPosition % CommonConstants.CIRCULAR_BADGE_COLORS.length];
            int memberId = memberEarnings.getMemberId();
            String headerTitle = mIdsAndMemberNames.get(memberId);
            double totalEarnings = memberEarnings.getTotalEarningsInGroup();
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.memberName);
            // A member id missing from the map leaves the badge and name as they were, but the
            // earnings line is still set.
            if (headerTitle != null) {
                Drawable circulardrawable = BrivoTraUtil.getCircularBackground(_context, _context.getResources().getColor(col));
                fl.setBackground(circulardrawable);
                fl.setText(headerTitle.substring(0, 1).toUpperCase());
                lblListHeader.setText(headerTitle.substring(0, 1).toUpperCase() + headerTitle.substring(1));
                lblListHeader.setTextColor(DynamicColor[mMemberColor.get(memberId)]);
            }

            TextView exp = (TextView) convertView.findViewById(R.id.totalExpense);
            exp.setText(String.format(getResources().getString(R.string.toEarn_text), String.format("%.2f", totalEarnings)));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    // The FragmentManager adds only public static fragment classes; these bind the two tabs to this screen
    public static class ExpenseTab extends ExpenseFragment {
        /**
         * host.super() ties the inner fragment to the given activity, so the fragment's code can
         * reach that activity's fields.
         */
        public ExpenseTab(GroupInformation host) { host.super(); }
    }

    public static class SummaryTab extends SummaryFragment {
        public SummaryTab(GroupInformation host) { host.super(); }
    }

    /**
     * Supplies the two tabs. Position 0 is the expense tab and position 1 is the summary tab.
     * Titles come from the tabs array loaded in onCreate.
     */
    public class GroupInformationPagerAdapter extends FragmentPagerAdapter {

        public GroupInformationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            // Any position other than 0 or 1 returns null. The count of 2 keeps the pager within
            // those positions.
            switch (i) {
                case 0:
                    fragment = new ExpenseTab(GroupInformation.this);
                    break;
                case 1:
                    fragment = new SummaryTab(GroupInformation.this);
                    break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

    }

    /**
     * Draws one expense row for each entry in mGroupExpensesArray. It also decides what a row
     * click opens and wires the retry views of rows whose status is 0.
     */
    public class GroupPaymentArrayListdapter extends ArrayAdapter<GroupExpenseArray> {

        int mLayoutResourceId;
        Context mContext;
        int pos = 100;

        public GroupPaymentArrayListdapter(Context context, int layoutResourceId, ArrayList<GroupExpenseArray> data) {

            super(context, layoutResourceId, data);
            this.mLayoutResourceId = layoutResourceId;
            this.mContext = context;

        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);
            }
            mConvertView = row;
            // The row's id is set to its position. The click listener reads it back as
            // positionClicked.
            row.setId(position);
            row.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Each layout pass stores the row's measured height, so the pager height
                    // formulas use real row heights.
                    eachItemExpenseHeight = v.getHeight();
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionClicked = v.getId();
                    // A contributor count of 0 marks a settlement, the same rule
                    // calculateTotalGroupExpense relies on.
                    boolean isSettlement = (mGroupExpensesArray.get(positionClicked).count == 0);
                    boolean isUnsyncedEntry = (DBAdapter.getGroupExpenseStatusforId(mGroupExpensesArray.get(positionClicked).getExpenseID()) == 0);
                    // Settlements open their own details. Rows whose status is 0 open the plain
                    // details. Other rows open the context menu in an active group, and the
                    // read-only details otherwise.
                    if (!isSettlement) {
                        if (!isUnsyncedEntry) {
                            if (mIsGroupActive) {
                                // If it is active group, show options like edit and delete
                                openContextMenu(v);
                            } else {
                                showExpenseDetails();
                            }
                        } else {
                            // If entry is not synced with server, then you cannot create context menu for this entry, so show detailed information
                            showDetails();
                        }
                    } else {
                        // If it is settlement entry display its detailed information
                        showSettleMentDetails();
                    }
                }
            });

            boolean isSettlement = (mGroupExpensesArray.get(position).count == 0);
            TextView whopaid = (TextView) row.findViewById(R.id.whopaid);
            TextView paidFor = (TextView) row.findViewById(R.id.paid_for);
            TextView expenseDate = (TextView) row.findViewById(R.id.date);
            TextView value = (TextView) row.findViewById(R.id.expenseValue);
            // For Retry Layout
            ImageView retry_layout = (ImageView) row.findViewById(R.id.retry_layout);
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.retryProgressBar);
            retry_layout.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, R.drawable.ic_error_24dp, R.color.red_floating_action_button));
            expenseDate.setTag(Integer.valueOf(position));
            value.setTag(Integer.valueOf(position));
            retry_layout.setTag(Integer.valueOf(position));
            // Tints the spinner's drawable by multiplying it with opaque red.
            progress.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
            int status = DBAdapter.getGroupExpenseStatusforId(mGroupExpensesArray.get(position).getExpenseID());
            // For status 0 the retry icon is shown, and the spinner is shown only during a
            // retry-all. The icon and spinner are recorded as a pair so
            // setRefreshActionButtonState can swap them later.
            if (status == 0) {
                if (mRetryAllEntries) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
                retry_layout.setVisibility(View.VISIBLE);
                mRetryImageMap.put(retry_layout, progress);
                expenseDate.setOnClickListener(mClicklistener);
                value.setOnClickListener(mClicklistener);
                retry_layout.setOnClickListener(mClicklistener);


            } else {
                progress.setVisibility(View.GONE);
                retry_layout.setVisibility(View.GONE);
            }

            ImageButton categoryIcon = (ImageButton) row.findViewById(R.id.category_icon);
            String rowmonth = mGroupExpensesArray.get(position).getExpenseMonth();

            //If is settlement
            if (isSettlement) {
                row.setBackgroundColor(mContext.getResources().getColor(R.color.settlement_background_blue));
                Drawable drawImg = BrivoTraUtil.getSettlementImageDrawable();
                Drawable drawBack = BrivoTraUtil.getSettlementCircularBackground(GroupInformation.this);
                if (drawBack != null && drawImg != null) {
                    categoryIcon.setBackground(drawBack);
                    categoryIcon.setImageDrawable(drawImg);
                } else {
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(GroupInformation.this, covertToIntforthemeColor));
                }
            } else {
                row.setBackgroundColor(mContext.getResources().getColor(R.color.purewhite_color));
                String category = mGroupExpensesArray.get(position).getDetails();
                Drawable drawImg = BrivoTraUtil.getCategoryImageDrawable(category);
                Drawable drawBack = BrivoTraUtil.getCategoryCircularBackground(category, GroupInformation.this);

                if (drawBack != null && drawImg != null) {
                    categoryIcon.setBackground(drawBack);
                    categoryIcon.setImageDrawable(drawImg);
                } else {
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(GroupInformation.this, covertToIntforthemeColor));
                }
            }

            // When the filtered list is empty, mIsNoExpenseDone is set and the text fields are
            // left untouched.
            if (!mIsNoExpenseDone) {
                whopaid.setText(String.format(getResources().getString(R.string.paidBy_text), mGroupExpensesArray.get(position).getPayeeName()));
                paidFor.setText(mGroupExpensesArray.get(position).getDetails());
                int ppid = mGroupExpensesArray.get(position).getPayeepid();

                String hexColor = String.format("#%06X", (0xFFFFFF & mMemberColor.get(ppid))); // gets a color from color map
                // Needs the payer to be a member with an entry in mMemberColor. That entry is the
                // payer's member index used to pick the name color.
                whopaid.setTextColor(DynamicColor[mMemberColor.get(ppid)]);
                // The amount is cast to int before formatting, so 99.75 is shown as 99.
                value.setText(String.format(getResources().getString(R.string.display_amount), (int) mGroupExpensesArray.get(position).getTotalAmount()));
                expenseDate.setText(mGroupExpensesArray.get(position).getExpenseDate());
            }

            return row;

        }


    }

    /**
     * Summary tab. It builds the expandable list of member earnings and resizes the pager each
     * time a member row is expanded or collapsed.
     */
    public class SummaryFragment extends Fragment {
        private static final String LOG_TAG = "SummaryFragment";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.group_information_summary, container, false);
            mSummaryLayout = (LinearLayout) rootView.findViewById(R.id.group_info_summary_layout);
            mNoSummaryEmptyMessage = (TextView) rootView.findViewById(R.id.empty_message_summary_fragment);

            mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.expandaleListView);
            mExpenseSummaryAdapter = new ExpenseSummaryArraydapter(GroupInformation.this);
            mExpandableListView.setAdapter(mExpenseSummaryAdapter);
            // On expand, the child count is stored as positive and the height is recomputed with
            // the parent-count correction, then applied to the pager.
            mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {

                    int adapterchild = mExpenseSummaryAdapter.getChildrenCount(groupPosition);
                    if (mExpandableListView.isGroupExpanded(groupPosition)) {
                        childCountExpandableList = adapterchild;
                        summaryTotalHeight = calculateSummaryHeight(1);
                    } else {
                        childCountExpandableList = adapterchild;
                        summaryTotalHeight = calculateSummaryHeight(1);
                    }

                    LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT); // with height to be changed
                    int width = mViewPager.getWidth();
                    float height;
                    numberOfEntries = mGroupMembers.size();
                    height = summaryTotalHeight;


                    groupIntoLayoutHeight.width = width;
                    groupIntoLayoutHeight.height = (int) height;
                    groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
                    mViewPager.setLayoutParams(groupIntoLayoutHeight);


                }

            });
            // On collapse, the child count is stored as negative, so the height formula subtracts
            // those child rows.
            mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {

                    int adapterchild = mExpenseSummaryAdapter.getChildrenCount(groupPosition);
                    if (mExpandableListView.isGroupExpanded(groupPosition)) {
                        childCountExpandableList = -adapterchild;
                        summaryTotalHeight = calculateSummaryHeight(0);
                    } else {
                        childCountExpandableList = -adapterchild;
                        summaryTotalHeight = calculateSummaryHeight(0);
                    }

                    LinearLayout.LayoutParams groupIntoLayoutHeight = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT); // with height to be changed
                    int width = mViewPager.getWidth();
                    float height;
                    numberOfEntries = mGroupMembers.size();
                    height = summaryTotalHeight;


                    groupIntoLayoutHeight.width = width;
                    groupIntoLayoutHeight.height = (int) height;
                    groupIntoLayoutHeight.topMargin = TAB_TOP_MARGIN;
                    mViewPager.setLayoutParams(groupIntoLayoutHeight);

                }
            });
            // Shows the empty message as soon as the view is created when the group total is zero
            // or less. onResume and updateUI later show or hide it as totals change.
            if (mtotalGroupAmount <= 0) {
                // There is no entry added and hence show "There is no expense done"
                mNoSummaryEmptyMessage.setVisibility(View.VISIBLE);
                mNoSummaryEmptyMessage.setTextColor(ColorStateList.valueOf(BrivoTraUtil.getPrimarythemeColor(GroupInformation.this, covertToIntforthemeColor)));
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }

    /**
     * Background version of the calculation. onPreExecute shows a loading view, doInBackground
     * computes, and onPostExecute attaches a new expense adapter and reveals the content.
     */
    private class LoadingTask extends AsyncTask<Object, Object, Object> {


        @Override
        protected void onPreExecute() {
            // Cleared while work is in progress, so an onDestroy during that time leaves the
            // releasing to onPostExecute.
            mIsCalculationCompleted = false;
            groupInfoLoadingView.setVisibility(View.VISIBLE);
            completeNestedLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the main thread. It recomputes the summary and refills the shared expense
            // list, but touches no views.
            mCalculationNew.calculateGroupSummary();
            mMemberEarningsRecords = mCalculationNew.getMemberEarningsInGroup();
            for (int i = 0; i < mIdsAndMemberNames.size(); i++) {
                int memId = mGroupMembersIds.get(i);
                String s1 = mGroupMembers.get(i);
                String s2 = mIdsAndMemberNames.get(memId);
            }
            for (int i = 0; i < mMemberEarningsRecords.size(); i++) {
                MemberEarningsInformationInGroup info = mMemberEarningsRecords.get(i);
                ArrayList<Payment> paymentList = info.getEarningsList();
                for (int k = 0; k < paymentList.size(); k++) {
                    Payment payment = paymentList.get(k);
                }
            }
            calculateTotalGroupExpense(mGroupId);
            return params;
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            completeNestedLayout.setVisibility(View.VISIBLE);
            groupInfoLoadingView.setVisibility(View.GONE);

            // A new adapter is built over the list refilled in the background and attached to the
            // expense list view created by the expense fragment.
            mGroupPaymentArrayListAdapter = new GroupPaymentArrayListdapter(GroupInformation.this, R.layout.group_information_expense_fragment_list, mGroupExpensesArray);
            groupPaymentList.setAdapter(mGroupPaymentArrayListAdapter);
            mGroupPaymentArrayListAdapter.notifyDataSetInvalidated();
            if (mGroupPaymentArrayListAdapter != null) {
                mGroupPaymentArrayListAdapter.notifyDataSetChanged();
            }
            if (mExpenseSummaryAdapter != null) {
                mExpenseSummaryAdapter.notifyDataSetChanged();
            }
            // If the activity was destroyed during the work, the member lists and the calculator
            // are released here, since onDestroy skipped that step.
            if (mIsDestroying) {
                if (mGroupMembers != null) {
                    mGroupMembers.clear();
                    mGroupMembers = null;
                }
                if (mGroupMembersIds != null) {
                    mGroupMembersIds.clear();
                    mGroupMembersIds = null;
                }
                if (mIdsAndMemberNames != null) {
                    mIdsAndMemberNames.clear();
                    mIdsAndMemberNames = null;
                }
                if (mCalculationNew != null) {
                    mCalculationNew.clearCalculations();
                    mCalculationNew = null;
                }
            }
            mIsCalculationCompleted = true;
        }

    }

}
