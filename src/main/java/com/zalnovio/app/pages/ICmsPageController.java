/*
 * Links a page's fragments to its controller. The list and loading fragments get the page data and
 * active feed from it, ask it for the detail fragment, and ask whether that fragment shows beside
 * the list.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;

/**
 * What a page's fragments need of the page's controller.
 */
public interface ICmsPageController<F extends IPageData.IPageFeedData> {

	IPageData<F> getPageData();

	F getActiveFeed();

	int getActiveFeedIndex();

	/**
	 * The fragment that shows the active feed's current item, or null.
	 */
	Fragment getPageDetailFragment();

	/**
	 * Whether pageDetailFragment shows beside the list rather than in its place.
	 */
	boolean isMultiPaneDisplay(Fragment pageDetailFragment);

	/**
	 * Shows fragment in place of the page's current fragment.
	 */
	void doFragmentTransition(FragmentActivity activity, Fragment fragment);
}
