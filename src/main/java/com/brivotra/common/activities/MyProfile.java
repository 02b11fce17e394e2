package com.brivotra.common.activities;

// SKELETON: to be written
import android.app.Activity;
public class MyProfile extends Activity {}
