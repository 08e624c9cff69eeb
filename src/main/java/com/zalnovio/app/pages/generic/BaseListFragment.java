/*
 * Shows a page's active feed as a ListView, with header views above the rows. onCreateView reads
 * the layout direction and pane mode, inflates the headers, and builds an adapter that inflates
 * and binds rows through the subclass's abstract methods. It then fills the list, loading the feed
 * first when it is empty. A tap records the position per feed, makes the item the feed's current
 * one and shows the controller's detail fragment.
 */
package com.zalnovio.app.pages.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.ICmsPageController;
import com.zalnovio.app.pages.data.IPageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the active feed's items under the page's headers. Tapping an item opens the page's
 * details for it: in place of the list, or beside it in a multi pane display.
 */
public abstract class BaseListFragment<F extends IPageData.IPageFeedData<I>, I> extends ConduitFragment implements IMultiPaneSupport, AdapterController.AdapterDataSource<I> {

	protected static final int VIEW_HOLDER_TAG = R.id.view_holder_tag;

	/**
	 * Package-private so that AdapterController can read the active feed index.
	 */
	final ICmsPageController<F> mPageController;
	protected int mLayoutType;
	protected boolean mIsRTL;
	/**
	 * The opened item's position in each feed, -1 when none is.
	 */
	protected int[] mSelectedItemPosition;
	protected final FeedNavigation mFeedNavigation = new FeedNavigation();
	ArrayAdapter<I> mAdapter;
	private boolean mMultiPaneDisplay;
	private Map<Integer, Pair<Integer, Integer>> mRowLayouts;
	private final Map<Integer, View> mHeaders = new LinkedHashMap<Integer, View>();

	/**
	 * Navigation through the feed's items.
	 */
	protected class FeedNavigation {
		private final AdapterController mAdapterController = new AdapterController(BaseListFragment.this);

		public AdapterController getAdapterController() {
			return mAdapterController;
		}
	}

	public BaseListFragment(ICmsPageController<F> controller) {
		mPageController = controller;
		// One slot per feed, sized once from the page data at construction.
		mSelectedItemPosition = new int[controller.getPageData().getFeedsCount()];
		Arrays.fill(mSelectedItemPosition, -1);
	}

	/**
	 * Each row type's layouts: the left-to-right one first, then the right-to-left one.
	 */
	public abstract Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap();

	public abstract int getRowType(I rowItem, int position);

	/**
	 * Called once for each newly inflated row view.
	 */
	public abstract void processNewRowType(View rowView, int rowType);

	public abstract void bindRow(View rowView, int rowType, I object, int position, ViewGroup parent);

	/**
	 * Each header type's layouts: the left-to-right one first, then the right-to-left one.
	 */
	public abstract Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap();

	public abstract boolean bindHeaderView(View view, F data, int headerType);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIsRTL = Injector.getInstance().inject(IAppData.class).isRtl();
		mLayoutType = mPageController.getPageData().getLayoutType();
		mMultiPaneDisplay = mPageController.isMultiPaneDisplay(mPageController.getPageDetailFragment());
		mRowLayouts = getRowViewTypesMap();
		final ListView listView = new ListView(getActivity());
		// onCreateView runs again whenever the view is rebuilt, for example on returning from the
		// back stack after a single-pane detail, so the old headers are dropped first.
		mHeaders.clear();
		for(Map.Entry<Integer, Pair<Integer, Integer>> header : getHeaderViewTypesMap().entrySet()) {
			View headerView = inflater.inflate(mIsRTL ? header.getValue().second : header.getValue().first, listView, false);
			mHeaders.put(header.getKey(), headerView);
			// Headers cannot be selected, but ListView still counts them in click positions.
			listView.addHeaderView(headerView, null, false);
		}
		// The headers are bound now with whatever the feed holds, and bound again after a load.
		bindHeaders();
		// Resource 0 is never inflated, because getView is overridden.
		mAdapter = new ArrayAdapter<I>(getActivity(), 0) {
			@Override
			public int getViewTypeCount() {
				// ListView recycles views by type, so getRowType must return a value from 0 to
				// this count minus one, and each value must be a key of getRowViewTypesMap.
				return mRowLayouts.size();
			}

			@Override
			public int getItemViewType(int position) {
				return getRowType(getItem(position), position);
			}

			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				int rowType = getItemViewType(position);
				// A recycled view already has this row type's layout and setup, so it only needs
				// binding.
				if(rowView == null) {
					Pair<Integer, Integer> layouts = mRowLayouts.get(rowType);
					rowView = LayoutInflater.from(getContext()).inflate(mIsRTL ? layouts.second : layouts.first, parent, false);
					processNewRowType(rowView, rowType);
				}
				bindRow(rowView, rowType, getItem(position), position, parent);
				return rowView;
			}
		};
		listView.setAdapter(mAdapter);
		// Click positions count the headers: with two headers, the first item arrives as 2 and
		// opens item 0.
		listView.setOnItemClickListener((parent, view, position, id) -> openItem(position - listView.getHeaderViewsCount()));

		final F feed = mPageController.getActiveFeed();
		// An empty feed is loaded first. If it is still empty afterwards, the next view creation
		// loads it again.
		if(feed.getFeedItemsCount() == 0) {
			feed.loadFeed(() -> {
				// The fragment may be gone when the load ends, and then its views are left alone.
				if(isAdded()) {
					bindHeaders();
					showItems(feed);
				}
			});
		} else {
			showItems(feed);
		}
		return listView;
	}

	private void bindHeaders() {
		for(Map.Entry<Integer, View> header : mHeaders.entrySet()) {
			bindHeaderView(header.getValue(), mPageController.getActiveFeed(), header.getKey());
		}
	}

	private void showItems(F feed) {
		List<I> items = new ArrayList<I>();
		for(int i = 0; i < feed.getFeedItemsCount(); i++) {
			items.add(feed.getFeedItem(i));
		}
		// The copy goes to the subclass's data handler, with clearing asked for.
		getDataHandler().handleData(mAdapter, items, true);
	}

	void openItem(int position) {
		// position counts adapter items only, with the headers already subtracted.
		mSelectedItemPosition[mPageController.getActiveFeedIndex()] = position;
		mPageController.getActiveFeed().setCurrentFeedItem(mAdapter.getItem(position));
		Fragment detailFragment = mPageController.getPageDetailFragment();
		// Without a detail fragment, a tap only records the selection.
		if(detailFragment == null) {
			return;
		}
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		if(isMultiPaneDisplay()) {
			if(detailFragment instanceof IMultiPaneSupport) {
				((IMultiPaneSupport)detailFragment).setMultiPaneDisplay(true);
			}
			// There is no back stack entry: the list stays, and each new detail replaces the
			// previous one beside it.
			transaction.replace(R.id.detail_container, detailFragment);
		} else {
			// The detail goes on the back stack, so Back returns to the list.
			transaction.replace(R.id.page_container, detailFragment).addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * The translation of key, the active feed's own translations winning, with params filled in.
	 */
	protected String getFeedTranslatedString(String key, Map<String, String> params) {
		// The active feed is read at each call, so its translations are the ones in use at that
		// moment.
		return LocalizationManager.getInstance().getTranslatedString(key, mPageController.getActiveFeed().getCustomTranslation(), params);
	}

	@Override
	public void setMultiPaneDisplay(boolean multiPaneDisplay) {
		mMultiPaneDisplay = multiPaneDisplay;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		// Set in onCreateView from the controller, and can be changed later through
		// setMultiPaneDisplay.
		return mMultiPaneDisplay;
	}
}
