/*
 * Lets the user write a problem description, pick files to attach and send both by email together
 * with a dump of the device log. Picked files arrive in onActivityResult, are turned into file
 * paths and collected in attacheduris, with a running count shown on screen. The menu's done item,
 * retitled Send, builds a multi-attachment email intent from the description, the attachments and
 * a freshly written log file, then opens a chooser. A floating button slides the description box
 * in and out and shows or hides the keyboard to match.
 */
package com.brivotra.common.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.animation.SlideViewAnimation;
import com.brivotra.common.view.FloatingActionButton;
import com.brivotra.commonlayout.FloatLabelLayout;
import com.brivotra.util.BulletTextUtil;
import com.brivotra.util.BrivoTraUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ContactUsActivity extends Activity {
	public static final String TAG = "ContactUs";
	/**
	 * reqCode tags the file picker request, so onActivityResult acts only on its replies.
	 */
	int reqCode = 101,columnIndex;
	String attachmentFile,subject,message,email;
	Uri URI = null;
	ArrayList<Uri> uris = new ArrayList<Uri>();
	/**
	 * Every accepted file's URI is added here and kept for all later sends while this screen
	 * lives.
	 */
	ArrayList<Uri> attacheduris = new ArrayList<Uri>();
	/**
	 * Number of files attached, shown in mAttachmentCount; it rises by one with each accepted
	 * pick.
	 */
	int count = 0;
	TextView  mContactUsdescription;
	public TextView mAttachmentCount = null;
	int covertToIntforthemeColor = 1;
	private FloatingActionButton mAttachFloatButton = null;
	private FloatingActionButton mProblemFloatButton = null;
	private RelativeLayout mEnterDescriptionlayout = null;
	private EditText mProblemText;
	int mNameViewHeight = 0;
	/**
	 * Height taken from the collapse animation and handed back on the next expand.
	 */
	int mProblemViewHeight = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
		getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this,covertToIntforthemeColor));
		new FloatLabelLayout(getApplicationContext());
		mAttachFloatButton = (FloatingActionButton) findViewById(R.id.attachButton);
		mContactUsdescription = (TextView) findViewById(R.id.message);
		CharSequence bulletedList = BulletTextUtil.makeBulletList(25, getResources().getString(R.string.description1)
				, getResources().getString(R.string.description2)
				, getResources().getString(R.string.description3));
		mContactUsdescription.setText(bulletedList);
		mProblemFloatButton = (FloatingActionButton) findViewById(R.id.descriptionButton);
		mEnterDescriptionlayout = (RelativeLayout) findViewById(R.id.problem);
		mAttachFloatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for any openable file of any type; the reply comes back to onActivityResult
				// under reqCode.
				Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);							
				startActivityForResult(i, reqCode);		
			}
		});

		mProblemFloatButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showProblemDescription();
			}
		});
		mProblemText = (EditText)findViewById(R.id.problem_text);
		mAttachmentCount = (TextView)findViewById(R.id.attached_file_count);
	}

	private void showProblemDescription() {
		// The current visibility picks the direction: a visible box collapses with mode 1, and
		// anything else expands with mode 0.
		if (mEnterDescriptionlayout.getVisibility() == View.VISIBLE){
			SlideViewAnimation anim = new SlideViewAnimation(mEnterDescriptionlayout, 200, 1);
			setHideSoftKeyboard(mProblemText);
			// Saved so that the next expand animates back to the same height.
			mProblemViewHeight = anim.getHeight();
			mEnterDescriptionlayout.startAnimation(anim);

		}else {
			SlideViewAnimation anim = new SlideViewAnimation(mEnterDescriptionlayout, 200, 0);
			anim.setHeight(mProblemViewHeight);
			mEnterDescriptionlayout.startAnimation(anim);
			// Focus moves to the text field before the keyboard is requested, so typing goes into
			// it.
			mProblemText.requestFocus();
			setShowSoftKeyboard(mProblemText);
		}
		mEnterDescriptionlayout.setVisibility(View.VISIBLE);
	}

	private void setHideSoftKeyboard(final EditText editText) {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void setShowSoftKeyboard(final EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	private File extractLogToFile() {
		// The log lands in a log folder under the app's private files directory and is overwritten
		// on each call.
		String filename = "/log/mysdfile.txt";
		File file = null;
		String path = getFilesDir().getAbsolutePath();
		file = new File(path, filename);
		File parent = file.getParentFile();
		// Creates the log folder on first use; without it FileWriter could not open the file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStreamReader reader = null;
		FileWriter writer = null;
		try {
			// -d dumps the current log buffer and exits, so the read loop below ends, and -v time
			// puts a timestamp on each line.
			String cmd = "logcat -d -v time";
			// get input stream
			Process process = Runtime.getRuntime().exec(cmd);
			reader = new InputStreamReader(process.getInputStream());
			writer = new FileWriter(file);
			char[] buffer = new char[10000];
			do 
			{
				// Copies in chunks of up to 10000 chars; read returns -1 only at end of stream,
				// which ends the loop.
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
					break;
				writer.write(buffer, 0, n);
			} while (true);
			reader.close();
			writer.close();

		} catch (IOException e) {

			// On an I/O failure both streams are closed quietly and the file is still returned,
			// possibly partial or never written.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) {
				}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
				}
			e.printStackTrace();
		}
		return file;
	}

	@Override
	protected void onActivityResult(final int requestCode
			, final int resultCode, final Intent data) {
		// Replies to other requests, and cancelled picks, are ignored.
		if (requestCode == reqCode && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// Document-provider URIs need their id resolved through the media store, while other
			// URIs are queried directly for the data column.
			if (DocumentsContract.isDocumentUri(this, selectedImage)) {
				attachmentFile  = getRealPathFromURI_API19(this, selectedImage);
			} else {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor =
						getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// A provider may give no cursor, no row or no data column: then no path is found.
				attachmentFile = null;
				if (cursor != null && cursor.moveToFirst()) {
					columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex != -1)
						attachmentFile = cursor.getString(columnIndex);
				}
				if (cursor != null)
					cursor.close();
			}
			// Without a path nothing is attached or counted.
			if (attachmentFile == null || attachmentFile.isEmpty())
				return;
			URI  = Uri.parse("file://"+attachmentFile);
			attacheduris.add(URI);
			count = count+1;
			mAttachmentCount.setText(new StringBuilder().append(count).append(" files attached.").toString());
		}
	}


	/**
	 * Resolves a document URI to a file path by looking its id up among the media store's external
	 * images. It returns an empty string when no row matches, which onActivityResult then treats
	 * as no attachment.
	 */
	public static String getRealPathFromURI_API19(final Context context,
			final Uri uri) {
		String filePath = "";
		String wholeID = DocumentsContract.getDocumentId(uri);

		// Split at colon, use second item in the array
		String[] splits = wholeID.split(":");
		String id;
		// An id without a colon is used whole: image:42 gives 42, while 42 stays 42.
		if (splits.length <= 1){
			id = splits[0];
		} else {
			id =  splits[1] ;
		}    
		String[] column = { MediaStore.Images.Media.DATA };

		// where id is equal to             
		String sel = MediaStore.Images.Media._ID + "=?";

		Cursor cursor = context.getContentResolver().
				query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						column, sel, new String[]{ id }, null);

		int columnIndex = cursor.getColumnIndex(column[0]);

		// filePath stays empty if no image has that id, as for a document that is not in the
		// images table.
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem menuitem = menu.findItem(R.id.done);
		// Retitles the shared done item each time the menu is prepared.
		menuitem.setTitle("Send");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {	
		final int id = item.getItemId();
		switch (id) {
		case R.id.done:
			final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			// The log file goes with the user's attachments, without adding it to them for a later Send.
			ArrayList<Uri> streams = new ArrayList<Uri>(attacheduris);
			// A new log file is written at every send, so each email carries the log as it stands
			// at that moment.
			streams.add(Uri.fromFile(extractLogToFile()));
			i.setType("message/rfc822"); 	
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {
					"support@mail.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, "Feedback and Suggestions");
			// The body is a fixed greeting followed by whatever the description box holds, even if
			// it is empty.
			i.putExtra(Intent.EXTRA_TEXT, "Hello BrivoTra Team!! \n"+
					"Message: " + mProblemText.getText().toString());
			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
			try {
				startActivity(Intent.createChooser(i
						, getResources().getString(R.string.email_chooser_title)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext()
						, getResources().getString(R.string.no_email_clients)
						, Toast.LENGTH_SHORT).show();
			}

			// After the chooser starts, the result comes from the superclass rather than a fixed
			// true.
			return super.onOptionsItemSelected(item);
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
