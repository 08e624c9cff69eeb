/*
 * Turns branches-page JSON into typed, read-only branch records and keeps the per-feed state used
 * for distance sorting. The page class passes its feed JSON to BranchesFeedDataImpl. That class
 * reads listId from params, sends it under the CMS_BRANCHES_GET service key, and parses each
 * response's "items" into nested images, map, opening-hours, layout-item and button objects. While
 * parsing, and again in calculateDistanceOfItemsFromMe, it counts branches that have both
 * coordinates and asks the injected ILocation service for their distance. DistanceComparator
 * orders items by that distance, and setFeedsItemList swaps in a reordered list while keeping the
 * first list, so passing null restores it.
 */
package com.zalnovio.app.pages.branches.data;

import android.util.Pair;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchesPageDataImpl extends PageDataImpl<IBranchesPageData.IBranchesFeedData> implements IBranchesPageData {

	public static String TAG = "BranchesPageDataImpl";
	
	public BranchesPageDataImpl(JSONObject pageDataJson) {
		super(pageDataJson);
	}

	/**
	 * Called by the base page class for the feed section; a null feed JSON yields a null feed
	 * rather than an empty one, so callers must handle a page without content.
	 */
	@Override
	protected IBranchesFeedData buildContentData(JSONObject feedJson) {
		IBranchesFeedData branchesFeed = null;
		if(feedJson != null) {
			branchesFeed = new BranchesFeedDataImpl(feedJson);
		}
		return branchesFeed;
	}
	
	/**
	 * Holds the branch list of one page: the request parameters, the lazily built response parser,
	 * the count of branches with coordinates, and a snapshot of the first item order for restoring
	 * after sorting.
	 */
	public static class BranchesFeedDataImpl extends PageFeedImpl<Void, IBranchesFeedItemData> implements IBranchesFeedData {

		private static final String LIST_ID_KEY = "listId";
		private static final String PARAMS_KEY = "params";
		private static final String TYPE_KEY = "type";
		
		private static final String BRANCHES_SERVICE_NAME = "CMS_BRANCHES_GET";

		/**
		 * Recomputed from zero on every parse and on every calculateDistanceOfItemsFromMe call, so
		 * it reflects only the latest item set, never a running total.
		 */
		private int mNumberOfItemsWithKnownLocation = 0;
		
		private IResponseHandler<Void, IBranchesFeedItemData> mParseHandler = null;

		private String mType;
		private JSONObject mParams;
		private String mListId = null;
		
		/**
		 * Snapshot of the item order before the first replacement made through setFeedsItemList;
		 * stays null until then.
		 */
		private List<IBranchesFeedItemData> mOriginal = null;
		private boolean mDataSorted = false;

		/**
		 * Only params.listId is read here; if data or params is missing, mListId stays null and is
		 * later sent as is by getParams.
		 */
		public BranchesFeedDataImpl(JSONObject data) {
			super(data);

			if(data != null){
				// params
				JSONObject params = data.optJSONObject(PARAMS_KEY);
				if(params != null) {
					mListId = ParseUtils.getStringValueNotNull(params, LIST_ID_KEY, mListId);
				}
			}
		}

		@Override
		protected String getServiceMapKey() {
			return BRANCHES_SERVICE_NAME;
		}

		/**
		 * Fills the request body built by the base feed class; listId is the only parameter this
		 * feed contributes.
		 */
		@Override
		protected void getParams(JSONObject params) throws JSONException {
			// put params
			params.put(LIST_ID_KEY, mListId);
		}

		/**
		 * Builds the parser once and reuses it on later calls; the anonymous handler writes to
		 * this feed's counter, so it must not be shared across feeds.
		 */
		@Override
		public IResponseHandler<Void, IBranchesFeedItemData> getResponseHandler() {
			if(mParseHandler == null){
				mParseHandler = new IResponseHandler<Void, IBranchesFeedItemData>(){

					@Override
					protected Pair<Void, List<IBranchesFeedItemData>> parseResult(JSONObject result, Void token) {
						// Stays null when the response has no "items" array, so the returned pair
						// then carries a null list instead of an empty one.
						List<IBranchesFeedItemData> feedItems = null;
						JSONArray itemsJsonArr = result.optJSONArray("items");
						if(itemsJsonArr != null) {
							int itemsArrLen = itemsJsonArr.length();
							feedItems = new LinkedList<IBranchesFeedItemData>();
							
							// Reset counter for items with known location
							mNumberOfItemsWithKnownLocation = 0;
							
							for(int i = 0; i < itemsArrLen; i++) {
								// Every array slot produces an item, even a non-object slot,
								// because parseItem returns an empty record for null JSON; feed
								// order therefore matches the response order exactly.
								IBranchesFeedItemData newItemData = parseItem(itemsJsonArr.optJSONObject(i), ParseUtils.getStringValueNotNull(result, "title"));
								feedItems.add(newItemData);
							}
						}
						return new Pair<Void, List<IBranchesFeedItemData>>(null, feedItems);
					}

				};
			}
			return mParseHandler;
		}
		
		/**
		 * Builds one branch record. Each nested section (images, map, opening hours, layout items,
		 * buttons) is filled only when its JSON key holds the expected type, otherwise that getter
		 * returns null. Array entries that are not JSON objects throw from getJSONObject and are
		 * silently skipped, so one bad entry never drops its siblings.
		 */
		private IBranchesFeedItemData parseItem(JSONObject itemJson, String feedTitle) {
			BranchesFeedItemDataImpl branchesFeedItem = new BranchesFeedItemDataImpl();
			
			if(itemJson != null){
				branchesFeedItem.mId = ParseUtils.getStringValueNotNull(itemJson, "id");
				branchesFeedItem.mName = ParseUtils.getStringValueNotNull(itemJson, "name");
				branchesFeedItem.mAlias = ParseUtils.getStringValueNotNull(itemJson, "alias");
				branchesFeedItem.mDefaultImage = ParseUtils.getStringValueNotNull(itemJson, "defaultImage");
				
				// @Images Object
				JSONObject imagesJson = itemJson.optJSONObject("images");
				if(imagesJson != null){
					
					BranchesFeedItemDataImpl.BranchesFeedItemImagesDataImpl branchesFeedItemImagesData = new BranchesFeedItemDataImpl.BranchesFeedItemImagesDataImpl();
					
					// @Gallery array
					JSONArray galleryJsonArray = imagesJson.optJSONArray("gallery");
					if(galleryJsonArray != null){
						// The list is created as soon as the key exists, so an empty or
						// all-invalid gallery gives an empty list, while a missing key gives null.
						branchesFeedItemImagesData.mGalleryArray = new ArrayList<String>();
						for(int i=0; i<galleryJsonArray.length(); i++){
							try {
								String url = ParseUtils.getStringValueNotNull(galleryJsonArray.getJSONObject(i), "url");
								// Entries without a usable URL are left out, so gallery indexes
								// may be lower than the JSON indexes; for example, three entries
								// where the second has an empty url give a list of two.
								if (url != null && url.length() > 0) {
									branchesFeedItemImagesData.mGalleryArray.add(url);
								}
							} catch (JSONException e) {
							}
						}
					}// end of Gallery array
					
					// @Thumbnail Object
					JSONObject thumbnailJson = imagesJson.optJSONObject("thumbnail");
					if(thumbnailJson != null){
						branchesFeedItemImagesData.mThumbnailUrl = ParseUtils.getStringValueNotNull(thumbnailJson, "url");
					}// end of Thumbnail Object
					
					// @Main Object
					JSONObject mainImageJson = imagesJson.optJSONObject("main");
					if(mainImageJson != null){
						branchesFeedItemImagesData.mMainImageUrl = ParseUtils.getStringValueNotNull(mainImageJson, "url");
					}// end of Main Object
					
					branchesFeedItem.mImages = branchesFeedItemImagesData;
				}// end of images object
				
				
				
				// @Map Object
				JSONObject mapJson = itemJson.optJSONObject("map");
				if(mapJson != null){
					
					BranchesFeedItemDataImpl.BranchesFeedItemMapDataImpl branchesFeedItemMapData = new BranchesFeedItemDataImpl.BranchesFeedItemMapDataImpl();
					
					branchesFeedItemMapData.mAddress = ParseUtils.getStringValueNotNull(mapJson, "address");					
					branchesFeedItemMapData.mTitle = ParseUtils.getStringValueNotNull(mapJson, "title");
					
					// optDouble returns NaN when the key is missing or not numeric, and the result
					// is boxed here so it can be replaced by null below.
					Double lat = mapJson.optDouble("lat");
					Double lon = mapJson.optDouble("long");
					
					// We are not interested of NaN values,
					// so change those values to null
					if (Double.isNaN(lat)) { lat = null; };
					if (Double.isNaN(lon)) { lon = null; };
					
					branchesFeedItemMapData.mLat = lat;
					branchesFeedItemMapData.mLong = lon;
					
					
					// Distance is computed only when both coordinates are present; a branch with
					// just one of them keeps a null distance and is not counted.
					if (branchesFeedItemMapData.mLat != null && branchesFeedItemMapData.mLong != null) {
						// Increasing the number of items which have known location
						mNumberOfItemsWithKnownLocation += 1;
						
						ILocation locSvc = Injector.getInstance().inject(ILocation.class);
						// ILocation takes longitude first and latitude second, the reverse of the
						// field order above; swapping these arguments would give wrong distances
						// without any error.
						branchesFeedItemMapData.mDistanceFromMe = locSvc.getDistanceFromMyLocation(
								branchesFeedItemMapData.mLong, branchesFeedItemMapData.mLat);
					}
					
					branchesFeedItem.mMap = branchesFeedItemMapData;
				}// end of Map Object

				
				// @OpeningHours Object
				JSONObject openingHoursJson = itemJson.optJSONObject("openingHours");
				if(openingHoursJson != null){
					
					BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl branchesFeedItemOpeningHoursDataImpl = new BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl();
					
					// A missing or non-boolean alwaysOpen defaults to false.
					branchesFeedItemOpeningHoursDataImpl.mIsAlwaysOpen = openingHoursJson.optBoolean("alwaysOpen", false);
					// Unlike the map coordinates, a missing offset is stored as NaN, not null, so
					// callers cannot rely on a null check alone.
					branchesFeedItemOpeningHoursDataImpl.mTimezoneOffset = openingHoursJson.optDouble("timezoneOffset");
					
					
					// @Days array
					JSONArray daysJsonArray = openingHoursJson.optJSONArray("days");
					if(daysJsonArray != null){
						branchesFeedItemOpeningHoursDataImpl.mBranchesFeedItemOpeningHoursDaysData = new ArrayList<>();
						for(int i=0; i<daysJsonArray.length(); i++){
							try {
								JSONObject day = daysJsonArray.getJSONObject(i);
								if(day!=null){
									BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl.BranchesFeedItemOpeningHoursDayDataImpl branchesFeedItemOpeningHoursDayData = new BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl.BranchesFeedItemOpeningHoursDayDataImpl();
									
									// optInt yields 0 when "day" is absent, so a missing day
									// cannot be told apart from day 0.
									branchesFeedItemOpeningHoursDayData.mDay = day.optInt("day");
									
									JSONArray hoursJsonArray = day.optJSONArray("hours");
									if(hoursJsonArray != null){
										branchesFeedItemOpeningHoursDayData.mDayHours = new ArrayList<>();
										for(int j=0; j<hoursJsonArray.length(); j++){
											try {
												JSONObject hours = hoursJsonArray.getJSONObject(j);
												if(hours!=null){
													BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl.BranchesFeedItemOpeningHoursDayDataImpl.BranchesFeedItemOpeningHoursDayHoursDataImpl branchesFeedItemOpeningHoursDayHoursData = new BranchesFeedItemDataImpl.BranchesFeedItemOpeningHoursDataImpl.BranchesFeedItemOpeningHoursDayDataImpl.BranchesFeedItemOpeningHoursDayHoursDataImpl();
													
													// Start and end likewise default to 0 when absent;
													// they are stored as given, with no check that start
													// precedes end.
													branchesFeedItemOpeningHoursDayHoursData.mStartTime = hours.optInt("start");
													branchesFeedItemOpeningHoursDayHoursData.mEndTime = hours.optInt("end");
													
													branchesFeedItemOpeningHoursDayData.mDayHours.add(branchesFeedItemOpeningHoursDayHoursData);
												}
											} catch (JSONException e) {
											}
										}
									}
									// A day object is added even if it has no "hours" array; in
									// that case its getDayHours returns null.
									branchesFeedItemOpeningHoursDataImpl.mBranchesFeedItemOpeningHoursDaysData.add(branchesFeedItemOpeningHoursDayData);
								}
							} catch (JSONException e) {
							}
						}
					}
					branchesFeedItem.mBranchesFeedItemOpenningHoursData = branchesFeedItemOpeningHoursDataImpl;
				}// end of OpeningHours Object
				
				
				// @LayoutItems Array
				JSONArray layoutItemsJson = itemJson.optJSONArray("layoutItems");
				if(layoutItemsJson != null){
					branchesFeedItem.mLayoutItemsArray = new ArrayList<IBranchesFeedLayoutItemData>();
					for(int i=0; i<layoutItemsJson.length(); i++){
						try {
							JSONObject layoutItemJson = layoutItemsJson.getJSONObject(i);
							if(layoutItemJson != null){
								BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl branchesFeedLayoutItemData = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl();
								
								JSONObject iconJson = layoutItemJson.optJSONObject("icon");
								if(iconJson != null){
									branchesFeedLayoutItemData.mIcon = ParseUtils.getStringValueNotNull(iconJson, "url");
								}
								
								JSONObject dataJson = layoutItemJson.optJSONObject("data");
								if(dataJson != null){
									BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl branchesFeedLayoutItemDataInner = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl();
									branchesFeedLayoutItemDataInner.mUrl = ParseUtils.getStringValueNotNull(dataJson, "url");
									// usageData is kept as its JSON text rather than as an object;
									// a missing or non-object value gives null.
									branchesFeedLayoutItemDataInner.mUsageData = dataJson.optJSONObject("usageData") != null ? dataJson.optJSONObject("usageData").toString() : null;
									branchesFeedLayoutItemData.mData = branchesFeedLayoutItemDataInner;
								}
								
								branchesFeedLayoutItemData.mTitle = ParseUtils.getStringValueNotNull(layoutItemJson, "title");
								
								branchesFeedLayoutItemData.mType = ParseUtils.getStringValueNotNull(layoutItemJson, "type");
								
								branchesFeedItem.mLayoutItemsArray.add(branchesFeedLayoutItemData);
							}
						} catch (JSONException e) {
						}
					}
				}// end of LayoutItems Array
				
				
				// @Buttons  Array
				JSONArray buttonsItemsJson = itemJson.optJSONArray("buttons");
				if(buttonsItemsJson != null){
					// Buttons use the same record type and the same parsing steps as layout items,
					// so the two lists have identical shape.
					branchesFeedItem.mBottomButtonsArray = new ArrayList<IBranchesFeedLayoutItemData>();
					for(int i=0; i<buttonsItemsJson.length(); i++){
						try {
							JSONObject buttonItemJson = buttonsItemsJson.getJSONObject(i);
							if(buttonItemJson != null){
								BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl branchesFeedButtonItemData = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl();
								
								JSONObject iconJson = buttonItemJson.optJSONObject("icon");
								if(iconJson != null){
									branchesFeedButtonItemData.mIcon = ParseUtils.getStringValueNotNull(iconJson, "url");
								}
								
								JSONObject dataJson = buttonItemJson.optJSONObject("data");
								if(dataJson != null){
									BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl branchesFeedLayoutItemDataInner = new BranchesFeedItemDataImpl.BranchesFeedLayoutItemDataImpl.BranchesFeedLayoutItemDataInnerImpl();
									branchesFeedLayoutItemDataInner.mUrl = ParseUtils.getStringValueNotNull(dataJson, "url");
									branchesFeedLayoutItemDataInner.mUsageData = dataJson.optJSONObject("usageData") != null ? dataJson.optJSONObject("usageData").toString() : null;
									branchesFeedButtonItemData.mData = branchesFeedLayoutItemDataInner;
								}
								
								branchesFeedButtonItemData.mTitle = ParseUtils.getStringValueNotNull(buttonItemJson, "title");
								
								branchesFeedButtonItemData.mType = ParseUtils.getStringValueNotNull(buttonItemJson, "type");
								
								branchesFeedItem.mBottomButtonsArray.add(branchesFeedButtonItemData);
							}
						} catch (JSONException e) {
						}
					}
				}// end of Buttons  Array
			}
			
			// Never null: a null itemJson still gives a record whose getters all return null.
			return branchesFeedItem;
			
		} // end of parseItem private method

		@Override
		public int getNumberOfItemsWithKnownLocation() {
			return mNumberOfItemsWithKnownLocation;
		}
		
		/**
		 * Recomputes distances for the current items (for example after the device location
		 * changes) and rebuilds the counter from zero. Items without both coordinates are skipped,
		 * so their distance stays at whatever was set before, which is null for items parsed here.
		 * The loop runs from the last index down, but each item is handled the same way, so the
		 * order has no effect on the result.
		 */
		@Override
		public void calculateDistanceOfItemsFromMe() {
			// Reset counter of items which have known location
			mNumberOfItemsWithKnownLocation = 0;
			
			int feedItemsSize = getFeedItemsCount();
			for(int i=feedItemsSize-1; i>=0; i--){
				IBranchesFeedItemData feedItem = getFeedItem(i);
				if(feedItem.getMap() != null && feedItem.getMap().getLat() != null && feedItem.getMap().getLong() != null){
					// Increasing the number of items which have known location
					mNumberOfItemsWithKnownLocation += 1;
					
					// The location service is looked up again for each item; Injector decides
					// whether that returns the same instance.
					ILocation locSvc = Injector.getInstance().inject(ILocation.class);
					feedItem.getMap().setDistanceFromMe(locSvc.getDistanceFromMyLocation(feedItem.getMap().getLong(), feedItem.getMap().getLat()));
				}
			}
		}

		/**
		 * Only stores the flag for callers; nothing in this class sorts or reads it.
		 */
		@Override
		public void setDataSorted(boolean isSorted) {
			mDataSorted = isSorted;
		}

		@Override
		public boolean isDataSorted() {
			return mDataSorted;
		}

		/**
		 * A non-null list replaces the shown items, and the order from before the first
		 * replacement is kept first. A null list restores that saved order if it exists, and
		 * otherwise does nothing. Example: items [A,B,C], call with [C,A,B], then with [B,C,A],
		 * then with null; the feed shows [A,B,C] again, because the second call did not overwrite
		 * the snapshot.
		 */
		@Override
		public void setFeedsItemList(List<IBranchesFeedItemData> items) {
			if(items != null) {
				saveOriginal();
				replaceFeedItems(items);
			} else if(mOriginal != null) {
				replaceFeedItems(mOriginal);
			}
		}
		
		/**
		 * Copies only the item references, once; later calls keep the first snapshot, which is how
		 * setFeedsItemList can always return to the parsed order.
		 */
		private void saveOriginal() {
			if(mOriginal == null) {
				mOriginal = new LinkedList<IBranchesFeedItemData>();
				int size = getFeedItemsCount();
				for(int i = 0; i < size; i++) {
					mOriginal.add(getFeedItem(i));
				}
			}
		}
		
		/**
		 * Sorts ascending by distance. Items with no map or no computed distance count as
		 * Float.MAX_VALUE, so they go to the end. Example: distances 2.5, null and 0.8 sort to
		 * 0.8, 2.5, then the item without distance. Two items without distance compare equal, so a
		 * stable sort keeps their relative order.
		 */
		public static class DistanceComparator implements Comparator<IBranchesFeedItemData>
		{
			@Override
			public int compare(IBranchesFeedItemData lhs, IBranchesFeedItemData rhs) {
				Float lDistance = lhs.getMap() == null ? Float.MAX_VALUE : 
					lhs.getMap().getDistanceFromMe() == null ? Float.MAX_VALUE : 
						lhs.getMap().getDistanceFromMe();
				Float rDistance = rhs.getMap() == null ? Float.MAX_VALUE : 
					rhs.getMap().getDistanceFromMe() == null ? Float.MAX_VALUE : 
						rhs.getMap().getDistanceFromMe();
				return lDistance.compareTo(rDistance);
			}
		}
		
		
		/**
		 * Fields are written only by parseItem in the outer feed class; apart from the map's
		 * distance, the records have no setters and behave as read-only after parsing.
		 */
		private static class BranchesFeedItemDataImpl implements IBranchesFeedItemData {
			private String mId, mName, mAlias, mDefaultImage;
			private IBranchesFeedItemImagesData mImages;
			private IBranchesFeedItemOpeningHoursData mBranchesFeedItemOpenningHoursData;
			/**
			 * Either list is null when its JSON key is missing, and empty when the key holds an
			 * empty array.
			 */
			private ArrayList<IBranchesFeedLayoutItemData> mLayoutItemsArray, mBottomButtonsArray;
			private IBranchesFeedItemMapData mMap;
			@Override
			public String getId() {
				return mId;
			}
			@Override
			public String getName() {
				return mName;
			}
			@Override
			public String getAlias() {
				return mAlias;
			}
			@Override
			public String getDefaultImage() {
				return mDefaultImage;
			}
			@Override
			public IBranchesFeedItemImagesData getImages() {
				return mImages;
			}
			@Override
			public IBranchesFeedItemOpeningHoursData getBranchesFeedItemOpenningHoursData() {
				return mBranchesFeedItemOpenningHoursData;
			}
			@Override
			public ArrayList<IBranchesFeedLayoutItemData> getLayoutItemsArray() {
				return mLayoutItemsArray;
			}
			@Override
			public ArrayList<IBranchesFeedLayoutItemData> getBottomButtonsArray() {
				return mBottomButtonsArray;
			}
			@Override
			public IBranchesFeedItemMapData getMap() {
				return mMap;
			}
			
			private static class BranchesFeedItemImagesDataImpl implements IBranchesFeedItemImagesData {
				private String mThumbnailUrl;
				private String mMainImageUrl;
				private ArrayList<String> mGalleryArray;
				@Override
				public String getMainImageUrl() {
					return mMainImageUrl;
				}
				@Override
				public String getThumbnailUrl() {
					return mThumbnailUrl;
				}
				@Override
				public ArrayList<String> getGalleryArray() {
					return mGalleryArray;
				}
			}
			
			private static class BranchesFeedItemMapDataImpl implements IBranchesFeedItemMapData {
				private String mAddress;
				private Double mLat, mLong;
				/**
				 * The only mutable field in these records; it is null until coordinates are known
				 * and a distance is computed.
				 */
				private Float mDistanceFromMe;
				private String mTitle;
				@Override
				public String getAddress() {
					return mAddress;
				}
				@Override
				public Double getLat() {
					return mLat;
				}
				@Override
				public Double getLong() {
					return mLong;
				}
				@Override
				public void setDistanceFromMe(Float distanceFromMe) {
					mDistanceFromMe = distanceFromMe;
				}
				@Override
				public Float getDistanceFromMe() {
					return mDistanceFromMe;
				}
				@Override
				public String getTitle() {
					return mTitle;
				}
			}
			
			private static class BranchesFeedItemOpeningHoursDataImpl implements IBranchesFeedItemOpeningHoursData {
				private boolean mIsAlwaysOpen;
				private Double mTimezoneOffset;
				private ArrayList<IBranchesFeedItemOpeningHoursDayData> mBranchesFeedItemOpeningHoursDaysData;

				/**
				 * Holds one day's entry: the day value as sent and its list of time ranges.
				 */
				private static class BranchesFeedItemOpeningHoursDayDataImpl implements IBranchesFeedItemOpeningHoursDayData {
					private int mDay;
					private ArrayList<IBranchesFeedItemOpeningHoursDayHoursData> mDayHours;

					/**
					 * Stores one start and end pair as raw integers, exactly as sent by the
					 * server, with no time conversion.
					 */
					private static class BranchesFeedItemOpeningHoursDayHoursDataImpl implements IBranchesFeedItemOpeningHoursDayHoursData {
						private int mStartTime;
						private int mEndTime;
						@Override
						public int getStartTime() {
							return mStartTime;
						}
						@Override
						public int getEndTime() {
							return mEndTime;
						}
						
					}// end of BranchesFeedItemOpeningHoursDayHoursDataImpl private class
					@Override
					public int getDay() {
						return mDay;
					}
					@Override
					public ArrayList<IBranchesFeedItemOpeningHoursDayHoursData> getDayHours() {
						return mDayHours;
					}
					
				}// end of BranchesFeedItemOpeningHoursDayDataImpl private class

				@Override
				public boolean getAlwaysOpen() {
					return mIsAlwaysOpen;
				}
				@Override
				public Double getTimezoneOffset() {
					return mTimezoneOffset;
				}
				@Override
				public ArrayList<IBranchesFeedItemOpeningHoursDayData> getOpeningHoursDays() {
					return mBranchesFeedItemOpeningHoursDaysData;
				}
				
			}// end of BranchesFeedItemOpeningHoursDataImpl private class
			
			private static class BranchesFeedLayoutItemDataImpl implements IBranchesFeedLayoutItemData {
				private IBranchesFeedLayoutItemDataInner mData;
				private String mIcon, mTitle, mType;
				
				/**
				 * Holds a layout item's or button's target url and its usage data as serialized
				 * JSON text.
				 */
				private static class BranchesFeedLayoutItemDataInnerImpl implements IBranchesFeedLayoutItemDataInner {
					private String mUrl, mUsageData;
					@Override
					public String getUrl() {
						return mUrl;
					}
					@Override
					public String getUsageData() {
						return mUsageData;
					}
				}
				
				@Override
				public String getIcon() {
					return mIcon;
				}
				@Override
				public String getTitle() {
					return mTitle;
				}
				@Override
				public String getType() {
					return mType;
				}
				@Override
				public IBranchesFeedLayoutItemDataInner getData() {
					return mData;
				}
				
			} // end of BranchesFeedLayoutItemDataImpl private class

		}// end of private class BranchesFeedItemDataImpl

	}// end of class BranchesFeedDataImpl
	
}// end of class BranchesPageDataImpl
