/*
 * Covers the Settle step of the To Pay overlay. The owner owes the member ravi in several groups,
 * and the settle dialog lists one row per group. Marking rows, or using settle all, and then
 * pressing done writes settlement entries, a recent-activity line and a new overlay total. The
 * first test also brings up the stub server, device, user registration and GCM service, so the
 * settlement is pushed and gets a server id. The second test works with local groups only.
 */
package com.brivotra.myaccount;

import static com.brivotra.myaccount.Fixture.idle;
import static com.brivotra.myaccount.Fixture.shot;
import static com.brivotra.myaccount.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Device;
import com.brivotra.host.Gcm;
import com.brivotra.server.RegisterGroup;
import com.brivotra.server.RegisterUser;
import com.brivotra.stubserver.StubServer;
import com.brivotra.util.BrivoTraUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettleUpTest {

	/**
	 * These are the local person ids of the owner and ravi, set again in setUp for each test.
	 */
	private int owner;
	private int ravi;

	@Before
	public void setUp() {
		Fixture.freshApp();
		owner = Fixture.owner();
		ravi = DBAdapter.insertNewMember("Ravi", "9876500001", "ravi@example.com");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		DBAdapter.deInit();
	}

	/** A group of the owner and Ravi made as AddNewGroup makes it, registered with the server. */
	private int registeredGroup(String name) throws Exception {
		// The member names and phones are joined with _!_ in the same order as the email and id
		// lists, owner first.
		int gid = DBAdapter.insertNewGroup(name, 1, Fixture.OWNER_EMAIL, 0);
		DBAdapter.insertMemberInGroup(owner, gid, -1);
		DBAdapter.insertMemberInGroup(ravi, gid, -1);
		new RegisterGroup(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(Fixture.OWNER_EMAIL, "ravi@example.com")),
				"Asha_!_Ravi", "9876543210_!_9876500001", gid, new ArrayList<>(Arrays.asList(owner, ravi)), 1, name);
		// Background.finish is called before returning, so the caller's expenses and pushes follow
		// a completed registration.
		Background.finish();
		return gid;
	}

	/** To Pay → Settle on Ravi: the dialog with one row per group the owner owes him in. */
	private static Dialog settleDialog(BrivoTra main, View root) {
		root.findViewById(R.id.to_pay_button).performClick();
		idle(300);
		ListView members = main.findViewById(R.id.paymentlayout).findViewById(R.id.persons_name_payearnlist);
		// The first member row is taken, since in these tests ravi is the only person the owner
		// owes.
		members.getChildAt(0).findViewById(R.id.settleButton).performClick();
		idle(300);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void settlesTheMarkedGroup() throws Exception {
		// this device signed up and registered, its groups registered with the server stand-in
		StubServer.start();
		Device.use(RuntimeEnvironment.getApplication(), "356938035643809");
		new BrivoTraUtil(RuntimeEnvironment.getApplication());
		new RegisterUser(RuntimeEnvironment.getApplication());
		Gcm.runService(RuntimeEnvironment.getApplication());
		int goa = registeredGroup("Goa");
		int flat = registeredGroup("Flat");
		// Each expense is split between the owner and ravi, so the owner owes half: 200 in Goa and
		// 500 in Flat.
		Fixture.groupExpense(goa, ravi, "ravi@example.com", "Food", 400, owner, ravi);
		Fixture.groupExpense(flat, ravi, "ravi@example.com", "Rent", 1000, owner, ravi);

		BrivoTra main = Fixture.startMain().get();
		View root = Fixture.myAccount(main).getView();
		Dialog dialog = settleDialog(main, root);
		ListView rows = dialog.findViewById(R.id.need_to_settle);
		// Row 0 is Goa's 200; only this row is marked, so Flat's 500 stays open.
		assertEquals("Goa Rs. 200.00", text(rows.getChildAt(0), R.id.to_pay_group_name) + " " + text(rows.getChildAt(0), R.id.to_pay_amount));
		rows.getChildAt(0).findViewById(R.id.animation_group).performClick();
		idle(600);
		shot(dialog.getWindow().getDecorView(), "settle_marked");
		// Done settles only the marked rows; Background.finish lets the settlement push complete
		// before the database is read.
		dialog.findViewById(R.id.done_all).performClick();
		Background.finish();
		shot(main, "settle_done");

		Cursor settled = DBAdapter.geAllSettlementInGroupCursor(goa);
		assertEquals(1, settled.getCount());
		settled.moveToFirst();
		// The settlement is stored as a group expense of 200 paid by the owner and borne by ravi
		// alone.
		assertEquals(200, settled.getInt(settled.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_VALUE)));
		assertEquals(owner, settled.getInt(settled.getColumnIndex(DBAdapter.GROUP_EXPENSE_PERSON_COLUMN_ID)));
		assertEquals(ravi + "", settled.getString(settled.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS)));
		// the push went out: the server took it and gave the settlement its id
		int local = settled.getInt(settled.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_ID));
		// The server id is looked up by the group's owner id together with the settlement's local
		// id.
		assertTrue(DBAdapter.getExpenseServerIdForLocalId(DBAdapter.getGroupOwnerIDforGroupId(goa), local) > 0);
		assertEquals(0, DBAdapter.geAllSettlementInGroupCursor(flat).getCount());
		Cursor recent = DBAdapter.getRecentActivities();
		assertEquals(1, recent.getCount());
		recent.moveToFirst();
		// The recent-activity line joins the label, the amount read as a double and the group
		// name.
		assertEquals("Settled 200.0 Goa", recent.getString(recent.getColumnIndex(DBAdapter.RECENT_ACTIVITIES_PAID_FOR)) + " "
				+ recent.getDouble(recent.getColumnIndex(DBAdapter.RECENT_ACTIVITIES_AMOUNT)) + " "
				+ recent.getString(recent.getColumnIndex(DBAdapter.RECENT_ACTIVITIES_GROUP_NAME)));
		// The overlay total drops to Flat's remaining 500.
		assertEquals("Rs. 500.00", text(main.findViewById(R.id.paymentlayout), R.id.total_payment_text));
		main.findViewById(R.id.okButton).performClick();
	}

	@Test
	public void settleAllReachesGroupsScrolledOutOfSight() throws Exception {
		// Each of the twelve groups gets a 100 expense split two ways, so the owner owes ravi 50
		// in each, 600 in all, and the dialog holds twelve rows.
		for (int g = 0; g < 12; g++) {
			int gid = Fixture.group("Trip " + g, 600 + g, owner, ravi);
			Fixture.groupExpense(gid, ravi, "ravi@example.com", "Food", 100, owner, ravi);
		}
		BrivoTra main = Fixture.startMain().get();
		Dialog dialog = settleDialog(main, Fixture.myAccount(main).getView());
		dialog.findViewById(R.id.settle_all).performClick();
		idle(600);
		// Settle all switches its own label to the unsettle-all text once every row is marked.
		assertEquals(main.getString(R.string.btn_text_unsettle_all), text(dialog.getWindow().getDecorView(), R.id.settle_all));
		dialog.findViewById(R.id.done_all).performClick();
		idle(300);

		Cursor settled = DBAdapter.getAllData(DBAdapter.GROUP_EXPENSE_TABLE_NAME);
		int settlements = 0;
		while (settled.moveToNext()) {
			// Rows with a borne-by count of 0 are counted as settlements; one per group is
			// expected, including groups whose rows were never drawn.
			settlements += settled.getInt(settled.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_COUNT)) == 0 ? 1 : 0;
		}
		assertEquals(12, settlements);
		// With all twelve groups settled the owner owes nothing, so the total reads Rs. 0.00.
		assertEquals("Rs. 0.00", text(main.findViewById(R.id.paymentlayout), R.id.total_payment_text));
		main.findViewById(R.id.okButton).performClick();
	}
}
