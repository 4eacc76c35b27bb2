package com.aldaren.s2quotes.textonphoto.navigation;

import android.view.View;

public interface NavigationItemListener {

	/**
	 * navigationType is 1 for the tool bar and 2 for the bottom bar. iconRes carries the clicked
	 * view's id.
	 */
	void onNavigationItemClick(View view, int navigationType, int iconRes);

}
