/*
 * Shows an about screen with the app version, read from the package manager and formatted into a
 * string resource, and a bulleted list of three welcome texts. The action bar gets a theme
 * background from the saved color preference and an up button that closes the screen.
 */
package com.brivotra.common.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.util.BulletTextUtil;
import com.brivotra.util.BrivoTraUtil;

public class AboutActivity extends Activity {
	
	TextView message;
	TextView version;
	String versionName;
	int covertToIntforthemeColor=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		message=(TextView)findViewById(R.id.message1);
		version=(TextView)findViewById(R.id.version);
		try {
			// If the package lookup fails, versionName stays null and the stack trace is printed,
			// but the screen still opens.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setText(String.format(getResources().getString(R.string.version_name), versionName));		
		
		// Turns the three resource strings into one bulleted CharSequence, in the order given.
		CharSequence  bulletedList= BulletTextUtil.makeBulletList(25, getResources()
				.getString(R.string.welcomepage2_text1), getResources()
				.getString(R.string.welcomepage2_text2), getResources()
				.getString(R.string.welcomepage2_text3));	
				message.setText(bulletedList);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // The preference value replaces the default of 1 before the background is built from it.
        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
        getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this,covertToIntforthemeColor));
        
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated still lets the options menu be shown; only the up
		// button is handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The up button closes this screen and returns true, while any other item goes to the
			// superclass.
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}        
		return true;
	}
}
