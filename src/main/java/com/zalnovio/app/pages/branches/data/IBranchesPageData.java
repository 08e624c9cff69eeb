/*
 * Describes a branches page. Each feed holds branch items with images, opening hours, layout rows,
 * bottom buttons and a map position. A feed also keeps the branches' distance from the device and
 * its sorting state.
 */
package com.zalnovio.app.pages.branches.data;

import com.zalnovio.app.pages.data.IPageData;

import java.util.ArrayList;
import java.util.List;

/**
 * A page whose feeds list a company's branches.
 */
public interface IBranchesPageData extends IPageData<IBranchesPageData.IBranchesFeedData> {

	/**
	 * A feed of branches that can compute each item's distance from the device. It can also swap
	 * in another item order while keeping the order the items were loaded in.
	 */
	interface IBranchesFeedData extends IPageData.IPageFeedData<IBranchesFeedItemData> {

		int getNumberOfItemsWithKnownLocation();

		void calculateDistanceOfItemsFromMe();

		void setDataSorted(boolean isSorted);

		boolean isDataSorted();

		/**
		 * Shows items in place of the feed's items; null restores the order they were loaded in.
		 */
		void setFeedsItemList(List<IBranchesFeedItemData> items);
	}

	interface IBranchesFeedItemData {
		String getId();
		String getName();
		String getAlias();
		String getDefaultImage();
		IBranchesFeedItemImagesData getImages();
		IBranchesFeedItemOpeningHoursData getBranchesFeedItemOpenningHoursData();
		ArrayList<IBranchesFeedLayoutItemData> getLayoutItemsArray();
		ArrayList<IBranchesFeedLayoutItemData> getBottomButtonsArray();
		IBranchesFeedItemMapData getMap();
	}

	interface IBranchesFeedItemImagesData {
		String getMainImageUrl();
		String getThumbnailUrl();
		ArrayList<String> getGalleryArray();
	}

	interface IBranchesFeedItemMapData {
		String getAddress();
		/**
		 * getLat and getLong may be null. ILocation.getDistanceFromMyLocation gives null for such
		 * a place and takes the longitude first.
		 */
		Double getLat();
		Double getLong();
		void setDistanceFromMe(Float distanceFromMe);
		/**
		 * Metres from the current location, or null when unknown.
		 */
		Float getDistanceFromMe();
		String getTitle();
	}

	interface IBranchesFeedItemOpeningHoursData {
		boolean getAlwaysOpen();
		Double getTimezoneOffset();
		ArrayList<IBranchesFeedItemOpeningHoursDayData> getOpeningHoursDays();

		interface IBranchesFeedItemOpeningHoursDayData {
			/**
			 * 1 is Monday, 7 is Sunday.
			 */
			int getDay();
			/**
			 * A day is a list, so it can hold several ranges of hours.
			 */
			ArrayList<IBranchesFeedItemOpeningHoursDayHoursData> getDayHours();

			interface IBranchesFeedItemOpeningHoursDayHoursData {
				/**
				 * Seconds since midnight, as is the end time.
				 */
				int getStartTime();
				/**
				 * A day open from 09:00 to 17:30 has a start time of 32400 and an end time of
				 * 63000.
				 */
				int getEndTime();
			}
		}
	}

	interface IBranchesFeedLayoutItemData {
		String getIcon();
		String getTitle();
		/**
		 * "url", "text", "hours" or "map".
		 */
		String getType();
		IBranchesFeedLayoutItemDataInner getData();

		interface IBranchesFeedLayoutItemDataInner {
			String getUrl();
			String getUsageData();
		}
	}
}
