/*
 * Loads a feed's items over HTTP. loadFeed builds the request URL from the setting that
 * getServiceMapKey names plus the query that getParams fills. It fetches the URL on a new thread,
 * parses the reply with the response handler, and swaps in the items on the main thread. loadFeed
 * touches the item list only from the main thread.
 */
package com.zalnovio.app.pages.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed whose items come from a CMS service: the service URL is the setting named by
 * getServiceMapKey, and getParams gives its query string.
 */
public abstract class PageFeedImpl<T, I> implements IPageData.IPageFeedData<I> {

	private List<I> mItems = new ArrayList<I>();
	private I mCurrentItem;
	private final JSONObject mCustomTranslation;

	public PageFeedImpl(JSONObject data) {
		mCustomTranslation = data == null ? null : data.optJSONObject("customTranslation");
	}

	protected abstract String getServiceMapKey();

	protected abstract void getParams(JSONObject params) throws JSONException;

	public abstract IResponseHandler<T, I> getResponseHandler();

	public static abstract class IResponseHandler<T, I> {
		/**
		 * loadFeed passes a null token and keeps only the returned list. A null list counts as no
		 * items.
		 */
		protected abstract Pair<T, List<I>> parseResult(JSONObject result, T token);
	}

	protected void replaceFeedItems(List<I> items) {
		// The list is copied, so later changes to the caller's list do not reach the feed. The
		// current item stays as it was set.
		mItems = new ArrayList<I>(items);
	}

	@Override
	public int getFeedItemsCount() {
		return mItems.size();
	}

	@Override
	public I getFeedItem(int index) {
		return mItems.get(index);
	}

	@Override
	public I getCurrentFeedItem() {
		// With no item opened, the first item is current. The result is null while the feed is
		// empty.
		return mCurrentItem != null || mItems.isEmpty() ? mCurrentItem : mItems.get(0);
	}

	@Override
	public void setCurrentFeedItem(I item) {
		mCurrentItem = item;
	}

	@Override
	public JSONObject getCustomTranslation() {
		return mCustomTranslation;
	}

	@Override
	public void loadFeed(final Runnable onDone) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			List<I> items = null;
			boolean loaded = false;
			try {
				// Any failure leaves the current items unchanged: a network error, an HTTP error
				// status, bad JSON or a parser exception.
				items = getResponseHandler().parseResult(new JSONObject(get(getServiceUrl())), null).second;
				loaded = true;
			} catch (Exception e) {
				// The items stay as they were.
			}
			final List<I> newItems = items;
			final boolean replace = loaded;
			mainHandler.post(() -> {
				if(replace) {
					replaceFeedItems(newItems != null ? newItems : new ArrayList<I>());
				}
				onDone.run();
			});
		}).start();
	}

	private String getServiceUrl() throws Exception {
		JSONObject params = new JSONObject();
		getParams(params);
		StringBuilder url = new StringBuilder(Injector.getInstance().inject(IAppData.class).getServiceUrl(getServiceMapKey()));
		char separator = '?';
		// The update clause turns the separator into '&' after the first pair. A base URL U with
		// params id=7 and q="a b" becomes "U?id=7&q=a+b", with the keys in the order keys() yields
		// them.
		for(Iterator<String> keys = params.keys(); keys.hasNext(); separator = '&') {
			String key = keys.next();
			url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		return url.toString();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try(InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
