/*
 * Builds the details screen for the branch that is the active feed's current item. All rows are
 * created in onCreateView from that item's data: a header image and name, optional bottom buttons,
 * and then rows for the url, text, hours and map layout items, each with a right-to-left or
 * left-to-right layout. The map row sizes a static map image to its WebView at first draw and
 * turns taps into a map intent, using touch fields shared with its listener. Colors are applied to
 * the finished view tree last.
 */
package com.zalnovio.app.pages.branches;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.fragments.IMultiPaneSupport;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.branches.data.IBranchesPageData;
import com.zalnovio.app.utils.ImageLoader;
import com.zalnovio.app.views.EllipsizingTextView;
import com.zalnovio.app.views.OnSizeChangedListener;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ucd")
public class BranchesDetailsFragment extends ConduitFragment implements IMultiPaneSupport {
	
	private IBranchesController mController;
	/**
	 * Read once per onCreateView; it picks the _rtl or _ltr variant of every layout inflated
	 * below.
	 */
	private boolean mIsRtl;
	
	/**
	 * How far a finger may drift on the map, in pixels, before a touch counts as a drag rather
	 * than a tap.
	 */
	private float mMoveThresholdPx;
	
	/**
	 * Down position and drag flag, written by the map's touch listener at ACTION_DOWN and
	 * ACTION_MOVE and read at ACTION_UP.
	 */
	private float mDownPosX;
	private float mDownPosY;
	private boolean mMoveOccured;
	/**
	 * Set by the controller through setMultiPaneDisplay before display. Only isMultiPaneDisplay
	 * reads it here.
	 */
	private boolean mIsLargeScreen = false;
	
	public BranchesDetailsFragment(IBranchesController controller) {
		mController = controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		mIsRtl = Injector.getInstance().inject(IAppData.class).isRtl();
		View root = inflater.inflate(mIsRtl ? R.layout.branches_page_details_view_rtl : R.layout.branches_page_details_view_ltr, container, false);
		
		// 20 dp converted to pixels. For example, at density 2.0 the threshold is 40 px.
		mMoveThresholdPx = 20 * getActivity().getResources().getDisplayMetrics().density;
		
		// The controller's active feed must already have a current item. Every row below is built
		// from this one object.
		IBranchesPageData.IBranchesFeedItemData branchesFeedItemData = mController.getActiveFeed().getCurrentFeedItem();
		
		//set the header image
		ImageLoader.getInstance().loadImage((ImageView) root.findViewById(R.id.header_img), branchesFeedItemData.getImages().getMainImageUrl());
		//set header text (name)
		TextView headerTextView = (TextView) root.findViewById(R.id.header_text);
		headerTextView.setText(branchesFeedItemData.getName());
		
		//create the buttons
		ArrayList<IBranchesPageData.IBranchesFeedLayoutItemData> buttonsArray = branchesFeedItemData.getBottomButtonsArray();
		
		// A null or empty button list leaves buttons_layout in whatever visibility the layout file
		// gives it.
		if(buttonsArray != null && buttonsArray.size() > 0){
			LinearLayout buttonsLayout = (LinearLayout) root.findViewById(R.id.buttons_layout);
			buttonsLayout.setVisibility(View.VISIBLE);
			
			for(int i = 0; i < buttonsArray.size(); i++){
				final IBranchesPageData.IBranchesFeedLayoutItemData buttonData = buttonsArray.get(i);
				final TextView newButton = new TextView(getActivity());
				newButton.setText(LocalizationManager.getInstance().getTranslatedString(buttonData.getTitle(),mController.getActiveFeed().getCustomTranslation(), null));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Weight 1 with wrap_content width splits the row's spare width equally, so three
				// buttons each get about a third.
				params.weight = 1;
				params.gravity = Gravity.CENTER_VERTICAL;
				newButton.setLayoutParams(params);
				newButton.setGravity(Gravity.CENTER);
				// The tag string is left on the view; it is part of the tree passed to applyColors
				// at the end.
				newButton.setTag("clr_contTypeA_vrtBrdrRight clr_images_catImage_txt");
				newButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener captures its own final buttonData, so every button opens
						// its own URL and usage data.
						Utils.Navigation.openInternalBrowser(getActivity(), buttonData.getData().getUrl(), true, buttonData.getData().getUsageData());
					}
				});


