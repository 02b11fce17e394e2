package com.brivotra.common.activities;

// SKELETON: to be written
import android.app.DialogFragment; import android.app.FragmentManager; import android.content.Context;
public class RateItDialogFragment extends DialogFragment { public static void show(Context c, FragmentManager fm) {} }
