/*
 * Robolectric tests for the BrivoTra main activity, run for an owner who has already signed up.
 * Each test sets preferences first, builds the activity with setup(), and then drains Background
 * work and runs the main looper before checking views, started intents, dialogs, database rows or
 * preferences. helpSeen marks all three help screens as seen so that no overlay is started. The
 * help-overlay test skips it on purpose so that the overlays do appear. Each started intent is
 * taken from shadowApp in order, so each check sees only the next screen the app opened.
 */
package com.brivotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.common.activities.ContactUsActivity;
import com.brivotra.common.activities.HelpActivity;
import com.brivotra.common.activities.HelpGroupActivity;
import com.brivotra.common.activities.RecentActivity;
import com.brivotra.common.activities.SettingsActivity;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Device;
import com.brivotra.myaccount.History;
import com.brivotra.util.BrivoTraUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: toolbar and tabs, the more-options grid (share, reset) and the help overlays. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The Robolectric application for this test; every preference and database call below goes
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records each activity the app starts; getNextStartedActivity removes them one at
	 * a time, oldest first.
	 */
	private final ShadowApplication shadowApp = shadowOf(app);

	/** A device whose owner signed up earlier. */
	@Before
	public void signedUp() throws Exception {
		Device.use(app, "350000000000042");
		new BrivoTraUtil(app);
		DBAdapter.insertOwnerInformation("Asha Rao", "9876543210", "asha@mail.example");
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		// This is a static flag, so it is cleared here; otherwise a value left by an earlier test
		// would carry over into this one.
		BrivoTra.mhelpOverlayActivityisOpen = false;
	}

	@Test
	public void mainScreenShowsItsBarAndThreeTabsInTheThemeColour() throws Exception {
		helpSeen();
		// Theme "3" is the one expected to paint the bar and tabs in third_theme_ice_blue_primary,
		// as the asserts below check.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_color_preference", "3").commit();
		BrivoTra main = Robolectric.buildActivity(BrivoTra.class).setup().get();
		// Runs the work that setup queued on Background before any view is read.
		Background.finish();

		View bar = main.findViewById(R.id.tabanim_toolbar);
		assertNotNull(bar.findViewById(R.id.imageView1));
		assertEquals("Help", ((TextView) bar.findViewById(R.id.help_text)).getText().toString());
		// The first child of sliding_tabs is the strip that holds one text view per tab, in pager
		// order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("My Account", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Groups", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("Trips", ((TextView) tabs.getChildAt(2)).getText().toString());
		int iceBlue = app.getResources().getColor(R.color.third_theme_ice_blue_primary);
		// The parent of title_text is the custom bar whose GradientDrawable carries the theme
		// colour.
		View customBar = (View) bar.findViewById(R.id.title_text).getParent();
		assertEquals(iceBlue, ((GradientDrawable) customBar.getBackground()).getColor().getDefaultColor());
		assertEquals(iceBlue, ((GradientDrawable) main.findViewById(R.id.sliding_tabs).getBackground()).getColor().getDefaultColor());

		// Tapping the third tab (index 2) should move the pager to item 2.
		tabs.getChildAt(2).performClick();
		Background.finish();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void moreOptionsGridOpensWhatEachItemNames() throws Exception {
		helpSeen();
		BrivoTra main = Robolectric.buildActivity(BrivoTra.class).setup().get();
		Background.finish();
		View moreOptions = main.findViewById(R.id.imageView1);
		moreOptions.performClick();
		// Gives the panel's opening animation a second of looper time before its visibility is
		// checked.
		idle(1000);
		View panel = main.findViewById(R.id.frameLayoutCompat);
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView grid = panel.findViewById(R.id.gridView);
		assertEquals(6, grid.getAdapter().getCount());

		// Maps grid positions 0 to 4 to the screen each one should start; null at index 2 marks
		// the share item, which opens a chooser instead. Position 5, reset, is covered by its own
		// test.
		Class<?>[] screens = { SettingsActivity.class, History.class, null, RecentActivity.class, ContactUsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent started = shadowApp.getNextStartedActivity();
			if (screens[i] != null) {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			} else {
				assertEquals(Intent.ACTION_CHOOSER, started.getAction());
				Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, share.getAction());
				assertEquals("text/plain", share.getType());
				assertEquals(app.getString(R.string.app_name_with_tagline), share.getStringExtra(Intent.EXTRA_SUBJECT));
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.brivotra"));
			}
		}

		// A second tap on the same button should close the panel again.
		moreOptions.performClick();
		idle(1000);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void resetConfirmedWipesTheUsersData() throws Exception {
		helpSeen();
		// A theme value is stored so that its removal after the reset can be checked.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_color_preference", "2").commit();
		BrivoTra main = Robolectric.buildActivity(BrivoTra.class).setup().get();
		Background.finish();
		main.findViewById(R.id.imageView1).performClick();
		idle(1000);
		GridView grid = main.findViewById(R.id.gridView);
		// Position 5 is the reset item; tapping it opens a confirmation dialog and wipes nothing
		// yet.
		grid.performItemClick(grid.getChildAt(5), 5, 5);

		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Reset App", shadowOf(confirm).getTitle().toString());
		// One owner row before the confirmation, so the zero count below shows that the reset
		// removed it.
		assertEquals(1, DBAdapter.getAllData("owner").getCount());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs whatever is already due without moving the clock forward.
		idle(0);
		// Under Robolectric the process lives on after wipeUserData's kill; it is only recorded.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, DBAdapter.getAllData("owner").getCount());
		assertEquals(0, DBAdapter.getAllData("person").getCount());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("theme_color_preference"));
	}

	@Test
	public void helpOverlaysShowOnceByThemselvesAndOnHelp() throws Exception {
		// helpSeen is not called, so every help flag is unset and the first overlay starts by
		// itself.
		ActivityController<BrivoTra> main = Robolectric.buildActivity(BrivoTra.class).setup();
		Background.finish();
		idle(100);
		Intent help = shadowApp.getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The overlay is handed the combined height of the toolbar and the tab strip in the
		// actionbarheight extra.
		int barsHeight = main.get().findViewById(R.id.tabanim_toolbar).getHeight() + main.get().findViewById(R.id.sliding_tabs).getHeight();
		assertEquals(barsHeight, help.getIntExtra("actionbarheight", 0));
		ActivityController<HelpActivity> overlay = Robolectric.buildActivity(HelpActivity.class, help).setup();
		// Main is paused while the overlay is in front and resumed once it has finished, as
		// Android would do; the null check after the resume shows that the help is not started a
		// second time.
		main.pause();
		overlay.get().findViewById(R.id.okButton).performClick();
		assertTrue(overlay.get().isFinishing());
		overlay.pause().stop().destroy();
		main.resume();
		idle(200);
		assertNull(shadowApp.getNextStartedActivity());

		// The Groups tab shows its own help on the first visit; back closes it for good.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.sliding_tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Background.finish();
		help = shadowApp.getNextStartedActivity();
		assertEquals(HelpGroupActivity.class.getName(), help.getComponent().getClassName());
		// The Groups overlay is started with groupType 1.
		assertEquals(1, help.getIntExtra("groupType", 0));
		ActivityController<HelpGroupActivity> groupOverlay = Robolectric.buildActivity(HelpGroupActivity.class, help).setup();
		main.pause();
		groupOverlay.get().onBackPressed();
		assertTrue(groupOverlay.get().isFinishing());
		groupOverlay.pause().stop().destroy();
		main.resume();
		idle(200);
		// Closing the overlay with back stores the group help as seen, which is why visiting the
		// tab again starts nothing.
		assertTrue(BrivoTraUtil.getGroupHelp(app));
		assertNull(shadowApp.getNextStartedActivity());

		// Help in the bar shows it again.
		main.get().findViewById(R.id.help_text).performClick();
		assertEquals(HelpGroupActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheMainScreenAnUpdateIsHandledOnce() throws Exception {
		helpSeen();
		ActivityController<BrivoTra> main = Robolectric.buildActivity(BrivoTra.class).setup();
		Background.finish();
		// After the pause and resume the update must still be handled exactly once; the count of
		// one toast checks that.
		main.pause().resume(); // back from a screen it opened
		app.sendBroadcast(new Intent("com.brivotra.UPDATE_GROUP_INFORMATION").putExtra("action", "AddingGroup"));
		idle(0);
		assertEquals(1, ShadowToast.shownToastCount()); // the group is not on the server: told once
	}

	/**
	 * Marks the My Account, Groups and Trips help as seen, so that no overlay intent gets in the
	 * way of the intents a test checks.
	 */
	private void helpSeen() {
		app.getSharedPreferences(BrivoTraUtil.HELP_PREFERENCES, 0).edit().putBoolean("myAccounthelp", true)
				.putBoolean("grouphelp", true).putBoolean("triphelp", true).commit();
	}

	private static void idle(long ms) {
		// idleFor moves the looper clock forward by ms and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
