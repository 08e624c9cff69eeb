/*
 * Builds the page's feeds once, in the constructor, by handing each entry of "feeds" to the
 * subclass's buildContentData. After that, the feed list and the layout type never change.
 */
package com.zalnovio.app.pages.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page data built from the page JSON: its "layoutType" and one content feed for each entry of its
 * "feeds" array.
 */
public abstract class PageDataImpl<F extends IPageData.IPageFeedData> implements IPageData<F> {

	private final List<F> mFeeds = new ArrayList<F>();
	private final int mLayoutType;

	public PageDataImpl(JSONObject pageDataJson) {
		// 0 when the JSON has no "layoutType".
		mLayoutType = pageDataJson.optInt("layoutType");
		JSONArray feedsJson = pageDataJson.optJSONArray("feeds");
		if(feedsJson != null) {
			for(int i = 0; i < feedsJson.length(); i++) {
				// This runs during construction, before subclass fields are set, so
				// buildContentData must not rely on them. An entry that is not an object reaches
				// it as null.
				mFeeds.add(buildContentData(feedsJson.optJSONObject(i)));
			}
		}
	}

	protected abstract F buildContentData(JSONObject feedJson);

	@Override
	public F getContent(int index) {
		return index < mFeeds.size() ? mFeeds.get(index) : null;
	}

	@Override
	public int getFeedsCount() {
		return mFeeds.size();
	}

	@Override
	public int getLayoutType() {
		return mLayoutType;
	}
}
