package com.brivotra.groupsandtrips;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.adapter.CategoryAdapter;
import com.brivotra.database.DBAdapter;
import com.brivotra.datetimepicker.date.DatePickerDialog;
import com.brivotra.datetimepicker.time.RadialPickerLayout;
import com.brivotra.datetimepicker.time.TimePickerDialog;
import com.brivotra.server.SendPushNotification;
import com.brivotra.util.BrivoTraUtil;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Floating "add entry" button of GroupInformation and the panel it opens: a group expense or a
 * settlement (category, amount, description, who paid, who shares / paid to, date and time).
 * A new entry is stored with status 0 and sent to the server; the answer marks it synced.
 * onEditClick opens the same panel pre-filled to change an existing expense.
 */
public class AddNewGroupEntry extends FrameLayout implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	public static final String DATEPICKER_TAG = "groupentry_datepicker";
	public static final String TIMEPICKER_TAG = "groupentry_timepicker";
	private static final String SETTLED = "Settled";
	private static final String DIVIDER = "~~~";

	// The entry panel; visible while an entry is being added or edited
	public View mChild;
	public boolean mIsAnimated = true;

	private ImageButton mButton;
	private TextView mTitle;
	private RadioGroup mTypeGroup;
	private Spinner mCategorySpinner;
	private EditText mAmountText;
	private EditText mDescriptionText;
	private Spinner mPayerSpinner;
	private TextView mSharersLabel;
	private LinearLayout mSharersLayout;
	private TextView mPaidToLabel;
	private Spinner mPaidToSpinner;
	private TextView mCategoryLabel;
	private TextView mDateText;
	private TextView mTimeText;

	// Members of the group, index for index
	private ArrayList<Integer> mMemberIds = new ArrayList<Integer>();
	private ArrayList<String> mMemberNames = new ArrayList<String>();
	private int mGroupId;

	private int mYear, mMonth, mDay, mHour, mMinute;

	// Edit mode: the expense being changed and its old values
	private boolean mIsEdit = false;
	private int mEditExpenseId;
	private float mOldAmount;
	private String mOldCategory;
	private long mOldDate;
	private int mOldPayerPid;

	public AddNewGroupEntry(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.add_new_group_entry, this);
		mChild = findViewById(R.id.groupEntryPanel);
		mButton = (ImageButton) findViewById(R.id.groupEntryButton);
		mTitle = (TextView) findViewById(R.id.entryTitle);
		mTypeGroup = (RadioGroup) findViewById(R.id.entryTypeGroup);
		mCategoryLabel = (TextView) findViewById(R.id.entryCategoryLabel);
		mCategorySpinner = (Spinner) findViewById(R.id.entryCategory);
		mAmountText = (EditText) findViewById(R.id.entryAmount);
		mDescriptionText = (EditText) findViewById(R.id.entryDescription);
		mPayerSpinner = (Spinner) findViewById(R.id.entryPayer);
		mSharersLabel = (TextView) findViewById(R.id.entrySharersLabel);
		mSharersLayout = (LinearLayout) findViewById(R.id.entrySharers);
		mPaidToLabel = (TextView) findViewById(R.id.entryPaidToLabel);
		mPaidToSpinner = (Spinner) findViewById(R.id.entryPaidTo);
		mDateText = (TextView) findViewById(R.id.entryDate);
		mTimeText = (TextView) findViewById(R.id.entryTime);

		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, CategoryAdapter.mCategoryText);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategorySpinner.setAdapter(categoryAdapter);
		setButtonBackground(true);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnabled() && mChild.getVisibility() != View.VISIBLE) {
					mIsEdit = false;
					loadGroupMembers();
					resetForm();
					toggle(mIsAnimated);
				}
			}
		});
		mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFieldsFor(checkedId == R.id.radioSettlement);
			}
		});
		mDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(AddNewGroupEntry.this, mYear, mMonth, mDay, true);
				datePickerDialog.setYearRange(1985, 2028);
				datePickerDialog.show(getHost().getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		mTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.newInstance(AddNewGroupEntry.this, mHour, mMinute, false, true)
						.show(getHost().getSupportFragmentManager(), TIMEPICKER_TAG);
			}
		});
		findViewById(R.id.entryCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(mIsAnimated);
			}
		});
		findViewById(R.id.entrySave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEntry();
			}
		});
	}

	private GroupInformation getHost() {
		Context context = getContext();
		while (!(context instanceof GroupInformation) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (GroupInformation) context;
	}

	private void setButtonBackground(boolean enabled) {
		if (enabled) {
			mButton.setBackground(BrivoTraUtil.getCircularBackground(getContext(),
					BrivoTraUtil.getPrimarythemeColor(getContext(), BrivoTraUtil.colorFromPreference(getContext()))));
		} else {
			mButton.setBackground(BrivoTraUtil.getCircularBackground(getContext(), 0xFFBDBDBD));
		}
	}

	/**
	 * A deactivated group takes no new entries: the button is greyed and does not open.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mButton.setEnabled(enabled);
		setButtonBackground(enabled);
	}

	/**
	 * Opens the panel if it is closed and closes it if it is open.
	 */
	public void toggle(boolean animated) {
		if (mChild.getVisibility() == View.VISIBLE) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			mChild.setVisibility(View.GONE);
			if (animated) {
				mChild.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
			}
			mButton.setVisibility(View.VISIBLE);
		} else if (isEnabled()) {
			mChild.setVisibility(View.VISIBLE);
			if (animated) {
				mChild.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
			}
			mButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the panel to change an existing expense, filled with its values.
	 */
	public void onEditClick(String category, float amount, int payerPid, String contributorIds, int expenseId,
			int groupId, String groupName, String oldTime, long oldDate) {
		loadGroupMembers();
		mGroupId = groupId;
		mIsEdit = true;
		mEditExpenseId = expenseId;
		mOldAmount = amount;
		mOldCategory = category;
		mOldDate = oldDate;
		mOldPayerPid = payerPid;

		mTitle.setText(R.string.edit_group_expense);
		mTypeGroup.check(R.id.radioExpense);
		mTypeGroup.setVisibility(View.GONE);
		showFieldsFor(false);
		mCategorySpinner.setSelection(Math.max(0, BrivoTraUtil.getCategoryPosition(category)));
		mAmountText.setText(amount == (int) amount ? String.valueOf((int) amount) : String.valueOf(amount));
		mDescriptionText.setText(getDescription(groupId, expenseId));
		mPayerSpinner.setSelection(Math.max(0, mMemberIds.indexOf(payerPid)));
		List<String> sharers = Arrays.asList(contributorIds.split("_"));
		for (int i = 0; i < mSharersLayout.getChildCount(); i++) {
			CheckBox box = (CheckBox) mSharersLayout.getChildAt(i);
			box.setChecked(sharers.contains(String.valueOf(mMemberIds.get(i))));
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(oldDate);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = BrivoTraUtil.getHours(oldTime);
		mMinute = BrivoTraUtil.getMinutes(oldTime);
		showDateAndTime();

		if (mChild.getVisibility() != View.VISIBLE) {
			toggle(mIsAnimated);
		}
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		showDateAndTime();
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		showDateAndTime();
	}

	private String getDescription(int groupId, int expenseId) {
		String description = "";
		Cursor cr = DBAdapter.getMemberExpensesforOneGroup(groupId);
		while (cr.moveToNext()) {
			if (cr.getInt(cr.getColumnIndex("group_expense_id")) == expenseId) {
				description = cr.getString(cr.getColumnIndex("group_expense_description"));
			}
		}
		cr.close();
		return description == null ? "" : description;
	}

	private void loadGroupMembers() {
		Intent in = getHost().getIntent();
		mGroupId = in.getIntExtra("group_id", 0);
		mMemberIds.clear();
		mMemberNames.clear();
		mSharersLayout.removeAllViews();
		Cursor cr = DBAdapter.getGroupInformationCursor(mGroupId);
		while (cr.moveToNext()) {
			mMemberIds.add(cr.getInt(cr.getColumnIndex("PID")));
			String name = cr.getString(cr.getColumnIndex("NAME"));
			mMemberNames.add(name);
			CheckBox box = new AppCompatCheckBox(getContext());
			box.setText(name);
			mSharersLayout.addView(box);
		}
		cr.close();
		ArrayAdapter<String> payerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mMemberNames);
		payerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPayerSpinner.setAdapter(payerAdapter);
		ArrayAdapter<String> paidToAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mMemberNames);
		paidToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPaidToSpinner.setAdapter(paidToAdapter);
	}

	private void resetForm() {
		mTitle.setText(R.string.add_group_expense);
		mTypeGroup.setVisibility(View.VISIBLE);
		mTypeGroup.check(R.id.radioExpense);
		showFieldsFor(false);
		mCategorySpinner.setSelection(0);
		mAmountText.setText("");
		mDescriptionText.setText("");
		int owner = Math.max(0, mMemberIds.indexOf(DBAdapter.getOwnerId()));
		mPayerSpinner.setSelection(owner);
		mPaidToSpinner.setSelection(owner == 0 && mMemberIds.size() > 1 ? 1 : 0);
		for (int i = 0; i < mSharersLayout.getChildCount(); i++) {
			((CheckBox) mSharersLayout.getChildAt(i)).setChecked(true);
		}
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		showDateAndTime();
	}

	private void showFieldsFor(boolean settlement) {
		int expenseFields = settlement ? View.GONE : View.VISIBLE;
		int settlementFields = settlement ? View.VISIBLE : View.GONE;
		mCategoryLabel.setVisibility(expenseFields);
		mCategorySpinner.setVisibility(expenseFields);
		mDescriptionText.setVisibility(expenseFields);
		mSharersLabel.setVisibility(expenseFields);
		mSharersLayout.setVisibility(expenseFields);
		mPaidToLabel.setVisibility(settlementFields);
		mPaidToSpinner.setVisibility(settlementFields);
	}

	private Calendar getEntryCalendar() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay, mHour, mMinute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void showDateAndTime() {
		Calendar c = getEntryCalendar();
		mDateText.setText(new SimpleDateFormat("E, dd MMM yyyy", Locale.ENGLISH).format(c.getTime()));
		mTimeText.setText(new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(c.getTime()));
	}

	private void showToast(int resId) {
		Toast.makeText(getContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	private static boolean isOwnerEmail(String email) {
		return email != null && email.equalsIgnoreCase(DBAdapter.getOwnerEmail());
	}

	private void saveEntry() {
		double amount = 0;
		try {
			amount = Double.parseDouble(mAmountText.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			showToast(R.string.no_expense_value);
			return;
		}
		boolean settlement = !mIsEdit && mTypeGroup.getCheckedRadioButtonId() == R.id.radioSettlement;
		int payerPid = mMemberIds.get(mPayerSpinner.getSelectedItemPosition());
		String category;
		String description;
		String bourneBy = "";
		int count = 0;
		if (settlement) {
			int paidToPid = mMemberIds.get(mPaidToSpinner.getSelectedItemPosition());
			if (paidToPid == payerPid) {
				showToast(R.string.settle_with_self);
				return;
			}
			category = SETTLED;
			description = SETTLED;
			bourneBy = String.valueOf(paidToPid);
		} else {
			category = CategoryAdapter.mCategoryText[mCategorySpinner.getSelectedItemPosition()];
			description = mDescriptionText.getText().toString().trim();
			for (int i = 0; i < mSharersLayout.getChildCount(); i++) {
				if (((CheckBox) mSharersLayout.getChildAt(i)).isChecked()) {
					bourneBy += (count == 0 ? "" : "_") + mMemberIds.get(i);
					count++;
				}
			}
			if (count == 0) {
				showToast(R.string.no_sharer_selected);
				return;
			}
		}
		boolean online = BrivoTraUtil.isConnectingToInternet(getContext());
		if (mIsEdit && !online) {
			// An edit is not retried later, so it is only made while it can be sent
			showToast(R.string.no_internet_connection);
			return;
		}

		Calendar c = getEntryCalendar();
		long date = c.getTimeInMillis();
		int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
		Time time = BrivoTraUtil.convertStringToTime(mHour, mMinute);
		String payerEmail = DBAdapter.getMemberEmailforPerson(payerPid);
		int ownerId = DBAdapter.getGroupOwnerIDforGroupId(mGroupId);
		String message = payerEmail + DIVIDER + category + DIVIDER + amount + DIVIDER + count + DIVIDER
				+ BrivoTraUtil.getEmailIDforPid(bourneBy) + DIVIDER + "12pm" + DIVIDER + "today";

		if (mIsEdit) {
			DBAdapter.updateExpenseIntoGroup(mEditExpenseId, category, description, (float) amount, count, bourneBy,
					mGroupId, payerPid, time, date);
			if (isOwnerEmail(DBAdapter.getMemberEmailforPerson(mOldPayerPid))) {
				Calendar old = Calendar.getInstance();
				old.setTimeInMillis(mOldDate);
				DBAdapter.insertExpenseIntoBarChart(-mOldAmount, mOldCategory, old.get(Calendar.WEEK_OF_YEAR), null, mOldDate);
			}
			if (isOwnerEmail(payerEmail)) {
				DBAdapter.insertExpenseIntoBarChart((float) amount, category, weekOfYear, time, date);
			}
			DBAdapter.insertExpenseIntoRecentActivities(payerPid, category, 1, amount, 0, 1, 0, 0, 0,
					BrivoTraUtil.getCurrentTime(), date, 0, mGroupId);
			int serverId = DBAdapter.getExpenseServerIdForLocalId(ownerId, mEditExpenseId);
			new SendPushNotification(getContext(), "", "", "", String.valueOf(mGroupId), message,
					DBAdapter.getGroupNameforId(mGroupId), String.valueOf(ownerId), String.valueOf(serverId), "EditEntry",
					BrivoTraUtil.getCurrentTime(), String.valueOf(date), BrivoTraUtil.getCurrentTime(),
					String.valueOf(BrivoTraUtil.getCurrentDate()));
		} else {
			int localId = DBAdapter.insertExpenseIntoGroup(category, amount, description, count, bourneBy, mGroupId,
					payerPid, time, date, 0, payerEmail);
			DBAdapter.insertExpenseIntoRecentActivities(payerPid, category, 1, amount, 1, 0, 0, 0, 0,
					BrivoTraUtil.getCurrentTime(), date, 0, mGroupId);
			if (!settlement && isOwnerEmail(payerEmail)) {
				DBAdapter.insertExpenseIntoBarChart((float) amount, category, weekOfYear, time, date);
			}
			// Offline, the entry stays unsynced (status 0) and GroupInformation retries it
			if (online) {
				new SendPushNotification(getContext(), "", "", "", String.valueOf(mGroupId), message,
						DBAdapter.getGroupNameforId(mGroupId), String.valueOf(ownerId), String.valueOf(localId), "NewEntry",
						BrivoTraUtil.getCurrentTime(), String.valueOf(date), BrivoTraUtil.getCurrentTime(),
						String.valueOf(BrivoTraUtil.getCurrentDate()));
			}
		}
		showToast(mIsEdit ? R.string.expense_updated : (settlement ? R.string.settlement_added : R.string.expense_added));
		getHost().onDonePressed();
		toggle(mIsAnimated);
	}
}
