/*
 * Holds fixed values for the whole app: HTML fragments and scoped CSS for report tables,
 * delimiters for encoded strings, integer codes, length limits, report labels, and feature and
 * debug switches. The class has no behaviour and is only read through its static fields. Most
 * fields are static final primitives or strings, which javac copies into every class that reads
 * them, so a change here reaches those classes only when they are recompiled.
 */
package com.brivotra.util;

import com.brivotra.R;

public final class CommonConstants {
	
	public static final boolean CONNECT_TO_SERVER = true;
	
	public static final String ALIGN_CENTER = "center";
	/**
	 * Format pattern with one %s for the alignment: String.format(TABLE_ROW_START_TAG,
	 * ALIGN_CENTER) gives <tr align="center">.
	 */
	public static final String TABLE_ROW_START_TAG = "<tr align=\"%s\">";
	public static final String TABLE_ROW_END_TAG = "</tr>";
	public static final String TABLE_HEADER_START_TAG = "<thead>";
	/**
	 * Takes an int through %d, so formatting it with 5 yields <th colspan="5">, a header cell
	 * spanning five columns.
	 */
	public static final String TABLE_HEADER_ROW_START_TAG = "<th colspan=\"%d\">";
	public static final String TABLE_HEADER_ROW_END_TAG = "</th>";
	public static final String TABLE_HEADER_END_TAG = "</thead>";
	public static final String TABLE_BODY_START_TAG = "<tbody>";
	public static final String TABLE_BODY_END_TAG = "</tbody>";
	public static final String TABLE_CELL_START_TAG = "<td>";
	public static final String TABLE_CELL_END_TAG = "</td>";
	public static final String TABLE_END_TAG = "</table>";
	public static final String TABLE_CLASS_1 = "GeneratedTable";
	/**
	 * Formatting this with TABLE_CLASS_1 gives a table that the table.GeneratedTable rules in
	 * CSS_STYLE1 apply to, so renaming either side alone loses that styling.
	 */
	public static final String TABLE_START_TAG = "<table class=\"%s\">";

	/**
	 * The block contains 100% and so must not be used as a String.format pattern, where "%;"
	 * throws UnknownFormatConversionException. Append it as plain text instead.
	 */
	public static final String CSS_STYLE1= "<style type=\"text/css\" scoped> "
										+"table.GeneratedTable { width:100%;"
											+"background-color:#FFFFFF;"
											+"border-collapse:collapse;"
											+"border-width:2px;"
											+"border-color:#336600;"
											+"border-style:solid;"
											+"color:#009900;}"
										+"table.GeneratedTable td, table.GeneratedTable th {"
											+"border-width:2px;"
											+"border-color:#336600;"
											+"border-style:solid;"
											+"padding:3px;}"
										+"table.GeneratedTable thead {"
											+"background-color:#CCFF99;}"
										+".GeneratedText {"
											+ "font-family:'Comic Sans MS';"
											+ "font-size:1em;"
											+ "letter-spacing:0.2em;" 
											+ "line-height:1.3em;"
											+ "color:#330099;"
											+ "background-color:#CCFFFF;"
											+ "padding:0.5em;}"
									+"</style>";

	/**
	 * String.split takes a regular expression, in which ^ is an anchor and splits nothing, so
	 * split on Pattern.quote(STRING_DIVIDER) or use indexOf.
	 */
	public static final String STRING_DIVIDER = "^";
	
	public static final int MINIMUM_NEWS_ITEMS_REQUIRED_TO_SCROLL = 4;
	public static final int TOTAL_NEWS_ITEMS_TO_SCROLL = 10;
	public static final int NEWS_ITEMS_REPEATION = 1;
	
	/**
	 * Eight colour resource ids. A caller that cycles through them by position has to wrap with
	 * the array length, so position 10 maps to 10 % 8 = 2.
	 */
	public static final int[] CIRCULAR_BADGE_COLORS = { R.color.color_belizehole_blue,
														R.color.color_pomengranate_red,
														R.color.color_indigo_blue,
														R.color.color_pumpkin_orange,
														R.color.color_greensea_green,
														R.color.color_amber_yellow,
														R.color.color_nephritis_green,
														R.color.color_alizarin_red};
	
