/*
 * Receives the end of a feed load from LoadingFragment, together with the activity to continue in
 * and the feed that was loaded.
 */
package com.zalnovio.app.pages.generic;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.data.IPageData;

/**
 * Told by LoadingFragment when the feed it waited for has loaded.
 */
public interface ILoadingWait {

	void dataFinishedLoading(FragmentActivity activity, IPageData.IPageFeedData activeFeedAfterSilentRefresh);
}
