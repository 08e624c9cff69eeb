/*
 * Shows a list of branches under a header whose switch toggles between the feed's own order and an
 * order by distance from the device. Each row view caches its child views in a holder, and bindRow
 * fills in the name, image, address and a distance in kilometers or miles, capped at a maximum.
 * The switch listener, the data handler and the location callback all go through refreshAdapter.
 * It installs a lazily built, distance-sorted copy of the active feed's items, or null, and then
 * refills the adapter. The copy is dropped when new data or a first location arrives, so the next
 * sort uses current distances; refreshAdapter uses the adapter captured by the data handler, so
 * data must be delivered first.
 */
package com.zalnovio.app.pages.branches;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.pages.branches.data.BranchesPageDataImpl;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemData;
import com.zalnovio.app.pages.branches.data.IBranchesPageData.IBranchesFeedItemMapData;
import com.zalnovio.app.pages.generic.AdapterController;
import com.zalnovio.app.pages.generic.BaseListFragment;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.utils.UnitLocale;
import com.zalnovio.app.views.EllipsizingTextView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BranchesListFragment extends BaseListFragment<IBranchesPageData.IBranchesFeedData, IBranchesPageData.IBranchesFeedItemData> implements ILocation.IGetLocationOnceWhenBecameAvailable {
	
	/**
	 * Distance caps for each unit: a branch farther than the cap for the current unit shows as the
	 * cap followed by "+".
	 */
	public static final int MAXIMAL_DISTANCE_CONST_KM = 500;
	public static final int MAXIMAL_DISTANCE_CONST_MILE = 300;
	private static final int BRANCHES_PAGE_HEADER = 0;
	private static final int ROW_LAYOUT_TYPE_0 = 0;
	private static final int ROW_LAYOUT_TYPE_1 = 1;
	
	private IBranchesController mController;
	private Switch mLocationSwitch;
	/**
	 * One decimal place with at least one integer digit, e.g. 3.46 becomes "3.5".
	 */
	private DecimalFormat formatter = new DecimalFormat("#0.0");
	private ArrayAdapter<IBranchesPageData.IBranchesFeedItemData> mAdapter;
	/**
	 * Distance-sorted copy of the active feed's items; null means it must be rebuilt before the
	 * next sort.
	 */
	private LinkedList<IBranchesPageData.IBranchesFeedItemData> mSortedItems;
	private HashMap<Integer, Integer> mIndexMap;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// If no location is known, the switch is reset to off, which calls this listener again
			// with isChecked false and so restores the unsorted order before the dialog is shown.
			if(isChecked) {
				ILocation locationApi = Injector.getInstance().inject(ILocation.class);
				Location currentLocation = locationApi.getCurrentLocation();
				
				if(currentLocation != null) {
					refreshAdapter(true);
				}
				else {
					buttonView.setChecked(false);
					buildAlertMessageNoLocation();
				}
			} else {
				refreshAdapter(false);
			}
		}
	};

    private static class BranchesViewHolder {
    	ImageView image;
		TextView title;
		TextView distance;
		TextView address;

	}
	
	public BranchesListFragment(IBranchesController controller) {
		super(controller);
		this.mController = controller;
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getRowViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer> > layouts = new HashMap<Integer, Pair<Integer, Integer> >();
		layouts.put(ROW_LAYOUT_TYPE_1, new Pair<Integer, Integer>(R.layout.branches_page_list_item_1_ltr, R.layout.branches_page_list_item_1_rtl));
		layouts.put(ROW_LAYOUT_TYPE_0, new Pair<Integer, Integer>(R.layout.branches_page_list_item_0_ltr, R.layout.branches_page_list_item_0_rtl));
		return layouts;
	}
	
	
	@Override
	public int getRowType(IBranchesFeedItemData rowItem, int position) {
		return mLayoutType;
	}

	@Override
	public void processNewRowType(View rowView, int rowType) {
		BranchesViewHolder viewHolder = new BranchesViewHolder();
		viewHolder.image = (ImageView)rowView.findViewById(R.id.image);
		viewHolder.title = (TextView)rowView.findViewById(R.id.title);
		viewHolder.address = (TextView)rowView.findViewById(R.id.address);
		viewHolder.distance = (TextView)rowView.findViewById(R.id.distance);
		rowView.setTag(VIEW_HOLDER_TAG, viewHolder);
	}
	
	@Override
	public void bindRow(View rowView, int rowType, IBranchesFeedItemData object, int position, ViewGroup parent) {
		BranchesViewHolder viewHolder = (BranchesViewHolder)rowView.getTag(VIEW_HOLDER_TAG);
		if(object != null) {
			viewHolder.title.setText(object.getName());
			// Cleared first because row views are reused; otherwise a branch without map data
			// would keep the previous row's address and distance.
			viewHolder.distance.setText(null);
			viewHolder.address.setText(null);
			if(object.getImages() != null) {
				String imageStr = null;
				
				// Layout type 0 loads the main image and type 1 the thumbnail; any other type
				// passes a null URL.
				if(mLayoutType == ROW_LAYOUT_TYPE_0) {
					imageStr = object.getImages().getMainImageUrl();
				} else if(mLayoutType == ROW_LAYOUT_TYPE_1) {
					imageStr = object.getImages().getThumbnailUrl();
				}
				ImageLoader.getInstance().loadImage(viewHolder.image, imageStr, null, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			IBranchesFeedItemMapData mapObject = object.getMap();
			if(mapObject != null) {
				viewHolder.address.setText(mapObject.getAddress());
				Float distance = mapObject.getDistanceFromMe();
				if(distance != null){
					// The distance is divided by 1000 to give kilometers, then converted to miles
					// if the locale isn't metric, e.g. 1234 becomes 1.234 and shows as "1.2" plus
					// the unit string.
					distance = distance/1000;
					boolean isMetric = UnitLocale.isMetric();
					if(!isMetric){
						distance = (float) UnitLocale.getDistanceFromKM(distance);
					}
					String distanceUnitStr = getFeedTranslatedString(isMetric ? "BranchesDistanceKM" : "BranchesDistanceMiles", null);
					int maximalDistanceConst = isMetric ? MAXIMAL_DISTANCE_CONST_KM : MAXIMAL_DISTANCE_CONST_MILE;
					// Example: 620000 gives 620 km, above 500, so LTR shows "500+" then the unit,
					// while RTL puts the unit first.
					if(distance > maximalDistanceConst){
						if(mIsRTL){
							viewHolder.distance.setText(distanceUnitStr + " " + maximalDistanceConst + "+");
						} else {
							viewHolder.distance.setText(maximalDistanceConst + "+"+ " " + distanceUnitStr);
						}
					} else {
						if(mIsRTL){
							viewHolder.distance.setText(distanceUnitStr + " " + formatter.format(distance));
						} else {
							viewHolder.distance.setText(formatter.format(distance) + " " + distanceUnitStr);
						}
					}
				}
			}
		}
	}
	
	@Override
	public Map<Integer, Pair<Integer, Integer>> getHeaderViewTypesMap() {
		HashMap<Integer, Pair<Integer, Integer>> headerLayouts = new HashMap<Integer, Pair<Integer, Integer> >();
		headerLayouts.put(BRANCHES_PAGE_HEADER, new Pair<Integer, Integer>(R.layout.branches_page_header_ltr, R.layout.branches_page_header_rtl));
		return headerLayouts;
	}
	
	
	@Override
	public boolean bindHeaderView(View view, IBranchesFeedData data, int headerType) {
		mLocationSwitch = (Switch)view.findViewById(R.id.locationSwitch); 
		EllipsizingTextView switchTxt = (EllipsizingTextView)view.findViewById(R.id.switchText);
		// On a first binding no listener is attached yet, so restoring the feed's sorted state
		// here starts no refresh.
		mLocationSwitch.setChecked(data.isDataSorted());
		// Sorting is offered only when more than one branch has a known location; otherwise the
		// switch and its label are hidden and get no listener.
		if(data.getNumberOfItemsWithKnownLocation() > 1) {
			String sortedByLocationTxt = getFeedTranslatedString("BranchesSortByLocation", null);
			switchTxt.setText(sortedByLocationTxt);
			mLocationSwitch.setVisibility(View.VISIBLE);
			switchTxt.setVisibility(View.VISIBLE);
			mLocationSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		} else {
			mLocationSwitch.setVisibility(View.GONE);
			switchTxt.setVisibility(View.GONE);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		String count = "" + data.getFeedItemsCount();
		params.put("count", count);
		((TextView)view.findViewById(R.id.header_text)).setText(getFeedTranslatedString("BranchesBranchesCount", params));
		
		return false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers for the one-time location callback only while attached; onDetach removes it.
		ILocation locationApi = Injector.getInstance().inject(ILocation.class);
		locationApi.addLocationOnceWhenBecameAvailableListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		ILocation locationApi = Injector.getInstance().inject(ILocation.class);
		locationApi.removeLocationOnceWhenBecameAvailableListener(this);
	}
	
	/**
	 * Records the sort state on the feed and passes it either the sorted copy, built and sorted
	 * once per data set, or null. The adapter is then cleared and refilled from the feed's items
	 * in their resulting order.
	 */
	private void refreshAdapter(boolean isChecked){
		IBranchesFeedData data = mController.getActiveFeed();
		data.setDataSorted(isChecked);
		if(isChecked){
			if(mSortedItems == null){
				copyListArray();
				// Only the copy is sorted; the feed's own list keeps its order.
				Collections.sort(mSortedItems, new BranchesPageDataImpl.BranchesFeedDataImpl.DistanceComparator());			
			}
			data.setFeedsItemList(mSortedItems);
		}
		else {
			data.setFeedsItemList(null);
		}
		
		mAdapter.clear();
		int size = data.getFeedItemsCount();
		for(int i = 0;i < size;i++){
			mAdapter.add(data.getFeedItem(i));
		}
		
		// Reordering changes item positions, so the stored selection for the active feed no longer
		// points at the same branch.
		if(isMultiPaneDisplay()){
			//Deselect currently selected item
			mSelectedItemPosition[mController.getActiveFeedIndex()] = -1;
			mFeedNavigation.getAdapterController().openFirstIfNotSelected();
		}
	}
	
	
	private void buildAlertMessageNoLocation() {
		// Non-cancelable dialog: OK opens the system location settings, Cancel only closes it, and
		// the switch stays off either way.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setMessage(getFeedTranslatedString("DialogMessageCannotDetermineLocationQuestionText", null))
		.setTitle(getFeedTranslatedString("DialogMessageCannotDetermineLocationTitle", null))
		.setCancelable(false)
		.setPositiveButton(getFeedTranslatedString("ButtonOk", null),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}
				)
				.setNegativeButton(getFeedTranslatedString("ButtonCancel", null),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
						);
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	@Override
	public AdapterController.AdapterDataSource.OnDataCompletionHandler<IBranchesFeedItemData> getDataHandler() {
		return new AdapterController.AdapterDataSource.OnDataCompletionHandler<IBranchesFeedItemData>() {
			@Override
			public void handleData(ArrayAdapter<IBranchesFeedItemData> adapter, List<IBranchesFeedItemData> data, boolean clearDataBeforeAddingItems) {
				// Keeps the adapter for later refreshes, drops the sorted copy built from the
				// previous data and reapplies the switch's current state; it reads
				// mLocationSwitch, so the header must already be bound.
				mAdapter = adapter;
				mSortedItems = null;
				if (clearDataBeforeAddingItems) {
					adapter.clear();
				}
				refreshAdapter(mLocationSwitch.isChecked());
				mFeedNavigation.getAdapterController().openFirstIfNotSelected();
			}
		};
	}
	
	private void copyListArray(){
		// Copies the active feed's items in feed order into a new list that can be sorted.
		mSortedItems = new LinkedList<IBranchesFeedItemData>();
		IBranchesFeedData data = mController.getActiveFeed();
		int size = data.getFeedItemsCount();
		for(int i = 0;i < size;i++){
			mSortedItems.add(data.getFeedItem(i));
		}
	}

	@Override
	public void getLocationOnceWhenBecameAvailable(Location location) {
		// Distances are recalculated from the new location before any sorting uses them.
		mController.calculateDistanceOfItems();
		// The cached sorted copy is in the order of the old distances.
		mSortedItems = null;
		if(mLocationSwitch == null) {
			// The header isn't bound yet; bindHeaderView checks the switch from the feed's sorted state.
			mController.getActiveFeed().setDataSorted(true);
			return;
		}
		mLocationSwitch.setChecked(true);
		// Called directly so the list is refreshed with the new distances even when the switch was
		// already on, in which case setChecked fires no change.
		onCheckedChangeListener.onCheckedChanged(mLocationSwitch, mLocationSwitch.isChecked());
	}
}
