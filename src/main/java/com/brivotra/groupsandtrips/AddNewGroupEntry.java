package com.brivotra.groupsandtrips;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.view.View; import android.widget.FrameLayout;
public class AddNewGroupEntry extends FrameLayout { public View mChild; public boolean mIsAnimated; public AddNewGroupEntry(Context c, AttributeSet a) { super(c, a); mChild = new View(c); }
 public void toggle(boolean animated) {} public void onEditClick(String category, float amount, int payerPid, String contributorIds, int expenseId, int groupId, String groupName, String oldTime, long oldDate) {} }
