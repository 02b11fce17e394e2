package com.brivotra.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

/**
 * Shows the device owner's name, phone and email as stored in the owner table. Read only: the
 * database layer has no update for the owner row.
 */
public class MyProfile extends Activity {

	TextView mName;
	TextView mPhone;
	TextView mEmail;
	int covertToIntforthemeColor = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		DBAdapter.init(getApplicationContext());
		mName = (TextView) findViewById(R.id.profile_name);
		mPhone = (TextView) findViewById(R.id.profile_phone);
		mEmail = (TextView) findViewById(R.id.profile_email);
		mName.setText(DBAdapter.getOwnerName());
		mPhone.setText(DBAdapter.getOwnerPhone());
		mEmail.setText(DBAdapter.getOwnerEmail());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
		getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes this screen and goes back to Settings.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
