/*
 * Broadcast receiver that takes no action; every delivered intent is dropped without being read.
 */
package com.brivotra.groupsandtrips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ContactsObserver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally does nothing
    }

}
