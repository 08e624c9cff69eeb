/*
 * Shows a ProgressBar while it loads the controller's active feed, then hands the activity and the
 * feed to the ILoadingWait.
 */
package com.zalnovio.app.pages.generic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ICmsPageController;
import com.zalnovio.app.pages.data.IPageData;

/**
 * Shows progress while the controller's active feed loads, then tells the waiting party.
 */
public class LoadingFragment extends ConduitFragment {

	private final ICmsPageController<?> mController;
	private final ILoadingWait mLoadingWait;

	public LoadingFragment(ICmsPageController<?> controller, ILoadingWait loadingWait) {
		mController = controller;
		mLoadingWait = loadingWait;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts in onCreate, once per fragment instance, and runs even when the feed
		// already has items.
		final IPageData.IPageFeedData feed = mController.getActiveFeed();
		feed.loadFeed(() -> {
			// A detached fragment has no activity, so a load that ends after the fragment has left
			// skips the callback.
			if(getActivity() != null) {
				mLoadingWait.dataFinishedLoading(getActivity(), feed);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ProgressBar(getActivity());
	}
}
