/*
 * Drives the app through MainActivity against the local HTTP server that CmsServer starts on port
 * 8089, judging results only by what is on screen. Each test gets a fresh server and the location
 * permission from startStub, builds the activity through start, then polls with waitFor, which
 * runs the main looper and sleeps so network and image threads can finish. texts and findText walk
 * the visible view tree through collect and read mActivity, so a test that rebuilds the activity
 * must reassign it. stopStub frees the port and restores the default locale for the next test.
 */
package com.zalnovio.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppDataImpl;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.branches.BranchesController;
import com.zalnovio.app.pages.branches.data.BranchesPageDataImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.CmsServer;

/**
 * The app's jobs, run from its launcher activity against the CMS stub.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BranchesAppTest {

	/**
	 * Titles of the four branches in the order the server lists them; tests compare the visible
	 * titles against orderings of these.
	 */
	private static final String MUNICH = "Northwind Supplies München Altstadt", LEIPZIG = "Northwind Supplies Leipzig Markt",
			BERLIN = "Northwind Supplies Berlin Mitte", HAMBURG = "Northwind Supplies Hamburg Rathaus";

	private HttpServer mServer;
	private MainActivity mActivity;

	@Before
	public void startStub() throws Exception {
		mServer = CmsServer.start(8089);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Stopping with no delay frees port 8089 for the next test's server. The locale goes back to
	 * US because rightToLeftPutsUnitsFirstInKilometres sets GERMANY, and UnitLocale picks miles
	 * only for the US, Liberia and Myanmar.
	 */
	@After
	public void stopStub() {
		mServer.stop(0);
		Locale.setDefault(Locale.US);
	}

	@Test
	public void startShowsTheListWithItsHeaderAndRows() throws Exception {
		// The bitmap reaches the view through ImageLoader's pool and a post to the main thread, so
		// the test polls for it before reading its width.
		start();
		assertEquals(asList("4 branches"), texts(R.id.header_text));
		assertEquals(asList(MUNICH, LEIPZIG, BERLIN, HAMBURG), texts(R.id.title));
		assertEquals("Markt 1, 04109 Leipzig", texts(R.id.address).get(1));
		assertEquals(View.VISIBLE, find(R.id.locationSwitch).getVisibility());
		// Layout type 0 shows the main image (120 pixels wide), not the thumbnail.
		ImageView image = (ImageView)find(R.id.image);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void startWithoutServiceShowsTheEmptyList() throws Exception {
		// The server is stopped before the activity is built, so the feed load fails; the list
		// still shows with a zero count and the switch is hidden.
		mServer.stop(0);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(R.id.header_text).equals(asList("0 branches")));
		assertEquals(View.GONE, find(R.id.locationSwitch).getVisibility());
	}

	@Test
	public void aListOfOneBranchOpensItsDetails() throws Exception {
		start();
		// Page JSON whose single feed asks for listId single, which the server answers from
		// branches/single.json; with one branch in the list, its details open at once under a
		// BERLIN header.
		BranchesController controller = new BranchesController(new BranchesPageDataImpl(new JSONObject("{\"feeds\":[{\"params\":{\"listId\":\"single\"}}]}")));
		controller.doFragmentTransition(mActivity, controller.getPageFragment());
		waitFor(() -> texts(R.id.header_text).equals(asList(BERLIN)));
	}

	@Test
	public void sortingWithoutLocationOffersTheLocationSettings() throws Exception {
		start();
		// No location fix has been given, so checking the switch is undone at once and a dialog
		// offers the location settings.
		Switch locationSwitch = (Switch)find(R.id.locationSwitch);
		locationSwitch.setChecked(true);
		assertFalse(locationSwitch.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location unknown", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the click queued on the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
	}

	@Test
	public void aLocationArrivingLaterSortsByDistanceAndTheSwitchTurnsItOff() throws Exception {
		start();
		// The fix sorts the list by distance and checks the switch without a tap.
		simulateLocationInBerlin();
		Switch locationSwitch = (Switch)find(R.id.locationSwitch);
		// With the US locale, distances show in miles. Hamburg's 256.0 km becomes 256.0 / 1.609344
		// ≈ 159.1 mi, and Munich's distance is over the cap, so it shows 300+. LEIPZIG has no
		// coordinates, so it shows no distance and sorts last.
		waitFor(() -> texts(R.id.title).equals(asList(BERLIN, HAMBURG, MUNICH, LEIPZIG)));
		assertTrue(locationSwitch.isChecked());
		// Miles in the US, capped at 300, and no distance for the branch without coordinates.
		assertEquals(asList("0.4 mi", "159.1 mi", "300+ mi"), texts(R.id.distance));
		// Turning the switch off restores the server order, and turning it on again sorts by the
		// distances already known.
		locationSwitch.setChecked(false);
		waitFor(() -> texts(R.id.title).equals(asList(MUNICH, LEIPZIG, BERLIN, HAMBURG)));
		locationSwitch.setChecked(true);
		waitFor(() -> texts(R.id.title).equals(asList(BERLIN, HAMBURG, MUNICH, LEIPZIG)));
	}

	@Test
	public void aNewerLocationSortsTheListAgain() throws Exception {
		start();
		// A last known fix at 0, 0, the coordinates of a new Location, so a location exists when
		// the switch is checked, unlike in sortingWithoutLocationOffersTheLocationSettings.
		shadowOf(mActivity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		// Sorted before any distance is known, so the sorted copy keeps the first order.
		((Switch)find(R.id.locationSwitch)).setChecked(true);
		// The later fix must sort the already sorted list again, now with real distances.
		simulateLocationInBerlin();
		waitFor(() -> texts(R.id.title).equals(asList(BERLIN, HAMBURG, MUNICH, LEIPZIG)));
	}

	@Test
	public void rightToLeftPutsUnitsFirstInKilometres() throws Exception {
		// GERMANY gives country DE, so UnitLocale picks kilometres, and decimals are written with
		// a comma, as in 0,6.
		Locale.setDefault(Locale.GERMANY);
		start();
		simulateLocationInBerlin();
		// Registers an IAppData that reports right to left; the controller built next reads its
		// page JSON from this registration.
		Injector.getInstance().register(IAppData.class, new AppDataImpl(mActivity) {
			@Override
			public boolean isRtl() {
				return true;
			}
		});
		BranchesController controller = new BranchesController(new BranchesPageDataImpl(Injector.getInstance().inject(IAppData.class).getPageJson()));
		controller.doFragmentTransition(mActivity, controller.getPageFragment());
		// The new page lists the branches in server order, so the three distances belong to
		// MUNICH, BERLIN and HAMBURG, each with the unit before the number.
		waitFor(() -> texts(R.id.distance).size() == 3);
		assertEquals(asList("km 500+", "km 0,6", "km 256,0"), texts(R.id.distance));
		// The right-to-left row starts with the distance.
		assertEquals(R.id.distance, ((ViewGroup)find(R.id.title).getParent().getParent()).getChildAt(0).getId());
	}

	@Test
	public void tappingABranchOpensItsDetailsAndBackReturnsToTheList() throws Exception {
		start();
		tapRow(1);
		waitFor(() -> texts(R.id.header_text).equals(asList(LEIPZIG)));
		assertEquals(asList("Always open"), texts(R.id.hours_title));
		// Back leaves LEIPZIG's details, and the list with all four titles shows again.
		mActivity.onBackPressed();
		waitFor(() -> texts(R.id.title).size() == 4);
	}

	@Test
	public void aRebuiltActivityShowsTheListAgain() throws Exception {
		// Built here rather than through start so the controller is kept for recreate.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = controller.get();
		waitFor(() -> texts(R.id.title).size() == 4);
		tapRow(1);
		waitFor(() -> texts(R.id.header_text).equals(asList(LEIPZIG)));
		// recreate destroys the activity and builds a new one, which shows the list rather than
		// the open details; mActivity is reassigned because find and texts read it.
		mActivity = controller.recreate().get();
		waitFor(() -> texts(R.id.title).size() == 4);
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp")
	public void onATabletTheDetailsShowBesideTheListFromTheFirstBranchOn() throws Exception {
		start();
		// The qualifiers give a screen at least 600dp wide, so list and details share the window.
		// texts returns the list header first, then the details header, in view-tree order, and
		// the details start on the first branch.
		waitFor(() -> texts(R.id.header_text).equals(asList("4 branches", MUNICH)));
		tapRow(2);
		waitFor(() -> texts(R.id.header_text).equals(asList("4 branches", BERLIN)));
	}

	@Test
	public void theDetailsShowEachKindOfItem() throws Exception {
		start();
		tapRow(0);
		waitFor(() -> texts(R.id.header_text).equals(asList(MUNICH)));
		TextView callButton = findText("Call us");
		// Opaque white text, 0xffffffff, on a solid colour background.
		assertEquals(0xff1a5fb4, ((ColorDrawable)callButton.getBackground()).getColor());
		assertEquals(0xffffffff, callButton.getCurrentTextColor());
		((View)findText("Shop").getParent()).performClick();
		// The Shop entry is clicked through its parent, and the started intent carries the entry's
		// URL in EXTRA_URL.
		assertEquals("http://127.0.0.1:8089/images/main1.png", shadowOf(mActivity).getNextStartedActivity().getStringExtra(BrowserActivity.EXTRA_URL));

		// show_more is polled for because it appears only after layout; clicking it lifts the line
		// limit and hides the button.
		waitFor(() -> find(R.id.show_more).getVisibility() == View.VISIBLE);
		find(R.id.show_more).performClick();
		assertEquals(Integer.MAX_VALUE, ((TextView)find(R.id.description)).getMaxLines());
		assertEquals(View.GONE, find(R.id.show_more).getVisibility());

		// The first click on the hours header expands a list that names only the days with hours,
		// each day's ranges joined by a line break; the second click collapses it.
		find(R.id.hours_header_layout).performClick();
		assertEquals(asList("Monday", "Tuesday", "Thursday", "Saturday"), texts(R.id.days_text));
		assertEquals("09 : 00 - 12 : 00\n13 : 00 - 18 : 00", texts(R.id.hours_text).get(0));
		find(R.id.hours_header_layout).performClick();
		assertEquals(View.GONE, find(R.id.hours_container).getVisibility());

		WebView map = (WebView)find(R.id.map_web_view);
		// The map loads a static image centred on the branch's latitude and longitude at zoom 13.
		// Clicking its frame starts a geo intent, while a press and release one pixel apart on the
		// WebView itself starts a maps URL intent.
		waitFor(() -> shadowOf(map).getLastLoadedUrl() != null);
		assertTrue(shadowOf(map).getLastLoadedUrl().startsWith("http://maps.google.com/maps/api/staticmap?center=48.1374,11.5755&zoom=13&size="));
		((View)map.getParent()).performClick();
		assertEquals("geo:0,0?q=48.1374,11.5755", shadowOf(mActivity).getNextStartedActivity().getDataString());
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 6, 6, 0));
		assertEquals("http://maps.google.com/maps?q=48.1374,11.5755", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aButtonOpensItsUrlInTheInAppBrowser() throws Exception {
		start();
		tapRow(0);
		waitFor(() -> texts(R.id.header_text).equals(asList(MUNICH)));
		findText("Website").performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// The intent is replayed into a BrowserActivity, whose content's first child is the
		// WebView that loads the button's URL.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView webView = (WebView)((ViewGroup)browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8089/images/main1.png", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void translationsPreferTheFeedsOwnAndFillParameters() throws Exception {
		// IAppData is registered directly, without an activity. The custom JSON wins over built-in
		// text, and a key it lacks falls back to the built-in one. {$Key} resolves the key inside
		// it, an unknown key comes back unchanged, and the map fills the count parameter.
		Injector.getInstance().register(IAppData.class, new AppDataImpl(RuntimeEnvironment.getApplication()));
		LocalizationManager localization = LocalizationManager.getInstance();
		JSONObject custom = new JSONObject("{\"ButtonCall\":\"Call us\"}");
		assertEquals("Call us", localization.getTranslatedString("ButtonCall", custom, null));
		assertEquals("Call", localization.getTranslatedString("ButtonCall", null, null));
		assertEquals("Opening hours", localization.getTranslatedString("{$BranchesOpeningHoursDefault}", custom, null));
		assertEquals("Website", localization.getTranslatedString("Website", custom, null));
		assertEquals("3 branches", localization.getTranslatedString("BranchesBranchesCount", custom, Collections.singletonMap("count", "3")));
	}

	private void start() throws Exception {
		// Builds the activity through create, start and resume, then waits until all four titles
		// show, so the feed has loaded from the server and the list is bound.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(R.id.title).size() == 4);
	}

	private void simulateLocationInBerlin() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.52);
		location.setLongitude(13.405);
		// The shadow LocationManager delivers this fix in central Berlin to the listeners the app
		// registered.
		shadowOf(mActivity.getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private void tapRow(int row) {
		// The title sits three levels below the ListView. Item positions count header views, so
		// row 0 is the first branch after them.
		ListView list = (ListView)find(R.id.title).getParent().getParent().getParent();
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds, each running the main-looper tasks due within the next 50 ms of the
		// looper's clock, then sleeping 20 ms so background threads such as ImageLoader's pool can
		// finish. That gives about 4 s of real waiting before the final assert fails the test.
		for(int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private View find(int id) {
		// Returns the first view with the id in the activity's tree; on a tablet it may sit in
		// either pane.
		return mActivity.findViewById(id);
	}

	private TextView findText(String text) {
		List<TextView> found = new ArrayList<TextView>();
		// View.NO_ID makes collect take every visible, non-empty text view. The first whose text
		// equals text exactly is returned, and the AssertionError names the missing text.
		collect(mActivity.getWindow().getDecorView(), View.NO_ID, found);
		for(TextView view : found) {
			if(view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * The texts of the visible text views with the id, in screen order.
	 */
	private List<String> texts(int id) {
		List<TextView> found = new ArrayList<TextView>();
		collect(mActivity.getWindow().getDecorView(), id, found);
		List<String> texts = new ArrayList<String>();
		for(TextView view : found) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	private static void collect(View view, int id, List<TextView> found) {
		// Depth-first, parent before children, so the list follows the view tree. An invisible or
		// gone view hides its whole subtree, and empty texts are left out so blank fields never
		// count.
		if(view.getVisibility() != View.VISIBLE) {
			return;
		}
		if(view instanceof TextView && (id == View.NO_ID || view.getId() == id) && ((TextView)view).getText().length() > 0) {
			found.add((TextView)view);
		}
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			collect(((ViewGroup)view).getChildAt(i), id, found);
		}
	}
}
