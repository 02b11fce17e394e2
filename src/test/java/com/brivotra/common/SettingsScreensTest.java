/*
 * Robolectric tests that drive the settings screen and the screens it or the main grid menu opens,
 * checking what each one shows, stores or starts. Every test begins in setUp with a reset database
 * holding one owner record, then builds the activity under test, clicks views, list rows or menu
 * items, and idles the main looper before asserting so posted work and dialogs have run. The
 * helpers reach the preference list through the fragment in android.R.id.content, read a
 * preference summary by its list position, fetch the latest dialog and read the action bar colour
 * by reflection. A screen opened by another is caught through the shadow's next started intent and
 * then built from that intent, so the chain of screens is followed without a launcher.
 */
package com.brivotra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.GCMIntentService;
import com.brivotra.R;
import com.brivotra.common.activities.AboutActivity;
import com.brivotra.common.activities.ContactUsActivity;
import com.brivotra.common.activities.MyProfile;
import com.brivotra.common.activities.RecentActivity;
import com.brivotra.common.activities.SettingsActivity;
import com.brivotra.database.DBAdapter;
import com.brivotra.database.DebugDatabase;
import com.brivotra.host.Background;
import com.brivotra.util.BrivoTraUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Settings and the screens it and the grid menu open: profile, rate, about, contact us, recent activity, debug database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	// positions in res/xml/preferences
	static final int PROFILE = 0, THEME = 1, APP_CYCLE = 2, RATE = 3, ABOUT = 4;

	/**
	 * The application under test, set again before every test.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Order matters: the adapter is reset first, then the utility is built with the
		// application, then the owner row is written. That row's name, phone and email are the
		// exact values myProfileShowsTheOwner reads back.
		DBAdapter.deInit();
		new BrivoTraUtil(app);
		DBAdapter.insertOwnerInformation("Asha Rao", "9876543210", "asha@mail.example");
	}

	static void idle() {
		// Runs every task queued on the main looper, such as showing a dialog or applying a
		// preference change, so assertions see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity settings() {
		// setup() takes the activity through create, start and resume, so its preference fragment
		// and list exist on return.
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
	}

	private static ListView prefList(Activity settings) {
		// The preference fragment is the one placed in the content container. Its list has the
		// standard list id, and its rows are indexed by the position constants above.
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		return f.getView().findViewById(android.R.id.list);
	}

	private static CharSequence summary(Activity settings, int position) {
		// The adapter item at a position is cast straight to a Preference, so the constants hold
		// only while no extra rows such as categories come before them.
		return ((android.preference.Preference) prefList(settings).getAdapter().getItem(position)).getSummary();
	}

	/** The dialog just opened, once shown and laid out. */
	private static AlertDialog dialog() {
		// The looper is idled first because the click that opens a dialog only posts its showing.
		// getLatestDialog gives the most recent one, so callers open one dialog at a time.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static int barColor(Activity a) {
		// Reads private fields of the action bar implementation by reflection, first its container
		// view and then that view's background. This only works while the background is a
		// GradientDrawable; its colour state list's default colour is what gets compared with the
		// theme resource.
		Object container = ReflectionHelpers.getField(a.getActionBar(), "mContainerView");
		GradientDrawable d = ReflectionHelpers.getField(container, "mBackground");
		return d.getColor().getDefaultColor();
	}

	@Test
	public void settingsThemeColourRecoloursTheBarAndIsKept() throws Exception {
		// commit writes synchronously, so the flag is stored before the main screen reads its
		// preferences.
		app.getSharedPreferences("help_preferences", 0).edit().putBoolean("myAccounthelp", true).commit();
		ActivityController<BrivoTra> main = Robolectric.buildActivity(BrivoTra.class).setup();
		Background.finish();
		main.get().onGridMenuOptionItemSelected(0); // grid item Settings
		// The main screen is paused and stopped as if the user had left it, so the later restart,
		// start and resume replays coming back to it.
		main.pause().stop();
		Activity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. For the third month of a 31-day month this
		// gives "-3-" plus the year, and the expected summary reads "From  1-3-…     To  31-3-…"
		// with the year after each.
		String my = "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
		assertEquals("From  1" + my + "     To  " + c.getActualMaximum(Calendar.DAY_OF_MONTH) + my,
				summary(s, APP_CYCLE).toString());
		assertEquals("Red", summary(s, THEME).toString());
		assertEquals(app.getResources().getColor(R.color.first_theme_red_primary), barColor(s));

		// Clicking the theme row opens its choice dialog. Picking list item 2 stores the string
		// "3", so the stored values run one above the list positions.
		prefList(s).performItemClick(null, THEME, 0);
		dialog().getListView().performItemClick(null, 2, 0);
		idle();

		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("theme_color_preference", null));
		assertEquals("Ice Blue", summary(s, THEME).toString());
		assertEquals(app.getResources().getColor(R.color.third_theme_ice_blue_primary), barColor(s));
		// back on the main screen its bars take the new colour
		s.finish();
		// Once settings is finished, restart, start and resume bring the main screen back, and its
		// tab strip must now use the colour chosen there.
		main.restart().start().resume();
		Background.finish();
		assertEquals(app.getResources().getColor(R.color.third_theme_ice_blue_primary),
				((GradientDrawable) main.get().findViewById(R.id.sliding_tabs).getBackground()).getColor().getDefaultColor());
		// turning the phone rebuilds the screen with the choice
		Activity turned = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
		assertEquals("Ice Blue", summary(turned, THEME).toString());
		assertEquals(app.getResources().getColor(R.color.third_theme_ice_blue_primary), barColor(turned));
	}

	@Test
	public void myProfileShowsTheOwner() {
		Activity s = settings();
		prefList(s).performItemClick(null, PROFILE, 0);
		// Each call to getNextStartedActivity consumes the recorded intent, so this is the one the
		// profile row started.
		Intent opened = shadowOf(s).getNextStartedActivity();
		assertEquals(MyProfile.class.getName(), opened.getComponent().getClassName());

		Activity p = Robolectric.buildActivity(MyProfile.class, opened).setup().get();
		assertEquals("Asha Rao", ((TextView) p.findViewById(R.id.profile_name)).getText().toString());
		assertEquals("9876543210", ((TextView) p.findViewById(R.id.profile_phone)).getText().toString());
		assertEquals("asha@mail.example", ((TextView) p.findViewById(R.id.profile_email)).getText().toString());
		// The home (up) item must finish the profile screen.
		shadowOf(p).clickMenuItem(android.R.id.home);
		assertTrue(p.isFinishing());
	}

	@Test
	public void rateTheAppOpensTheStorePageAndLaterOrNoOnlyClose() {
		Activity s = settings();
		// Both the neutral and the negative button must close the dialog without starting
		// anything. The null check runs on each pass because every read consumes the intent it
		// returns.
		for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			prefList(s).performItemClick(null, RATE, 0);
			AlertDialog d = dialog();
			assertTrue(d.isShowing());
			d.getButton(button).performClick();
			idle();
			assertFalse(d.isShowing());
			assertNull(shadowOf(s).getNextStartedActivity());
		}
		prefList(s).performItemClick(null, RATE, 0);
		// Only the positive button starts an ACTION_VIEW intent whose data is the app's store
		// details page for its package.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.brivotra", store.getDataString());
	}

	@Test
	public void aboutShowsVersionAndBulletList() {
		Activity s = settings();
		prefList(s).performItemClick(null, ABOUT, 0);
		Activity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		CharSequence list = ((TextView) a.findViewById(R.id.message1)).getText();
		// The three strings are joined by newlines, and each line carries its own BulletSpan. The
		// third span must start exactly where the third string starts in the joined text.
		assertEquals(app.getString(R.string.welcomepage2_text1) + "\n" + app.getString(R.string.welcomepage2_text2)
				+ "\n" + app.getString(R.string.welcomepage2_text3), list.toString());
		Spanned spanned = (Spanned) list;
		BulletSpan[] bullets = spanned.getSpans(0, list.length(), BulletSpan.class);
		assertEquals(3, bullets.length);
		assertEquals(list.toString().indexOf(app.getString(R.string.welcomepage2_text3)), spanned.getSpanStart(bullets[2]));
	}

	@Test
	public void contactUsSendsTheProblemAndAttachmentsByEmail() {
		Activity c = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		View panel = c.findViewById(R.id.problem);
		// The problem panel stays hidden until the description button is clicked. Showing it also
		// raises the soft keyboard.
		assertEquals(View.GONE, panel.getVisibility());
		c.findViewById(R.id.descriptionButton).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(shadowOf((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		EditText problem = c.findViewById(R.id.problem_text);
		// The floating label is the first child of the field's parent. Once the field has text,
		// the hint moves into that label and the field's own hint becomes null.
		TextView label = (TextView) ((ViewGroup) problem.getParent()).getChildAt(0);
		problem.setText("The chart stays empty");
		// the hint floats up into the label once there is text
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals(app.getString(R.string.problem_hint), label.getText().toString());
		assertNull(problem.getHint());

		// the host's picker hands back an image of its media store
		c.findViewById(R.id.attachButton).performClick();
		// The attach button starts a GET_CONTENT request for a result. The recorded request is
		// answered with RESULT_OK and the Uri of a row inserted into the shadow media store, which
		// gives the picked image a display name.
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("1 files attached.", ((TextView) c.findViewById(R.id.attached_file_count)).getText().toString());
		// a PDF from Downloads (no image row) and a file of an app whose provider answers nothing attach nothing
		ResolveInfo downloads = new ResolveInfo();
		downloads.providerInfo = new ProviderInfo();
		downloads.providerInfo.authority = "com.android.providers.downloads.documents";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
		for (Uri none : new Uri[] { DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12"),
				Uri.parse("content://com.example.drive/files/7") }) {
			c.findViewById(R.id.attachButton).performClick();
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(none));
		}
		assertEquals("1 files attached.", ((TextView) c.findViewById(R.id.attached_file_count)).getText().toString());

		// Done starts a chooser wrapping a SEND_MULTIPLE message/rfc822 intent. Its text ends with
		// the typed problem.
		shadowOf(c).clickMenuItem(R.id.done);
		Intent chooser = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Message: The chart stays empty"));
		ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The picked image is sent as a file Uri whose last segment starts with "shot", followed
		// by the log file, and there are exactly two streams.
		assertEquals("file", streams.get(0).getScheme());
		assertTrue(streams.get(0).getPath(), streams.get(0).getLastPathSegment().startsWith("shot"));
		assertTrue(streams.get(1).getPath().endsWith("/log/mysdfile.txt"));
		assertEquals(2, streams.size());
	}

	@Test
	public void recentActivityListsNewestFirstWithExactAmounts() {
		long now = System.currentTimeMillis();
		// a personal expense of the owner, then a settlement of another member
		DBAdapter.insertExpenseIntoRecentActivities(-1, "Food", 0, 120.5, 1, 0, 0, 0, 0, "10:00", now - 86400000L, 0, 0);
		int ravi = DBAdapter.insertNewMember("Ravi", "9000000000", "ravi@mail.example");
		DBAdapter.insertExpenseIntoRecentActivities(ravi, "Settled", 1, 40.25, 0, 0, 0, 0, 0, "11:00", now, 0, 0);

		Activity r = Robolectric.buildActivity(RecentActivity.class, new Intent(app, RecentActivity.class)).setup().get();
		ListView list = r.findViewById(R.id.recent_activity__list);
		assertEquals(2, list.getAdapter().getCount());
		// Amounts appear as stored, 40.25 and 120.5, with no rounding or padding to two decimals.
		assertEquals("Ravi made a settlement for \"Rs. 40.25\".", rowText(list, 0));
		assertEquals("You spent \"Rs. 120.5\" for \"Food\".", rowText(list, 1));
		assertEquals(View.GONE, r.findViewById(R.id.empty_message).getVisibility());
	}

	private static String rowText(ListView list, int position) {
		// The row is inflated straight from the adapter with no view to reuse, so its text can be
		// read without a layout pass.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.recent_message)).getText().toString();
	}

	@Test
	public void recentActivityFromANotificationClearsThatKindsUnreadCount() {
		// Calls the private static notification builder by reflection with statuses 2, 2 and 3.
		// The two status-2 calls raise the deleted-entry count to 2, and the status-3 call raises
		// the group count to 1.
		for (int status : new int[] { 2, 2, 3 }) // two deleted entries, one new group
			ReflectionHelpers.callStaticMethod(GCMIntentService.class, "generateNotification",
					ClassParameter.from(Context.class, app), ClassParameter.from(String.class, "BrivoTra"),
					ClassParameter.from(String.class, "An entry was deleted"), ClassParameter.from(int.class, status));
		assertEquals(2, BrivoTraUtil.getDeleteEntry(app));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent saved in the content PendingIntent of the notification posted under id 2 is
		// the one a tap would deliver.
		Intent tapped = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();

		// Opening recent activity from that intent clears only the deleted-entry count. The group
		// count stays at 1.
		Robolectric.buildActivity(RecentActivity.class, tapped).setup();
		assertEquals(0, BrivoTraUtil.getDeleteEntry(app));
		assertEquals(1, BrivoTraUtil.getAddOrEditGroup(app));
	}

	@Test
	public void debugDatabaseShowsTheRowsOfATableWhereAColumnMatches() {
		DBAdapter.insertNewMember("Ravi", "9000000000", "ravi@mail.example");
		Activity d = Robolectric.buildActivity(DebugDatabase.class,
				new Intent().setClassName(app, DebugDatabase.class.getName())).setup().get();
		// Table list item 0 is person. In the column dialog, item 3 unticks phone. In the
		// where-column list, item 1 is name.
		d.findViewById(R.id.btnTableName).performClick();
		dialog().getListView().performItemClick(null, 0, 0); // person
		d.findViewById(R.id.btnColumnName).performClick();
		AlertDialog columns = dialog();
		columns.getListView().performItemClick(null, 3, 0); // untick phone
		columns.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		d.findViewById(R.id.btnWhereClauseBtn).performClick();
		dialog().getListView().performItemClick(null, 1, 0); // name
		((EditText) d.findViewById(R.id.whereClauseValue)).setText("'Ravi'");
		d.findViewById(R.id.btnGetInfo).performClick();
		idle();

		String details = ((TextView) d.findViewById(R.id.details)).getText().toString();
		// Lines are split on "\r\n ", leaving a header of the ticked columns each followed by two
		// spaces and then one row per match. Exactly one row is expected, with a numeric
		// person_id.
		String[] lines = details.split("\r\n ");
		assertEquals("person_id  name  email  ", lines[0]);
		assertTrue(lines[1], lines[1].matches("\\d+  Ravi  ravi@mail.example  "));
		assertEquals(2, lines.length);
	}
}
