/*
 * Shows the app's preference screen and themes its action bar. onCreate colors the bar from the
 * stored theme preference and installs the inner MainSettingsFragment, which wires the profile,
 * rate, about and theme preferences. The fragment sets the app-cycle range to the current calendar
 * month through updateDate and updateToDate; they fill the static mStarttime and mEndtime and the
 * date strings shown in the summary. The static actionbar field is set before the fragment is
 * created and again on resume, so the fragment's theme listener can recolor the bar.
 */
package com.brivotra.common.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brivotra.R;
import com.brivotra.datetimepicker.date.DatePickerDialog;
import com.brivotra.util.BrivoTraUtil;

import java.util.Calendar;

public class SettingsActivity extends FragmentActivity {

	public static final String TAG = "Settings";

	/**
	 * Static so the inner fragment's listeners can reach it; onCreate and onResume point it at the
	 * current activity's bar.
	 */
	static ActionBar actionbar;
	DatePickerDialog fromdate;
	public final String DATEPICKER_TAG = "datepicker";
	/**
	 * Epoch milliseconds of the range start and end, written by updateDate and updateToDate;
	 * static, so every instance shares them.
	 */
	static long mStarttime, mEndtime;
	private int mFromYear, mFromMonth, mFromDay, mToYear, mToMonth, mToDay;

	private String mFromDate, mToDate;

	/**
	 * Theme index read from preferences in onCreate and passed to themeBackGroudImage; 1 until
	 * then.
	 */
	int covertToIntforthemeColor = 1;

	private String PREFERENCE_FROM_DATE = "app_cycle_from_date",
			PREFERENCE_TO_DATE = "app_cycle_to_date",
			PREFERENCE_FROM_DATE_MILIS="app_cycle_from_date_milis",
			PREFERENCE_TO_DATE_MILIS="app_cycle_to_date_milis";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved state is not handed on: the platform cannot rebuild the inner
		// MainSettingsFragment, and a fresh one replaces it below.
		super.onCreate(null);

		// Must be set here, because the fragment committed below reads actionbar in its own
		// onCreate.
		actionbar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
		getActionBar().setBackgroundDrawable(
				BrivoTraUtil.themeBackGroudImage(this,
						covertToIntforthemeColor));

		// The fragment fills android.R.id.content, so no layout of its own is inflated.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MainSettingsFragment()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything; the home button is handled in
		// onOptionsItemSelected.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		actionbar = getActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId()) {
		// Home-as-up only finishes this activity, returning to whatever started it.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * An inner, non-static class, because its onCreate calls the activity's updateDate and
	 * updateToDate and reads mFromDate and mToDate.
	 */
	public class MainSettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			// Each key looked up in this method must exist in R.xml.preferences; findPreference
			// returns null otherwise, and the next call on it throws.
			Preference profile = findPreference("profile");

			profile.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent intent = new Intent(MainSettingsFragment.this
							.getActivity(), MyProfile.class);
					MainSettingsFragment.this.startActivity(intent);
					return true;
				}
			});

			Preference rateUs = findPreference("rate_app");
			rateUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					RateItDialogFragment.show(SettingsActivity.this,
							MainSettingsFragment.this.getFragmentManager());
					return true;
				}
			});

			Preference aboutUs = findPreference("about_us");
			aboutUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent intent = new Intent(MainSettingsFragment.this
							.getActivity(), AboutActivity.class);
					MainSettingsFragment.this.startActivity(intent);
					return true;
				}
			});

			Preference appCycle = findPreference("app_cycle_preference");
			SettingsActivity.this.getPreferences(Context.MODE_PRIVATE);
			
			Calendar calendar = Calendar.getInstance();

			// Month is zero-based from Calendar. For example, MONTH 1 in a non-leap year gives day
			// 1 and actual maximum 28, shown as "1-2-year" to "28-2-year".
			updateDate(1, calendar.get(Calendar.MONTH), calendar
					.get(Calendar.YEAR));
			updateToDate(calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.YEAR));

			appCycle.setSummary("From  " + mFromDate + "     To  " + mToDate);

			/*
			 * Listener for Theme change
			 */

			final ListPreference listPreference = (ListPreference) findPreference("theme_color_preference");

			// The value is null until a choice has been saved; setValueIndex(1) stores the second
			// entry's value.
			if (listPreference.getValue() == null) {
				// to ensure we don't get a null value
				// fall back to the entry at index 1
				listPreference.setValueIndex(1);
				
			}

			// The list's entry values must be integer strings, or parseInt throws
			// NumberFormatException.
			value = Integer.parseInt(listPreference.getValue());
			actionbar.setBackgroundDrawable(BrivoTraUtil
					.themeBackGroudImage(this.getActivity(), value));

			listPreference.setSummary(listPreference.getEntry());
			listPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The value is set before the framework saves newValue, so getEntry
							// below already returns the new choice's label.
							listPreference.setValue(newValue.toString());
							value = Integer.parseInt(newValue.toString());
							actionbar
									.setBackgroundDrawable(BrivoTraUtil
											.themeBackGroudImage(
													MainSettingsFragment.this
															.getActivity(),
													value));
							preference.setSummary(listPreference.getEntry());

							// On releases below KitKat, as judged by isLowerthanKitkat, the title
							// display is switched on, off and on again, ending shown.
							if (BrivoTraUtil.isLowerthanKitkat()) {
								actionbar.setDisplayShowTitleEnabled(true);
								actionbar.setDisplayShowTitleEnabled(false);
								actionbar.setDisplayShowTitleEnabled(true);
							}

							return true;
						}

					});

		}

		/**
		 * The last theme index parsed, by onCreate or by the change listener.
		 */
		int value;
	}

	/**
	 * The start is midnight of the given day. Seconds and milliseconds are not set, so they carry
	 * over from the current time.
	 */
	private void updateDate(int day, int month, int year) {

		this.mFromYear = year;
		this.mFromMonth = month;
		this.mFromDay = day;

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, 0, 0);
		mStarttime = calendar.getTimeInMillis();

		mFromDate = new StringBuilder()
			.append(String.valueOf(day)).append("-")
			.append(String.valueOf(month + 1)).append("-")
			.append(String.valueOf(year)).toString();

	}

	/**
	 * The end is 23:59 of the given day; seconds and milliseconds are kept from the current time,
	 * as in updateDate.
	 */
	private void updateToDate(int day, int month, int year) {

		this.mToYear = year;
		this.mToMonth = month;
		this.mToDay = day;

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, 23, 59);
		mEndtime = calendar.getTimeInMillis();

		// Day and month are not zero-padded, for example "5-3-year".
		mToDate = new StringBuilder()
				.append(String.valueOf(day)).append("-")
				.append(String.valueOf(month + 1)).append("-")
				.append(String.valueOf(year)).toString();

	}

}
