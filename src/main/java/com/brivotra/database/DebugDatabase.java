/*
 * Lets a user browse the listed database tables by picking a table, then columns, then optionally
 * a column, operator and value filter, and dumps the matching rows into a text view. Selections
 * live in fields: mSelectedTable, the per-table mCheckedItems, mSelectedWhereOption, and the flags
 * mColumsSelected and mWhereSelected. The dialogs built by creatDialog set these fields, and the
 * Get Info click reads them. Both the where dialog and the query refuse to run until a table and
 * then its columns have been confirmed. Data comes from DBAdapter.getTableData after
 * DBAdapter.init(this).
 */
package com.brivotra.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;

public class DebugDatabase extends Activity {
	/**
	 * Ids passed to creatDialog to choose which dialog it builds.
	 */
	private static final int DIALOG_TABLE_LIST = 0;
	private static final int DIALOG_TABLE_COLUMNS = 1;
	private static final int DIALOG_WHERE_CLAUSE = 3;

	/**
	 * Index-aligned with mColumnNames: table i's columns are row i, and both hold eight entries.
	 */
	private static final CharSequence[] mTableNames = { "person", "owner",
			"myexpenseInformation", "groups", "groups_member",
			"groupExpenseInformation", "groups_owner_information",
			"groupExpenseInformationServer" };

	/**
	 * Column names per table, used both for the column picker and the where column picker.
	 */
	private static final CharSequence[][] mColumnNames = {
			{ "person_id", "name", "email", "phone" },
			{ "person_id", "name", "email", "phone" },
			{ "expense_type", "expense_value", "expense_time",
					"expense_date", "expense_description" },
			{ "group_id", "group_name", "group_type", "group_owner_email", "group_marked_for_deletion",
						"group_deactivation_date" },
			{ "group_id", "person_id", "groupOwner_id" },
			{ "group_expense_id", "group_expense_type", "group_expense_value",
					"group_expense_description", "group_expense_bourne_by_count",
					"group_expense_bourne_by_ids", "group_expense_group_id",
					"group_expense_person_id", "group_expense_date",
					"group_expense_time" },
					{"group_id_owner","group_id_original"},
					{"group_expense_idServer", "group_server_expense_idServer", "group_expense_groupownerid"}};

	/**
	 * Index into mTableNames, or -1 when no table is chosen; Get Info and Where check it first.
	 */
	private int mSelectedTable = -1;
	/**
	 * Checked flags per table. The array is handed to the column dialog, so choices persist per
	 * table across dialogs and resets.
	 */
	private boolean[][] mCheckedItems;
	/**
	 * Index into mColumnNames[mSelectedTable] naming the where column, or -1 for none.
	 */
	private int mSelectedWhereOption = -1;

	private boolean mColumsSelected = false;
	private boolean mWhereSelected = false;

	private Button mSelectTableButton;
	private Button mSelectColumsButton;
	private Button mResetButton;
	private Button mGetInfoButton;
	private Button mWhereButton;

	private TextView mSelectTableText;
	private TextView mSelectColumsText;
	private TextView mWhereText;

	private TextView details;
	
	private Spinner mWhereOptionsSpinner;
	private EditText mWhereEditText;
	
