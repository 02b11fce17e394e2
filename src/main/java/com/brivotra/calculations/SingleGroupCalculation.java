package com.brivotra.calculations;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.CommonConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Main Calculation Class
 * Calculation is done per group basis
 *
 */
public class SingleGroupCalculation {

	// Created once for a group
	private int mGroupId;
	private String mGroupName;
	/*
	 * SQL data : Expense & Settlement is taken care both with same Function
	 * calculateSettlementMapPaymentMap(); & calculateFinalPaymentMap();
	 */

	// Part of Group Member & Group Information
	private ArrayList<String> mGroupMembers;
	private ArrayList<Integer> mGroupMembersIds;

	private GroupInfo mGroupInformation;

	private ArrayList<MemberExpenseInformationInGroup> mMemberExpenseRecords = null;

	private HashMap<Integer, String> mIdsAndMemberNames = null;
	private HashMap<Integer, Integer> mMembersIdIndexes = null;

	// [i][j] value represents : j owes i (Receiver is on row i)
	private ArrayList<MemberEarningsInformationInGroup> mMemberEarningsRecords = null;
	private double[][] mFinalPayments = null;

	// Final Result of Group Calculation
	// Owner information is filled only when needed
	double mToEarnByOwner = 0;
	double mToPayByOwner = 0;

	int mOwnerId;
	String mOwnerName;

	private double[] mFinalIndividualExpense = null;

	boolean mNeedToGenerateReport = false;
	boolean mNeedToGenerateExpenseSummary = false;
	boolean mNeedToGenerateToPayEarnMap = false;

	// Expense Summary Data
	HashMap<Integer, Double> mToPayMap = null;
	HashMap<Integer, Double> mToEarnMap = null;
	HashMap<String, Double> mToPayMapDetails = null;
	HashMap<String, Double> mToEarnMapDetails = null;

	/*
	 * Email Related Data
	 */
	String mReportFile;
	Context mContext;

	private static final String LOG_TAG = "SGCalc";

	int mGroupType;

	/**
	 * "unknown" is the report path returned when no file was created.
	 */
	public SingleGroupCalculation(Context Ctxt, int gType, String name, int id) {
		mContext = Ctxt;
		mGroupType = gType;
		mReportFile = "unknown";
		mGroupId = id;
		mGroupName = name;
		mGroupInformation = new GroupInfo(id, name);

		mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();
	}

	public SingleGroupCalculation(Context Ctxt, int gType, String name,
			int id, boolean needToGenerateReport,
			boolean needToGenerateToPayEarnMap,
			boolean needToGenerateExpenseSummaryMap) {

		this(Ctxt, gType, name, id);

		mNeedToGenerateReport = needToGenerateReport;
		mNeedToGenerateToPayEarnMap = needToGenerateToPayEarnMap;
		mNeedToGenerateExpenseSummary = needToGenerateExpenseSummaryMap;
	}

	public double getToEarnByOwner() {
		return mToEarnByOwner;
	}

	public double getToPayByOwner() {
		return mToPayByOwner;
	}

	/**
	 * This is the live list, cleared and refilled by the next calculation. It is null unless a
	 * report or summary was requested.
	 */
	public ArrayList<MemberEarningsInformationInGroup> getMemberEarningsInGroup() {
		return mMemberEarningsRecords;
	}

	/**
	 * Needed
	 * Main Function of calculation
	 */
	public void calculateGroupSummary() {
		// The owner is read again on each call, so a change of owner after construction is picked
		// up.
		mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();

		calculateGroupSummaryInternal();
	}

	/**
	 * Needed
	 */
	public void calculateEarnPayByOwner() {

		// The totals are reset here because the final step only adds to them.
		mToEarnByOwner = 0;
		mToPayByOwner = 0;

		// There are 4 steps
		// 1st Fill the maps with Group Data
		initGroupDataForOwnerEarningsPayments();

		// 2nd : Fill and calculate individual expenses
		calculateIndividualExpensesForOwnerEarningsPayments();

		// 3rd : Apply the settlements to the payment matrix
		calculateSettlementMapPaymentMapForOwnerEarningsPayments();

		// 4th : Calculate what maps produced
		// This also calculates | Earning (by Owner) and Payment (by owner) part
		calculateFinalPaymentMapForOwnerEarningsPayments();
	}

	/**
	 * Needed
	 * Calculates the group summary, creates the Excel report if requested
	 * and returns the report file path
	 */
	public String generateGroupReport() {

		// The path is reset so that a failed report does not return the previous run's path.
		mReportFile = "unknown";
		mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();

		calculateGroupSummaryInternal();

		if (mNeedToGenerateReport) {
			createExpenseReportExcel(mGroupInformation.getGroupId());
		}

		return mReportFile;
	}

	/*
	 * Internal calculation for common part.
	 */
	private void calculateGroupSummaryInternal() {
		mToEarnByOwner = 0;
		mToPayByOwner = 0;

		// There are 5 steps
		// 1st Fill the maps with Group Data
		initGroupData();

		// 2nd : Fill and calculate individual expenses
		calculateIndividualExpenses();

		// 3rd : Apply the settlements to the payment matrix
		calculateSettlementMapPaymentMap();

		// 4th : Calculate what maps produced
		calculateFinalPaymentMap();

		// 5th : Now as calculation is DONE. Calculate to get members expense
		// summary.
		calculateExpenseSummary();
	}

