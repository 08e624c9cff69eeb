/*
 * Tests BranchesFeedDataImpl without an activity. JSON is parsed through the feed's response
 * handler, lists are handed to replaceFeedItems and setFeedsItemList and read back by position,
 * and loadFeed is run against a port where nothing answers. registerServices puts an ILocation and
 * an IAppData into the Injector before each test.
 */
package com.zalnovio.app.pages.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.Location.LocationImpl;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppDataImpl;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.branches.data.BranchesPageDataImpl.BranchesFeedDataImpl;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules of the branches feed: parsing, reordering and a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesFeedDataTest {

	/**
	 * A fresh feed for each test, since JUnit makes a new instance per test method; built from an
	 * empty JSON object.
	 */
	private final BranchesFeedDataImpl mFeed = new BranchesFeedDataImpl(new JSONObject());

	@Before
	public void registerServices() {
		Injector.getInstance().register(ILocation.class, new LocationImpl(RuntimeEnvironment.getApplication()));
		// Nothing listens on the discard port of this machine.
		Injector.getInstance().register(IAppData.class, new AppDataImpl(RuntimeEnvironment.getApplication()) {
			// getServiceUrl ignores its key, so every request the feed builds goes to port 9 and
			// its connection fails; aFailedLoadKeepsTheItemsAndStillCallsBack relies on this.
			@Override
			public String getServiceUrl(String key) {
				return "http://127.0.0.1:9/branches";
			}
		});
	}

	private List<IBranchesFeedItemData> parse(String items) throws Exception {
		// Wraps the array as the items field of a response and returns the second half of the pair
		// parseResult gives, the parsed item list.
		return mFeed.getResponseHandler().parseResult(new JSONObject("{\"items\":" + items + "}"), null).second;
	}

	@Test
	public void parsingLeavesMissingSectionsNullAndSkipsBadEntries() throws Exception {
		// Item 0 has only a name. Item 1 has a long of x, a gallery holding a number, an empty URL
		// and g, and days holding a bare 2 and day 3, whose hours hold x and a 60 to 120 range.
		// Item 2 has numeric lat and long.
		List<IBranchesFeedItemData> items = parse("[{\"name\":\"A\"}, {\"map\":{\"lat\":1,\"long\":\"x\"}, \"images\":{\"gallery\":[1,{\"url\":\"\"},{\"url\":\"g\"}]},"
				+ " \"openingHours\":{\"days\":[2,{\"day\":3,\"hours\":[\"x\",{\"start\":60,\"end\":120}]}]}}, {\"map\":{\"lat\":1,\"long\":2}}]");
		IBranchesFeedItemData plain = items.get(0);
		assertEquals("A", plain.getName());
		assertNull(plain.getImages());
		assertNull(plain.getMap());
		assertNull(plain.getBranchesFeedItemOpenningHoursData());
		assertNull(plain.getLayoutItemsArray());
		assertNull(plain.getBottomButtonsArray());
		// Bad parts are dropped rather than failing the parse: long becomes null while lat stays
		// 1, only g survives in the gallery, and only day 3 with its start of 60 remains.
		IBranchesFeedItemData odd = items.get(1);
		assertEquals(1.0, odd.getMap().getLat(), 0);
		assertNull(odd.getMap().getLong());
		assertEquals(asList("g"), odd.getImages().getGalleryArray());
		assertEquals(1, odd.getBranchesFeedItemOpenningHoursData().getOpeningHoursDays().size());
		assertEquals(3, odd.getBranchesFeedItemOpenningHoursData().getOpeningHoursDays().get(0).getDay());
		assertEquals(60, odd.getBranchesFeedItemOpenningHoursData().getOpeningHoursDays().get(0).getDayHours().get(0).getStartTime());
		// Only item 2 has both coordinates as numbers.
		assertEquals(1, mFeed.getNumberOfItemsWithKnownLocation());
		// A response without items gives a null list rather than an empty one.
		assertNull(mFeed.getResponseHandler().parseResult(new JSONObject("{}"), null).second);
	}

	@Test
	public void sortingPutsUnknownDistancesLastAndNullRestoresTheFirstOrder() throws Exception {
		// Item 0 has no map, items 1 and 3 get distances 5 and 1, and item 2 has a map with no
		// distance.
		List<IBranchesFeedItemData> items = parse("[{\"name\":\"none\"}, {\"map\":{}}, {\"map\":{}}, {\"map\":{}}]");
		items.get(1).getMap().setDistanceFromMe(5f);
		items.get(3).getMap().setDistanceFromMe(1f);
		mFeed.replaceFeedItems(items);
		List<IBranchesFeedItemData> sorted = new ArrayList<IBranchesFeedItemData>(items);
		// Collections.sort is stable, so after item 3 (1) and item 1 (5), the two unknown
		// distances keep their input order, item 0 then item 2.
		Collections.sort(sorted, new BranchesFeedDataImpl.DistanceComparator());
		assertEquals(asList(items.get(3), items.get(1), items.get(0), items.get(2)), sorted);
		mFeed.setFeedsItemList(sorted);
		assertEquals(items.get(3), mFeed.getFeedItem(0));
		Collections.reverse(sorted);
		// A reversed list followed by null shows that null returns to the list given to
		// replaceFeedItems, not to the last list set.
		mFeed.setFeedsItemList(sorted);
		mFeed.setFeedsItemList(null);
		for(int i = 0; i < items.size(); i++) {
			assertEquals(items.get(i), mFeed.getFeedItem(i));
		}
	}

	@Test
	public void aFailedLoadKeepsTheItemsAndStillCallsBack() throws Exception {
		mFeed.replaceFeedItems(parse("[{\"name\":\"A\"}]"));
		boolean[] done = {false};
		// The load goes to port 9 and fails; the loop polls, as BranchesAppTest.waitFor does,
		// until the callback runs, for up to about 4 s.
		mFeed.loadFeed(() -> done[0] = true);
		for(int i = 0; i < 200 && !done[0]; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done[0]);
		// The failed load left the single replaced item in place.
		assertEquals(1, mFeed.getFeedItemsCount());
		assertEquals("A", mFeed.getFeedItem(0).getName());
	}
}
