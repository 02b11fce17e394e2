package com.brivotra.groupsandtrips;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Shows or hides the filter card over the toolbar. The state is the card's visibility: a hidden
 * card is faded in and the toolbar hidden behind it; a shown card is hidden and the toolbar
 * restored.
 */
public class InitiateSearch {

	public static void handleToolBar(Context context, CardView searchCard, Toolbar toolbar) {
		if (searchCard.getVisibility() == View.VISIBLE) {
			searchCard.animate().cancel();
			searchCard.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
		} else {
			searchCard.setAlpha(0f);
			searchCard.setVisibility(View.VISIBLE);
			searchCard.animate().alpha(1f).setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
			toolbar.setVisibility(View.INVISIBLE);
		}
	}
}
