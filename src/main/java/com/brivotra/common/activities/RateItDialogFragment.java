package com.brivotra.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivotra.R;
import com.brivotra.util.BrivoTraUtil;

/**
 * Asks the user to rate the app. Rate opens the app's store page; Later and No thanks only close
 * the dialog.
 */
public class RateItDialogFragment extends DialogFragment {

	public static final String TAG = "RateIt";

	public static void show(Context context, FragmentManager fragmentManager) {
		new RateItDialogFragment().show(fragmentManager, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(BrivoTraUtil.getPlaystoreLink(getActivity()))));
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_no, null)
				.create();
	}
}