	/**
	 * Read by the spinner's selected position, so the spinner's entries must be in this order.
	 */
	private final String[] mWhereOptions={"=","!=",">","<",">=","<="};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.database_debug);
		// Must run before any DBAdapter.getTableData call made by the Get Info button.
		DBAdapter.init(this);

		mSelectTableButton = (Button) this.findViewById(R.id.btnTableName);
		mSelectColumsButton = (Button) this.findViewById(R.id.btnColumnName);

		mSelectTableText = (TextView) this.findViewById(R.id.txtTableName);
		mSelectColumsText = (TextView) this.findViewById(R.id.txtColumnName);

		mGetInfoButton = (Button) this.findViewById(R.id.btnGetInfo);
		mResetButton = (Button) this.findViewById(R.id.btnReset);

		mSelectTableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatDialog(DIALOG_TABLE_LIST).show();
			}
		});

		mResetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Column checks in mCheckedItems are kept. mWhereSelected is not cleared here, but
				// choosing a table, which a query now requires, clears it.
				mSelectedTable = -1;
				mSelectTableText.setText("None Selected");
				mSelectColumsText.setText("None Selected");
				mColumsSelected = false;
				details.setText("");
				mWhereText.setText("---");
				mWhereEditText.setText("---");
				mWhereOptionsSpinner.setSelection(0);
				mSelectedWhereOption=-1;
			}
		});

		mSelectColumsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatDialog(DIALOG_TABLE_COLUMNS).show();

			}
		});

		details = (TextView) findViewById(R.id.details);

		mGetInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mSelectedTable < 0) {
					Toast.makeText(DebugDatabase.this,
							"Select Table First", Toast.LENGTH_SHORT).show();
					return;
				} else if (!mColumsSelected) {
					Toast.makeText(DebugDatabase.this,
							"Select Columns First", Toast.LENGTH_SHORT).show();
					return;
				} else {
					String cols = "";
					// Joins the checked columns. For example, name and email checked gives
					// "name,email,", and the last comma is then cut to "name,email".
					for (int i = 0; i < mCheckedItems[mSelectedTable].length; i++) {
						if (mCheckedItems[mSelectedTable][i])
							cols += mColumnNames[mSelectedTable][i] + ",";
					}
					int lastComma = cols.lastIndexOf(",");
					if (lastComma >= 0) {
						cols = cols.substring(0, lastComma);
					}
					// With every column unchecked, the query asks for all columns.
					if(cols.equals("")){
						cols = "*";
					}
					
					// Get Data from The Database...
					
					Cursor c = null;

					String str = "";

					try {

						String whereValue = mWhereEditText.getText().toString();

						// A filter is applied only when a where column was picked and the value
						// text is non-empty.
						if (mWhereSelected
								&& !"".equalsIgnoreCase(whereValue)) {
							// build the where clause from column, operator and value
							String where = mColumnNames[mSelectedTable][mSelectedWhereOption] +
									mWhereOptions[mWhereOptionsSpinner.getSelectedItemPosition()] +
									whereValue;
							
							Toast.makeText(DebugDatabase.this,	where, Toast.LENGTH_LONG).show();
							
							c = DBAdapter.getTableData(mTableNames[mSelectedTable].toString(),
									cols , where.trim() );
						} else {

							c = DBAdapter.getTableData(mTableNames[mSelectedTable]
									.toString(), cols);
						}
						
						
						// The output starts with a header line of column names, each followed by
						// two spaces.
						String[] columns = c.getColumnNames();
						for (String column : columns) {
							str += column + "  ";
						}

						str += "\r\n ";
						
						// Each row becomes one line of values in header order.
						while(c.moveToNext()) {
							String values = "";
							for (String column : columns) {
								str += c.getString(c.getColumnIndex(column)) + "  ";
								values += c.getString(c.getColumnIndex(column)) + "  ";
							}
							str += "\r\n ";
						}

						details.setText(str);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(DebugDatabase.this,
								"Something Went Wrong ", Toast.LENGTH_SHORT)
								.show();
					} finally {
						// The cursor is closed on both the success and failure paths.
						if (c != null) {
							c.close();
						}
					}
					
					return;

				}

			}
		});

		// Every column of every table starts checked.
		mCheckedItems = new boolean[mTableNames.length][];
		for (int i = 0; i < mTableNames.length; i++) {
			mCheckedItems[i] = new boolean[mColumnNames[i].length];
			for (int j = 0; j < mCheckedItems[i].length; j++) {
				mCheckedItems[i][j] = true;
			}
		}

		mWhereButton = (Button) findViewById(R.id.btnWhereClauseBtn);
		mWhereOptionsSpinner = (Spinner) findViewById(R.id.whereOption);
		mWhereEditText = (EditText) findViewById(R.id.whereClauseValue);
		mWhereText = (TextView) findViewById(R.id.whereClauseText);

		mWhereButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The where dialog indexes the chosen table's columns, so a table and confirmed
				// columns are required first.
				if (mSelectedTable < 0) {
					Toast.makeText(DebugDatabase.this,
							"Select Table First", Toast.LENGTH_SHORT).show();
					return;
				} else if (!mColumsSelected) {
					Toast.makeText(DebugDatabase.this,
							"Select Columns First", Toast.LENGTH_SHORT).show();
					return;
				} else {
					creatDialog(DIALOG_WHERE_CLAUSE).show();
					return;
				}

			}
		});
		
		mWhereOptionsSpinner.setSelection(0);
		
		// This listener only shows a toast; the operator used is read from getSelectedItemPosition
		// when the query runs.
		mWhereOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adaptView, View view,
					int position, long arg3) {
				
				String str = "";

				str += adaptView.getSelectedItem() + "-"
						+ adaptView.getSelectedItemPosition();

				Toast.makeText(DebugDatabase.this,
						"Selected : " + 
						mWhereOptions[position] + "  |||  "
								+ str, Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});

		// super.onCreate runs only after all views and listeners are set up.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds a new dialog on each call; an unknown id yields a dialog with no title or items.
	 */
	private AlertDialog creatDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_TABLE_LIST:
			builder.setTitle("Select Table");
			// Preselects the current table, or the first when none is chosen.
			builder.setSingleChoiceItems(mTableNames,
					(mSelectedTable >= 0) ? mSelectedTable : 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// A new table invalidates the column and where choices, since their
							// indices refer to the old table.
							mSelectedTable = which;
							mSelectTableText.setText(mTableNames[mSelectedTable]);
							mSelectColumsText.setText("None Selected");
							mWhereText.setText("None Selected");
							mColumsSelected = false;
							mWhereSelected = false;
							mSelectedWhereOption = -1;
							mWhereText.setText("---");

							dialog.dismiss();
						}

					});

			break;
		case DIALOG_TABLE_COLUMNS:
			builder.setTitle("Select Columns");
			// Indexes by mSelectedTable, so this case needs a table chosen first.
			builder.setMultiChoiceItems(mColumnNames[mSelectedTable],
					mCheckedItems[mSelectedTable],
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							// checked state is kept in mCheckedItems by the dialog
						}
					});

			// OK marks columns as chosen even with none checked, which the query turns into all
			// columns. It also clears any where choice, which must then be picked again.
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String cols = "";
							for (int i = 0; i < mCheckedItems[mSelectedTable].length; i++) {
								if (mCheckedItems[mSelectedTable][i])
									cols += mColumnNames[mSelectedTable][i]
											+ ",";
							}
							// Shown with a trailing comma, unlike the list used in the query.
							mSelectColumsText.setText(cols);
							mColumsSelected = true;
							mWhereSelected = false;
							mSelectedWhereOption = -1;
							mWhereText.setText("---");
							
						}
					});

			break;
		case DIALOG_WHERE_CLAUSE:
			builder.setTitle("Select Where Option");
			// Offers all of the table's columns, not only the checked ones.
			builder.setSingleChoiceItems(mColumnNames[mSelectedTable],
					(mSelectedWhereOption >= 0) ? mSelectedWhereOption : 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Stored as an index into mColumnNames[mSelectedTable]; the query uses
							// it to name the filter column.
							mSelectedWhereOption = which;

							mWhereText.setText(mColumnNames[mSelectedTable][which]);
							mWhereSelected = true;

							dialog.dismiss();
						}

					});

			break;
		default:
			break;
		}

		return builder.create();
	}
}