				buttonsLayout.addView(newButton);
			}
		}
		
		
		//create the layout items (url, text, hours and map)
		LinearLayout containerLayout = (LinearLayout) root.findViewById(R.id.container);
		ArrayList<IBranchesPageData.IBranchesFeedLayoutItemData> layoutItemsArray = branchesFeedItemData.getLayoutItemsArray();
		// A null layout item list throws here. Items whose type matches none of the four strings
		// below are skipped without a row.
		int arrLength = layoutItemsArray.size();
		for(int i = 0; i < arrLength; i++){
			final IBranchesPageData.IBranchesFeedLayoutItemData layoutItem = layoutItemsArray.get(i);
			if(layoutItem.getType().equals("url")){ //url layout item
				int layoutId;
				if(mIsRtl) layoutId = R.layout.branches_url_item_rtl;
				else layoutId = R.layout.branches_url_item_ltr;
				
				
				RelativeLayout urlItem = (RelativeLayout) inflater.inflate(layoutId, containerLayout, false);
				final TextView contentTextView = (TextView) urlItem.findViewById(R.id.content);
				contentTextView.setText(layoutItem.getTitle());
				final ImageView icon = (ImageView) urlItem.findViewById(R.id.icon);
				ImageLoader.getInstance().loadImage(icon, layoutItem.getIcon());
				
				// The whole row, not just the text, is the tap target for opening the URL.
				urlItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.Navigation.openInternalBrowser(getActivity(), layoutItem.getData().getUrl(), true, layoutItem.getData().getUsageData());
					}
				});
				
				containerLayout.addView(urlItem);
			}
			else if (layoutItem.getType().equals("text")){ //text layout item
				int layoutId;
				if(mIsRtl) layoutId = R.layout.branches_text_item_rtl;
				else layoutId = R.layout.branches_text_item_ltr;
				
				
				RelativeLayout textItem = (RelativeLayout) inflater.inflate(layoutId, containerLayout, false);
				
				ImageView icon = (ImageView) textItem.findViewById(R.id.icon);
				ImageLoader.getInstance().loadImage(icon, layoutItem.getIcon());
				
				final TextView showMore = (TextView) textItem.findViewById(R.id.show_more);
				final EllipsizingTextView description = (EllipsizingTextView) textItem.findViewById(R.id.description);
				description.setText(layoutItem.getTitle());
				
				// The line count is only known after layout, so the five-line check waits for the
				// first size change.
				description.setmOnSizeChangedListener(new OnSizeChangedListener() {
					
					@Override
					public void onSizeChanged(int w, int h) {
						int maxLineDisplay = 5;
						// While there is no layout yet, the listener stays attached and retries on
						// the next size change.
						if(description.getLayout() != null){
							final int currentLinesNum = description.getLayout().getLineCount();
							// For example, 8 lines are clipped to 5 with a "read more" link; 5
							// lines or fewer show as they are.
							if(currentLinesNum > maxLineDisplay){
								description.setMaxLines(maxLineDisplay);
								showMore.setText(LocalizationManager.getInstance().getTranslatedString("HtmlTextAboutUsReadMore", null, null));
								showMore.setVisibility(View.VISIBLE);
								showMore.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showMore.setVisibility(View.GONE);
										// Integer.MAX_VALUE removes the line limit, and the link
										// is hidden, so expanding happens only once.
										description.setMaxLines(Integer.MAX_VALUE);
									}
								});
							}
							// Detached after the first measured layout, so the size change caused
							// by expanding or clipping does not run the check again.
							description.setmOnSizeChangedListener(null);
						}
					}
				});
				
				containerLayout.addView(textItem);
			}
			else if (layoutItem.getType().equals("hours")){ //hours layout item
				int layoutId;
				if(mIsRtl) layoutId = R.layout.branches_hour_layout_item_rtl;
				else layoutId = R.layout.branches_hour_layout_item_ltr;
				
				LinearLayout hourItemLayout = (LinearLayout) inflater.inflate(layoutId, containerLayout, false);
				ImageLoader.getInstance().loadImage((ImageView) hourItemLayout.findViewById(R.id.icon), layoutItem.getIcon());
				TextView hoursTitle = (TextView) hourItemLayout.findViewById(R.id.hours_title);
				
				// Read from the branch item itself, not from layoutItem, so every hours row shows
				// the same branch-wide hours.
				IBranchesPageData.IBranchesFeedItemOpeningHoursData openingHoursData = branchesFeedItemData.getBranchesFeedItemOpenningHoursData();
				
				// always open = true
				if(openingHoursData.getAlwaysOpen()){
					hoursTitle.setText(LocalizationManager.getInstance().getTranslatedString("{$BranchesOpeningHoursAlwaysOpen}",mController.getActiveFeed().getCustomTranslation(), null));
				}
				else { //always open = false
					hoursTitle.setText(LocalizationManager.getInstance().getTranslatedString("{$BranchesOpeningHoursDefault}",mController.getActiveFeed().getCustomTranslation(), null));
					
					final ImageView downArrow = (ImageView) hourItemLayout.findViewById(R.id.arrow);
					downArrow.setVisibility(View.VISIBLE);
					final LinearLayout hoursContainer = (LinearLayout) hourItemLayout.findViewById(R.id.hours_container);
					RelativeLayout hoursHeaderLayout = (RelativeLayout) hourItemLayout.findViewById(R.id.hours_header_layout);
					// Tapping the header toggles the day list and flips the arrow. The arrow shows
					// down while the list is hidden and up while it is shown.
					hoursHeaderLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(hoursContainer.getVisibility() == View.VISIBLE){
								hoursContainer.setVisibility(View.GONE);
								downArrow.setImageResource(R.drawable.arrow_down);
							}
							else {
								hoursContainer.setVisibility(View.VISIBLE);
								downArrow.setImageResource(R.drawable.arrow_up);
							}
						}
					});
					
					ArrayList<IBranchesPageData.IBranchesFeedItemOpeningHoursData.IBranchesFeedItemOpeningHoursDayData> daysOpeningHoursArray = openingHoursData.getOpeningHoursDays();
					
					if(daysOpeningHoursArray != null){
						// Each day becomes one row in hoursContainer, even when it has no hour
						// ranges, in which case its hours text is empty.
						for(int j = 0; j < daysOpeningHoursArray.size(); j++){
							IBranchesPageData.IBranchesFeedItemOpeningHoursData.IBranchesFeedItemOpeningHoursDayData dayData = daysOpeningHoursArray.get(j);
							int currentDay = dayData.getDay();
							StringBuilder hoursString = new StringBuilder();
							
							ArrayList<IBranchesPageData.IBranchesFeedItemOpeningHoursData.IBranchesFeedItemOpeningHoursDayData.IBranchesFeedItemOpeningHoursDayHoursData> dayHoursArray = dayData.getDayHours();
							
							if(dayHoursArray != null){
								for(int k = 0; k < dayHoursArray.size(); k++){
									IBranchesPageData.IBranchesFeedItemOpeningHoursData.IBranchesFeedItemOpeningHoursDayData.IBranchesFeedItemOpeningHoursDayHoursData hours = dayHoursArray.get(k); 
									int startTime = hours.getStartTime();
									int endTime = hours.getEndTime();
									String newHours = getStringTime(startTime) + " - " + getStringTime(endTime);
									hoursString.append(newHours);
									// Ranges are joined by newlines with none after the last one.
									// For example, two ranges give "09 : 00 - 13 : 00\n16 : 00 -
									// 20 : 00".
									if(k + 1 < dayHoursArray.size()){ //if there is another set of hours for this day
										hoursString.append("\n");
									}
								}
							}
							
							int layoutId1;
							if(mIsRtl) layoutId1 = R.layout.branches_hour_item_rtl;
							else layoutId1 = R.layout.branches_hour_item_ltr;
							
							// The row is inflated with containerLayout as its parent for layout
							// params, but it is added to hoursContainer.
							RelativeLayout hourItem = (RelativeLayout) inflater.inflate(layoutId1, containerLayout, false);
							TextView daysText = (TextView) hourItem.findViewById(R.id.days_text);
							TextView hoursText = (TextView) hourItem.findViewById(R.id.hours_text);
							// The day number is taken modulo 7. For example, day 7 gives index 0,
							// the "_day1s" name, and day 3 gives index 3, the "_day4s" name. A
							// negative day makes a negative index and throws.
							daysText.setText(getDaysNames()[currentDay % 7]);
							hoursText.setText(hoursString.toString());
							
							hoursContainer.addView(hourItem);
						}
					}
				}
				
				containerLayout.addView(hourItemLayout);
			}
			else if (layoutItem.getType().equals("map")){ //map layout item
				final IBranchesPageData.IBranchesFeedItemMapData mapData = branchesFeedItemData.getMap();
				// Without map data no map row is added, even though the item asked for one.
				if(mapData != null){
					LinearLayout mapItemLayout = (LinearLayout) inflater.inflate(mIsRtl ? R.layout.branches_map_item_rtl : R.layout.branches_map_item_ltr, containerLayout, false);
					ImageLoader.getInstance().loadImage((ImageView) mapItemLayout.findViewById(R.id.icon), layoutItem.getIcon());
					TextView addressTitle = (TextView) mapItemLayout.findViewById(R.id.address_title);
					addressTitle.setText(mapData.getAddress());
					
					final WebView mapWebView = (WebView) mapItemLayout.findViewById(R.id.map_web_view);
					
					ViewTreeObserver viewTreeObserver = mapWebView.getViewTreeObserver();
					// The measured size is still zero in onCreateView, so the image URL is built
					// just before the first draw.
					viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						
						@Override
						public boolean onPreDraw() {
							DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
							// Measured pixels are divided by density to request the size in dp.
							// For example, 720×300 px at density 2.0 asks for 360x150, with
							// scale=2 set in the request.
							int height = (int) (mapWebView.getMeasuredHeight() / metrics.density);
							int width = (int) (mapWebView.getMeasuredWidth() / metrics.density);
							String mapUrl = "http://maps.google.com/maps/api/staticmap?center="+ mapData.getLat()+","+mapData.getLong() +"&zoom=13&size="+width+"x"+height+ "&markers="+ mapData.getLat()+","+mapData.getLong() +"&scale=2";
							
							mapWebView.loadUrl(mapUrl);
							
							// Removing the listener makes the map load only once. Returning false
							// cancels this draw pass, so the next pass draws with the loaded URL.
							mapWebView.getViewTreeObserver().removeOnPreDrawListener(this);
							return false;
						}
					});
					
					mapWebView.getSettings().setJavaScriptEnabled(true);
					mapWebView.getSettings().setLoadWithOverviewMode(true);
					mapWebView.getSettings().setUseWideViewPort(true);
					mapWebView.requestFocusFromTouch();
					
					mapWebView.setWebViewClient(new WebViewClient() {
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Returning true after loading the URL itself keeps any link the map
							// follows inside this WebView instead of handing it to another app.
							view.loadUrl(url);
							return true;
						}
					});
					
					mapItemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The 0,0 center plus a q= query opens the branch coordinates in
							// whatever app handles geo URIs.
							String geoUrl="geo:0,0?q=" + mapData.getLat() +"," + mapData.getLong();
							Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl));
							
							
		    				try {
		    					startActivity(navigationIntent);
		    				} catch (ActivityNotFoundException e) {
		    					// No app on the device shows geo places: the tap does nothing.
		    				}
						}
					});
					
					mapWebView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							// The three cases together tell a tap from a drag. A move past
							// mMoveThresholdPx in either axis marks a drag, and only an up with no
							// drag opens the map page.
							switch (event.getAction()) {
							    case MotionEvent.ACTION_DOWN:
							    	mMoveOccured = false;
							        mDownPosX = event.getX();
							        mDownPosY = event.getY();
							        break;
							    case MotionEvent.ACTION_UP:
							    	if(!mMoveOccured){
							    		Intent navigationIntent = new Intent(android.content.Intent.ACTION_VIEW, 
					    						Uri.parse("http://maps.google.com/maps?q="+mapData.getLat()+","+mapData.getLong()));
		    				
										// Unlike the row's click handler, this call has no
										// ActivityNotFoundException catch.
										startActivity(navigationIntent);
							    	}
							        break;
							    case MotionEvent.ACTION_MOVE:
							        if (Math.abs(event.getX()-mDownPosX) > mMoveThresholdPx ||
							            Math.abs(event.getY()-mDownPosY) > mMoveThresholdPx) {
							        	
							        	mMoveOccured = true;
							            
							        } 
							        break;
							}
							
							// Returning false lets the WebView still handle every touch event
							// itself.
							return false;
						}
					});
					
					containerLayout.addView(mapItemLayout);
				}
			}
		}
		
		
		// Called after all rows and buttons are added, so the complete view tree is passed.
		LayoutApplier.getInstance().applyColors(root);
		
		return root;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }
	
	
	//localization
    private String[] getDaysNames()
    {
        // Built again on every call, which is once per day row, using the active feed's custom
        // translation.
        LocalizationManager localizationManager = LocalizationManager.getInstance();

        JSONObject customTranslation = mController.getActiveFeed().getCustomTranslation();
        //get list of localized day names
        return new String[] {localizationManager.getTranslatedString("_day1s", customTranslation, null), 
        		localizationManager.getTranslatedString("_day2s", customTranslation, null),
        		localizationManager.getTranslatedString("_day3s", customTranslation, null),
        		localizationManager.getTranslatedString("_day4s", customTranslation, null),
        		localizationManager.getTranslatedString("_day5s", customTranslation, null), 
        		localizationManager.getTranslatedString("_day6s", customTranslation, null),
        		localizationManager.getTranslatedString("_day7s", customTranslation, null)};
    }

	private String getStringTime(int secondsCount){
		// Seconds since midnight split into hours and minutes. For example, 34200 gives 9 and 30,
		// which is "09 : 30". Any leftover seconds are dropped.
		int hours = secondsCount / 3600;
		int minutes = (secondsCount % 3600) / 60;
		return(twoDigitString(hours) + " : " + twoDigitString(minutes));
	}
	
	// convert the hours and minutes values to 2 digits
	private String twoDigitString(int number) {

        // 0 gives "00", 1 to 9 get a leading zero, as 7 gives "07", and 10 or more print as they
        // are.
        if (number == 0) {
            return "00";
        }
        else if (number / 10 == 0) {
            return "0"+number;
        }
        return String.valueOf(number); 
        
    }

	@Override
	public void setMultiPaneDisplay(boolean multiPaneDisplay) {
		mIsLargeScreen = multiPaneDisplay;
	}

	@Override
	public boolean isMultiPaneDisplay() {
		return mIsLargeScreen;
	}
}
