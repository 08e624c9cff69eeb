/*
 * Lets list code open an adapter item through the list fragment it was built for. That fragment's
 * FeedNavigation creates it.
 */
package com.zalnovio.app.pages.generic;

import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Opens the items of a list fragment's adapter.
 */
public class AdapterController {

	/**
	 * Gives the handler that puts loaded items into the list's adapter.
	 */
	public interface AdapterDataSource<T> {

		OnDataCompletionHandler<T> getDataHandler();

		interface OnDataCompletionHandler<T> {
			void handleData(ArrayAdapter<T> adapter, List<T> data, boolean clearDataBeforeAddingItems);
		}
	}

	private final BaseListFragment<?, ?> mListFragment;

	AdapterController(BaseListFragment<?, ?> listFragment) {
		mListFragment = listFragment;
	}

	/**
	 * Opens the first item when the list shows beside the details and no item is selected.
	 */
	public void openFirstIfNotSelected() {
		// This needs the fragment's view to exist, because mAdapter is set in onCreateView. The
		// selection it checks belongs to the active feed.
		if(mListFragment.isMultiPaneDisplay() && mListFragment.mAdapter.getCount() > 0
				&& mListFragment.mSelectedItemPosition[mListFragment.mPageController.getActiveFeedIndex()] < 0) {
			mListFragment.openItem(0);
		}
	}
}
