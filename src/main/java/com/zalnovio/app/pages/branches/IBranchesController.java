/*
 * Adds distance computing to the common controller contract for a branches page.
 */
package com.zalnovio.app.pages.branches;

import com.zalnovio.app.pages.ICmsPageController;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;

public interface IBranchesController extends ICmsPageController<IBranchesPageData.IBranchesFeedData> {

	/**
	 * Computes each branch's distance from the current location.
	 */
	void calculateDistanceOfItems();
}