	/**
	 * Needed This function is for filling basic data of group
	 */
	private void initGroupData() {

		Cursor cr = DBAdapter.getGroupInformationCursor(mGroupId);

		// With no member rows, nothing here is reset, so later steps see whatever the previous run
		// or the constructor left.
		if (cr != null && cr.getCount() > 0) {

			// The earnings list exists only when a report or summary is requested.
			// calculateExpenseSummary clears it under the same flags, so the flags must not change
			// between the two steps.
			if (mNeedToGenerateReport || mNeedToGenerateExpenseSummary) {

				if (mMemberEarningsRecords == null) {
					mMemberEarningsRecords = new ArrayList<MemberEarningsInformationInGroup>();
				} else {
					mMemberEarningsRecords.clear();
				}
			}

			if (mMemberExpenseRecords == null) {
				mMemberExpenseRecords = new ArrayList<MemberExpenseInformationInGroup>();
			} else {
				mMemberExpenseRecords.clear();
			}

			if (mGroupMembersIds == null) {
				mGroupMembersIds = new ArrayList<Integer>();
			} else {
				mGroupMembersIds.clear();
			}

			if (mGroupMembers == null) {
				mGroupMembers = new ArrayList<String>();
			} else {
				mGroupMembers.clear();
			}

			if (mIdsAndMemberNames == null) {
				mIdsAndMemberNames = new HashMap<Integer, String>();
			} else {
				mIdsAndMemberNames.clear();
			}

			if (mMembersIdIndexes == null) {
				mMembersIdIndexes = new HashMap<Integer, Integer>();
			} else {
				mMembersIdIndexes.clear();
			}

			if (mGroupInformation != null) {
				mGroupInformation.clear();
				mGroupInformation = null;
			}

			mGroupInformation = new GroupInfo(mGroupId, mGroupName);

			int index = 0;
			// Rows are stored in cursor order, so list position, the index in mMembersIdIndexes,
			// the matrix row and the GroupInfo member order all match. Later steps index one by
			// another, so this shared order must be kept.
			while (cr.moveToNext()) {
				String name = cr.getString(cr.getColumnIndex("NAME"));
				String email = cr.getString(cr.getColumnIndex("EMAIL"));
				String phone = cr.getString(cr.getColumnIndex("PHONE"));
				int id = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));

				mGroupMembersIds.add(id);
				mGroupMembers.add(name);
				mIdsAndMemberNames.put(id, name);
				// A duplicate PID adds a second list entry and matrix row, but the maps keep only
				// the later index and name.
				mMembersIdIndexes.put(id, index++);

				mGroupInformation.addMember(new Member(id, name, email, phone));
			}

			// Clearing previous data and filling again ZERO values
			int size = mGroupMembersIds.size();
			// The matrix is rebuilt at the current member count, so members added since the
			// previous run get rows.
			mFinalPayments = null;
			mFinalPayments = new double[size][size];

