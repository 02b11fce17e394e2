package com.brivotra.groupsandtrips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asha's device (A) with a group or trip of Asha, Bob and Cara, made and registered with the
 * server stand-in as AddNewGroup does; Bob's device (B) is registered too.
 */
class GroupFixture {
	static final String A = "356938035643809", B = "356938035643817";
	final Application app = RuntimeEnvironment.getApplication();
	final int type;
	int owner, bob, cara, gid, ownerId;
	ActivityController<GroupInformation> screen;
	ActivityController<BrivoTra> main;

	GroupFixture(int type) throws Exception {
		this.type = type;
		StubServer.start();
		signUp(B, "Bob", "bob@example.com");
		signUp(A, "Asha", "asha@example.com");
		owner = DBAdapter.getOwnerId();
		bob = DBAdapter.insertNewMember("Bob", "555Bob", "bob@example.com");
		cara = DBAdapter.insertNewMember("Cara", "555Cara", "cara@example.com");
		String name = type == 1 ? "Flat" : "Goa";
		gid = DBAdapter.insertNewGroup(name, type, "asha@example.com", 0);
		for (int pid : new int[] { owner, bob, cara })
			DBAdapter.insertMemberInGroup(pid, gid, -1);
		new RegisterGroup(app, new ArrayList<>(Arrays.asList("asha@example.com", "bob@example.com", "cara@example.com")),
				"Asha_!_Bob_!_Cara", "555Asha_!_555Bob_!_555Cara", gid, new ArrayList<>(Arrays.asList(owner, bob, cara)), type, name);
		Background.finish();
		DBAdapter.updateGroupStatus(1, gid); // as BrivoTra does on the registration's answer
		ownerId = DBAdapter.getGroupOwnerIDforGroupId(gid);
	}

	private void signUp(String device, String name, String email) throws Exception {
		Device.use(app, device);
		new BrivoTraUtil(app);
		DBAdapter.getData(email); // the sign-up page looks the e-mail up first
		DBAdapter.insertOwnerInformation(name, "555" + name, email);
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		app.getSharedPreferences(BrivoTraUtil.HELP_PREFERENCES, 0).edit().putBoolean("myAccounthelp", true)
				.putBoolean("grouphelp", true).putBoolean("triphelp", true).commit(); // help seen
		new RegisterUser(app);
		Gcm.runService(app);
	}

	/** An entry as it stands after the server took it (status 1). */
	int synced(String category, double amount, int payer, String sharers, long date) {
		return DBAdapter.insertExpenseIntoGroup(category, amount, "", sharers.split("_").length, sharers, gid, payer,
				new java.sql.Time(0), date, 1, DBAdapter.getMemberEmailforPerson(payer));
	}

	/** Opens the group from its row in the Groups (Trips) tab of the main screen. */
	GroupInformation open() throws Exception {
		main = GroupsDriver.main(type);
		GroupsDriver.row(GroupsDriver.tab(main.get(), type), DBAdapter.getGroupNameforId(gid)).performClick();
		GroupsDriver.away(main);
		screen = GroupsDriver.started(main.get(), GroupInformation.class);
		idle();
		return screen.get();
	}

	/** Leaves A's screen and returns Bob's device with what the server relayed to it delivered. */
	void deliverToB() throws Exception {
		Background.finish();
		if (screen != null) {
			screen.pause().stop().destroy();
			main.destroy();
		}
		Device.use(app, B);
		Gcm.deliverMessages(app);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the expense rows shown. */
	static ArrayList<String> rows(Activity a) {
		idle();
		ListView list = a.findViewById(R.id.paymentList);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) // on the screen
				rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	/** The row showing this text. */
	static View row(Activity a, String text) {
		idle();
		ListView list = a.findViewById(R.id.paymentList);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row with " + text + " in " + rows(a));
	}

	/** The visible texts of a view, each followed by '|'. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
