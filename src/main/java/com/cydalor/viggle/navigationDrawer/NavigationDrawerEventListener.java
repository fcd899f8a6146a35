package com.cydalor.viggle.navigationDrawer;

import android.view.MenuItem;

/**
 * The controller holds implementations only weakly and skips calls once they are collected.
 */
public interface NavigationDrawerEventListener {

	/**
	 * Handle navigation draw item selected
	 *
	 * @param item the item selected
	 * @return true if the item is handled by this implementer else false
	 */
	boolean onNavigationItemClicked( MenuItem item );

	/** navigation drawer was closed */
	void onNavigationDrawerClosed();

}
