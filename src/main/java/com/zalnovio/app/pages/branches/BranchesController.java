/*
 * Picks which fragment the branches page shows, and swaps it in once data arrives. getPageFragment
 * returns a list, a loading placeholder or, through getDisplayFragment, a single branch's details.
 * dataFinishedLoading runs the same choice again on the refreshed feed and makes the fragment
 * transition.
 */
package com.zalnovio.app.pages.branches;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.DeviceSettings;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.generic.ILoadingWait;
import com.zalnovio.app.pages.generic.LoadingFragment;

public class BranchesController extends BaseCmsPageController<IBranchesPageData, IBranchesPageData.IBranchesFeedData> implements IBranchesController,ILoadingWait {

	public BranchesController(IPageData pageData)
	{
		super(pageData);
	}
	
	@Override
	public Fragment getPageFragment() {
		// Tablets always get the list. So does a page whose data or first feed is not there yet.
		if(DeviceSettings.isTablet() || mNewPageData == null || mNewPageData.getContent(0) == null){
		return new BranchesListFragment(this);
		}
		else {
			// For an empty first feed, this controller is passed to the loading fragment twice,
			// the second time as its ILoadingWait, whose dataFinishedLoading picks the final
			// fragment.
			if (mNewPageData.getContent(0).getFeedItemsCount() == 0)
				return new LoadingFragment(this,this); //create and return loading fragment.
			else
				return getDisplayFragment(mNewPageData.getContent(0));
		}
	}
	
	@Override
	public Fragment getPageDetailFragment()
	{
		return new BranchesDetailsFragment(this);
	}

	@Override
	public void calculateDistanceOfItems() {
		 getActiveFeed().calculateDistanceOfItemsFromMe();
	}

	@Override
	protected boolean supportDualPaneDisplay(Fragment pageDetailFragment) {
		// Always true, so the base controller may show any details fragment beside the list.
		return true;
	}

	@Override
	public void dataFinishedLoading(FragmentActivity activity, IPageData.IPageFeedData activeFeedAfterSilentRefresh) {

		// The cast requires a branches feed; any other feed type throws ClassCastException here.
		Fragment displayFragment = getDisplayFragment((IBranchesPageData.IBranchesFeedData)activeFeedAfterSilentRefresh);
		// getDisplayFragment returns null only when getPageDetailFragment does, and then no
		// transition is made.
		if (displayFragment != null)
			doFragmentTransition(activity, displayFragment);
	}

	private Fragment getDisplayFragment(IBranchesPageData.IBranchesFeedData activeFeedAfterSilentRefresh)
	{
		Fragment displayFragment;
		//In case we have exactly 1 item, display the details fragment.
		if ((activeFeedAfterSilentRefresh != null) && (1 == activeFeedAfterSilentRefresh.getFeedItemsCount()))
		{
			displayFragment =  getPageDetailFragment();
			if(displayFragment == null)
			{
				return null;
			}
			else
			{
				// The fragment is told it is multi-pane before it is shown, so its
				// isMultiPaneDisplay answers correctly from the start.
				if(isMultiPaneDisplay(displayFragment))
				{
					if(displayFragment instanceof IMultiPaneSupport)
					{
						//notify the fragment that it is displayed in a multi pane layout
						((IMultiPaneSupport)displayFragment).setMultiPaneDisplay(true);
					}
				}
			}
		}
		else
		{
			displayFragment = new BranchesListFragment(this);
		}

		return displayFragment;
	}

}
