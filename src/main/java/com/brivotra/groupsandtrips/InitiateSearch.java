package com.brivotra.groupsandtrips;

// SKELETON: to be written
import android.content.Context; import android.support.v7.widget.CardView; import android.support.v7.widget.Toolbar;
public class InitiateSearch { public static void handleToolBar(Context c, CardView card, Toolbar t) {} }