	/**
	 * Request and result codes reuse the same numbers. These results differ from the platform's
	 * Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so this RESULT_OK equals the platform's
	 * cancel value and the two sets cannot be mixed.
	 */
	public static final int REQUEST_GROUP_FUNCTION = 0;
	public static final int REQUEST_GROUP_CREATE = 1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_LOAD_IMG = 2;
	public static final int RESULT_CROP_IMG = 3;
	public static final int MAX_NO_OF_BUTTON = 3;
	public static final int MAX_LENGTH_EXPENSE_VALUE = 7;
	public static final int MAX_LENGTH_EXPENSE_DESCRIPTION = 100;
	public static final int MAX_LENGTH_GROUP_NAME = 30;
	/**
	 * Positions 0 to 3 of an expense's details. EXPENSE_MAX_DETAILS, 4, is one past the last
	 * position, so an array of that size holds exactly these four.
	 */
	public static final int EXPENSE_BY = 0;
	public static final int EXPENSE_FOR = 1;
	public static final int EXPENSE_AMOUNT = 2;
	public static final int EXPENSE_MEMBERS = 3;
	public static final int EXPENSE_MAX_DETAILS = 4;
	public static final int MAX_LENGTH_GROUP_MEMBER_NAME = 50;

	// GROUP STATUS FLAG description
	// GROUP_STATUS_ACTIVE: Default status of the Group
	public static final int GROUP_STATUS_ACTIVE = 0;
	public static final int GROUP_STATUS_DEACTIVATED = 1;
	public static final int GROUP_STATUS_DEACTIVATED_AND_NOTIFIED = 2;

	// To activate and deactivate groups on the basis of number of days or seconds set corresponding values
	// and set corresponding support flag
	public static final boolean USE_SECONDS_TO_DELETE_GROUP = false;
	/**
	 * With the days flag set here, 15 days is 15 × 86,400 = 1,296,000 seconds, against 15 seconds
	 * on the seconds path.
	 */
	public static final boolean USE_DAYS_TO_DELETE_GROUP = true;
	public static final int SECONDS_TO_DELETE_GROUP = 15;
	public static final int DAYS_TO_DELETE_GROUP = 15;
	// the maximum number of groups
	public static final int MAX_GROUP_COUNT = 100;

	
	// Further dividers for tokenizing encoded data after it has been split with STRING_DIVIDER.
	public static final String SECOND_STRING_DIVIDER = "~~~";
	/**
	 * Neither contains a regular-expression metacharacter, so unlike STRING_DIVIDER both can go to
	 * String.split unquoted. Field data must not contain any divider.
	 */
	public static final String THIRD_STRING_DIVIDER = "_!_";
	
	// Group Trip indicator values
	public static final int TYPE_GROUP = 1;
	/**
	 * TYPE_ALL, 3, equals TYPE_GROUP | TYPE_TRIP (1 | 2), so (type & TYPE_TRIP) != 0 holds for
	 * both TYPE_TRIP and TYPE_ALL.
	 */
	public static final int TYPE_TRIP = 2;
	public static final int TYPE_ALL = 3;
	
	// time interval for the welcome page
	public static final int WELCOME_PAGE_INTERVAL = 4000;
	public static final int MAX_WELCOME_PAGE_COUNT = 2;
	public static final int MAX_TAB_HOMEPAGE_COUNT = 3;
	
