/*
 * Static helpers used across the app: screen measurement and RelativeLayout parameter building,
 * lookup of theme drawables and colors from a small integer index, SharedPreferences flags and
 * counters, conversion between "_"-joined member ids and emails through DBAdapter, and date and
 * time values. The static mContext is set only by the constructor, so a BrivoTraUtil must be
 * constructed before any method that reads mContext (screen size, density, category and icon
 * drawables, IMEI, member lookups). Methods that take a Context argument work without that setup.
 * Day, Month and Year are shared state written by setdate and read back by getSetDate.
 */
package com.brivotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.adapter.CategoryAdapter;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.Controller;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BrivoTraUtil {

	/**
	 * Shared by every method that takes no Context; it stays null, and those methods throw
	 * NullPointerException, until the constructor has run.
	 */
	private static Context mContext = null;

	private static String TAG = "BrivoTraUtil";

	/**
	 * Written only by setdate and read by getSetDate; before setdate is called all three are 0.
	 */
	public static int Day, Month, Year;

	public static boolean isContactLoaderRunning = false;

	/**
	 * Names of the private SharedPreferences files: help flags, the registration id, and the
	 * add/edit/delete notification counters.
	 */
	public static String HELP_PREFERENCES = "help_preferences";

	public static String GCM_REGISTERATION = "gcm_registeration";

	public static String APP_NOTIFICATION = "app_notification";

	/**
	 * Fixed-size list view over CategoryAdapter.mCategoryText; a category's position in it is the
	 * index used into CategoryAdapter.mCategoryWhiteImageId and mCategoryImageColor, so those
	 * arrays must keep the same order.
	 */
	public static List mCategoryList = Arrays.asList(CategoryAdapter.mCategoryText);

	/**
	 * Each construction replaces the static context for all later calls and initialises DBAdapter
	 * with it.
	 */
	public BrivoTraUtil(Context context) {
		mContext = context;
		DBAdapter.init(mContext);
	}

	public static String getPlaystoreLink(Context c) {
		return "https://play.google.com/store/apps/details?id="
				+ c.getPackageName();
	}

	/**
	 * Reads through the static context, so the constructor must have run first.
	 */
	public static String getSenderIMEI() {
		final TelephonyManager tManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	/**
	 * Re-initialises DBAdapter with the static context before the query, so it uses that context
	 * even if DBAdapter was set up elsewhere.
	 */
	public static ArrayList<String> getAlreadyAddedMembers() {
		DBAdapter.init(mContext);
		return DBAdapter.getMemberEmails();
	}

	/**
	 * Epoch milliseconds of the current instant.
	 */
	public static long getCurrentDateFromCalendar() {
		Calendar currentDate = Calendar.getInstance();
		return currentDate.getTimeInMillis();
	}

	/**
	 * Expects "hours:minutes" text; for "9:05" this returns 9, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static int getHours(String time) {
		return Integer.parseInt((time.split(":"))[0]);
	}

	/**
	 * For "9:05" split gives ["9", "05"] and this returns 5; text without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getMinutes(String time) {
		return Integer.parseInt((time.split(":"))[1]);
	}

	/**
	 * Any value other than the group and trip constants, including unknown ones, maps to
	 * "MyAccounts".
	 */
	public static String checkGroupType(int groupType) {
		String s;

		switch (groupType) {

		case CommonConstants.TYPE_GROUP:
			s = "Group";
			break;
		case CommonConstants.TYPE_TRIP:
			s = "Trip";
			break;
		default:
			s = "MyAccounts";
			break;
		}
		return s;

	}

	public static boolean isLowerthanKitkat() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		} else
			return false;
	}

	/**
	 * Current width in pixels from Display.getSize; the height it also reads is not returned.
	 */
	public static int getLatestScreenWidth() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return width;

	}

	
	/**
	 * Converts a value in dp to pixels, based on the horizontal dpi of the
	 * display.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels)
	 * @return The rounded equivalent value in pixels
	 */
	public static int dpToPx(int dp) {

		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

		// Scales by horizontal dpi over the 160 dpi baseline: with xdpi 320, 10 dp becomes
		// round(10 * 2.0) = 20 px.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Same measurement as getLatestScreenWidth, returning the y size in pixels.
	 */
	public static int getLatestScreenHeight() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return height;

	}

	public static int convertPixeltodp(int pixel) {
		// A zero input returns at once without reading the display metrics.
		if (pixel == 0)
			return 0;
		else {
			float scale = mContext.getResources().getDisplayMetrics().density;
			// Multiplies by the density. At density 2.0, 100 becomes 200; at 1.5, 150.
			return (int) (pixel * scale);

		}
	}

	/**
	 * Builds MATCH_PARENT params where width and height, when non-zero, are divisors of the screen
	 * size and each non-zero side both sets a density-scaled margin and aligns to that parent
	 * edge. A zero argument leaves that size or side untouched.
	 */
	public static RelativeLayout.LayoutParams setRelativeLayoutParamsADD(
			boolean to_be_centered, int left, int top, int right, int bottom,
			int width, int height) {

		final float scale = mContext.getResources().getDisplayMetrics().density;

		int screenWidth = getLatestScreenWidth();
		int screenWidthDP = convertPixeltodp(screenWidth);

		int screenheight = getLatestScreenHeight();
		int screenheightDP = convertPixeltodp(screenheight);

		// Margins go through convertPixeltodp, so at density 2.0 a left of 8 becomes a left margin
		// of 16.
		int leftMargin = convertPixeltodp(left);
		int topMargin = convertPixeltodp(top);
		int rightMargin = convertPixeltodp(right);
		int bottomMargin = convertPixeltodp(bottom);

		// Starts from MATCH_PARENT in both directions, which is what remains when width or height
		// is 0.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// Height and width divide the raw pixel height and width.
		if (height != 0)
			layoutParams.height = screenheight / height;

		if (width != 0)
			layoutParams.width = screenWidth / width;

		// Each non-zero side adds its own alignment rule, so passing both top and bottom aligns
		// the view to both edges.
		if (bottom != 0) {
			layoutParams.bottomMargin = bottomMargin;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		if (left != 0) {
			layoutParams.leftMargin = leftMargin;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		if (top != 0) {
			layoutParams.topMargin = topMargin;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		if (right != 0) {
			layoutParams.rightMargin = rightMargin;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// The centre rule is added on top of any edge rules set above.
		if (to_be_centered)
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;

	}

	/**
	 * Like setRelativeLayoutParamsADD but divides the density-scaled screen size from
	 * convertPixeltodp, and only bottom produces a margin; left, top and right add alignment rules
	 * alone.
	 */
	public static RelativeLayout.LayoutParams setRelativeLayoutParamsMUL(
			boolean to_be_centered, int left, int top, int right, int bottom,
			int width, int height) {

		int screenWidth = getLatestScreenWidth();
		int screenWidthDP = convertPixeltodp(screenWidth);

		int screenheight = getLatestScreenHeight();
		int screenheightDP = convertPixeltodp(screenheight);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// Screen height 1920 px at density 2.0 scales to 3840, so height 4 gives 960.
		if (height != 0)
			layoutParams.height = screenheightDP / height;

		if (width != 0)
			layoutParams.width = screenWidthDP / width;

		if (bottom != 0) {
			// Bottom is a divisor here too: with the scaled height 3840 and bottom 8 the margin is
			// 480.
			layoutParams.bottomMargin = screenheightDP / bottom;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		// The value of left, top or right only matters as zero or non-zero; no margin is set for
		// these sides.
		if (left != 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		if (top != 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		if (right != 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (to_be_centered)
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;

	}

	/**
	 * Raw display width in pixels through the static context; the overload below does the same
	 * with a caller-supplied context.
	 */
	public static int getScreenWidth() {
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenWidth(Context localContext) {
		WindowManager windowManager = (WindowManager) localContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Raw display height in pixels through the static context; the overload below takes its own
	 * context.
	 */
	public static int getScreenHeight() {
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	public static int getScreenHeight(Context localContext) {
		WindowManager windowManager = (WindowManager) localContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Width in dp is pixels over density: 1080 px at density 3.0 gives 360.
	 */
	public static float getDPWidth() {
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = mContext.getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		return outMetrics.widthPixels / density;
	}

	/**
	 * Height in dp by the same division: 1920 px at density 3.0 gives 640.
	 */
	public static float getDPHeight() {
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = mContext.getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;
		return dpHeight;
	}

	/**
	 * Length of the hypotenuse of a right triangle: sides 3 and 4 give 5.
	 */
	public static float hypo(int sideA, int sideB) {
		return (float) Math.sqrt(Math.pow(sideA, 2) + Math.pow(sideB, 2));
	}

	/**
	 * Parses the value as an int, so non-numeric text throws NumberFormatException; values outside
	 * 1 to 6 get the same string as 3.
	 */
	public static String changeStringToHexCode(String value) {
		String s;
		int check = Integer.parseInt(value);
		switch (check) {
		case 1:
			s = "#7ac142";
			break;
		case 2:
			s = "#9b59b6";
			break;
		case 3:
			s = "#1769ff";
			break;
		case 4:
			s = "#1ab7ea";
			break;
		case 5:
			s = "#256a92";
			break;
		case 6:
			s = "#eb4924";
			break;
		default:
			s = "#1769ff";
			break;
		}
		return s;
	}

	/**
	 * Reads the theme choice stored as a string, defaulting to "1", and parses it to the integer
	 * that the theme lookup methods below switch on.
	 */
	public static int colorFromPreference(Context context) {
		String themeColor = PreferenceManager.getDefaultSharedPreferences(
				context).getString("theme_color_preference", "1");
		return Integer.parseInt(themeColor);
	}

	/**
	 * Help flags are false until the matching setter has stored true.
	 */
	public static boolean getMyAccountHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		return prefs.getBoolean("myAccounthelp",false);
	}

	public static boolean getGroupHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		return prefs.getBoolean("grouphelp",false);
	}

	public static boolean getTripHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		return prefs.getBoolean("triphelp", false);
	}

	/**
	 * Unlike the other help flags this one defaults to true when never written.
	 */
	public static boolean getIsHelpLaunched(Context context){
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		return prefs.getBoolean("is_help_launched", true);
	}
	
	/**
	 * The stored flag can be set back to false here, unlike the other help setters.
	 */
	public static void setIsHelpLaunched(Context context, boolean flag){
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("is_help_launched", flag).apply();
		edit.commit();
		
	}
	/**
	 * Stores the registration id under the gcm_registeration file; getRegID reads the same key
	 * back.
	 */
	public static void setRegID(Context context, String regID){
		SharedPreferences prefs = context.getSharedPreferences(GCM_REGISTERATION, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("gcm_registeration_id", regID).apply();
		edit.commit();
	}
	
	/**
	 * Returns an empty string when no id has been stored.
	 */
	public static String getRegID(Context context){
		SharedPreferences prefs = context.getSharedPreferences(GCM_REGISTERATION, 0);
		return prefs.getString("gcm_registeration_id", "");
	}
	
	/**
	 * These setters only ever store true; nothing in this class clears those flags.
	 */
	public static void setMyAccountHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("myAccounthelp", true).apply();
		edit.commit();
	}

	public static void setGroupHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("grouphelp", true).apply();
		edit.commit();
	}

	public static void setTripHelp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HELP_PREFERENCES, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("triphelp", true).apply();
		edit.commit();
	}
	

	
	

	/**
	 * Values 1 to 5 pick a themed button drawable and anything else the plain one;
	 * okButtonBackImage uses the same mapping.
	 */
	public static Drawable payEarnBackImage(Context context, int value) {
		Drawable d;

		switch (value) {

		case 1:
			d = context.getResources().getDrawable(
					R.drawable.my_account_evernote_button);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.my_account_amethyst_button);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.my_account_behance_button);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.my_account_dropbox_button);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.my_account_trello_button);
			break;
		default:
			d = context.getResources().getDrawable(R.drawable.my_account_button);
			break;

		}
		return d;
	}

	/**
	 * Value 4 maps to the resource named fifth and 5 to the one named fourth; any other value
	 * falls back to the same drawable as 1. themeBackGroudImage returns the same mapping.
	 */
	public static Drawable fabBackgroundColor(Context context, int value) {
		Drawable d;

		switch (value) {
		case 1:
			d = context.getResources().getDrawable(
					R.drawable.first_theme_red_primary);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.sec_theme_emerald_green_primary);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.third_theme_ice_blue_primary);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.fifth_theme_soothing_green_primary);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.fourth_theme_blue_lagoon_primary);
			break;
		default:
			d = context.getResources().getDrawable (R.drawable.first_theme_red_primary);
			break;
		}
		return d;
	}
	
	/**
	 * Same index to drawable mapping as fabBackgroundColor.
	 */
	public static Drawable themeBackGroudImage(Context context, int value) {
		Drawable d;

		switch (value) {
		case 1:
			d = context.getResources().getDrawable(
					R.drawable.first_theme_red_primary);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.sec_theme_emerald_green_primary);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.third_theme_ice_blue_primary);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.fifth_theme_soothing_green_primary);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.fourth_theme_blue_lagoon_primary);
			break;
		default:
			d = context.getResources().getDrawable (R.drawable.first_theme_red_primary);
			break;
		}
		return d;
	}
	
	/**
	 * Same mapping as payEarnBackImage.
	 */
	public static Drawable okButtonBackImage(Context context, int value) {
		Drawable d;

		switch (value) {

		case 1:
			d = context.getResources().getDrawable(
					R.drawable.my_account_evernote_button);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.my_account_amethyst_button);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.my_account_behance_button);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.my_account_dropbox_button);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.my_account_trello_button);
			break;
		default:
			d = context.getResources().getDrawable(R.drawable.my_account_button);
			break;

		}
		return d;
	}
	

	/**
	 * Light variants in the same order as themeBackGroudImage, with 4 to fifth and 5 to fourth;
	 * other values get the light variant of 1.
	 */
	public static Drawable themeBackGroudImageLigher(Context context, int value) {
		Drawable d;

		switch (value) {
		case 1:
			d = context.getResources().getDrawable(
					R.drawable.first_theme_red_primary_light);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.sec_theme_emerald_green_primary_light);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.third_theme_ice_blue_primary_light);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.fifth_theme_soothing_green_primary_light);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.fourth_theme_blue_lagoon_primary_light);
			break;
		default:
			d = context.getResources().getDrawable (R.drawable.first_theme_red_primary_light);
			break;
		}
		return d;
	}

	/**
	 * Dark variants in the same order; other values get the dark variant of 1.
	 */
	public static Drawable themeBackGroudImageDarker(Context context, int value) {
		Drawable d;

		switch (value) {
		case 1:
			d = context.getResources().getDrawable(
					R.drawable.first_theme_red_primary_dark);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.sec_theme_emerald_green_primary_dark);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.third_theme_ice_blue_primary_dark);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.fifth_theme_soothing_green_primary_dark);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.fourth_theme_blue_lagoon_primary_dark);
			break;
		default:
			d = context.getResources().getDrawable (R.drawable.first_theme_red_primary_dark);
			break;
		}
		return d;
	}

	/**
	 * Values 1 to 5 pick a themed circle shape; anything else gets the untinted one.
	 */
	public static Drawable getThemedCircleDrawable(Context context, int value) {
		Drawable d;

		switch (value) {

		case 1:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable_evernote);
			break;

		case 2:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable_amethyst);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable_behance);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable_dropbox);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable_trello);
			break;
		default:
			d = context.getResources().getDrawable(
					R.drawable.shape_circle_drawable);
			break;

		}
		return d;
	}

	/**
	 * Rectangle shapes with the same value order as getThemedCircleDrawable.
	 */
	public static Drawable getThemedRectDrawable(Context context, int value) {
		Drawable d;

		switch (value) {
		case 1:
			d = context.getResources().getDrawable(
					R.drawable.shape_rect_drawable_evernote);
			break;
		case 2:
			d = context.getResources().getDrawable(
					R.drawable.shape_rect_drawable_amethyst);
			break;
		case 3:
			d = context.getResources().getDrawable(
					R.drawable.shape_rect_drawable_behance);
			break;
		case 4:
			d = context.getResources().getDrawable(
					R.drawable.shape_rect_drawable_dropbox);
			break;
		case 5:
			d = context.getResources().getDrawable(
					R.drawable.shape_rect_drawable_trello);
			break;
		default:
			d = context.getResources()
					.getDrawable(R.drawable.shape_rect_drawable);
			break;

		}
		return d;
	}

	/**
	 * Indexing here starts at 0, unlike the other theme lookups, and each case tints the shared
	 * circle shape through getCircularBackground; values outside 0 to 5 get the same color as 1.
	 */
	public static Drawable getMenuItemCircleDrawable(Context context, int value) {
		Drawable d;

		switch (value) {
		case 0:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.evernote_themecolor));
			break;
		case 1:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.amethyst_themecolor));
			break;
		case 2:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.behance_themecolor));
			break;
		case 3:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.vimeo_themecolor));
			break;
		case 4:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.trello_themecolor));
			break;
		case 5:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.dropbox_themecolor));
			break;
		default:
			d = getCircularBackground(context, context.getResources()
					.getColor(R.color.amethyst_themecolor));
			break;
		}
		return d;
	}

	/**
	 * Resolves a theme index to a color int; values outside 1 to 5 return the generic theme color.
	 */
	public static int changeInttoColor(Context context, int value) {
		int answer;

		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.ripe_orange_themecolor);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.emerald_green_themecolor);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.ice_blue_themecolor);
			break;
		case 4:
			answer = context
					.getResources().getColor(R.color.dropbox_themecolor);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.blue_lagoon_themecolor);
			break;
		default:
			answer = context.getResources().getColor(R.color.themecolor);
			break;
		}
		return answer;
	}

	/**
	 * Lighter color for each index in 1 to 5; any other value returns the generic lighter theme
	 * color.
	 */
	public static int changeInttoColorLighter(Context context, int value) {
		int answer;

		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.evernote_themecolor_lighter);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.amethyst_themecolor_lighter);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.behance_themecolor_lighter);
			break;
		case 4:
			answer = context.getResources().getColor(
					R.color.dropbox_themecolor_lighter);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.trello_themecolor_lighter);
			break;
		default:
			answer = context.getResources().getColor(
					R.color.themecolor_lighter);
			break;
		}
		return answer;
	}
	
	/**
	 * Primary color per theme index, with 4 to fifth and 5 to fourth as in the drawable lookups;
	 * other values return the generic theme color.
	 */
	public static int getPrimarythemeColor(Context context, int value) {
		int answer;
		
		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.first_theme_red_primary);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.sec_theme_emerald_green_primary);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.third_theme_ice_blue_primary);
			break;
		case 4:
			answer = context.getResources().getColor(
					R.color.fifth_theme_soothing_green_primary);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.fourth_theme_blue_lagoon_primary);
			break;
		default:
			answer = context.getResources().getColor(R.color.themecolor);
			break;	
		}
		return answer;
	}
	
	/**
	 * Dark primary color per index; other values return the generic theme color, not a dark one.
	 */
	public static int getPrimarythemeDarker(Context context, int value) {
		int answer;
		
		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.first_theme_red_primary_dark);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.sec_theme_emerald_green_primary_dark);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.third_theme_ice_blue_primary_dark);
			break;
		case 4:
			answer = context.getResources().getColor(
					R.color.fifth_theme_soothing_green_primary_dark);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.fourth_theme_blue_lagoon_primary_dark);
			break;
		default:
			answer = context.getResources().getColor(R.color.themecolor);
			break;	
		}
		return answer;
	}
	
	/**
	 * Light primary color per index; other values return the generic theme color.
	 */
	public static int getPrimarythemeLighter(Context context, int value) {
		int answer;
		
		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.first_theme_red_primary_light);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.sec_theme_emerald_green_primary_light);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.third_theme_ice_blue_primary_light);
			break;
		case 4:
			answer = context.getResources().getColor(
					R.color.fifth_theme_soothing_green_primary_light);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.fourth_theme_blue_lagoon_primary_light);
			break;
		default:
			answer = context.getResources().getColor(R.color.themecolor);
			break;	
		}
		return answer;
	}
	
	/**
	 * Accent color per index; other values return the generic theme color.
	 */
	public static int getAccentThemeColor(Context context, int value){
		int answer;
		
		switch (value) {
		case 1:
			answer = context.getResources().getColor(
					R.color.first_theme_red_accent);
			break;
		case 2:
			answer = context.getResources().getColor(
					R.color.sec_theme_emerald_green_accent);
			break;
		case 3:
			answer = context.getResources().getColor(
					R.color.third_theme_ice_blue_accent);
			break;
		case 4:
			answer = context.getResources().getColor(
					R.color.fifth_theme_soothing_green_accent);
			break;
		case 5:
			answer = context.getResources().getColor(
					R.color.fourth_theme_blue_lagoon_accent);
			break;
		default:
			answer = context.getResources().getColor(R.color.themecolor);
			break;	
		}
		return answer;
	}
	 
	/**
	 * The value argument is not read; every call returns the same text color.
	 */
	public static int getPrimaryTextColor(Context context,int value){
		return context.getResources().getColor(
				R.color.first_theme_red_primary_text);
	}
	
	/**
	 * Asks the Controller for connectivity and shows a short Toast when there is none, so callers
	 * get false and the user sees the message.
	 */
	public static boolean isConnectedtoInternet(Context context,Controller aController){
		boolean result = false;
		if (!aController.isConnectingToInternet()) {
			Toast.makeText(
					context,
							"Internet Connection Error , Please connect to Internet connection",
							Toast.LENGTH_SHORT).show();
					} else {
						result = true;
					}
		return result;
	}
	
	/**
	 * MULTIPLY multiplies each pixel by the given color, so a white shape takes that color while
	 * transparent areas stay transparent.
	 */
	public static Drawable getCircularBackground(Context context, int color) {

		Drawable d = context.getResources().getDrawable(
				R.drawable.shape_circular_without_color);
		d.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));
		return d;
	}

	/**
	 * Takes a color resource id and resolves it before tinting; getColoredDrawable below takes an
	 * already resolved color int.
	 */
	public static Drawable getColoredDrawableForPreLollipop(Context c,
			int drawableID, int colorId) {
		int color = c.getResources().getColor(colorId);
		Drawable drawable = c.getResources().getDrawable(
				drawableID);
		drawable.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));
		return drawable;
	}
	

	public static Drawable getColoredDrawable(Context c,
			int drawableID, int color) {
		Drawable drawable = c.getResources().getDrawable(
				drawableID);
		drawable.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));
		return drawable;
	}

	
	/* 
    * Get the white category drawable for a category string,
    * or null if the category is unknown
    */
	public static Drawable getCategoryImageDrawable(String category){
    	Drawable drawable = null;
    	// An unknown or null category leaves the result null; contains then indexOf scans the list
    	// twice.
    	if(mCategoryList.contains(category)){
    		int index = mCategoryList.indexOf(category);
    		// Uses the static context, so the constructor must have run before this call.
    		drawable = mContext.getResources().getDrawable(CategoryAdapter.mCategoryWhiteImageId[index]);
    	}
    	return drawable;
    }
	
	/**
	 * Returns -1 for a category not in the list, otherwise its zero-based index.
	 */
	public static int getCategoryPosition(String category){
		int position = -1;
		if(mCategoryList.contains(category)){
			position = mCategoryList.indexOf(category);
		}
		return position;
	}
    
    /**
     * These icon getters resolve through the static context set in the constructor.
     */
    public static Drawable getDeleteImageDrawable(){
    	return mContext.getResources().getDrawable(R.drawable.ic_delete_white_24dp);
    }
    
    public static Drawable getNewEditImageDrawable(){
    	return mContext.getResources().getDrawable(R.drawable.ic_create_white_24dp);
    }
    
    public static Drawable getGroupImageDrawable(){
    	return mContext.getResources().getDrawable(R.drawable.ic_group_add_white_24dp);
    }
	
    /**
     * Same tinting as getCircularBackground with a fixed color resource.
     */
    public static Drawable getFloatingCircularBackground(Context context){
    	Drawable d = context.getResources().getDrawable(
				R.drawable.shape_circular_without_color);
    	int color = context.getResources().getColor(R.color.red_floating_action_button);
		d.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));
		return d;
    }
    
    /* 
     * Get a circular background tinted with the color of the category,
     * or null if the category is unknown
     */
    public static Drawable getCategoryCircularBackground(String category, Context context){
    	Drawable d = null;
    	// Null is returned for an unknown category; a known one gets the shape tinted with the
    	// color at the same index.
    	if(mCategoryList.contains(category)){
    		int index = mCategoryList.indexOf(category);
    		d = context.getResources().getDrawable(
    				R.drawable.shape_circular_without_color);
    		int color = context.getResources().getColor(CategoryAdapter.mCategoryImageColor[index]);
    		d.setColorFilter(new PorterDuffColorFilter(color,
    				PorterDuff.Mode.MULTIPLY));
    	}
    	return d;
    }
    
    public static Drawable getSettlementImageDrawable(){
    	return mContext.getResources().getDrawable(R.drawable.category_settled);
    }
    
    /**
     * Tints the shared circle shape with a fixed color for settlement rows.
     */
    public static Drawable getSettlementCircularBackground(Context context){
    	Drawable d = context.getResources().getDrawable(
				R.drawable.shape_circular_without_color);
    	int color = context.getResources().getColor(R.color.category_misc);
		d.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.MULTIPLY));
		return d;
    }
    
	
	/**
	 * Turns "_"-joined person ids into "_"-joined emails in the same order: "3_7" becomes the
	 * email of 3, "_", the email of 7. Each part must parse as an int, so an empty string throws
	 * NumberFormatException.
	 */
	public static String getEmailIDforPid(String members) {

		StringBuilder sb = new StringBuilder();
		
		String[] pid = members.split("_");

		// The loop stops one short so the last email is appended after it without a trailing
		// separator; a single id skips the loop entirely.
		for (int i = 0; i < pid.length-1; i++) {
			sb.append(DBAdapter.getMemberEmailforPerson(Integer.parseInt(pid[i]
					.toString())));
			sb.append("_");
		}
		sb.append(DBAdapter.getMemberEmailforPerson(Integer.parseInt(pid[pid.length-1]
				.toString())));

		return sb.toString();

	}
	
	/*
	 * Converts the "_"-separated email ids of members to "_"-separated pid's 1_2..
	 */
	
	public static String getPIDforEmails(String emailMembers){
		// Loads the whole email to id map once, then looks up each email lowercased, so input case
		// does not matter but the map keys must be lowercase.
		HashMap<String, Integer> mPersonEmailAndIdMap = DBAdapter.getMemberEmailAndIdMap();
		StringBuilder sb = new StringBuilder();

		String[] email = emailMembers.split("_");

		for (int i = 0; i < email.length - 1; i++) {
			// An email missing from the map yields null, which StringBuilder appends as the text
			// "null".
			sb.append(mPersonEmailAndIdMap.get(email[i].toLowerCase()));
			sb.append("_");
		}
		sb.append(mPersonEmailAndIdMap.get(email[email.length - 1].toLowerCase()));

		return sb.toString();
	}
	
	/**
	 * Both cycle bounds come from the default preferences and are 0 when never stored.
	 */
	public static long getAppCycleStartTime(Context context){
		 return PreferenceManager.
	                getDefaultSharedPreferences(context)
	               .getLong("app_cycle_from_date_milis",0);
	}
	
	public static long getAppCycleEndTime(Context context){
		 return PreferenceManager.
	                getDefaultSharedPreferences(context)
	               .getLong("app_cycle_to_date_milis",0);
	}
	
	/**
	 * Builds a 12-hour "h:mm" string without an AM/PM marker; the hour and minute come from two
	 * separate Calendar instances.
	 */
	public static String getCurrentTime(){
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int mins = Calendar.getInstance().get(Calendar.MINUTE);
		Time mtime = new Time(0);
		mtime.setHours(hours);
		mtime.setMinutes(mins);
		String aTime;
		// 13:05 gives "1:05", 0:07 gives "12:07", and 12:30 stays "12:30".
		if(hours > 12) {
			hours = hours - 12;
		}
		else if(hours == 0) {
			hours = hours + 12;
		}
		String minutes;
		// Pads single-digit minutes, so 5 becomes "05".
		if(mins < 10){
			minutes = "0"+mins;
		}
		else{
			minutes = String.valueOf(mins);
		}
		aTime = hours+":"+minutes ;
		return aTime;
	}
	
	/**
	 * Looks up the platform dimension by name; 0 is returned when the resource is absent.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Starts from epoch millisecond 0 and sets only the hour and minute fields.
	 */
	public static Time convertStringToTime(int hours, int mins){
		Time mtime = new Time(0);
		mtime.setHours(hours);
		mtime.setMinutes(mins);
		return mtime;
	}
	
	/**
	 * Returns the system clock in epoch milliseconds.
	 */
	public static long getCurrentDate(){
		Calendar currentdate;
    	currentdate = Calendar.getInstance();
    	return System.currentTimeMillis();
	}
	
    /**
     * Returns 0 when the platform has no navigation bar height resource.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height","dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }
    
    /**
     * True as soon as any network reports CONNECTED; a missing service or network list gives
     * false.
     */
    public static boolean isConnectingToInternet(Context context){	          
        ConnectivityManager connectivity = 
    			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivity != null) 
          {
    		  NetworkInfo[] info = connectivity.getAllNetworkInfo();
    		  if (info != null) 
    			  for (int i = 0; i < info.length; i++) 
    				  if (info[i].getState() == NetworkInfo.State.CONNECTED)
    					  {
    						  return true;
    					  }
                      
          }
    	return false;
    }
    
    /**
     * Status 0 resets the counter to zero; any other status adds one to the stored value, so
     * stored 2 with status 1 becomes 3.
     */
    public static void setAddOrEditEntry(Context context, int status){
    	SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		SharedPreferences.Editor edit = prefs.edit();
		// The old value is read before the edit so the increment is based on what is currently
		// stored.
		int previousValue = getAddorEditEntry(context);
		if(status == 0)
			edit.putInt("addOrEntryNotify", 0).apply();
		else
			edit.putInt("addOrEntryNotify", previousValue + 1).apply();
		edit.commit();
    }
    
    /**
     * Same reset-or-increment rule for the delete entry counter.
     */
    public static void setDeleteEntry(Context context, int status){
    	SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		SharedPreferences.Editor edit = prefs.edit();
		int previousValue = getDeleteEntry(context);
		if(status == 0)
			edit.putInt("deleteEntryNotify", 0).apply();
		else
			edit.putInt("deleteEntryNotify", previousValue + 1).apply();
		edit.commit();
    }
    
    /**
     * Same reset-or-increment rule for the add or edit group counter.
     */
    public static void setAddOrEditGroup(Context context, int status){
    	SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		SharedPreferences.Editor edit = prefs.edit();
		int previousValue = getAddOrEditGroup(context);
		if(status == 0)
			edit.putInt("addOrGroupNotify", 0).apply();
		else
			edit.putInt("addOrGroupNotify", previousValue + 1).apply();
		edit.commit();
    }
    
    /**
     * Same reset-or-increment rule for the delete group counter.
     */
    public static void setDeleteGroup(Context context, int status){
    	SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		SharedPreferences.Editor edit = prefs.edit();
		int previousValue = getDeleteGroup(context);
		if(status == 0)
			edit.putInt("deleteGroupNotify", 0).apply();
		else
			edit.putInt("deleteGroupNotify", previousValue + 1).apply();
		edit.commit();
    }
    
    /**
     * The counters read 0 until first written.
     */
    public static int getAddorEditEntry(Context context){
		 SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		 return prefs.getInt("addOrEntryNotify", 0);
	}
	
	public static int getDeleteEntry(Context context){
		 SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		 return prefs.getInt("deleteEntryNotify", 0);
	}
	
	public static int getAddOrEditGroup(Context context){
		 SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		 return prefs.getInt("addOrGroupNotify", 0);
	}
	
	public static int getDeleteGroup(Context context){
		 SharedPreferences prefs = context.getSharedPreferences(APP_NOTIFICATION, 0);
		 return prefs.getInt("deleteGroupNotify", 0);
	}
	
    /**
     * The cases follow Calendar's zero-based months: 1 is February, and 3, 5, 8 and 10 are April,
     * June, September and November. Month 1 returns 28 for every year, and any value not listed,
     * including out-of-range ones, returns 31.
     */
    public static int getNumberOfdays(int month){
    	int numberOfdays;
    	switch(month){
    	case 3 : 
    	case 5 :
    	case 8 :
    	case 10:
    		numberOfdays = 30;
    		break;
    	case 1 : 
    		numberOfdays = 28;
    		break;
    	default:
    		numberOfdays = 31;
    		break;
    		
    	};
    	return numberOfdays;
    }
    
    public static long getMonthStartTime(){
    	Calendar c = Calendar.getInstance();
    	// Day 1 at 00:00:00.000 of the current month.
    	c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
    	// The six-argument set leaves the millisecond from getInstance in place, so it must be
    	// cleared to reach the exact start of the day.
    	c.set(Calendar.MILLISECOND, 0);
    	return c.getTimeInMillis();
    }
    
    public static long getMonthEndTime(){
    	Calendar c = Calendar.getInstance();
    	// The day is the month's last day (29 in a leap February), at 23:59:59.999.
    	c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
    	// Sets the last millisecond so the bound covers the whole final second of the month.
    	c.set(Calendar.MILLISECOND, 999);
    	return c.getTimeInMillis();
    }
    
    /**
     * Stores the date for getSetDate; month is passed straight to Calendar.set, so it is
     * zero-based there.
     */
    public static void setdate( int year, int month, int day ){
    	Day = day;
    	Year = year;
    	Month = month;
    }
    
    /**
     * Only year, month and day are replaced, so the result keeps the current time of day from
     * getInstance.
     */
    public static Calendar getSetDate(){
    	Calendar c = Calendar.getInstance();
    	c.set(Year, Month, Day);
    	return c;
    }
}
