/*
 * Builds a dialog whose OK finishes the activity that made it and whose Cancel only closes it.
 */
package com.brivotra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before leaving a screen whose selection would be lost.
 */
public class WarningDialog extends AlertDialog {

	/**
	 * The context must be an Activity, since OK casts it to one.
	 */
	public WarningDialog(final Context context) {
		super(context);
		setTitle("Discard selection?");
		setMessage("The contacts you selected will not be added.");
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
			}
		});
		// The null listener leaves dismissing as the button's only action.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
