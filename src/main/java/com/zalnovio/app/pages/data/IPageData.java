/*
 * Describes a page as numbered feeds of items. Each feed loads its own items asynchronously, keeps
 * the opened item and carries its own translations.
 */
package com.zalnovio.app.pages.data;

import org.json.JSONObject;

/**
 * A page's data: its feeds and the layout type its list rows use.
 */
public interface IPageData<F extends IPageData.IPageFeedData> {

	/**
	 * The feed at index, or null when the page has no such feed.
	 */
	F getContent(int index);

	/**
	 * The list fragment sizes its per-feed selection array by this count.
	 */
	int getFeedsCount();

	int getLayoutType();

	interface IPageFeedData<I> {

		int getFeedItemsCount();

		I getFeedItem(int index);

		/**
		 * The opened item; the first item until one is opened.
		 */
		I getCurrentFeedItem();

		void setCurrentFeedItem(I item);

		/**
		 * The feed's own translations, which win over the bundled ones, or null.
		 */
		JSONObject getCustomTranslation();

		/**
		 * Loads the feed's items from its service, then runs onDone on the main thread, also when
		 * the load fails.
		 */
		void loadFeed(Runnable onDone);
	}
}