	public static final String REPORT_HEADER_GROUP_NAME                            			           = "Group : ";
	public static final String REPORT_HEADER_TRIP_NAME                            			           = "Trip : ";
	public static final String REPORT_HEADER_GROUP_INFORMATION                            		       = "Group Information";
	public static final String REPORT_HEADER_TRIP_INFORMATION                            	           = "Trip Information";
	public static final String REPORT_HEADER_MEMBER_NAME				                               = "Name";
	public static final String REPORT_HEADER_MEMBER_EMAIL 				                              = "Email";
	public static final String REPORT_HEADER_MEMBER_PHONE 				                              = "Phone";
	public static final int REPORT_COLUMN_NUMBER_GROUP_NAME                                            = 2; 
	public static final String REPORT_HEADER_EXPENSE_ALL                                               = "All Expenses";
	public static final String REPORT_HEADER_EXPENSE_FINAL_SUMMARY                                     = "Final Summary";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY                                = "Individual Expense Summary";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY_MEMBER                         = "Payee";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY_TOTAL_PAID                     = "Total Paid";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY_OWN_EXPENSE                    = "Own Expense";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY_TO_EARN                        = "To Earn";
	public static final String REPORT_HEADER_EXPENSE_INDIVIDUAL_SUMMARY_TO_PAY                         = "To Pay";
	public static final String REPORT_HEADER_EXPENSE_FINAL_SUMMARY_AMOUNT                              = "Amount";
	public static final String REPORT_HEADER_EXPENSE_FINAL_SUMMARY_MEMBER                              = "Member";
	public static final String REPORT_HEADER_EXPENSE_FINAL_SUMMARY_TO_GET                              = "To Get From";
	public static final String REPORT_LABEL_EXPENSE_FOR                                                = "Paid For";
	public static final String REPORT_HEADER_EXPENSE_BY                                                = "Paid By";
	public static final String REPORT_HEADER_EXPENSE_FOR                                               = "Paid For";
	/**
	 * Repeats the five INDIVIDUAL_SUMMARY labels above as literals, in the same order, so changing
	 * one of those constants leaves this array unchanged.
	 */
	public static final String[] HEADER1                                                               = {"Payee", "Total Paid", "Own Expense", "To Earn", "To Pay"};
	public static final String REPORT_HEADER_EXPENSE_AMOUNT                                            = "Amount";
	public static final String REPORT_HEADER_EXPENSE_MEMBERS                                           = "Members";
	public static final String REPORT_HEADER_EXPENSE_PER_HEAD                                          = "Per Head";
	
	
	public static final int NEED_TO_EARN  = 1;
	public static final int NEED_TO_PAY	  = 2;
	public static final int NEED_TO_SETTLE   = 3; 
	
	public static final String DEBUG_TAG = "DEBUG";
	
	/**
	 * Because these are compile-time constants, javac drops any if guarded by a false one, so
	 * flipping a switch needs a rebuild.
	 */
	public static final boolean REPORT_GENERATE_TEXT_FILE = false;
	public static final boolean REPORT_GENERATE_EXCEL_FILE = true;
	public static final boolean SUPPORT_EDIT_GROUPS = false;
	public static final boolean SUPPORT_LIMITED_APPCYCLE = true;
	public static final boolean SUPPORT_LOCATION = false;
	
	public static final boolean SLIDING_TAB_LAYOUT = true;
	/**
	 * The TAB_EXPENSE/TAB_GROUP set and the TAB_MYACCOUNT/TAB_SUMMARY/TAB_TRIP set reuse the
	 * numbers 0 and 1, so a position alone does not say which set it belongs to.
	 */
	public static final int TAB_GROUP = 1;
	public static final int TAB_EXPENSE = 0;
	
	public static final int TAB_MYACCOUNT = 0;
	public static final int TAB_TRIP = 2;
	public static final int TAB_SUMMARY = 1;
	
	public static final int PAYMENT_TYPE_EARNINGS = 0;
	public static final int PAYMENT_TYPE_GIVINGS = 1;
	
	//for news feed
	public static final boolean SHOW_NEWS_FEED = false;
	
	//for help activity
	public static final boolean SHOW_HELP_ACTIVITY = true;
	
	public static final boolean SHOW_LINE_CHART = false;
	/**
	 * Not final, unlike the rest, so these two can be reassigned at run time and are read from the
	 * field instead of being inlined.
	 */
	public static String CONTACTS_PREFERENCE = "contactsPref";
	public static String KEY_CONTACTS_LIST = "contactsList";
	

	/**
	 * Debug switches, all false here. Code guarded by them stays compiled out until one is set
	 * true and the app is rebuilt.
	 */
	public static final boolean DEBUG_CALCULATION_ALL_GROUPS = false;
	public static final boolean DEBUG_CALCULATION_SINGLE_GROUP = false;
	public static final boolean DEBUG_LOW = false;
	public static final boolean DEBUG_MID = false;
	public static final boolean DEBUG_HIGH = false;
	public static final boolean DEBUG_PANKAJ = false;
	public static final boolean DEBUG_DB = false;
	public static final boolean DEBUG_DATABASE = false;
	
	public static final boolean PROJECT_ECLIPSE_SETUP = false;
	
	// Color Specific Constants start here
	// Color options
	public static final int THEME_COLOR_BLOOD_RED = 1;
	public static final int THEME_COLOR_EMERALD_GREEN = 2;
	public static final int THEME_COLOR_ICE_BLUE = 3;
	public static final int THEME_COLOR_GRASS_GREEN = 4;
	public static final int THEME_COLOR_BLUE_LAGOON = 5;
	// Color Specific Constants end here
}
