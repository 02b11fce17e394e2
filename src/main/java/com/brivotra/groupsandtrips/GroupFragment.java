/*
 * Shows the groups or trips of one type, chosen at construction, as a list with the amounts the
 * device owner is to pay and earn in each. Group rows are read from DBAdapter into mGroups plus an
 * id-to-index map. A LoadingTask then computes the amounts off the main thread and rebuilds the
 * RecyclerView adapter when it ends, so every refresh entry point first waits for a running task,
 * since they share that list, the map and the refresh flags. A long press stores the selected
 * group in static fields and loads its members, and a context menu then offers member info, an
 * emailed report, or exit/settle. Exit/settle deactivates the group, pushes a notification, mails
 * the report and schedules a deletion alarm. A menu opened from the home button is shown and
 * hidden with a circular reveal.
 */
package com.brivotra.groupsandtrips;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import com.brivotra.calculations.Group;
import com.brivotra.calculations.GroupInfo;
import com.brivotra.calculations.Member;
import com.brivotra.calculations.SingleGroupCalculation;
import com.brivotra.circualreveal.widget.FrameLayoutCompat;
import com.brivotra.common.view.FloatingActionButton;
import com.brivotra.commonlayout.RevealFrameLayout;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.RegisterGroup;
import com.brivotra.server.RegisterUser;
import com.brivotra.server.SendPushNotification;
import com.brivotra.shapes.CustomFloatingButtom;
import com.brivotra.util.CommonConstants;
import com.brivotra.util.BrivoTraUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class GroupFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * *******************************************************************************************
     * Constants
     * *******************************************************************************************
     */
    private static final String LOG_TAG = "Fragment";
    /**
     * Positions in mSendReportOptions: the index chosen in the report dialog is compared against
     * these two values.
     */
    private static final int SEND_REPORT_TO_SELF = 0;
    private static final int SEND_REPORT_TO_ALL = 1;
    public static final int LEFTSIDE_DRAWER_ITEM_SETTINGS = 0;
    public static final int LEFTSIDE_DRAWER_ITEM_HISTORY = 1;
    public static final int LEFTSIDE_DRAWER_ITEM_RESET = 2;
    public static final int LEFTSIDE_DRAWER_ITEM_SHARE = 3;
    public static final int LEFTSIDE_DRAWER_ITEM_ABOUT = 4;
    public static final int LEFTSIDE_DRAWER_ITEM_CONTACTUS = 5;
    /**
     * onCreateContextMenu adds each menu string with its array index as item id, so these four
     * values are positions in the owner/member menu arrays. The built menu then drops the item
     * with id EDIT_MEMBERS.
     */
    private static final int GROUP_INFO = 0;
    private static final int EMAIL_REPORT = 1;
    private static final int EDIT_MEMBERS = 2;
    private static final int EXIT_GROUP = 3;
    /**
     * *******************************************************************************************
     * Member controls
     * *******************************************************************************************
     */
    GridView grid;
    /**
     * Root of the inflated layout, cast to RelativeLayout both in onCreateView and in
     * displayMenuView.
     */
    View rootView = null;
    /**
     * Stays null until the first displayMenuView call, which is why getMoreOptionVisibility and
     * hideMenuView test it first.
     */
    public FrameLayoutCompat mMoreOptionFlc = null;
    /**
     * Three states drive displayMenuView. Null means the menu is closed. A finished open animator
     * means it is open. A running animator means an animation is in progress.
     */
    private SupportAnimator mMenuAnimator = null;
    private BrivoTra mActivity = null;
    /**
     * Kept as a field because the dialog's button listeners read it after showDoNotShowDialog has
     * returned.
     */
    private CheckBox mDoNotShowCheckBox = null;
    /**
     * *******************************************************************************************
     * Member Data
     * *******************************************************************************************
     */
    private boolean mIsResumeAfterOnCreate = true;
    /**
     * Together with the flags below, these tell LoadingTask what to compute. mIsPausing makes a
     * task skip its work and leave the flags set, so the next resume repeats it.
     */
    private boolean mIsPausing = false;
    private boolean mIsNewEntryAdded = false;
    public boolean mIsNewGroupAdded = false;
    /**
     * Built on each long press from the group's member cursor and read by mGroupMembersList. The
     * overlay's OK button clears it and sets it to null.
     */
    private GroupInfo mGroupInformation = null;
    /**
     * mGroups holds the rows in cursor order. The map sends each group_id to that group's index in
     * mGroups, and every reload and the delete path keep the two in step.
     */
    private ArrayList<Group> mGroups = null;
    private HashMap<Integer, Integer> mGroupsIdMapToIndexes = null;
    /**
     * Recipient list filled by the two report methods just before sendEmail. It is reset to null
     * on each call.
     */
    String[] mMemberEmails = null;
    String mEmailReportSub = "\nExpense summary : \" %s \"";
    String mEmailReportBody = "Hi!\nYour report is attached\nRegards,\nNorthwind Team";
    RecyclerView recyclerView = null;
    int covertToIntforthemeColor = 1;
    ArrayList<String> listItems = new ArrayList<>();
    /**
     * Last report target picked; the report dialog preselects it the next time.
     */
    private int mReportOptionSelected = 0;
    /**
     * Static, so each new GroupFragment overwrites it. The static RecyclerItemViewHolderNew needs
     * it to build its badge backgrounds.
     */
    private static Context mContext = null;
    /**
     * *******************************************************************************************
     * Layout constants
     * *******************************************************************************************
     */
    private static final int GROUP_EACH_ITEM_HEIGHT_DP = 81;
    /**
     * A measure spec with no limit, so a measured child reports the height it wants for its
     * content.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    public static String mRegisteredEmail = null;
    public static String mRegisteredName = null;
    public static String mRegisteredPhone = null;
    /**
     * Static, so both fragment instances share one current selection. Clicks and long presses
     * write it; the context menu, delete, report and LoadingTask paths read it.
     */
    public static String mCurrentGroupSelected = "";
    public static int mCurrentGroupIdSelected = 0;
    /**
     * Pixel height of one list row: set from density in onResume and updateFragment, and
     * recomputed as an average by the list adapter's layout listener.
     */
    public static int groupItemHeight = 0;
    /**
     * *******************************************************************************************
     * Message context menus
     * *******************************************************************************************
     */
    private static final CharSequence[] mSendReportOptions = new CharSequence[]{"Send to Self", "Send to All"};

    Button earnButton;
    Button payButton;
    FloatingActionButton floatingActionButton;
    ViewPager mViewPager;
    TextView expenseText, expenseMessage, spentAmount;
    BrivoTra.AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    CustomFloatingButtom mCustomButton;

    /**
     * At most one task is kept here; waitForLoadingTask joins it and sets it to null.
     */
    LoadingTask mLoadingTask;
    SharedPreferences sharedPreferences;
    String themeColor;


    private TextView mEmptyMessage;

    public Bundle msavedInstance = null;
    /**
     * *******************************************************************************************
     * The Entry list item controls and the list view itself
     * *******************************************************************************************
     */
    ListView mList = null;

    int mOwnerId;
    String mOwnerName;
    AllGroupsCalculation mAllGroupsCalculations;

    /**
     * The group type selects the DB rows, preference keys and strings used everywhere below.
     * mGroupTag only labels log lines.
     */
    @SuppressLint("ValidFragment")
    public GroupFragment(Context context, BrivoTra activity, int groupType) {
        mContext = context;

        mAllGroupsCalculations = new AllGroupsCalculation(mContext, groupType);

        //BrivoTra Activity context
        mActivity = activity;
        mGroupType = groupType;
        mGroupTag = BrivoTraUtil.checkGroupType(mGroupType);
        mIsResumeAfterOnCreate = true;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so the GROUP_INFO overlay can get a layout inflater later.
        msavedInstance = savedInstanceState;
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.expenses_group_layout, container, false);

        mEmptyMessage = (TextView) rootView.findViewById(R.id.empty_message_group_frag);

        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(mContext);


        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.imagebutton);
        ((RelativeLayout) rootView).setGravity(Gravity.CENTER_HORIZONTAL);

        invalidateView();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        setupRecyclerView(recyclerView);
        // Returning false lets the touch still reach the list for scrolling and clicks, while any
        // open menu is hidden first.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMenuView();
                return false;
            }
        });
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit check applies per type: groups and trips are counted separately.
                    int numGroups = DBAdapter.getTotalNumberOfGroups(mGroupType);
                    // The limit dialog appears only when the count equals MAX_GROUP_COUNT exactly;
                    // other counts fall through to the add screen.
                    if (numGroups == CommonConstants.MAX_GROUP_COUNT) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        switch (mGroupType) {
                            case CommonConstants.TYPE_GROUP:
                                builder.setTitle(getString(R.string.title_maximum_groups_limit));
                                builder.setMessage(
                                        String.format(getString(R.string.message_maximum_groups_limit), CommonConstants.MAX_GROUP_COUNT));
                                break;
                            case CommonConstants.TYPE_TRIP:
                                builder.setTitle(getString(R.string.title_maximum_trips_limit));
                                builder.setMessage(
                                        String.format(getString(R.string.message_maximum_trips_limit), CommonConstants.MAX_GROUP_COUNT));
                                break;
                        }
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // AddNewGroup learns from entry_type whether it creates a group or a trip.
                        Intent intent = new Intent(mContext, AddNewGroup.class);
                        switch (mGroupType) {
                            case CommonConstants.TYPE_GROUP:
                                intent.putExtra("entry_type", CommonConstants.TYPE_GROUP);
                                break;
                            case CommonConstants.TYPE_TRIP:
                                intent.putExtra("entry_type", CommonConstants.TYPE_TRIP);
                                break;
                        }

                        startActivity(intent);

                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

        }


        return rootView;
    }

    /**
     * Does nothing before onCreateView has found the RecyclerView.
     */
    public void updateRecycleView() {
        if (recyclerView != null) {

            setupRecyclerView(recyclerView);
        }
    }

    /**
     * A new adapter is set on every call. It reads mGroups live, so this redraws all rows from the
     * current list.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerAdapterNew());
    }


    /**
     * LoadingTask reads mGroups, the id map and the refresh flags on its own thread: a running one
     * is let finish before they change, and a new one then starts for the new request.
     */
    private void waitForLoadingTask() {
        // get() blocks the calling thread until doInBackground has returned. Any interrupt or task
        // exception is only printed, and the reference is cleared either way.
        if (mLoadingTask != null) {
            try {
                mLoadingTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLoadingTask = null;
        }
    }

    /**
     * Removes the group in mCurrentGroupIdSelected from the list and map without touching the
     * database.
     */
    public void updateGroupInformationAfterDelete() {

        waitForLoadingTask();
        // The deleted group may be on the other tab's fragment: nothing to remove here.
        if (mGroupsIdMapToIndexes == null || !mGroupsIdMapToIndexes.containsKey(mCurrentGroupIdSelected))
            return;
        // Removing from the map returns the Integer index, which is unboxed to int, so
        // mGroups.remove drops by position. Ids 7, 9, 12 at indexes 0, 1, 2: deleting 9 removes
        // index 1, and the loop re-maps 12 to 1.
        int index = mGroupsIdMapToIndexes.remove(mCurrentGroupIdSelected);
        mGroups.remove(index);
        for (int i = index; i < mGroups.size(); ++i) {
            mGroupsIdMapToIndexes.put(mGroups.get(i).getGroupId(), i);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // The RecyclerView is rebuilt here; the notify call above only reaches the older ListView
        // adapter.
        setupRecyclerView(recyclerView);
    }

    /**
     * Redraws from the current mGroups without reloading from the database or recomputing amounts.
     */
    public void updateGroupFragment() {

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        setupRecyclerView(recyclerView);
    }

    /**
     * Sums the measured heights of the first items views, building each one fresh. The ListView
     * must have an adapter with at least that many items.
     */
    public static int getItemHeightofListView(ListView listView, int items) {
        ListAdapter adapter = listView.getAdapter();

        int grossElementHeight = 0;
        for (int i = 0; i < items; i++) {
            View childView = adapter.getView(i, null, listView);
            childView.measure(UNBOUNDED, UNBOUNDED);
            grossElementHeight += childView.getMeasuredHeight();
        }

        return grossElementHeight;
    }

    @Override
    public void onResume() {

        // Joined first because the flags and list below are also used by the task's background
        // thread.
        waitForLoadingTask();
        mIsPausing = false;

        // Density 2.75 gives 2.75 * 81 = 222 px.
        groupItemHeight = (int) (getResources().getDisplayMetrics().density * GROUP_EACH_ITEM_HEIGHT_DP);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.
                getApplicationContext());
        // Read by both fragments, but only the trip branch clears it in preferences. So a group
        // fragment resuming first still sees it set, and the trip fragment resets it.
        mIsNewGroupAdded = sharedPreferences.getBoolean("prefIsNewGroupAdded", false);


        switch (mGroupType) {
            case CommonConstants.TYPE_GROUP:
                mIsNewEntryAdded = sharedPreferences.getBoolean("pref_group_new_expense_added", false);
                // Consume-once flag: read, then reset at once, so a later resume does not
                // recalculate again.
                sharedPreferences.edit().putBoolean("pref_group_new_expense_added", false).apply();
                break;
            case CommonConstants.TYPE_TRIP:

                if (mIsNewGroupAdded) {
                    sharedPreferences.edit().putBoolean("prefIsNewGroupAdded", false).apply();
                }
                mIsNewEntryAdded = sharedPreferences.getBoolean("pref_trip_new_expense_added", false);
                sharedPreferences.edit().putBoolean("pref_trip_new_expense_added", false).apply();
                break;

        }
        sharedPreferences.edit().commit();

        // On the first resume the full load below already covers new groups and entries, so those
        // flags are dropped.
        if (mIsResumeAfterOnCreate) {
            mIsNewEntryAdded = false;
            mIsNewGroupAdded = false;
        }

        // The list and map are only rebuilt from the database on the first resume or after a group
        // was added; a new expense alone keeps the current list.
        if (mIsResumeAfterOnCreate || mIsNewGroupAdded) {
            //Fill up group information
            Cursor cr = DBAdapter.getGroupInfoCursor(mGroupType);
            if (cr != null) {
                // On an empty cursor, the list and the map are emptied.
                if (cr.getCount() > 0) {
                    if (mGroups != null) {
                        mGroups.clear();
                    } else {
                        mGroups = new ArrayList<Group>();
                    }
                    if (mGroupsIdMapToIndexes != null) {
                        mGroupsIdMapToIndexes.clear();
                    } else {
                        mGroupsIdMapToIndexes = new HashMap<Integer, Integer>();
                    }
                    int index = 0;
                    // Rows with group_id 4 then 9 give mGroups [4, 9] and the map {4: 0, 9: 1}.
                    while (cr.moveToNext()) {
                        mGroups.add(new Group(cr.getInt(cr.getColumnIndex("group_id")),
                                cr.getString(cr.getColumnIndex("group_name"))));

                        mGroupsIdMapToIndexes.put(cr.getInt(cr.getColumnIndex("group_id")),
                                index);
                        ++index;
                    }
                    for (int i = 0; i < mGroups.size(); ++i) {
                        Group group = mGroups.get(i);
                    }
                } else if (mGroups != null) {
                    // The map is always created together with mGroups, so it is not null here
                    // either.
                    mGroups.clear();
                    mGroupsIdMapToIndexes.clear();
                }
                cr.close();
            }
        }
        // At most one LoadingTask runs at a time; a running one was waited for above. With no
        // groups, the else branch clears the flags.
        if ((mIsResumeAfterOnCreate || mIsNewGroupAdded || mIsNewEntryAdded) && mGroups != null && mGroups.size() > 0
                && (mLoadingTask == null || mLoadingTask.getStatus() != AsyncTask.Status.RUNNING)) {
            mLoadingTask = new LoadingTask();

            mLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
        } else {
            mIsResumeAfterOnCreate = false;
            mIsNewGroupAdded = false;
            mIsNewEntryAdded = false;
        }

        mEmptyMessage.setTextColor(BrivoTraUtil.getPrimarythemeColor(mActivity, covertToIntforthemeColor));
        switch (mGroupType) {
            case CommonConstants.TYPE_GROUP:
                mEmptyMessage.setText(R.string.empty_msg_no_groups);
                break;
            case CommonConstants.TYPE_TRIP:
                mEmptyMessage.setText(R.string.empty_msg_no_trips);
                break;
        }

        // The empty-state text shows when there is no list yet or the list has no rows.
        if (mGroups != null && mGroups.size() != 0) {
            mEmptyMessage.setVisibility(View.GONE);
        } else {
            mEmptyMessage.setVisibility(View.VISIBLE);
        }

        // Redraws with the current amounts now; a started task redraws again in onPostExecute with
        // the new ones.
        setupRecyclerView(recyclerView);
        invalidateView();
        super.onResume();
    }

    /**
     * Recalculates only the selected group's amounts, by setting mIsNewEntryAdded for the task.
     */
    public void updateFromServer() {
        waitForLoadingTask();
        // The entry's group may be on the other tab's fragment: nothing to recalculate here.
        if (mGroupsIdMapToIndexes == null || !mGroupsIdMapToIndexes.containsKey(mCurrentGroupIdSelected))
            return;
        // Set even when no task starts because the list is empty; the flag then waits for the next
        // task.
        mIsNewEntryAdded = true;
        if (mGroups != null && mGroups.size() > 0) {

            if ( mLoadingTask == null || mLoadingTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadingTask = new LoadingTask();
                mLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
            }
        }
        // The RecyclerView is not rebuilt here: the started task does that in onPostExecute.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the list from the database on each call, unlike onResume.
     */
    public void updateFragment() {
        waitForLoadingTask();

        // The same as onResume: density 1.5 gives 1.5 * 81 = 121 px.
        groupItemHeight = (int) (getResources().getDisplayMetrics().density * GROUP_EACH_ITEM_HEIGHT_DP);

        Cursor cr = DBAdapter.getGroupInfoCursor(mGroupType);
        if (cr != null) {
            if (cr.getCount() > 0) {
                if (mGroups != null) {
                    mGroups.clear();
                } else {
                    mGroups = new ArrayList<Group>();
                }
                if (mGroupsIdMapToIndexes != null) {
                    mGroupsIdMapToIndexes.clear();
                } else {
                    mGroupsIdMapToIndexes = new HashMap<Integer, Integer>();
                }
                int index = 0;
                while (cr.moveToNext()) {
                    mGroups.add(new Group(cr.getInt(cr.getColumnIndex("group_id")),
                            cr.getString(cr.getColumnIndex("group_name"))));

                    mGroupsIdMapToIndexes.put(cr.getInt(cr.getColumnIndex("group_id")),
                            index);
                    ++index;
                }
                for (int i = 0; i < mGroups.size(); ++i) {
                    Group group = mGroups.get(i);
                }
            } else if (mGroups != null) {
                mGroups.clear();
                mGroupsIdMapToIndexes.clear();
            }
            cr.close();
        }
        // The flags are not raised here, so the task only computes what earlier callers flagged;
        // with none set it just rebuilds the list when it ends.
        if ((mGroups != null && mGroups.size() > 0)) {
            if (mLoadingTask == null ||  mLoadingTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadingTask = new LoadingTask();
                // The thread pool, as in onResume and updateFromServer: a wait for this task must
                // not queue behind other tasks on the shared serial executor.
                mLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
            }
        }

        if (mGroups != null && mGroups.size() != 0) {
            mEmptyMessage.setVisibility(View.GONE);
        } else {
            mEmptyMessage.setVisibility(View.VISIBLE);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        setupRecyclerView(recyclerView);
    }

    /**
     * Only re-reads the theme colour index; views pick it up when next styled, in onResume or the
     * member overlay.
     */
    private void invalidateView() {
        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(mContext);
    }

    @Override
    public void onPause() {
        // A LoadingTask that reaches doInBackground after this skips its work.
        mIsPausing = true;
        hideMenuView();
        super.onPause();

    }

    /**
     * Group or trip; it is also the menu group id used to tell this fragment's context items from
     * the other tab's.
     */
    private int mGroupType;
    /**
     * Used here only in log tags.
     */
    private String mGroupTag;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(mCurrentGroupSelected);
        String[] menuItems = null;
        switch (mGroupType) {
            case CommonConstants.TYPE_GROUP:
                // The owner menu is shown only when the stored owner email matches the group
                // owner's email, ignoring case, and the group is still active.
                if (DBAdapter.getOwnerEmail().equalsIgnoreCase(DBAdapter.getGroupOwnerEmail(mCurrentGroupIdSelected))
                        && DBAdapter.isGroupActive(mCurrentGroupIdSelected)) {
                    menuItems = getResources().getStringArray(R.array.group_menu_owner);
                } else {
                    menuItems = getResources().getStringArray(R.array.group_menu_member);
                }

                for (int i = 0; i < menuItems.length; i++) {

                    // The item id is the array index, which handleContextMenuItemSelected switches
                    // on. The menu group is the fragment's type.
                    menu.add(CommonConstants.TYPE_GROUP, i, i, menuItems[i]);
                }
                // With EDIT_MEMBERS removed, the remaining ids keep their array indexes, so the
                // lookup in onContextItemSelected still matches.
                menu.removeItem(EDIT_MEMBERS);
                break;
            case CommonConstants.TYPE_TRIP:

                if (DBAdapter.getOwnerEmail().equalsIgnoreCase(DBAdapter.getGroupOwnerEmail(mCurrentGroupIdSelected))
                        && DBAdapter.isGroupActive(mCurrentGroupIdSelected)) {
                    menuItems = getResources().getStringArray(R.array.trip_menu_owner);
                } else {
                    menuItems = getResources().getStringArray(R.array.trip_menu_member);
                }

                for (int i = 0; i < menuItems.length; i++) {

                    menu.add(CommonConstants.TYPE_TRIP, i, i, menuItems[i]);
                }
                menu.removeItem(EDIT_MEMBERS);


                break;
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        // Context item selections are offered to each fragment in turn. The type was used as the
        // menu group id, so this skips the other tab's items; the switch cases prove the two type
        // constants differ.
        if (item.getGroupId() == mGroupType) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemIndex = item.getItemId();
            String[] menuItems = null;
            switch (mGroupType) {
                case CommonConstants.TYPE_GROUP:
                    if (DBAdapter.getOwnerEmail().equalsIgnoreCase(DBAdapter.getGroupOwnerEmail(mCurrentGroupIdSelected))
                            && DBAdapter.isGroupActive(mCurrentGroupIdSelected)) {
                        menuItems = getResources().getStringArray(R.array.group_menu_owner);
                    } else {
                        menuItems = getResources().getStringArray(R.array.group_menu_member);
                    }
                    break;
                case CommonConstants.TYPE_TRIP:
                    if (DBAdapter.getOwnerEmail().equalsIgnoreCase(DBAdapter.getGroupOwnerEmail(mCurrentGroupIdSelected))
                            && DBAdapter.isGroupActive(mCurrentGroupIdSelected)) {
                        menuItems = getResources().getStringArray(R.array.trip_menu_owner);
                    } else {
                        menuItems = getResources().getStringArray(R.array.trip_menu_member);
                    }
                    break;
            }
            // The array is chosen by the same owner test as in onCreateContextMenu, so the item id
            // indexes the same labels.
            String menuItemName = menuItems[menuItemIndex];
            result = handleContextMenuItemSelected(item, menuItemIndex, menuItemName);
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Returns true for the four known items. Any other index shows a toast and returns false.
     */
    private boolean handleContextMenuItemSelected(MenuItem item, int menuItemIndex, String menuItemName) {
        boolean result = false;

        switch (menuItemIndex) {
            case GROUP_INFO: {
                final View overlay = getLayoutInflater(msavedInstance).inflate(R.layout.group_members_layout, null);
                // The overlay is added on top of the activity content rather than shown as a
                // dialog. The static flag and invalidateOptionsMenu let the activity update its
                // menu while it is open.
                mActivity.addContentView(overlay,
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                BrivoTra.mhelpOverlayisOpen = true;

                overlay.setVisibility(View.VISIBLE);

                TextView groupHeader = (TextView) overlay.findViewById(R.id.member_info_title_text);
                groupHeader.setText(mCurrentGroupSelected);

                ListView list = (ListView) overlay.findViewById(R.id.group_member_info__list);

                // The list reads mGroupInformation, which the long press that opened this menu has
                // filled.
                list.setAdapter(mGroupMembersList);

                // Consuming every touch keeps taps from reaching the views underneath while the
                // overlay is up.
                overlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(mActivity);


                Button button = (Button) overlay.findViewById(R.id.okButton);
                button.setBackground(BrivoTraUtil.okButtonBackImage(mContext, covertToIntforthemeColor));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the inner member layout is removed from its parent, then the member
                        // info is dropped so the next long press rebuilds it.
                        View viewtoRemove = overlay.findViewById(R.id.groupmemberlayout);
                        viewtoRemove.setVisibility(View.INVISIBLE);
                        ViewGroup parent = (ViewGroup) viewtoRemove.getParent();
                        parent.removeView(viewtoRemove);
                        BrivoTra.mhelpOverlayisOpen = false;
                        mActivity.invalidateOptionsMenu();
                        mGroupInformation.clear();
                        mGroupInformation = null;
                    }
                });

                mActivity.invalidateOptionsMenu();

                result = true;
            }
            break;
            case EXIT_GROUP: {
                // The confirmation preference defaults to true, so the first exit always shows the
                // dialog with the checkbox.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                boolean showConfirmationWithCheckBox = true;
                switch (mGroupType) {
                    case CommonConstants.TYPE_GROUP:
                        showConfirmationWithCheckBox = sharedPreferences.getBoolean("pref_group_delete_confirmation_dialog", true);
                        break;
                    case CommonConstants.TYPE_TRIP:
                        showConfirmationWithCheckBox = sharedPreferences.getBoolean("pref_trip_settle_confirmation_dialog", true);
                        break;
                }
                if (showConfirmationWithCheckBox) {
                    showDoNotShowDialog();
                } else {
                    showGroupDeleteConfirmationDialog();
                }

                result = true;
            }
            break;

            case EMAIL_REPORT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Send Report");
                // Picking an option sends at once and closes the dialog; no separate confirm
                // button is added.
                builder.setSingleChoiceItems(mSendReportOptions, mReportOptionSelected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.v(LOG_TAG + "_" + mGroupTag, "<EMAIL_REPORT> onClick: " + which + " E");
                                mReportOptionSelected = which;
                                handleSendReportOptionSelected(which);
                                Log.v(LOG_TAG + "_" + mGroupTag, "<EMAIL_REPORT> onClick: " + which + " X");
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
                result = true;
            }
            break;
            case EDIT_MEMBERS: {
                Intent intent = new Intent(mContext, AddNewGroup.class);
                switch (mGroupType) {
                    case CommonConstants.TYPE_GROUP:
                        intent.putExtra("entry_type", CommonConstants.TYPE_GROUP);
                        break;
                    case CommonConstants.TYPE_TRIP:
                        intent.putExtra("entry_type", CommonConstants.TYPE_TRIP);
                        break;
                }
                // from-edit and the group id make AddNewGroup edit this group. Request code 1
                // marks the result.
                intent.putExtra("from-edit", true);
                intent.putExtra("mCurrentGroupIdSelected", mCurrentGroupIdSelected);

                startActivityForResult(intent, 1);
                result = true;
            }
            break;
            default:

                // Fallback for an index with no case; result stays false.
                Toast.makeText(getActivity(), "Selected item is " + menuItemIndex + "-" + menuItemName, Toast.LENGTH_LONG).show();

                break;
        }
        return result;
    }


    /**
     * Both buttons save the checkbox: checked stores false, so later exits skip this dialog and go
     * straight to showGroupDeleteConfirmationDialog. Only OK goes on to that confirmation.
     */
    private void showDoNotShowDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
        View layout = mActivity.getLayoutInflater().inflate(R.layout.dialog_with_checkbox_layout, null);
        mDoNotShowCheckBox = (CheckBox) layout.findViewById(R.id.skip);


        TextView item2 = (TextView) layout.findViewById(R.id.item2);
        TextView item4 = (TextView) layout.findViewById(R.id.item4);
        // These days match the days setAlarmToDeleteGroup waits before the real deletion.
        item2.setText(String.format(
                getString(R.string.group_delete_confirmation_dialog_msg_item2),
                CommonConstants.DAYS_TO_DELETE_GROUP));
        TextView body = (TextView) layout.findViewById(R.id.body);

        adb.setView(layout);
        switch (mGroupType) {
            case CommonConstants.TYPE_GROUP:
                body.setText(getString(R.string.group_delete_confirmation_dialog_msg));
                adb.setTitle(getString(R.string.group_delete_confirmation_title));
                item4.setText(String.format(getString(R.string.group_delete_confirmation_dialog_msg_item4),
                        getString(R.string.group),
                        CommonConstants.DAYS_TO_DELETE_GROUP));
                break;
            case CommonConstants.TYPE_TRIP:
                body.setText(getString(R.string.trip_settle_confirmation_dialog_msg));
                adb.setTitle(getString(R.string.trip_settle_confirmation_title));
                item4.setText(String.format(getString(R.string.group_delete_confirmation_dialog_msg_item4),
                        getString(R.string.trip),
                        CommonConstants.DAYS_TO_DELETE_GROUP));
                break;

        }
        adb.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean checkBoxResult = false;

                // The stored preference is the inverse of the checkbox: it means "show this dialog
                // again".
                if (mDoNotShowCheckBox.isChecked()) {
                    checkBoxResult = false;
                } else {
                    checkBoxResult = true;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                switch (mGroupType) {
                    case CommonConstants.TYPE_GROUP:
                        editor.putBoolean("pref_group_delete_confirmation_dialog", checkBoxResult);
                        break;
                    case CommonConstants.TYPE_TRIP:
                        editor.putBoolean("pref_trip_settle_confirmation_dialog", checkBoxResult);
                        break;
                }
                editor.commit();
                dialog.dismiss();
                showGroupDeleteConfirmationDialog();
            }
        });

        // Cancel saves the same choice as OK but stops without confirming.
        adb.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                boolean checkBoxResult = true;
                if (mDoNotShowCheckBox.isChecked()) {
                    checkBoxResult = false;
                } else {
                    checkBoxResult = true;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                switch (mGroupType) {
                    case CommonConstants.TYPE_GROUP:
                        editor.putBoolean("pref_group_delete_confirmation_dialog", checkBoxResult);
                        break;
                    case CommonConstants.TYPE_TRIP:
                        editor.putBoolean("pref_trip_settle_confirmation_dialog", checkBoxResult);
                        break;
                }
                editor.commit();
                dialog.dismiss();
            }
        });
        adb.show();
    }

    private void showGroupDeleteConfirmationDialog() {
        if (mGroupType == CommonConstants.TYPE_GROUP) {
        }
        // OK runs the whole exit: mark deactivated, notify, log, email the report, then schedule
        // the final deletion. Cancel only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        switch (mGroupType) {
            case CommonConstants.TYPE_GROUP:
                dialog.setTitle(getString(R.string.group_delete_confirmation_title) + " " + mCurrentGroupSelected);
                break;
            case CommonConstants.TYPE_TRIP:
                dialog.setTitle(getString(R.string.trip_settle_confirmation_title) + " " + mCurrentGroupSelected);
                break;
        }
        dialog.setMessage(getString(R.string.group_delete_dialog_title));

        dialog.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int groupOwnerid = DBAdapter.getGroupOwnerIDforGroupId(mCurrentGroupIdSelected);
                Log.v(LOG_TAG, "CheckDeleteCrash mCurrentGroupIdSelected" + mCurrentGroupIdSelected);
                Log.v(LOG_TAG, "CheckDeleteCrash groupOwnerid" + groupOwnerid);

                // The group is marked deactivated with today's date; the actual removal waits for
                // the alarm set below.
                int ret = DBAdapter.updateGroupDeletionStatus(mCurrentGroupIdSelected,
                        CommonConstants.GROUP_STATUS_DEACTIVATED,
                        BrivoTraUtil.getCurrentDateFromCalendar());

                Log.v(LOG_TAG, "<PAN_SERV> onClick : MarkForDeletion = " + ret);
                // Arguments are passed as strings in this fixed order; the empty values fill slots
                // that this notification does not use.
                new SendPushNotification(mContext, String.valueOf(mCurrentGroupIdSelected),
                        "AddingGroup",
                        String.valueOf(mCurrentGroupSelected),
                        String.valueOf(groupOwnerid),
                        "DeleteGroup",
                        "",
                        "",
                        BrivoTraUtil.getCurrentTime(),
                        String.valueOf(BrivoTraUtil.getCurrentDate()));

                //Log activity into recent activity table
                DBAdapter.insertExpenseIntoRecentActivities(
                        -1,
                        "",
                        mGroupType,
                        0.00,
                        1,
                        0, 1, 0, 0,
                        BrivoTraUtil.getCurrentTime(),
                        BrivoTraUtil.getCurrentDate(),
                        0,
                        mCurrentGroupIdSelected);

                // The report is built from the database after the status change, for the same
                // group id as the alarm.
                sendReportAfterGroupDeactivations(mCurrentGroupIdSelected, mCurrentGroupSelected);

                // The static selection is passed by value, so a later selection does not change
                // the scheduled group.
                setAlarmToDeleteGroup(mCurrentGroupIdSelected, mCurrentGroupSelected);
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * generateGroupReport returns a file path, or "unknown" on failure, in which case only a toast
     * is shown.
     */
    private void handleSendReportOptionSelected(int option) {
        SingleGroupCalculation calculation = new SingleGroupCalculation(mContext, mGroupType, mCurrentGroupSelected,
                mCurrentGroupIdSelected, true, false, false);
        String report = calculation.generateGroupReport();
        if ("unknown".equalsIgnoreCase(report)) {
            Toast.makeText(getActivity(), "Report creation failed ", Toast.LENGTH_LONG).show();
        } else {
            mMemberEmails = null;
            String ownerEmail = DBAdapter.getOwnerEmail();
            switch (option) {
                case SEND_REPORT_TO_SELF:
                    mMemberEmails = new String[1];
                    mMemberEmails[0] = ownerEmail;
                    break;
                case SEND_REPORT_TO_ALL:
                    // Send to All uses the member emails from the database. With none found,
                    // mMemberEmails stays null and sendEmail gets no recipient array.
                    ArrayList<String> emailList = DBAdapter.getGroupMemberEmails(mCurrentGroupIdSelected);
                    String emails = "";
                    if (emailList != null && emailList.size() > 0) {
                        mMemberEmails = new String[emailList.size()];
                        // Starting at -1 with pre-increment fills slots 0 to size-1; three emails
                        // land in 0, 1, 2.
                        int i = -1;
                        for (String email : emailList) {
                            mMemberEmails[++i] = email;
                            emails += email + ", ";
                        }
                    }
                    break;
            }
            calculation.sendEmail(ownerEmail, mMemberEmails, Uri.parse("file://" + report));
            Log.v(LOG_TAG + "_" + mGroupTag, "<EMAIL_REPORT> handleSendReportOptionSelected X *** path=" + report);
        }
    }

    /**
     * Unlike the Send to All option, the email is sent only when at least one member email exists.
     */
    private void sendReportAfterGroupDeactivations(int gid, String name) {
        SingleGroupCalculation calculation = new SingleGroupCalculation(mContext, mGroupType, name,
                gid, true, false, false);
        String report = calculation.generateGroupReport();

        Log.v(LOG_TAG + "_" + mGroupTag, "<DELETE_GROUP> sendReportAfterGroupDeactivations E *** path=" + report);
        if ("unknown".equalsIgnoreCase(report)) {
            Toast.makeText(getActivity(), "Report creation failed ", Toast.LENGTH_LONG).show();
        } else {
            mMemberEmails = null;
            String ownerEmail = DBAdapter.getOwnerEmail();

            // Uses the static selection rather than gid; the one caller passes the same id for
            // both.
            ArrayList<String> emailList = DBAdapter.getGroupMemberEmails(mCurrentGroupIdSelected);
            String emails = "";
            if (emailList != null && emailList.size() > 0) {
                mMemberEmails = new String[emailList.size()];
                int i = -1;
                for (String email : emailList) {
                    mMemberEmails[++i] = email;
                    emails += email + ",";
                }

                calculation.sendEmail(ownerEmail, mMemberEmails, Uri.parse("file://" + report));
            }
            Log.v(LOG_TAG + "_" + mGroupTag, "<DELETE_GROUP> sendReportAfterGroupDeactivations X *** path=" + report);
        }

    }

    /**
     * Sets an alarm that triggers the actual deletion of a group
     * 15 days after it was marked for deletion.
     *
     * @param gid
     */
    private void setAlarmToDeleteGroup(int gid, String gName) {
        Calendar groupDeleteAlarm = Calendar.getInstance();
        // Moves the date forward by DAYS_TO_DELETE_GROUP calendar days and keeps the time of day,
        // so a call at 10:00 fires at 10:00 on that later day.
        groupDeleteAlarm.add(Calendar.DATE, CommonConstants.DAYS_TO_DELETE_GROUP);

        Intent intent = new Intent(mContext, BrivoTraReceiver.class);

        intent.putExtra("group_id", String.valueOf(gid));
        intent.putExtra("group_name", gName);
        intent.putExtra("group_type", String.valueOf(mGroupType));

        // Using the group id as the request code gives each group its own PendingIntent. A second
        // alarm for the same group reuses it, and set then replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                gid, intent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        am.set(AlarmManager.RTC_WAKEUP, groupDeleteAlarm.getTimeInMillis(), pendingIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the grid menu; the call still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                displayMenuView();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startOpenMenuView() {
        displayMenuView();

    }

    /**
     * False before the menu view has been looked up.
     */
    public boolean getMoreOptionVisibility() {
        return (mMoreOptionFlc != null && mMoreOptionFlc.getVisibility() == View.VISIBLE);
    }


    /**
     * Toggles the grid menu. If an open animation has finished, it plays in reverse and hides the
     * menu. If one is running, it is cancelled. If there is none, the menu opens with a reveal.
     */
    protected void displayMenuView() {
        MoreOptionGridAdapter adapter = new MoreOptionGridAdapter(mContext, false);
        RevealFrameLayout rl = null;
        mMoreOptionFlc = (FrameLayoutCompat) ((RelativeLayout) rootView).findViewById(R.id.frameLayoutCompat);
        rl = (RevealFrameLayout) mMoreOptionFlc.findViewById(R.id.revealFrameLayout);
        grid = ((GridView) rl.findViewById(R.id.gridView));
        mMoreOptionFlc.bringToFront();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.onGridMenuOptionItemSelected(position);
            }
        });

        // A finished open animator is kept, not nulled, which is how this branch knows the menu is
        // open.
        if (mMenuAnimator != null && !mMenuAnimator.isRunning()) {

            // reverse() returns a new animator, which replaces the old one so the close can be
            // cancelled or tracked.
            mMenuAnimator = mMenuAnimator.reverse();

            mMenuAnimator.setDuration(200);
            mMenuAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // Clearing the animator puts the toggle back into its closed state.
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

        } else if (mMenuAnimator != null) {
            // Returns before the shared start below, so the cancelled animation is not restarted.
            mMenuAnimator.cancel();
            return;
        } else {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_anim);
            grid.setAnimation(anim);
            anim.start();
            // The menu is made visible before the reveal so the card can be clipped while it
            // grows.
            mMoreOptionFlc.setVisibility(View.VISIBLE);
            View myView = rl.findViewById(R.id.card);

            // get the final radius for the clipping circle
            float finalRadius = hypo(myView.getWidth(), myView.getHeight());

            // create the animator for this view (the start radius is zero)
            mMenuAnimator = ViewAnimationUtils.createCircularReveal(myView, 0, 0, 0, finalRadius);

            // Opening takes 400 ms and closing 200 ms. The open listener does nothing at the end,
            // so the animator stays set.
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
        // Both the open and the reverse animator reach this shared start.
        mMenuAnimator.setInterpolator(new AccelerateInterpolator());
        mMenuAnimator.start();
    }

    /**
     * Euclidean length of the diagonal; a 300 by 400 view gives 500, enough for a circle from one
     * corner to cover it.
     */
    static float hypo(int a, int b) {
        return (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }


    /**
     * Clears the animator so the next displayMenuView opens the menu fresh. The home icon is
     * animated only if the menu was actually visible.
     */
    public void hideMenuView() {
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }

        if (mMoreOptionFlc != null) {
            if (getMoreOptionVisibility()) {
                mActivity.animateHomeIcon();
            }
            mMoreOptionFlc.setVisibility(View.GONE);
        }
    }


    /**
     * Handle adding group to server
     */
    public static void addGroupDataToServer(Context mContext, ArrayList<String> emailList, ArrayList<String> nameList,
                                     ArrayList<String> phoneList, int groupId,
                                     ArrayList<Integer> personIdList, int groupType, String groupName) {
        // When getRegID returns an empty string, a RegisterUser is started before the group is
        // sent.
        boolean registrationFailed = false;
        if (!registrationFailed && BrivoTraUtil.getRegID(mContext).equals("")) {
            new RegisterUser(mContext);
        }

        StringBuilder sb = new StringBuilder();
        // Names are joined with "_!_" and no trailing separator: Ann, Bo, Cy give "Ann_!_Bo_!_Cy".
        // Phones are joined the same way.
        for (int j = 0; j < nameList.size() - 1; j++) {
            sb.append(nameList.get(j));
            sb.append("_!_");
        }
        // Both lists must hold at least one entry; get(size - 1) on an empty list throws.
        sb.append(nameList.get(nameList.size() - 1));

        StringBuilder sbPhone = new StringBuilder();
        for (int j = 0; j < phoneList.size() - 1; j++) {
            sbPhone.append(phoneList.get(j));
            sbPhone.append("_!_");
        }
        sbPhone.append(phoneList.get(phoneList.size() - 1));
        // The joined strings, email list and id list are expected to list members in the same
        // order.
        new RegisterGroup(mContext, emailList, sb.toString(),
                sbPhone.toString(), groupId, personIdList, groupType, groupName);


    }


    //Member to use async task
    private class LoadingTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onProgressUpdate(Object... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a pool thread and writes the amounts into the shared Group objects. When
            // pausing it returns without clearing the flags.
            if (mIsPausing) {
                Log.v(LOG_TAG, "No need as pausing..");
            } else {
                // A full pass computes the owner's pay and earn amounts for every group in
                // mGroups.
                if (mIsResumeAfterOnCreate || mIsNewGroupAdded) {
                    //Calculate pay/earn by the user for each group
                    mAllGroupsCalculations.calculateOwnerEarningsAndPaymentsAmount(mGroups);
                }
                // A new entry recalculates only the selected group and copies the two totals into
                // its Group object.
                if (mIsNewEntryAdded) {
                    SingleGroupCalculation calculation = new SingleGroupCalculation(mContext, mGroupType,
                            mCurrentGroupSelected, mCurrentGroupIdSelected);
                    calculation.calculateEarnPayByOwner();
                    // The group's index comes from the map. updateFromServer checks the id is
                    // present before raising this flag.
                    int index = mGroupsIdMapToIndexes.get(mCurrentGroupIdSelected);
                    Group currentGroup = mGroups.get(index);
                    currentGroup.setToEarnByOwner(calculation.getToEarnByOwner());
                    currentGroup.setToPayByOwner(calculation.getToPayByOwner());
                    calculation.clearCalculations();
                }
                // The flags are cleared only after the work is done, which is why callers join the
                // task before setting them again.
                mIsResumeAfterOnCreate = false;
                mIsNewGroupAdded = false;
                mIsNewEntryAdded = false;
            }
            return params;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the list can be rebuilt with the new amounts.
            setupRecyclerView(recyclerView);

        }
    }


    /**
     * Adapter for a ListView that shows the same rows as the RecyclerView. Its views map clicks
     * back to positions through the view id.
     */
    private BaseAdapter mListAdapter = new BaseAdapter() {

        private int mItemClicked = 0;


        @Override
        public int getCount() {
            // A list not loaded yet counts as empty.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public Group getItem(int position) {

            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids start at 1, so position 0 has id 1.
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.group_fragment_list_item,
                        parent, false);
            }


            // A layout listener is added on every getView call, including reused views. Each run
            // sets groupItemHeight to the average row height.
            convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Three rows totalling 363 px give 363 / 3 = 121 px. The check on the count
                    // avoids dividing by zero.
                    groupItemHeight = getItemHeightofListView(mList, mListAdapter.getCount());
                    if (mListAdapter.getCount() >= 1) {
                        groupItemHeight = groupItemHeight / mListAdapter.getCount();
                    }

                }
            });

            // Overwritten on each bind; the click listeners below read the position from the view
            // id instead.
            mItemClicked = position;

            final Group group = getItem(position);
            TextView firstLetter = (TextView) convertView.findViewById(R.id.groupNameFirstLetter);

            // Colours cycle starting one step in: with a five-colour table, position 0 uses colour
            // 1 and position 4 uses colour 0.
            int col = CommonConstants.CIRCULAR_BADGE_COLORS[(position + 1) % CommonConstants.CIRCULAR_BADGE_COLORS.length];

            firstLetter.setBackground(BrivoTraUtil.getCircularBackground(mContext, mContext.getResources().getColor(col)));
            // Group names must be non-empty; substring(0, 1) on an empty name throws.
            firstLetter.setText(group.getGroupName().substring(0, 1).toUpperCase());


            String name = group.getGroupName();
            TextView gname = (TextView) convertView.findViewById(R.id.groupName);
            ImageView retry_Layout = (ImageView) convertView.findViewById(R.id.retry_layout);
            retry_Layout.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, R.drawable.ic_error_24dp, R.color.red_floating_action_button));
            if (DBAdapter.getGroupStatusforId(group.getGroupId()) == 0) {
                retry_Layout.setVisibility(View.GONE);
            } else {
                retry_Layout.setVisibility(View.GONE);
            }
            int len = name.length();
            gname.setText(name.substring(0, 1).toUpperCase() + name.substring(1, len));


            TextView pay = (TextView) convertView.findViewById(R.id.toPay);
            TextView earn = (TextView) convertView.findViewById(R.id.toEarn);

            double toEarn = group.getToEarnByOwner();
            double toPay = group.getToPayByOwner();

            pay.setText(String.format("%.2f", toPay));
            earn.setText(String.format("%.2f", toEarn));

            // The view id stores the position so the listeners can find the group without a
            // holder.
            convertView.setId(position);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The selection is stored and the members are loaded before the context menu
                    // is built, because onCreateContextMenu reads the static selection.
                    mItemClicked = v.getId();
                    mCurrentGroupSelected = mGroups.get(mItemClicked).getGroupName();
                    mCurrentGroupIdSelected = mGroups.get(mItemClicked).getGroupId();
                    mGroupInformation = new GroupInfo(mCurrentGroupIdSelected, mCurrentGroupSelected);
                    Cursor cr = DBAdapter.getGroupInformationCursor(mCurrentGroupIdSelected);
                    if (cr != null && cr.getCount() > 0) {

                        while (cr.moveToNext()) {
                            String name = cr.getString(cr.getColumnIndex("NAME"));
                            String email = cr.getString(cr.getColumnIndex("EMAIL"));
                            String phone = cr.getString(cr.getColumnIndex("PHONE"));
                            if (email == null || email.isEmpty() || "null".equalsIgnoreCase(email)) {
                                email = "Not Available";
                            }
                            if (phone == null || phone.isEmpty() || "null".equalsIgnoreCase(phone)) {
                                phone = "Not Available";
                            }
                            int memberId = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));
                            mGroupInformation.addMember(new Member(memberId, name, email, phone));
                        }

                    }

                    // Returning false lets the long press go on to open the context menu.
                    return false;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mItemClicked = view.getId();

                    mCurrentGroupIdSelected = mGroups.get(mItemClicked).getGroupId();
                    mCurrentGroupSelected = mGroups.get(mItemClicked).getGroupName();

                    Intent intent = new Intent(mContext, GroupInformation.class);
                    intent.putExtra("group_id", mCurrentGroupIdSelected);
                    intent.putExtra("group_name", mCurrentGroupSelected);
                    intent.putExtra("entry_type", mGroupType);


                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
            });
            return convertView;
        }
    };
    /**
     * Adapter for the member overlay. It reads mGroupInformation, which must be set before the
     * overlay's list is drawn.
     */
    private BaseAdapter mGroupMembersList = new BaseAdapter() {

        @Override
        public int getCount() {
            // Row count comes straight from the member info built on long press.
            return mGroupInformation.size();
        }

        @Override
        public Member getItem(int position) {
            return mGroupInformation.getMember(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.group_member_list_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.member_name);
            TextView email = (TextView) convertView.findViewById(R.id.member_email);
            TextView phone = (TextView) convertView.findViewById(R.id.member_phone);


            Member member = getItem(position);
            name.setText(member.getName());
            email.setText(member.getEmail());
            phone.setText(member.getPhone());

            return convertView;
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the colour index is refreshed here; nothing is redrawn.
        invalidateView();

    }

    /**
     * Holds a row's views, looked up once in newInstance, so binding avoids repeated findViewById
     * calls.
     */
    public static class RecyclerItemViewHolderNew extends RecyclerView.ViewHolder {
        private final TextView mFirstLetter;
        private final TextView mGName;
        private final TextView mPay;
        private final TextView mEarn;
        private final ImageView mRetryLayout;
        /**
         * Static, so it is shared by all holders and keeps the last position bound.
         */
        private static int mPosition = 0;
        private static ClickListener clickListener;

        public RecyclerItemViewHolderNew(View parent, TextView firstLetter, TextView gname,
                                         TextView pay, TextView earn, ImageView retry) {
            super(parent);
            mFirstLetter = firstLetter;
            mGName = gname;
            mPay = pay;
            mEarn = earn;
            mRetryLayout = retry;
        }

        /**
         * The same row layout ids as the ListView adapter uses.
         */
        public static RecyclerItemViewHolderNew newInstance(View parent) {
            TextView firstLetter = (TextView) parent.findViewById(R.id.groupNameFirstLetter);
            TextView gname = (TextView) parent.findViewById(R.id.groupName);
            TextView pay = (TextView) parent.findViewById(R.id.toPay);
            TextView earn = (TextView) parent.findViewById(R.id.toEarn);
            ImageView retry_layout = (ImageView) parent.findViewById(R.id.retry_layout);
            return new RecyclerItemViewHolderNew(parent, firstLetter, gname, pay, earn, retry_layout);
        }

        public void setItemPosition(int position) {
            mPosition = position;
        }

        public void setItemFirstLetter(CharSequence text, int col) {
            // Uses the fragment's static context, since this static class has no fragment
            // instance.
            mFirstLetter.setBackground(BrivoTraUtil.getCircularBackground(mContext, mContext.getResources().getColor(col)));
            mFirstLetter.setText(text);
        }

        public void setItemGName(CharSequence text) {
            mGName.setText(text);
        }

        public void setItemPay(CharSequence text) {
            mPay.setText(text);
        }

        public void setItemEarn(CharSequence text) {
            mEarn.setText(text);
        }

        public void setRetryImage() {
            mRetryLayout.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, R.drawable.ic_error_24dp, R.color.red_floating_action_button));
        }

        public void setRetryImageGone() {
            mRetryLayout.setVisibility(View.GONE);
        }

        public void setRetryImageVisible() {
            mRetryLayout.setVisibility(View.VISIBLE);
        }

        public interface ClickListener {
            void onItemLongClick(int position, View v);
        }
    }

    /**
     * Drives the RecyclerView from mGroups. setupRecyclerView creates a new one on each refresh.
     */
    public class RecyclerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int mItemClicked;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final View view = LayoutInflater.from(context).inflate(R.layout.group_fragment_list_item, parent, false);
            // Listeners are set once per created view. They ask the RecyclerView for the view's
            // current position when an event fires, so recycled views map to the right group.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The selection and member info must be ready before the context menu is built
                    // from them.
                    mItemClicked = recyclerView.getChildPosition(v);
                    mCurrentGroupSelected = mGroups.get(mItemClicked).getGroupName();
                    mCurrentGroupIdSelected = mGroups.get(mItemClicked).getGroupId();
                    mGroupInformation = new GroupInfo(mCurrentGroupIdSelected, mCurrentGroupSelected);
                    Cursor cr = DBAdapter.getGroupInformationCursor(mCurrentGroupIdSelected);
                    // Registering inside the long press, then returning false, lets this same
                    // press open the context menu with onCreateContextMenu.
                    registerForContextMenu(v);
                    if (cr != null && cr.getCount() > 0) {
                        while (cr.moveToNext()) {
                            String name = cr.getString(cr.getColumnIndex("NAME"));
                            String email = cr.getString(cr.getColumnIndex("EMAIL"));
                            String phone = cr.getString(cr.getColumnIndex("PHONE"));
                            if (email == null || email.isEmpty() || "null".equalsIgnoreCase(email)) {
                                email = "Not Available";
                            }
                            if (phone == null || phone.isEmpty() || "null".equalsIgnoreCase(phone)) {
                                phone = "Not Available";
                            }
                            int id = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));
                            mGroupInformation.addMember(new Member(id, name, email, phone));
                        }

                    }
                    if (cr != null) {
                        cr.close();
                    }

                    // False leaves the press unhandled, so the view goes on to show the context
                    // menu registered above.
                    return false;
                }

            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Position at click time; it indexes mGroups, which has one row per adapter
                    // item.
                    mItemClicked = recyclerView.getChildPosition(v);
                    mCurrentGroupIdSelected = mGroups.get(mItemClicked).getGroupId();
                    mCurrentGroupSelected = mGroups.get(mItemClicked).getGroupName();

                    Intent intent = new Intent(mContext, GroupInformation.class);
                    intent.putExtra("group_id", mCurrentGroupIdSelected);
                    intent.putExtra("group_name", mCurrentGroupSelected);
                    intent.putExtra("entry_type", mGroupType);

                    // Status 0 marks a group not yet created on the server. Its members are sent
                    // again, and the screen stays put with a toast.
                    if (DBAdapter.getGroupStatusforId(mCurrentGroupIdSelected) == 0) {

                        // Group was not created on the server yet, so register it again
                        ArrayList<String> emailList = new ArrayList<String>();
                        ArrayList<String> nameList = new ArrayList<String>();
                        ArrayList<String> phoneList = new ArrayList<String>();
                        ArrayList<Integer> idList = new ArrayList<Integer>();
                        Cursor cr = DBAdapter.getGroupInformationCursor(mCurrentGroupIdSelected);
                        if (cr != null && cr.getCount() > 0) {
                            while (cr.moveToNext()) {
                                String name = cr.getString(cr.getColumnIndex("NAME"));
                                String email = cr.getString(cr.getColumnIndex("EMAIL"));
                                String phone = cr.getString(cr.getColumnIndex("PHONE"));
                                int id = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));
                                // Raw values are sent, without the "Not Available" placeholders
                                // used for display.
                                emailList.add(email);
                                nameList.add(name);
                                phoneList.add(phone);
                                idList.add(id);
                            }


                        }
                        if (cr != null) {
                            cr.close();
                        }
                        // The four lists are filled row by row, so each index is one member.
                        addGroupDataToServer(mContext, emailList, nameList, phoneList, mCurrentGroupIdSelected,
                                idList, mGroupType, mCurrentGroupSelected);

                        Toast.makeText(mContext, mContext.getResources()
                                .getString(R.string.try_create_group_failed), Toast.LENGTH_SHORT).show();

                    } else {
                        // Only groups known to the server open their detail screen.
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }


                }
            });
            return RecyclerItemViewHolderNew.newInstance(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Every holder comes from onCreateViewHolder as this class, so the cast holds.
            RecyclerItemViewHolderNew holder = (RecyclerItemViewHolderNew) viewHolder;
            holder.setItemPosition(position);

            // Same colour cycle as the ListView adapter, so both lists badge a position alike.
            int col = CommonConstants.CIRCULAR_BADGE_COLORS[(position + 1) %
                    CommonConstants.CIRCULAR_BADGE_COLORS.length];


            // set data here
            final Group currentGroup = mGroups.get(position);
            String name = currentGroup.getGroupName();
            holder.setItemFirstLetter(name.substring(0, 1).toUpperCase(), col);

            double toPay = currentGroup.getToPayByOwner();
            double toEarn = currentGroup.getToEarnByOwner();

            int len = name.length();
            holder.setItemGName(name.substring(0, 1).toUpperCase() + name.substring(1, len));

            // Positive amounts show two decimals in the default locale; 12.5 shows "12.50", while
            // 0 or -3 shows "00.00".
            holder.setItemPay(toPay > 0 ? String.format("%.2f", toPay) : "00.00");
            holder.setItemEarn(toEarn > 0 ? String.format("%.2f", toEarn) : "00.00");

            // A red error icon marks groups the server does not have yet (status 0); other rows
            // hide it.
            if (DBAdapter.getGroupStatusforId(currentGroup.getGroupId()) == 0) {

                holder.setRetryImage();
                holder.setRetryImageVisible();
            } else {
                holder.setRetryImageGone();
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until mGroups is first loaded.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public long getItemId(int position) {
            // The same 1-based ids as the ListView adapter.
            return position + 1;
        }

    }
}
