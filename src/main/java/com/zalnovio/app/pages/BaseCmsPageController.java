/*
 * Gives page controllers their shared behaviour: keeping the page data, treating the first feed as
 * active, and swapping fragments in page_container. Subclasses supply the first fragment, and may
 * add a detail fragment and opt into dual-pane display.
 */
package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.R;
import com.zalnovio.app.pages.data.IPageData;

public abstract class BaseCmsPageController<P extends IPageData<F>, F extends IPageData.IPageFeedData> implements ICmsPageController<F> {

	protected P mNewPageData;

	@SuppressWarnings("unchecked")
	public BaseCmsPageController(IPageData pageData) {
		// The cast is unchecked, so page data of the wrong type fails only where it is used as P.
		mNewPageData = (P) pageData;
	}

	/**
	 * The fragment the page starts with.
	 */
	public abstract Fragment getPageFragment();

	@Override
	public Fragment getPageDetailFragment() {
		return null;
	}

	protected boolean supportDualPaneDisplay(Fragment pageDetailFragment) {
		return false;
	}

	@Override
	public boolean isMultiPaneDisplay(Fragment pageDetailFragment) {
		// Both tests must pass: a detail fragment shows beside the list only on a tablet and only
		// when the subclass agrees.
		return DeviceSettings.isTablet() && supportDualPaneDisplay(pageDetailFragment);
	}

	@Override
	public IPageData<F> getPageData() {
		return mNewPageData;
	}

	@Override
	public F getActiveFeed() {
		return mNewPageData.getContent(getActiveFeedIndex());
	}

	@Override
	public int getActiveFeedIndex() {
		// The page shows its first feed.
		return 0;
	}

	@Override
	public void doFragmentTransition(FragmentActivity activity, Fragment fragment) {
		// The replaced fragment is not put on the back stack, so Back does not return to it.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.page_container, fragment).commit();
	}
}
