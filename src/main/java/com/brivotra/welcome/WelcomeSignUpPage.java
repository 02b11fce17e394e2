/*
 * Collects a name, a phone number and an e-mail picked from the device's accounts, then stores the
 * owner locally and opens the next activity with those values as extras. The start button's
 * handler checks the fields in order and falls back to the account chooser when no valid e-mail is
 * set. The chooser fills mEmail and mSelectedPosition, and the next tap reads them. Finishing
 * sign-up clears is_first, so WelcomePage skips the intro from then on.
 */
package com.brivotra.welcome;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.BrivoTra;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.RegisterUser;
import com.brivotra.server.ServerHandler;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This class shows sign up layout to the user
 */

public class WelcomeSignUpPage extends Activity implements OnClickListener {

	public final static String TAG = "WelcomeSignUpPage";

	ServerHandler mServiceHandler = null;

	RegisterUser mRegisterUser = null;

	private int pageBackgroundcolor;
	private int pageNumber;
	private String pageText;
	private ViewGroup startButtonContainer;
	private Button mStartButton;
	private EditText mNameText;
	private EditText mPhoneNumberText;
	private ImageView mLoginWithGoogle;
	EditText mOwnerNameEditText = null;
	private String MY_PREFERENCES = "my_preferences";

	/**
	 * Empty until an account is picked; the start button treats empty as a cue to show the
	 * chooser.
	 */
	String mEmail = "";
	/**
	 * Row preselected whenever the chooser opens; it starts at the first entry.
	 */
	int mSelectedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "WelcomeSignUpPage onCreate Start");
		setContentView(R.layout.sign_up_layout);
		// Must run before the listeners below, which read mNameText and mPhoneNumberText and query
		// DBAdapter.
		initializeSignUp();

		startButtonContainer = (ViewGroup) findViewById(R.id.startButtonContainer);
		// Inflated without attaching, so it can be wired up first and then added to the container
		// at the end of onCreate.
		mStartButton = (Button) getLayoutInflater().inflate(
				R.layout.startcircularbutton_layout, startButtonContainer,
				false);
		mLoginWithGoogle = (ImageView) findViewById(R.id.login_with_google);
		mStartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				String name = mNameText.getText().toString();
				String phoneNumber = mPhoneNumberText.getText().toString();
				String email = mEmail;
				if (name.equals("") || phoneNumber.equals("")) {
					Toast.makeText(
							WelcomeSignUpPage.this,
							getResources().getString(
									R.string.toast_invalidname), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (phoneNumber.length() < 10) {
					// Only the length is checked, so "12345" (5 characters) is rejected while any
					// 10 or more characters pass.
					Toast.makeText(
							WelcomeSignUpPage.this,
							getResources().getString(
									R.string.toast_invalidphonenumber),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (email.equals("") || !isValidEmail(email)) {

					// Picking "Add Account" leaves that text in mEmail, which fails isValidEmail
					// and brings the user back here.
					showLoginGoogleDialog();
					return;
				}
				Cursor c = DBAdapter.getData(email);
				// Inserts only when no row exists for this e-mail, so signing up again doesn't
				// duplicate the owner.
				if (c.getCount() == 0) {
					DBAdapter.insertOwnerInformation(name, phoneNumber, email);
				}
				c.close();
				Intent intent = new Intent(WelcomeSignUpPage.this,
						BrivoTra.class);
				intent.putExtra("registerdEmail", email);
				intent.putExtra("registeredName", name);
				intent.putExtra("registeredPhone", phoneNumber);
				intent.putExtra("from-welcome", true);
				startActivity(intent);

				SharedPreferences reader = getSharedPreferences(
						MY_PREFERENCES, MODE_PRIVATE);
				// Clearing this flag is what sends later launches of WelcomePage down the 300 ms
				// path.
				boolean first = reader.getBoolean("is_first", true);
				if (first) {
					SharedPreferences.Editor editor = reader.edit();
					editor.putBoolean("is_first", false);
					editor.commit();
				}

				if (mRegisterUser == null)
					mRegisterUser = new RegisterUser(WelcomeSignUpPage.this);
				finish();
			}
		});
		mLoginWithGoogle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginGoogleDialog();
			}
		});

		startButtonContainer.addView(mStartButton);
	}

	private void showLoginGoogleDialog() {
		// Hide the keyboard and list the device's e-mail accounts

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Either field may have focus, so the keyboard is hidden through each field's window token
		// before the dialog appears.
		imm.hideSoftInputFromWindow(mPhoneNumberText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mNameText.getWindowToken(), 0);

		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(WelcomeSignUpPage.this)
				.getAccounts();
		ArrayList<String> accountList = new ArrayList<String>();
		for (Account account : accounts) {
			// Keeps only account names shaped like e-mail addresses, each listed once even if
			// several account types share it.
			if (emailPattern.matcher(account.name).matches()) {
				if (!accountList.contains(account.name)) {
					accountList.add(account.name);
				}
			}
		}
		showAccountDialog(accountList.toArray(new String[accountList.size()]));

	}

	private void showAccountDialog(final String[] accounts) {
		AlertDialog.Builder accountDialog = new AlertDialog.Builder(
				WelcomeSignUpPage.this);

		// One extra slot holds "Add Account": with two accounts the array has length 3 and index 2
		// is that entry; with no accounts it is index 0.
		final String[] accountsList = new String[accounts.length + 1];
		System.arraycopy(accounts, 0, accountsList, 0, accounts.length);
		accountsList[accounts.length] = "Add Account";

		accountDialog.setSingleChoiceItems(accountsList, mSelectedPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored so the same row is preselected the next time the chooser opens.
						mSelectedPosition = which;
						mEmail = accountsList[which];
						if (mEmail.equals("Add Account")) {
							startAddGoogleAccountIntent();
						}
						((Dialog) dialog).dismiss();
					}
				});
		AlertDialog alert = accountDialog.create();
		alert.show();
	}

	public void startAddGoogleAccountIntent() {
		// Opens the system add-account screen limited to Google accounts; showLoginGoogleDialog
		// rebuilds the list on each call, so the new account appears the next time the chooser is
		// opened.
		Intent addAccountIntent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		addAccountIntent.putExtra("account_types",new String[] {"com.google"});
		startActivityForResult(addAccountIntent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	private void initializeSignUp() {
		DBAdapter.init(this);
		mNameText = (EditText) findViewById(R.id.full_name);
		mPhoneNumberText = (EditText) findViewById(R.id.phone_number);
	}

 	private final static boolean isValidEmail(CharSequence target) {
		// Empty or null input returns false before the pattern is tried.
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "WelcomeSignUpPage onDestroy");

	}

}