			for (int i = 0; i < size; ++i) {
				for (int j = 0; j < size; ++j) {
					mFinalPayments[i][j] = 0.0;
				}
			}
		}

		if(cr != null) {
			cr.close();
		}
	}

	/**
	 * This function is for clearning calculations data for a particular group
	 */
	public void clearCalculations() {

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

		// Arraylist of Expenses for each member
		if (mMemberExpenseRecords != null) {
			mMemberExpenseRecords.clear();
			mMemberExpenseRecords = null;
		}

		// Arraylist of Earnings for each member
		if (mMemberEarningsRecords != null) {
			mMemberEarningsRecords.clear();
			mMemberEarningsRecords = null;
		}

		if (mMembersIdIndexes != null) {
			mMembersIdIndexes.clear();
			mMembersIdIndexes = null;
		}

		if (mFinalPayments != null) {
			mFinalPayments = null;
		}

		if (mGroupInformation != null) {
			mGroupInformation.clear();
			mGroupInformation = null;
		}
	}

	/**
	 * Needed Function for calculating the Individual paid expenses. Multiply
	 * the expenses list (by sharing) for all
	 *
	 * @return : always null
	 */
	private HashMap<Integer, Integer> calculateIndividualExpenses() {
		ArrayList<Member> memberList = mGroupInformation.getMemberList();

		for (int k = 0; k < memberList.size(); ++k) {
			Member currentMember = memberList.get(k);

			int currentMemberId = currentMember.getId();
			String currentMemberName = currentMember.getName();

			Cursor cr = DBAdapter.getMemberExpensesInGroupCursor(mGroupId, currentMemberId);

			// Keep doing if there is content for the member currentMemberId
			if (cr != null && cr.getCount() > 0) {

				// Creating list for the current Member
			    // Do it always as we will need it to add in memebers expense map
				ArrayList<Expense> expenseList = new ArrayList<Expense>();

				double totalExpenseForAllInThisGroup = 0;

				// Add/Modify expense list
				HashMap<Integer, Double> expenseEarnMap = new HashMap<Integer, Double>();

				// This provides memberId 1 to n linear type
				int indexReceiver = mMembersIdIndexes.get(currentMemberId);

				// Keep reading the expense one by one
				while (cr.moveToNext()) {

					// For each transaction
					// Get total amount

					double totalForATransaction = cr.getDouble(cr.getColumnIndex("group_expense_value"));

					// Get no of people bourne by
					int noOfBournePeople = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));

					// Get Expense description (Needed for exporting to excel)
					String pFor = cr.getString(cr.getColumnIndex("group_expense_type"));

					// Get IDs of bornebe by
					String bourneByids = cr
							.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));

					// Calculation Logic...
					// Each person needs to pay total of these (totalAmount/noOfePeoples)
					double personExpenseForThisTransaction = totalForATransaction / noOfBournePeople;

					// At the end of this calculations the bourne by ids
					// Update entry in matrix totalAmongAllGroupMembers[i][j]
					// Saying that j owes i

					String[] bourneByList = bourneByids.split("_");

					for (int i = 0; i < bourneByList.length; ++i) {

						if (bourneByList[i] == null) {
							break;
						}

						// Getting member id in Loop
						Integer bournePersonId = Integer.parseInt(bourneByList[i]);

						// Not to consider current in bourne list
						if (bournePersonId == currentMemberId) {
							continue;
						}

						// Real matrix index
						int indexGiver = mMembersIdIndexes.get(bournePersonId);

						// Row is the payer and column the sharer, so [receiver][giver] grows by
						// one share. Worked example: A pays 90 borne by A, B and C (count 3), so
						// [A][B] and [A][C] each gain 30, and A's own share is skipped.
						mFinalPayments[indexReceiver][indexGiver]+= personExpenseForThisTransaction;

						// Add in the expenseMap
						if (mNeedToGenerateReport || mNeedToGenerateExpenseSummary) {

							double currentExpense = 0.0;

							// We now we need to add this amount for bournePersonId
							if (expenseEarnMap.containsKey(bournePersonId)) {

								currentExpense = expenseEarnMap.get(bournePersonId)
										+ personExpenseForThisTransaction;

							} else {
							    // New Entry
								currentExpense = personExpenseForThisTransaction;
							}
							expenseEarnMap.put(bournePersonId, currentExpense);
						}
					}

					totalExpenseForAllInThisGroup += totalForATransaction;

					// Filling in list so that we can create summary report
					Expense expense = new Expense(mGroupId, mGroupName,
							mGroupMembersIds.get(k), mGroupMembers.get(k),
							bourneByids, noOfBournePeople,
							totalForATransaction, pFor);

					// Add the expense item in the list
					expenseList.add(expense);
				}

				// Data Filling for summary data
				MemberExpenseInformationInGroup mi = new MemberExpenseInformationInGroup(
						mGroupId, mGroupName, currentMemberId);
				mi.setExpenseList(expenseList);
				mi.setTotalInGroup(totalExpenseForAllInThisGroup);

				// Save this only when reports are needed
				if (mNeedToGenerateReport || mNeedToGenerateExpenseSummary) {
					// Values are the sharer's total share of what this member paid. Worked
					// example: two bills of 60 split three ways give 40 for each other sharer.
					mi.setEarningsMap(expenseEarnMap);
				} else {
					expenseEarnMap.clear();
				}

				// A member with no expense rows gets no record, so this list can be shorter than
				// the member list.
				mMemberExpenseRecords.add(mi);

			}
			if (cr != null) {
				cr.close();
			}
		}

		return null;
	}

	/**
	 * Needed Calculate the Settlements and update the expense HashMap and
	 * related maps
	 */
	private void calculateSettlementMapPaymentMap() {

		Cursor cr = DBAdapter.geAllSettlementInGroupCursor(mGroupInformation.getGroupId());

		if (cr == null || cr.getCount() <= 0) {
			if (cr != null) {
				cr.close();
			}
			return;
		}

		while (cr.moveToNext()) {
			double expenseValus = cr.getDouble(cr.getColumnIndex("group_expense_value"));
			String bourneByUniqueId = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
			String personUniqueId = cr.getString(cr.getColumnIndex("group_expense_person_id"));

			// This is the person who receives money
			int bourneByIntId = Integer.parseInt(bourneByUniqueId);

			// This is the person who pays money
			int personIntId = Integer.parseInt(personUniqueId);

			// Now update the mFinalPayments
			// Real matrix index
			int indexGiver = mMembersIdIndexes.get(bourneByIntId);
			// This provides memberId 1 to n linear type
			int indexReceiver = mMembersIdIndexes.get(personIntId);

			// Remove this payment from what one needs to pay off
			mFinalPayments[indexReceiver][indexGiver] += expenseValus;
		}
		cr.close();
	}

	/**
	 * Needed Finalize the maps with exact values
	 */
	private void calculateFinalPaymentMap() {

		if (mFinalPayments == null || mFinalPayments.length <= 0) {
			Log.v(LOG_TAG, "          <CALC_SINGLE> calculateFinalPaymentMap : No Need...Returning....");
			return;
		}

		int n = mGroupMembers.size();
		for (int i = 0; i < n; ++i) {

			for (int j = 0; j < n; ++j) {

				if (i != j) {

					// Each unordered pair is visited twice, as (i, j) and (j, i). The first visit
					// leaves at most one side positive, so the second visit falls into a zero
					// branch and changes nothing. Worked example: [A][B] = 30 and [B][A] = 10
					// become [A][B] = 20 and [B][A] = 0.
					double ijExpense = mFinalPayments[i][j];
					double jiExpense = mFinalPayments[j][i];

					// Non-positive amounts are forced to 0, so after this loop every cell is 0 or
					// positive and at most one of [i][j] and [j][i] is non-zero.
					if (ijExpense <= 0) {
						// Means money not to be paid
						mFinalPayments[i][j] = 0;

					} else if (jiExpense <= 0) {
						mFinalPayments[j][i] = 0;

					} else {

						if (ijExpense >= jiExpense) {

							// Amount to pay | ijExpense is Owed by i to j (i to menas substract)
							ijExpense = ijExpense - jiExpense;
							mFinalPayments[i][j] = ijExpense;

							// No need to pay
							mFinalPayments[j][i] = 0;

						} else {
							// i.e. jiExpense > ijExpense

							jiExpense = jiExpense - ijExpense;

							//  No need to pay
							mFinalPayments[i][j] = 0;

							// 	Amount to pay
							mFinalPayments[j][i] = jiExpense;
						}
					}
				}
			}
		}
	}

	/**
	 * Needed
	 * Builds the earnings records of each member from the payment matrix
	 */
	private void calculateExpenseSummary() {
		if (mFinalPayments == null || mFinalPayments.length <= 0) {
			return;
		}

		double toEarnByOwner = 0.0;
		double toPayByOwner = 0.0;

		MemberEarningsInformationInGroup memberEarningsInTheGroup = null;
		ArrayList<Payment> paymentList = null;

		boolean oneRecordAddedToday = false;

		int numberOfRecordsForEarnings = 0;

		if (mNeedToGenerateReport || mNeedToGenerateExpenseSummary) {
			mMemberEarningsRecords.clear();
		}

		int NUM_MEMBERS = mGroupMembers.size();
		String eachMemberName;

		for (int i = 0; i < NUM_MEMBERS; ++i) {

			eachMemberName = mGroupMembers.get(i);

			double totalEarningOfOneMemeber = 0.0;

			if (mNeedToGenerateReport || mNeedToGenerateExpenseSummary) {
				paymentList = new ArrayList<Payment>();
			}

			for (int j = 0; j < NUM_MEMBERS; ++j) {

				// Only consider earnings here
				if (i != j) {

					// Only positive cells count, and after netting they mean j owes i, so each
					// member's total holds earnings only.
					if (mFinalPayments[i][j] > 0) {

						// Positive means money owed by j to i
						totalEarningOfOneMemeber += mFinalPayments[i][j];

						if (mNeedToGenerateExpenseSummary || mNeedToGenerateReport) {

							// This is set only when records are requested, so without the flags no
							// member gets an earnings record.
							oneRecordAddedToday = true;

							Payment payItem = new Payment(mGroupMembersIds.get(i),
									mGroupMembersIds.get(j), mFinalPayments[i][j]);
							paymentList.add(payItem);
						}
					}
				}
			}

			if (mNeedToGenerateExpenseSummary || mNeedToGenerateReport) {

				if (oneRecordAddedToday) {

					// Update individual member Collective record for the member
					int memId = mGroupMembersIds.get(i);
					// Only members owed something are recorded, so the report's final summary
					// lists only receivers.
					memberEarningsInTheGroup = new MemberEarningsInformationInGroup(
							mGroupId, mGroupName, memId, totalEarningOfOneMemeber);
					memberEarningsInTheGroup.setEarningsList(paymentList);
					mMemberEarningsRecords.add(memberEarningsInTheGroup);
					++numberOfRecordsForEarnings;
				} else {
					paymentList = null;
				}
			} else {
				paymentList = null;
			}
			// Reset for each member so that one member's payments do not mark the next member as
			// having earnings.
			oneRecordAddedToday = false;
		}

		// Adding the current view to the overall view
		mToPayByOwner += toPayByOwner;
		mToEarnByOwner += toEarnByOwner;
	}

	/**
	 * Create Expense report - XLS (Excel File)
	 */
	private void createExpenseReportExcel(int groupId) {

		File file = null;

		String reportFile = "";
		// Group types other than 1 and 2 leave the file name empty.
		switch (mGroupType) {

		case CommonConstants.TYPE_GROUP:
			reportFile = "Group_" + mGroupInformation.getGroupName().trim() + ".xls";
			break;

		case CommonConstants.TYPE_TRIP:
			reportFile = "Trip_" + mGroupInformation.getGroupName().trim() + ".xls";
			break;

		default:
			break;
		}

		String appNameSinceFolderNameSameAsAppName = mContext.getResources().getString(R.string.app_name);
		String dirBase = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
		.append(File.separator).append(appNameSinceFolderNameSameAsAppName).toString();

		String fileLocation = new StringBuilder(dirBase).append(File.separator).append(reportFile).toString();

		try {

			File dir = new File(dirBase);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, reportFile);

			// Any older report with the same name is removed so the workbook starts empty.
			if (file.exists()) {
				file.delete();
			}

			// mReportFile changes only when the file is created, so it stays "unknown" on failure.
			if (file.createNewFile()) {
				mReportFile = file.getAbsolutePath();
			}

		} catch (IOException e) {
			Log.e(LOG_TAG, "Ex1 : " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.e(LOG_TAG, "Ex2 : " + e.getMessage());
			e.printStackTrace();
		}

		WorkbookSettings ws = new WorkbookSettings();
		ws.setLocale(new Locale("en", "EN"));

		WritableWorkbook workbook = null;
		WritableSheet s = null;
		int row = 0;
		int col = 0;

		try {

			workbook = Workbook.createWorkbook(file, ws);
			s = workbook.createSheet("Expense Summary", 0);

			try {

				col = 2;
				Label lGroup = new Label(col, row, "Group Information");

				row = row + 1;
				String[] header = {"Name", "Phone", "Email" };

				Label[] lTemp = new Label[4];

				lTemp[0] = new Label(1, row, "Name");
				lTemp[1] = new Label(2, row, "Phone");
				lTemp[2] = new Label(3, row, "Email");

				s.addCell(lGroup);
				for (int i = 0; i < header.length; ++i) {
					s.addCell(lTemp[i]);
				}

				for (int i = 0; i < mGroupInformation.size(); ++i) {
					Member m = mGroupInformation.getMember(i);

					String name = m.getName();
					String email = m.getEmail();
					String phone = m.getPhone();

					// The literal text "null", in any case, is also treated as a missing value.
					if (name == null || name.isEmpty() || "null".equalsIgnoreCase(name)) {
						name = "N/A";
					}

					if (email == null || email.isEmpty() || "null".equalsIgnoreCase(email)) {
						email = "N/A";
					}

					if (phone == null || phone.isEmpty() || "null".equalsIgnoreCase(phone)) {
						phone = "N/A";
					}

					++row;

					col = 1;
					lTemp[col] = new Label(col, row, name);
					s.addCell(lTemp[col]);

					col = 2;
					// Spaces are removed from phone numbers before they are written.
					lTemp[col] = new Label(col, row,phone.replaceAll(" ", ""));
					s.addCell(lTemp[col]);

					col = 3;
					lTemp[col] = new Label(col, row, email);
					s.addCell(lTemp[col]);
				}

				col = 0;
				row += 2;
				String sExpenseSummary = "All Expenses";

				col = 2;
				lGroup = new Label(col, row, sExpenseSummary);

				++row;

				String[] hExpenses = { "Paid By", "Paid For", "Amount",	"Per Head", "Members" };
				lTemp = new Label[5];

				col = 0;
				lTemp[col] = new Label(col, row, hExpenses[0]);

				col = 1;
				lTemp[col] = new Label(col, row, hExpenses[1]);

				col = 2;
				lTemp[col] = new Label(col, row, hExpenses[2]);

				col = 3;
				lTemp[col] = new Label(col, row, hExpenses[3]);

				col = 4;
				lTemp[col] = new Label(col, row, hExpenses[4]);

				// The section title is added only after its header labels are built, on the row
				// above them.
				s.addCell(lGroup);
				for (int i = 0; i < hExpenses.length; ++i) {
					s.addCell(lTemp[i]);
				}

			} catch (RowsExceededException e) {
				Log.v("", "REx1 " + e.getMessage());
				e.printStackTrace();

			} catch (WriteException e) {
				Log.v("", "REx2 " + e.getMessage());
				e.printStackTrace();
			}

		} catch (IOException e) {
			Log.v("", "REx3 " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.v("", "REx4 " + e.getMessage());
			e.printStackTrace();
		}

		col = 0;

		// Keep entering the data here
		mFinalIndividualExpense = new double[mGroupMembers.size()];

		// Expense Part
		for (int i = 0; i < mMemberExpenseRecords.size(); ++i) {

			ArrayList<Expense> l = mMemberExpenseRecords.get(i).getExpenseList();
			for (int j = 0; j < l.size(); ++j) {

				// Get Expense from the array
				Expense e = l.get(j);

				String sInternalIDList = e.getContributors();
				int numberOfUsers = e.getNumberOfContributors();
				String[] ids = sInternalIDList.split("_");
				String pFor = e.getExpenseDescription();
				double total = e.getTotalAmount();

				// Individual Expense Summary
				// Calculation for Individual Expense
				for (int x = 0; x < ids.length; ++x) {
					Integer perHeadId = Integer.parseInt(ids[x]);
					int loc = mMembersIdIndexes.get(perHeadId);
					// Every listed contributor, the payer included, is given one share. Worked
					// example: 90 split among 3 adds 30 to each of the three.
					mFinalIndividualExpense[loc] += total / numberOfUsers;
				}

				++row;

				// Get List of Id values as string
				String sMembers = parseIds(ids);
				try {
					Label paidBy = new Label(col, row, mIdsAndMemberNames.get(mMemberExpenseRecords.get(i).getMemberId()));
					s.addCell(paidBy);

					Label paidFor = new Label(col + 1, row, pFor);
					s.addCell(paidFor);

					Label amount = new Label(col + 2, row, "Rs. " + total);
					s.addCell(amount);

					// The share is rounded to 2 decimals for display, while the individual totals
					// above keep full precision.
					Label share = new Label(col + 3, row, "Rs. "	+ (String.format("%.2f", (total / numberOfUsers))));
					s.addCell(share);

					Label members = new Label(col + 4, row, sMembers);
					s.addCell(members);

				} catch (RowsExceededException e1) {
					Log.v("", "REx5 " + e1.getMessage());
					e1.printStackTrace();

				} catch (WriteException e1) {
					Log.v("", "REx6 " + e1.getMessage());
					e1.printStackTrace();

				} catch (Exception e1) {
					Log.v("", "REx7 " + e1.getMessage());
					e1.printStackTrace();
				}
			}
		}

		// Now write final summary to the file
		try {
			col = 0;
			row += 2;
			String sTotalExpenseSummary = "Final Summary";
			Label tSummary = new Label(2, row, sTotalExpenseSummary);
			s.addCell(tSummary);

			++row;

			Label eMember = new Label(col, row, "Member");
			s.addCell(eMember);

			Label eEarnFrom = new Label(col+1, row, "To Get From");
			s.addCell(eEarnFrom);

			Label eAmount = new Label(col+2, row, "Amount");
			s.addCell(eAmount);

			MemberEarningsInformationInGroup m;

			// Each receiver gets one row with its name, then one row per payer below it, shifted
			// one column right.
			for (Iterator<MemberEarningsInformationInGroup> toEarnFromMemberIdList = mMemberEarningsRecords.iterator() ; toEarnFromMemberIdList.hasNext(); ) {
				m = toEarnFromMemberIdList.next();

				int recieverId = m.getMemberId();
				String receiver = mIdsAndMemberNames.get(recieverId);

				ArrayList<Payment> paymentList = m.getEarningsList();

				++row;
				col = 0;
				eMember = new Label(col, row, receiver);
				s.addCell(eMember);

				for (int r = 0; r < paymentList.size(); ++r) {

					Payment p = paymentList.get(r);

					int giverId = p.getPaymentGiverId();
					String giver = mIdsAndMemberNames.get(giverId);

					++row;
					eMember = new Label(col + 1, row, giver);
					s.addCell(eMember);

					eMember = new Label(col + 2, row, "Rs. " + (String.format("%.2f", (p.getPaymentAmount()))));
					s.addCell(eMember);
				}
			}

		} catch (RowsExceededException e) {
			Log.v("", "REx8 " + e.getMessage());
			e.printStackTrace();

		} catch (WriteException e) {
			Log.v("", "REx9 " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.v("", "REx10 " + e.getMessage());
			e.printStackTrace();
		}

		try {
			workbook.write();
			try {
				workbook.close();

			} catch (WriteException e) {
				Log.v("", "REx11 " + e.getMessage());
				e.printStackTrace();
			}

		} catch (IOException e) {
			Log.v("", "REx12 " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.v("", "REx13 " + e.getMessage());
			e.printStackTrace();
		}

		// Make copy of the file on SDCARD
		try {
			InputStream in = new FileInputStream(fileLocation);
			// A second copy goes to /sdcard/. mReportFile still points to the file in the app
			// folder.
			OutputStream out = new FileOutputStream("/sdcard/" + reportFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch (IOException e) {
			Log.v("", "REx14 " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.v("", "REx15 " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This function is only needed for Generation of excel Report. Used
	 * to turn member ids into a comma separated list of member names
	 */
	private String parseIds(String[] ids) {
		String toReturn = "";
		for (int i = 0; i < ids.length; ++i) {
			Integer memId = Integer.parseInt(ids[i]);
			toReturn += mIdsAndMemberNames.get(memId);

			if (i != ids.length - 1) {
				// Add , separated values at the end
				toReturn += ",";
			}
		}
		return toReturn;
	}

	@SuppressWarnings("unused")
	private boolean writeToFile(BufferedWriter bw, String line) {

		try {
			bw.write(line + "\n");

		} catch (IOException e) {
			Log.e(LOG_TAG, "Exception3 : " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception4 : " + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Sending of email with report as attachment
	 */
	public void sendEmail(String subject, String[] to, Uri filename) {
		selectEmailClient();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html; charset=utf-8");
		if (mSelectedEmailClientPackage != null)
			emailIntent.setClassName(mSelectedEmailClientPackage, mSelectedEmailClientActivity);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Expense Report] : "+ mGroupInformation.getGroupName());

		//send email with attachment
		// Set the attachment to send, using its URI
		emailIntent.putExtra(Intent.EXTRA_STREAM, filename);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// This flag is needed because mContext may not be an Activity, and starting an activity
		// from a non-Activity context requires a new task.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(emailIntent);
	}


	String mEmailClients[];
	String mPackageNames[];

	int mIconIds[];
	String mSelectedEmailClientPackage;
	String mSelectedEmailClientActivity;

	private void selectEmailClient() {

		// Find the list of Email Clients available
		PackageManager pm = mContext.getPackageManager();

		// Only activities that handle a mailto address are matched, which limits the list to email
		// clients.
		Intent dummyIntent = new Intent(Intent.ACTION_SENDTO);
		dummyIntent.setType("message/rfc822");
		dummyIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
		List<ResolveInfo> emailClients = pm.queryIntentActivities(dummyIntent,	0);

		if (emailClients != null && emailClients.size() > 0) {

			// create 2 lists, one for activity names and one for package names
			int i = -1;

			mEmailClients = new String[emailClients.size()];
			mPackageNames = new String[emailClients.size()];

			for (ResolveInfo ri : emailClients) {

				mEmailClients[++i] = ri.activityInfo.name;

				mPackageNames[i] = ri.activityInfo.packageName;

				// The first client whose package name contains "google" or "gmail" is chosen. If
				// none matches, the selection keeps its previous value.
				if (mPackageNames[i].contains("google") || mPackageNames[i].contains("gmail")) {

					mSelectedEmailClientPackage = mPackageNames[i];
					mSelectedEmailClientActivity = mEmailClients[i];
					break;
				}
			}
		} else {
			Toast.makeText(mContext, "No Email Client found", Toast.LENGTH_LONG).show();
		}
	}

	public String getHtmlMessage() {
		return "";
	}


	/******************************************************************************/
	// Owner Calculations start
	/******************************************************************************/

	/**
	 * Function for filling basic data of group
	 */
	private void initGroupDataForOwnerEarningsPayments() {

		// Unlike initGroupData, this leaves the expense and earnings records alone, so the owner
		// path does not disturb report data.
		Cursor cr = DBAdapter.getGroupInformationCursor(mGroupId);

		if (cr != null && cr.getCount() > 0) {

			if (mGroupMembersIds == null) {
				mGroupMembersIds = new ArrayList<Integer>();
			} else {
				mGroupMembersIds.clear();
			}

			if (mGroupMembers == null) {
				mGroupMembers = new ArrayList<String>();
			} else {
				mGroupMembers.clear();
			}

			if (mIdsAndMemberNames == null) {
				mIdsAndMemberNames = new HashMap<Integer, String>();
			} else {
				mIdsAndMemberNames.clear();
			}

			if (mMembersIdIndexes == null) {
				mMembersIdIndexes = new HashMap<Integer, Integer>();
			} else {
				mMembersIdIndexes.clear();
			}

			if (mGroupInformation != null) {
				mGroupInformation.clear();
				mGroupInformation = null;
			}

			mGroupInformation = new GroupInfo(mGroupId, mGroupName);

			int index = 0;
			while (cr.moveToNext()) {
				String name = cr.getString(cr.getColumnIndex("NAME"));
				String email = cr.getString(cr.getColumnIndex("EMAIL"));
				String phone = cr.getString(cr.getColumnIndex("PHONE"));
				int id = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));

				mGroupMembersIds.add(id);
				mGroupMembers.add(name);
				mIdsAndMemberNames.put(id, name);
				mMembersIdIndexes.put(id, index++);

				mGroupInformation.addMember(new Member(id, name, email, phone));
			}

			// Clearing previous data and filling again ZERO values
			int size = mGroupMembersIds.size();
			mFinalPayments = null;
			mFinalPayments = new double[size][size];

			for (int i = 0; i < size; ++i) {
				for (int j = 0; j < size; ++j) {
					mFinalPayments[i][j] = 0.0;
				}
			}
		}

		if (cr != null){
			cr.close();
		}
	}

	/**
	 * Calculate the Individual paid expenses. Multiply the expenses list (by sharing shares) for all
	 * @return : always null
	 */
	private HashMap<Integer, Integer> calculateIndividualExpensesForOwnerEarningsPayments() {

		ArrayList<Member> memberList = mGroupInformation.getMemberList();

		// The owner must be a member of this group. Otherwise get() returns null and unboxing it
		// into an int throws NullPointerException.
		int ownerLocationIndex = mMembersIdIndexes.get(mOwnerId);

		// Keep iterating through each person
		for (int k = 0; k < memberList.size(); ++k) {
			Member currentMember = memberList.get(k);

			int currentMemberId = currentMember.getId();
			String currentMemberName = currentMember.getName();

			Cursor cr = DBAdapter.getMemberExpensesInGroupCursor(mGroupId, currentMemberId);

			// Keep doing if there is content for the member currentMemberId
			if (cr != null && cr.getCount() > 0) {

				// This provides memberId 1 to n linear type
				int indexReceiver = mMembersIdIndexes.get(currentMemberId);

				// Keep iterating each Expense item of the member
				while (cr.moveToNext()) {

					// For each transaction
					// Get total amount
					double totalForATransaction = cr.getDouble(cr.getColumnIndex("group_expense_value"));

					// Get no of people bourne by
					int noOfBournePeople = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));

					// Get IDs of bornebe by
					String bourneByids = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));

					// Calculation Logic...
					// Each person needs to pay total of these (totalAmount/noOfePeoples)
					double personExpenseForThisTransaction = totalForATransaction / noOfBournePeople;

					// At the end of this calculations the bourne by ids
					// Update entry in matrix totalAmongAllGroupMembers[i][j]
					// Saying that j owes i
					String[] bourneByList = bourneByids.split("_");

					for (int i = 0; i < bourneByList.length; ++i) {

						if (bourneByList[i] == null) {
							break;
						}

						// Getting member id in Loop
						Integer bournePersonId = Integer.parseInt(bourneByList[i]);

						// Not to consider current in bourne list
						if (bournePersonId == currentMemberId) {
							continue;
						}

						// Real matrix index
						int indexGiver = mMembersIdIndexes.get(bournePersonId);

						// Update only if owner is involved
						if (indexReceiver != ownerLocationIndex && indexGiver != ownerLocationIndex) {
							continue;
						}

						// Same [receiver][giver] rule as the group path, but only cells in the
						// owner's row or column are filled, since the owner netting reads nothing
						// else.
						mFinalPayments[indexReceiver][indexGiver] += personExpenseForThisTransaction;
					}
				}

			}
			if (cr != null) {
				cr.close();
			}
		}

		return null;
	}

	/**
	 * Calculate the Settlements and update the expense HashMap and related maps
	 */
	private void calculateSettlementMapPaymentMapForOwnerEarningsPayments() {

		DBAdapter.getGroupOwnerIDforGroupId(mGroupInformation.getGroupId());

		Cursor cr = DBAdapter.geAllSettlementInGroupCursor(mGroupInformation.getGroupId());

		if (cr == null || cr.getCount() <= 0) {
			if (cr != null) {
				cr.close();
			}
			return;
		}

		while (cr.moveToNext()) {
			double expenseValus = cr.getDouble(cr.getColumnIndex("group_expense_value"));
			String bourneByUniqueId = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
			String personUniqueId = cr.getString(cr.getColumnIndex("group_expense_person_id"));

			// This is the person who receives money
			int bourneByIntId = Integer.parseInt(bourneByUniqueId);

			// This is the person who pays money
			int personIntId = Integer.parseInt(personUniqueId);

			// Now update the mFinalPayments
			// Real matrix index
			int indexGiver = mMembersIdIndexes.get(bourneByIntId);
			// This provides memberId 1 to n linear type
			int indexReceiver = mMembersIdIndexes.get(personIntId);

			// Remove this payment from what one needs to pay off
			mFinalPayments[indexReceiver][indexGiver] += expenseValus;
		}

		cr.close();
	}

	/**
	 * Needed Finalize the maps with exact values
	 */
	private void calculateFinalPaymentMapForOwnerEarningsPayments() {

		if (mFinalPayments == null || mFinalPayments.length <= 0) {
			return;
		}

		int n = mGroupMembers.size();

		// Same rule as in the individual-expense step: the owner id must be in mMembersIdIndexes,
		// or unboxing throws.
		int ownerLocationIndex = mMembersIdIndexes.get(mOwnerId);

		for (int i = 0; i < n; ++i) {

			if (i == ownerLocationIndex) {
				continue;
			}

			double ijExpense = mFinalPayments[i][ownerLocationIndex];
			double jiExpense = mFinalPayments[ownerLocationIndex][i];

			// Worked example: [owner][B] = 30 and [B][owner] = 10 leave [owner][B] = 20 and
			// [B][owner] = 0. Only the else branch below adds 20 to mToEarnByOwner.
			if (ijExpense <= 0) {
				// Owner only earns from this member
				mFinalPayments[i][ownerLocationIndex] = 0;
				// The owner's earnings from i are counted only here or in the else branch, so each
				// member adds to at most one of the two totals.
				mToEarnByOwner += mFinalPayments[ownerLocationIndex][i];

			} else if (jiExpense <= 0) {
				// Owner only pays to this member
				mFinalPayments[ownerLocationIndex][i] = 0;
				mToPayByOwner += mFinalPayments[i][ownerLocationIndex];

			} else {

				if (ijExpense >= jiExpense) {

					// Amount to pay | ijExpense is Owed by i to j (i to menas substract)
					ijExpense = ijExpense - jiExpense;
					mFinalPayments[i][ownerLocationIndex] = ijExpense;

					// No need to pay
					mFinalPayments[ownerLocationIndex][i] = 0;

				} else {
					// i.e. jiExpense > ijExpense
					jiExpense = jiExpense - ijExpense;

					//  No need to pay
					mFinalPayments[i][ownerLocationIndex] = 0;

					// 	Amount to pay
					mFinalPayments[ownerLocationIndex][i] = jiExpense;
				}

				mToPayByOwner += mFinalPayments[i][ownerLocationIndex];
				mToEarnByOwner += mFinalPayments[ownerLocationIndex][i];
			}
		}
	}

	/******************************************************************************/
	// Owner Calculations end
	/******************************************************************************/

}
