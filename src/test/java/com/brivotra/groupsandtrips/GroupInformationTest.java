/*
 * Tests the group and trip detail screen on the owner's device, each test starting from a
 * GroupFixture that has created and registered a three-member group with the stub server. Rows are
 * added with synced() or straight through DBAdapter, then the screen is opened from the main list,
 * and its rows are read as text with the fixture's helpers. The tests cover the expense list,
 * details and long-press menus, the pie chart touch, the summary tab, the filter spinners, picking
 * and cropping a trip cover through a fake gallery provider, resending unsent entries, and the
 * e-mailed spreadsheet report. The fixed screen qualifier keeps the pie chart's touch point and
 * the visible-row checks stable.
 */
package com.brivotra.groupsandtrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.shapes.PieChart;
import com.brivotra.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

/** The group/trip screen: its tabs, pie chart, filter, retries, cover image and report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupInformationTest {

	@After
	public void stopServer() {
		// The fixture's constructor starts the stub server, so it is stopped after every test
		// here.
		StubServer.stop();
	}

	/**
	 * Returns noon local time on the given day of a fixed month and year with zero milliseconds,
	 * so dates show the same way and day differences divide evenly by 86400000.
	 */
	private static long may(int day) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, day, 12, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void aGroupShowsItsExpensesSummaryAndPieChart() throws Exception {
		GroupFixture f = new GroupFixture(1);
		// Sharers are person ids joined by "_", the form synced() splits to count them; here all
		// three members share.
		String all = f.owner + "_" + f.bob + "_" + f.cara;
		f.synced("Food", 90.75, f.owner, all, may(1));
		f.synced("Rent", 300, f.bob, all, may(2));
		GroupInformation a = f.open();
		// Rows list newest first, and the list shows the amount without its fraction (90.75 shows
		// as Rs. 90) while the details dialog below shows it in full.
		assertEquals("[Paid by Bob|Rent|Thu, 02 May 2024 |Rs. 300|, Paid by Asha|Food|Wed, 01 May 2024 |Rs. 90|]",
				GroupFixture.rows(a).toString());
		GroupFixture.row(a, "Food").performClick();
		GroupFixture.idle();
		// Item 2 of the row's menu is Details.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Details
		GroupFixture.idle();
		assertTrue(GroupFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Asha paid Rs. 90.75 for 3 persons.|Paid for:  Food|"));

		PieChart pie = a.findViewById(R.id.piechart);
		// The chart's content description names the slice that is selected, starting with the
		// owner's 90.75 out of the 390.75 total.
		assertEquals("Asha paid Rs. 90.75 of Rs. 390.75", pie.getContentDescription());
		int[] at = new int[2];
		pie.getLocationOnScreen(at);
		// The touch lands 0.35 of the chart's height left of its centre, which falls in the second
		// member's slice, so the description switches to their 300.
		float x = at[0] + pie.getWidth() / 2f - pie.getHeight() * 0.35f, y = at[1] + pie.getHeight() / 2f; // left of the centre
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("Bob paid Rs. 300.0 of Rs. 390.75", pie.getContentDescription());

		((ViewPager) a.findViewById(R.id.group_information_tabs)).setCurrentItem(1, false);
		GroupFixture.idle();
		ExpandableListView summary = a.findViewById(R.id.expandaleListView);
		summary.expandGroup(1);
		GroupFixture.idle();
		// Each of the three owes 130.25 of the 390.75. The third member owes the owner 30.25 (a
		// third of 90.75) and the payer of the rent 100. The owner owes the rent payer 100 less
		// the 30.25 owed back, which nets to 69.75. So the rent payer is to earn 169.75.
		assertEquals("A|Asha|To earn: Rs. 30.25|B|Bob|To earn: Rs. 169.75|from|Asha|Rs. 69.75|from|Cara|Rs. 100.00|",
				GroupFixture.texts(summary));

		// the long-press menu acts on the row pressed, not on the one tapped before
		((ViewPager) a.findViewById(R.id.group_information_tabs)).setCurrentItem(0, false);
		// The Food row was tapped earlier, so deleting here checks that the menu acts on the Rent
		// row that was long-pressed.
		GroupFixture.row(a, "Rent").performLongClick();
		GroupFixture.idle();
		// Item 1 of the long-press menu is Delete, and the following dialog's positive button
		// confirms it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Delete
		GroupFixture.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[Paid by Asha|Food|Wed, 01 May 2024 |Rs. 90|]", GroupFixture.rows(a).toString());
	}

	/** The device's gallery: one picture, its file path under MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; it is static because Robolectric
		 * creates the provider instance from the class.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI and all query arguments and returns a single row whose DATA column
			// is the configured path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as created.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update do nothing; the screen only queries this provider.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Bitmap picture(int w, int h) {
		// A blank bitmap; only its width and height matter for the checks.
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** Answers the picker (gallery or camera), then crops as the crop app does; returns the crop request. */
	private static Intent pickAndCrop(GroupFixture f, Intent picked) throws Exception {
		GroupInformation a = f.screen.get();
		// Tapping the image picker starts a chooser for a result, which is answered here instead
		// of by a real app.
		a.findViewById(R.id.imagepicker).performClick();
		ShadowActivity screen = shadowOf(a);
		ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// Each result is delivered between pause and resume, the order an activity gets when the
		// app it started returns.
		f.screen.pause();
		screen.receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		f.screen.resume();
		// Once it has the picked image, the screen asks for a crop, and that request's
		// EXTRA_OUTPUT names the file for the crop result.
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		f.screen.pause();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 512-pixel-square JPEG to that file, as the crop app would, before answering the
		// request with no data intent.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			picture(512, 512).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
		f.screen.resume();
		GroupFixture.idle();
		// The cover shown is the cropped 512-pixel picture, and the group's stored image path is
		// the crop output file.
		assertEquals(512, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.graphView)).getDrawable()).getBitmap().getWidth());
		assertEquals(out.getPath(), DBAdapter.getGroupImagePathforId(f.gid));
		return crop.intent;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws the screens
	public void aTripShowsTheCoverPickedFromTheGalleryAndCropped() throws Exception {
		GroupFixture f = new GroupFixture(2);
		File photo = new File(f.app.getExternalFilesDir(null), "beach.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture(800, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Gallery.path = photo.getPath();
		// Registers the fake gallery under the media authority, so the picked content URI resolves
		// to the photo's file path.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		GroupInformation a = f.open();
		// This screen shows the image picker and hides the pie chart.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imagepicker).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.piechart).getVisibility());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The crop request carries the gallery URI as its data.
		assertEquals(picked, pickAndCrop(f, new Intent().setData(picked)).getData());
	}

	@Test
	public void aCameraShotAnsweredWithoutAUriIsCroppedToo() throws Exception {
		GroupFixture f = new GroupFixture(2);
		f.open();
		// A camera that answers with only a "data" bitmap and no URI still leads to a crop; the
		// crop input file then decodes to the shot's 160-pixel width.
		Intent crop = pickAndCrop(f, new Intent().putExtra("data", picture(160, 120)));
		assertEquals(160, BitmapFactory.decodeFile(crop.getData().getPath()).getWidth());
	}

	@Test
	public void theFilterShowsWhatWhoPaidAndPaidForSelect() throws Exception {
		GroupFixture f = new GroupFixture(1);
		String all = f.owner + "_" + f.bob + "_" + f.cara;
		f.synced("Food", 90, f.owner, all, may(1));
		f.synced("Rent", 300, f.bob, all, may(2));
		f.synced("Food", 60, f.bob, all, may(3));
		GroupInformation a = f.open();
		// left on the summary tab, then back on the expense tab
		ViewPager tabs = a.findViewById(R.id.group_information_tabs);
		// Switching to the summary tab, pausing and resuming, then coming back checks that the
		// filter still works after that round trip.
		tabs.setCurrentItem(1, false);
		f.screen.pause().resume();
		tabs.setCurrentItem(0, false);
		shadowOf(a).clickMenuItem(R.id.action_filter);
		assertEquals(View.VISIBLE, a.findViewById(R.id.card_search).getVisibility());
		// While the filter card shows, the toolbar is made invisible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.toolbar).getVisibility());
		((Spinner) a.findViewById(R.id.spinnerwhoPaid)).setSelection(2); // Bob
		assertEquals("[Paid by Bob|Food|Fri, 03 May 2024 |Rs. 60|, Paid by Bob|Rent|Thu, 02 May 2024 |Rs. 300|]",
				GroupFixture.rows(a).toString());
		Spinner paidFor = a.findViewById(R.id.spinnerPaidFor);
		// The category is found by its text because its position in the spinner is not fixed.
		for (int i = 0; i < paidFor.getCount(); i++)
			if ("Food".equals(paidFor.getItemAtPosition(i)))
				paidFor.setSelection(i);
		assertEquals("[Paid by Bob|Food|Fri, 03 May 2024 |Rs. 60|]", GroupFixture.rows(a).toString());
		// Clearing hides the card, brings the toolbar back and lists all three entries again.
		a.findViewById(R.id.clearSearch).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.card_search).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
		assertEquals(3, GroupFixture.rows(a).size());
	}

	@Test
	public void unsyncedEntriesAreResentFromTheirRetryMarkAndOnResume() throws Exception {
		GroupFixture f = new GroupFixture(1);
		String all = f.owner + "_" + f.bob + "_" + f.cara;
		int[] entries = { f.synced("Food", 90.5, f.owner, all, may(1)), f.synced("Rent", 300, f.bob, all, may(2)) };
		for (int id : entries)
			DBAdapter.updateExpenseStatusIntoGroup(0, id, f.gid); // added while offline
		ConnectivityManager cm = f.app.getSystemService(ConnectivityManager.class);
		// Every network is reported as disconnected, so opening the screen cannot send the entries
		// and the first one is still 0 afterwards.
		for (NetworkInfo network : cm.getAllNetworkInfo())
			shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		GroupInformation a = f.open();
		Background.finish();
		assertEquals(0, DBAdapter.getGroupExpenseStatusforId(entries[0]));
		// Once Wi-Fi is back, the retry mark on the Food row resends only that entry, so the
		// statuses read "1 0".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GroupFixture.row(a, "Food").findViewById(R.id.retry_layout).performClick();
		Background.finish();
		assertEquals("1 0", DBAdapter.getGroupExpenseStatusforId(entries[0]) + " " + DBAdapter.getGroupExpenseStatusforId(entries[1]));
		// A pause and resume resends the entry left over, after which its row no longer shows the
		// retry mark.
		f.screen.pause().resume();
		Background.finish();
		assertEquals(1, DBAdapter.getGroupExpenseStatusforId(entries[1]));
		assertEquals(View.GONE, GroupFixture.row(a, "Rent").findViewById(R.id.retry_layout).getVisibility());
		// On the second member's device, the group is found through the owner-side group id, and
		// each entry is read as its type, amount and day offset from may(1); the rent (day 1)
		// comes before the food (day 0).
		f.deliverToB();
		Cursor b = DBAdapter.getMemberExpensesforOneGroup(DBAdapter.getGroupIdforGroupOwnerID(f.ownerId));
		ArrayList<String> got = new ArrayList<String>();
		while (b.moveToNext())
			got.add(b.getString(b.getColumnIndex("group_expense_type")) + " " + b.getDouble(b.getColumnIndex("group_expense_value"))
					+ " " + (b.getLong(b.getColumnIndex("group_expense_date")) - may(1)) / 86400000L);
		assertEquals("[Rent 300.0 1, Food 90.5 0]", got.toString());
	}

	@Test
	public void theEmailedReportNamesWhoPaidEachExpense() throws Exception {
		GroupFixture f = new GroupFixture(1);
		String all = f.owner + "_" + f.bob + "_" + f.cara;
		f.synced("Rent", 300, f.bob, all, may(1));
		f.synced("Food", 60, f.cara, all, may(2));
		// An activity that answers ACTION_SENDTO for a mailto URI is registered, so the report can
		// be sent.
		ResolveInfo mail = new ResolveInfo(); // the device's e-mail app
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		shadowOf(f.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:some@emaildomain.com")), mail);
		ActivityController<BrivoTra> main = GroupsDriver.main(1);
		// The report is started from the group's long-press menu on the main list, and item 0 of
		// the next dialog sends it to the owner.
		GroupsDriver.contextMenu(GroupsDriver.row(GroupsDriver.tab(main.get(), 1), "Flat"), "Email Report");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Send to Self

		Intent sent = shadowOf(f.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The attached file is named after the group, and the owner's address is the first
		// recipient.
		File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Group_Flat.xls", file.getName());
		assertEquals("asha@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
		// The data rows start just below the "Paid By" header, with payer, category and amount in
		// the first three columns; each expense is credited to the member who actually paid it.
		int row = sheet.findCell("Paid By").getRow();
		assertEquals("Bob Rent Rs. 300.0|Cara Food Rs. 60.0", sheet.getCell(0, row + 1).getContents() + " "
				+ sheet.getCell(1, row + 1).getContents() + " " + sheet.getCell(2, row + 1).getContents() + "|"
				+ sheet.getCell(0, row + 2).getContents() + " " + sheet.getCell(1, row + 2).getContents() + " "
				+ sheet.getCell(2, row + 2).getContents());
	}
}
