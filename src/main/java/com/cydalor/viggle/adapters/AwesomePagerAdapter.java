/*
 * Backs a wrap-around ViewPager carousel built from the global ViggleApp.carouselData list. Each
 * item becomes either a show page, with a reminder or check-in button and a points badge, or an ad
 * page whose taps launch a player or web view chosen by the ad's engagement type. The adapter pads
 * the list with one extra page at each end and maps pager positions onto item indices in
 * instantiateItem; finishUpdate then moves the pager from a padding page to the matching real page
 * through PageAdapterListener. Views at the first two and last two positions are cached in fields
 * and are never detached by destroyItem, so notifyDataSetChanged must detach and drop them before
 * the pager rebuilds its pages. Analytics events are logged on page changes, reminder taps and
 * data refreshes.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.AdManager;
import com.cydalor.viggle.MainTabsFragmentActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.VADWebView;
import com.cydalor.viggle.VAppWebView;
import com.cydalor.viggle.VideoPlayerClass;
import com.cydalor.viggle.ViggleApp;
import android.graphics.Typeface;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.analytics.AnalyticsConstants;
import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.dialogs.ReminderHasBeenSetDialog;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.AdThingyEngagement;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.CarouselItem;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.AppNotificationSettingsUtil;
import com.cydalor.viggle.util.CurrentCheckinManager;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.util.DateTimeUtil;
import com.xtremelabs.utilities.cache.HardDriveImageCacher;
import com.xtremelabs.utilities.cache.ImageCache;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;
import com.xtremelabs.utilities.cache.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AwesomePagerAdapter extends PagerAdapter implements AnalyticsConstants {

	private final static String TAG = "AwesomePagerAdapter";
	
	/**
	 * Cached page views for pager positions 0, count-1, 1 and count-2; instantiateItem returns
	 * them instead of inflating again, destroyItem never detaches them, and notifyDataSetChanged
	 * is the only place that clears them.
	 */
	private View beginning = null;
	private View end = null;
	private View secondFromBeginning = null;
	private View secondFromEnd = null;
	/**
	 * Pager position last recorded through setCurrentPage; starts at 1 because position 0 is the
	 * padding copy of the last item.
	 */
	private int currentPage = 1;
	/**
	 * Page for which finishUpdate last ran its page-change work; -1 differs from the initial
	 * currentPage of 1, so the first finishUpdate treats the page as changed.
	 */
	private int lastPageSet = -1;
	private PageAdapterListener listener;
	/**
	 * Index into the carousel item list for the current page (currentPage - 1), set in
	 * finishUpdate and read by fireAnalyticWithButtonType.
	 */
	private int carouselIndex;
	private Activity activity;
	private Fragment fragment;
	private GoogleAnalyticsLifecycle googleAnalyticsLifecycle;
	private ImageFetchingLifecycle imageFetchingLifecycle;
	/**
	 * Broadcast schedule keyed by program id, supplied by the caller; show pages read it to decide
	 * whether the reminder row appears, and a reminder tap may write a missing program title into
	 * an entry.
	 */
	private Map<String, BroadcastData> programIdToBroadcastDataMap;

	/**
	 * Constructor
	 * @param fragment
	 * @param googleAnalyticsLifecycle
	 * @param imageFetchingLifecycle
	 * @param programIdToBroadcastDataMap
	 * @param listener
	 */
	public AwesomePagerAdapter(Fragment fragment, final GoogleAnalyticsLifecycle googleAnalyticsLifecycle,
			final ImageFetchingLifecycle imageFetchingLifecycle,
			Map<String, BroadcastData> programIdToBroadcastDataMap, PageAdapterListener listener) {
		super();
		this.fragment = fragment;
		this.googleAnalyticsLifecycle = googleAnalyticsLifecycle;
		this.imageFetchingLifecycle = imageFetchingLifecycle;
		// The activity is captured once here, so the fragment must already be attached;
		// Fragment.getActivity() returns null otherwise, and every later inflation and intent
		// launch would use that null.
		this.activity = fragment.getActivity();
		this.listener = listener;
		this.programIdToBroadcastDataMap = programIdToBroadcastDataMap;
	}
	
	/**
	 * Set the current page for this adapter
	 * @param index
	 */
	public void setCurrentPage(int index){
			// Only records the page; the wrap-around jump and the analytics happen in the next
			// finishUpdate.
			currentPage = index;
	}

	@Override
	public int getCount() {
		// Example: three items give five pages, positions 0 to 4, where 0 and 4 are padding copies
		// of the last and the first item.
		if(ViggleApp.carouselData != null && ViggleApp.carouselData.getCarouselItems() != null){
			//add 2 more for wrap-around paging
			return ViggleApp.carouselData.getCarouselItems().size() + 2;
		}
		return 0;
	}
	
	  /**
	   * Number of real items, reported to the listener after a refresh; falls back to 1 rather
	   * than 0 when there is no data.
	   */
	  private int getImageCount() {
		    if(ViggleApp.carouselData != null && ViggleApp.carouselData.getCarouselItems() != null) {
		    	return ViggleApp.carouselData.getCarouselItems().size();
		    }
		    return 1;
		  }

	@Override
	  public int getItemPosition(Object object) {
	    // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged makes the
	    // ViewPager destroy and re-instantiate all pages instead of keeping the old ones.
	    return POSITION_NONE;
	  }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the page views themselves, because instantiateItem returns the view it
		// adds, so an identity comparison is enough.
		return view == ((RelativeLayout) object);
	}

	/* Carousel Item is a show*/
	private View instantiateShowView(CarouselItem cItem){
		// programId stays null when the item lacks an ad thingy, an engagement or a non-blank show
		// program id; the null then hides the reminder row and leaves the show page intent without
		// its extra.
		String programId = null;
		if(isValidCarouselItem(cItem)){
			programId = cItem.getAdThingy().getEngagement().getShowProgramID();		
		}

		// Final copy so that the click listeners below can capture the id.
		final String programIdCopy = programId;
		View v = View.inflate(activity, R.layout.whats_on_carousel_item, null);
		v.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(), ShowPageActivity.class);
				if(StringUtils.isNotBlank(programIdCopy)){
					intent.putExtra("programId", programIdCopy);
				}
				activity.startActivity(intent);	
			}			

		});

		final View reminderAndBroadcastLayout = v.findViewById(R.id.reminder_and_broadcast_layout);
		TextView broadcastTv = (TextView) v.findViewById(R.id.broadcast_info);
		final Button reminderBtn = (Button) v.findViewById(R.id.reminder_btn);
		reminderBtn.setTypeface(Typeface.DEFAULT_BOLD);
		reminderBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tap is ignored when the map has no broadcast entry for this program.
				if(programIdToBroadcastDataMap.containsKey(programIdCopy)){
					BroadcastData bd = programIdToBroadcastDataMap.get(programIdCopy);
					String theTitle = cItem.getAdThingy().getViews().getCarousel().getTitle();
					// Fills in the title only when the broadcast data lacks one, so later uses of
					// this shared BroadcastData see the carousel title.
					if(StringUtils.isBlank(bd.getProgramTitle()) && StringUtils.isNotBlank(theTitle)){
						bd.setProgramTitle(theTitle);
					}
					handleReminderClick(bd, reminderBtn);
					HashMap<String, String> details = new HashMap<String, String>();
					details.put("Show ID", bd.getScheduledProgramId());
					googleAnalyticsLifecycle.logEvent("Carousel",
							"Carousel.Page", "ClickSetReminder", details);
				}
			}
		});

		// The initial label uses the same order of cases as handleReminderClick: on-air check-in
		// first, then an already-set reminder, then set-reminder.
		if(StringUtils.isNotBlank(programId) 
				&& programIdToBroadcastDataMap.containsKey(programId)){
			BroadcastData bd = programIdToBroadcastDataMap.get(programId);
			Resources resource = activity.getResources();
			if(GeneralUtils.isShowOnNow(bd)){
				reminderBtn.setText(resource.getString(R.string.whatson_screen_checkin_now_btn));			
			}else if(ReminderManager.INSTANCE.isReminderSet(activity.getApplicationContext(), programId)){
				reminderBtn.setText(resource.getString(R.string.whatson_screen_reminder_already_set_btn));	
				reminderBtn.setBackgroundResource(R.drawable.regular_coral_button);
			}else{
				reminderBtn.setText(resource.getString(R.string.whatson_screen_reminder_btn));
				reminderBtn.setBackgroundResource(R.drawable.regular_purple_button);
			}		
			String broadcastStr = DateTimeUtil.getDisplayDateTimeString(bd.getStartTime(), bd.getProviderName(), GeneralUtils.BroadcastFormatEnum.LONG);
			broadcastTv.setText(broadcastStr);	
			reminderAndBroadcastLayout.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			reminderAndBroadcastLayout.setVisibility(View.INVISIBLE);
		}

		TextView tvShowName = (TextView)v.findViewById(R.id.show_name);
		tvShowName.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
		TextView tvBpoPoints = (TextView)v.findViewById(R.id.bpo_amount);
		tvBpoPoints.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BOOK));

		/*
		 * Set the Show title using thingy details.
		 * */
		tvShowName.setText(cItem.getAdThingy().getViews().getCarousel().getTitle());

		/*
		 * Set the Points(BPO) info using thingy details.
		 * */
		String txtBpo = "";
		// A point string that begins with http is treated as an image URL and is shown in the
		// image view in place of the text; any other non-empty string is shown as it is.
		String pointString = cItem.getAdThingy().getBpoInfo().getPointString();
		if (!StringUtils.isEmpty(pointString)) {
			if (pointString.startsWith("http")) {
				tvBpoPoints.setVisibility(View.GONE);
				ImageView imgBpoPoints = (ImageView) v.findViewById(R.id.img_bpo_amount);
				imgBpoPoints.setVisibility(View.VISIBLE);
				imageFetchingLifecycle.loadImage(imgBpoPoints, pointString);
			} else {
				txtBpo = pointString;
			}
		} else {
			// With no point string the numeric amount is used, so 250 becomes "+250"; a zero or
			// negative amount hides the label.
			int bpo = cItem.getAdThingy().getBpoInfo().getAmount();
			if(bpo > 0) {
				txtBpo += "+" + bpo;
			} else {
				tvBpoPoints.setVisibility(View.GONE);
			}
		}
		
		
		// txtBpo is empty only in the cases where the text view was already hidden, so nothing is
		// set then.
		if (!StringUtils.isEmpty(txtBpo)){
			tvBpoPoints.setText(txtBpo);
		}

		/*
		 * Set the show image using thingy details and loads the whatson screen images to image cache in filesystem.
		 * */
		String httpUrl = cItem.getAdThingy().getViews().getCarousel().getImageURL();
		setViewPagerBitmap(v, httpUrl, R.id.show_image);

		ImageView checkMark = (ImageView)v.findViewById(R.id.check_mark_image);
		
		// Marks the page when its program is the one currently checked into;
		// StringUtils.equalsIgnoreCase also counts two nulls as equal.
		if(StringUtils.equalsIgnoreCase(programId, CurrentCheckinManager.getCurrentlyCheckedInProgram())) {
			checkMark.setVisibility(View.VISIBLE);
		} else {
			checkMark.setVisibility(View.GONE);
		}
		return v;
	}
	
	/*Carousel Item is an Ad*/
	private View instantiateAdView(CarouselItem cItem)
	{

		ViggleLog.d(TAG, "YO-YO: in createAdView() for URL === " + cItem.getAdThingy().getAdURL());
		View v = View.inflate(activity, R.layout.whats_on_carousel_ad, null);

		String url = cItem.getAdThingy().getAdURL();
		// Ads are looked up in the adstuff AdManager's adMap by ad URL; with no entry, the
		// inflated ad layout is returned without images, check mark or click handlers.
		if(cItem.getAdThingy() != null && (url != null && com.cydalor.viggle.adstuff.AdManager.adMap.get(url) != null)) {
			DartWrapperModel dartModelWrapper = com.cydalor.viggle.adstuff.AdManager.adMap.get(url);
			if (dartModelWrapper.hasFiredFinished()) {
				v.findViewById(R.id.check_mark_image).setVisibility(View.VISIBLE);
			}

			String adImageUrl = null;
			String sponsorImageUrl = null;

			// Both URLs stay null unless the carousel view exists and yields a non-empty value;
			// null URLs are still passed on to setViewPagerAdBitmap.
			if(dartModelHasCarousel(dartModelWrapper)) {
				if(dartModelHasImageUrl(dartModelWrapper) != null && !StringUtils.isEmpty(dartModelHasImageUrl(dartModelWrapper)))
				{
					adImageUrl = dartModelHasImageUrl(dartModelWrapper);
				}
				if(dartModelHasSponsorImageUrl(dartModelWrapper) != null && !StringUtils.isEmpty(dartModelHasSponsorImageUrl(dartModelWrapper)))
				{
					sponsorImageUrl = dartModelHasSponsorImageUrl(dartModelWrapper);
				}
			}

			ViggleLog.d("AwesomePagerAdapter", "instantiateAdView() yo : about to call setBitmap for adImageUrl      = " + adImageUrl);
			setViewPagerAdBitmap(v, adImageUrl, sponsorImageUrl, R.id.ad_image, R.id.sponsor_image);

			// One listener serves both image views and picks the target screen from the engagement
			// type; any type not listed below falls through to the bare ACTION_VIEW intent created
			// first.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dartModelWrapper != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(dartModelWrapper.getAdThingy().getEngagement().getEngagementType() == AdThingyEngagement.EngagementType.VIDEO) {
							intent = new Intent(activity.getApplicationContext(), VideoPlayerClass.class);
							intent.putExtra("VIDEO_URL", dartModelWrapper.getAdThingy().getEngagement().getVideoURL());    
							// Passes the wrapper's ad URL rather than the wrapper object.
							intent.putExtra(VideoPlayerClass.EXTRA_KEY_DART_WRAPPER, dartModelWrapper.getAdUrl());              
						}
						else if(dartModelWrapper.getAdThingy().getEngagement().getEngagementType() == AdThingyEngagement.EngagementType.HTML){
							intent = new Intent(activity.getApplicationContext(), VADWebView.class);
							intent.putExtra("IsHtmlAd", 1);
							intent.putExtra("VAPP_URL", dartModelWrapper.getAdThingy().getEngagement().getHtmlURL());
							intent.putExtra("EXTRA_KEY_MODEL", dartModelWrapper);
							// Only the HTML engagement reports a start here, through the top-level
							// AdManager, which is a different class from the adstuff AdManager
							// that holds adMap.
							AdManager.issueStartedForAd(dartModelWrapper);
						}
						else if(dartModelWrapper.getAdThingy().getEngagement().getEngagementType() == AdThingyEngagement.EngagementType.VIGGLE_AD){
							intent = new Intent(activity.getApplicationContext(), VADWebView.class);
							intent.putExtra("IsVad", true);
							intent.putExtra("VAPP_URL", dartModelWrapper.getAdThingy().getEngagement().getViggleAdURL());
							intent.putExtra("EXTRA_KEY_MODEL", dartModelWrapper);
						}
						else if(dartModelWrapper.getAdThingy().getEngagement().getEngagementType() == AdThingyEngagement.EngagementType.VIGGLE_APP){
							intent = new Intent(ViggleApp.getAppContext(), VAppWebView.class);
							intent.putExtra("VAPP_URL", dartModelWrapper.getAdThingy().getEngagement().getViggleAppURL());
							intent.putExtra("VAPP_URL_IS_FULL", true);
							intent.putExtra("IsVad", true);
							intent.putExtra("ad_map_key", url);
							intent.putExtra("VAPP_LEVEL", dartModelWrapper.getAdThingy().getEngagement().getViggleAppLevel());


							// SKIP_FIRE_COMPLETION is added only for ads whose wrapper already
							// reports hasFiredFinished.
							if (dartModelWrapper.hasFiredFinished())
							intent.putExtra("SKIP_FIRE_COMPLETION", true);
							intent.putExtra("EXTRA_KEY_MODEL", dartModelWrapper);
						}
						activity.startActivity(intent);
					}
				}
			};

			ImageView adImageView = (ImageView) v.findViewById(R.id.ad_image);
			ImageView sponsorImageView = (ImageView) v.findViewById(R.id.sponsor_image);
			adImageView.setOnClickListener(clickListener);
			sponsorImageView.setOnClickListener(clickListener);
		}
		return v;
	}
	
	/**
	 * Returns the URL itself, not a flag; callers must first confirm through dartModelHasCarousel
	 * that the carousel view exists, because this chain dereferences each level.
	 */
	private String dartModelHasSponsorImageUrl(DartWrapperModel dartModelWrapper) {
		return dartModelWrapper.getAdThingy().getViews().getCarousel().getSponsorImageURL();
	}
	
	private String dartModelHasImageUrl(DartWrapperModel dartModelWrapper) {
		return dartModelWrapper.getAdThingy().getViews().getCarousel().getImageURL();
	}
	
	private boolean dartModelHasCarouselTitle(DartWrapperModel dartModelWrapper) {
		return dartModelWrapper.getAdThingy().getViews().getCarousel().getTitle() != null;
	}
	
	/**
	 * Null-checks each level of the wrapper-to-carousel chain that the URL getters above walk.
	 */
	private boolean dartModelHasCarousel(DartWrapperModel dartModelWrapper) {
		if(dartModelWrapper != null && 
				dartModelWrapper.getAdThingy() != null && 
				dartModelWrapper.getAdThingy().getViews() != null && 
				dartModelWrapper.getAdThingy().getViews().getCarousel() != null)
			return true;
		
		return false;
	}
	
	/**
	 * Valid means the show program id can be read without a null dereference and is not blank.
	 */
	private boolean isValidCarouselItem(CarouselItem cItem){
		if(cItem.getAdThingy() != null && cItem.getAdThingy().getEngagement() != null
			&& StringUtils.isNotBlank(cItem.getAdThingy().getEngagement().getShowProgramID())){
			return true;
		}
		return false;
	}
	
	/**
	 * Handles a tap on the reminder button, checking three cases in order: a show on air now opens
	 * MainTabsFragmentActivity with the broadcast, a reminder that is already set is cancelled,
	 * and an unset reminder is set with an optional Facebook post, a confirmation dialog and
	 * analytics. The button's text and colour change in the last two cases only.
	 */
	private void handleReminderClick(final BroadcastData broadcastData, final Button reminderBtn){

		if(broadcastData != null){
			if(GeneralUtils.isShowOnNow(broadcastData)){
				Intent intent = new Intent(ViggleApp.getAppContext(), MainTabsFragmentActivity.class);
				intent.putExtra("EXTRA_BROADCAST_DATA", broadcastData);
				activity.startActivity(intent);
									
			}else if(broadcastData.getScheduledProgramId() != null 
					&& ReminderManager.INSTANCE.isReminderSet(activity.getApplicationContext(), broadcastData.getScheduledProgramId())){
				
				/*Cancel the reminder. In effect, user moves away from intent to watch the show.*/
				ReminderManager.INSTANCE.cancelAndDeleteReminder(activity.getApplicationContext(), broadcastData.getScheduledProgramId());
				setReminderButtonState(false, reminderBtn);

			}else if(!ReminderManager.INSTANCE.isReminderSet(activity.getApplicationContext(), broadcastData.getScheduledProgramId())){
				
				/*Set the reminder. In effect, user shows intent to watch the show.*/
				ReminderManager.INSTANCE.setReminder(activity, broadcastData.toReminderDetails(), null);
				// The button is switched before the user lookup and the dialog, so it shows the
				// new reminder even if those later steps do nothing.
				setReminderButtonState(true, reminderBtn);
				
				// The plans-to-watch post is made only when Facebook is authenticated and the
				// user's settings allow it; an unavailable user skips it.
				UserManager.getUserOutsideOfActivityContext(new UserListener() {

					@Override
					public void onUserAvailable(User user) {
						FacebookUtility fb = new FacebookUtility(
								ViggleApp.getAppContext());
						if (fb.isAuthenticatedWithFacebook()
								&& user.getUserSettings() != null
								&& user.getUserSettings()
										.getFbPostPlansToWatch()) {
							fb.publishPlansToWatch(
									broadcastData.getScheduledProgramId(),
									user.getDisplayName(),
									user.getUserGuid());
						}
					}

					@Override
					public void userUnavailable() {
						// ignore this
					}
				});


				// The confirmation dialog is shown through the fragment's manager only when the
				// app's notify-on-set-reminders setting is on.
				if (AppNotificationSettingsUtil.getNotifyOnSetReminders(activity)) {
					ReminderHasBeenSetDialog.newInstance();
					ReminderHasBeenSetDialog dialog = ReminderHasBeenSetDialog.newInstance();
					dialog.setBroadcastData(broadcastData);
					dialog.show(fragment.getFragmentManager(), "TAG_ReminderHasBeenSetDialog");
				}
				
				googleAnalyticsLifecycle.logEvent("Carousel",
						"ReminderSet.Modal", "ScreenView", null);
			}
		}
	}

	/**
	 * Called with the reminder button itself; View.findViewById returns the view when its own id
	 * matches, so the lookup resolves to that button. The texts and backgrounds match those chosen
	 * in instantiateShowView.
	 */
	private void setReminderButtonState(Boolean reminderIsSet, View v){
		Button reminderBtn = (Button)v.findViewById(R.id.reminder_btn);
		if(reminderIsSet){
			reminderBtn.setText(activity.getResources().getString(R.string.whatson_screen_reminder_already_set_btn));	
			reminderBtn.setBackgroundResource(R.drawable.regular_coral_button);
		}else{
			reminderBtn.setText(activity.getResources().getString(R.string.whatson_screen_reminder_btn));
			reminderBtn.setBackgroundResource(R.drawable.regular_purple_button);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = null;
		int count = getCount();
		// True when there are no carousel items, since getCount() is then 0 or 2.
		if(count <= 2) // 2 for the wrap-around pages.
			return v;

		int newPosition;
		CarouselItem cItem = null;
		if(ViggleApp.carouselData != null && ViggleApp.carouselData.getCarouselItems() != null){
			// Maps a pager position to an item index: with three items (count 5), position 0 shows
			// item 2, position 4 shows item 0, and positions 1 to 3 show items 0 to 2.
			if (position == 0) {
				newPosition = count - 3;
			} else if (position == count - 1) {
				newPosition = 0;
			} else {
				newPosition = position - 1;
			}

			//reuse the cached views at the wrap-around edges
			if (position == count - 1 && end != null) {
				// Cached views are returned without addView because destroyItem never removed them
				// from the pager, and adding a view that already has a parent throws.
				return end;
			} else if (position == 0 && beginning != null) {
				return beginning;
			} else if (position == 1 && secondFromBeginning != null) {
				return secondFromBeginning;
			} else if (position == count - 2 && secondFromEnd != null) {
				return secondFromEnd;
			}
			// Only positions without a cached view reach this lookup and inflate a new view.
			cItem = ViggleApp.carouselData.getCarouselItems().get(newPosition);
		}
		
		v = getViewPagerView(cItem);

		((ViewPager)container).addView(v);

		// The first view built for each edge position is cached; with one item (count 3), position
		// 1 is also count - 2, and the else-if order stores it only as secondFromBeginning.
		if (position == count - 1 && end == null) {
			end = v;
		} else if (position == 0 && beginning == null) {
			beginning = v;
		} else if (position == 1 && secondFromBeginning == null) {
			secondFromBeginning = v;
		} else if (position == count - 2 && secondFromEnd == null) {
			secondFromEnd = v;
		}

		return v;
	}

	/**
	 * Chooses the layout by item type; an item that is null or of neither type makes this throw
	 * instead of returning a view.
	 */
	private View getViewPagerView(CarouselItem cItem) {
		
		View v = null;

		if(cItem != null && cItem.getItemType() != null && cItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_AD){
			v = instantiateAdView(cItem);
		}else if(cItem != null && cItem.getItemType() != null && cItem.getItemType() == CarouselItem.CarouselType.CAROUSEL_TYPE_THINGY){
			v = instantiateShowView(cItem);
		}

		if(v == null) {
			throw new RuntimeException("The item for the carousel is neither an ad view or a show view!");
		}
		return v;
	}


	private void setViewPagerBitmap(View v, String url, int imageViewId)
	{
		final ImageView  imgv = (ImageView) v.findViewById(imageViewId);
		// The spinner is chosen by image id: show_image uses the show page's progress bar, and any
		// other id uses the ad bar.
		final ProgressBar spinner = (ProgressBar)v.findViewById((imageViewId == R.id.show_image) ? R.id.whatson_progress_bar : R.id.whatson_ad_progress_bar);
		this.imageFetchingLifecycle.loadImage(imgv, url,new ImageLoadingListener(){

			// On a load error the spinner stays visible.
			@Override
			public void onImageLoadError() {
				// do nothing
			}

			@Override
			public void onImageLoadComplete() {

				spinner.setVisibility(View.GONE);	

			}});

	}

	/**
	 * Loads the sponsor and ad images into the ad page and resizes each to the screen width with
	 * its aspect ratio kept, using the dimensions recorded by the disk image cache.
	 */
	private void setViewPagerAdBitmap(View v, final String adImageUrl, final String sponsorImageUrl, int adImageViewId, int sponsorImageViewId)
	{
		final ImageView  adImageView = (ImageView) v.findViewById(adImageViewId);
		final ImageView  sponsorImageView = (ImageView) v.findViewById(sponsorImageViewId);
		final ProgressBar spinner = (ProgressBar)v.findViewById(R.id.whatson_ad_progress_bar);
		
		this.imageFetchingLifecycle.loadImage(sponsorImageView, sponsorImageUrl,new ImageLoadingListener(){

			@Override
			public void onImageLoadError() {
				// do nothing
			}

			@Override
			public void onImageLoadComplete() {
				HardDriveImageCacher hardDriveImageCacher;
				try {
					hardDriveImageCacher = ImageCache.getHardDriveImageCacher(ViggleApp.getAppContext());
					Point point = hardDriveImageCacher.getImageDimensions(sponsorImageUrl);
					// When the disk cache knows no dimensions, the view keeps its layout size.
					if(point != null)
					{
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)sponsorImageView.getLayoutParams();
						lp.width = ((WindowManager) ViggleApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
						// The height keeps the image's aspect ratio using integer arithmetic; for
						// example, a 600x150 image on a 720-pixel-wide screen gets 720 * 150 / 600
						// = 180.
						lp.height = lp.width * point.y / point.x;
						(((FrameLayout) sponsorImageView.getParent())).invalidate();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		this.imageFetchingLifecycle.loadImage(adImageView, adImageUrl,new ImageLoadingListener(){

			@Override
			public void onImageLoadError() {
				// do nothing
			}

			@Override
			public void onImageLoadComplete() {

				// The ad image's completion is what hides the spinner and makes both image views
				// visible; the sponsor image's own completion only resizes it.
				spinner.setVisibility(View.GONE);
				adImageView.setVisibility(View.VISIBLE);
				sponsorImageView.setVisibility(View.VISIBLE);

				HardDriveImageCacher hardDriveImageCacher;
				try {
					hardDriveImageCacher = ImageCache.getHardDriveImageCacher(ViggleApp.getAppContext());
					Point point = hardDriveImageCacher.getImageDimensions(adImageUrl);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)adImageView.getLayoutParams();

					// Unlike the sponsor branch, this one also checks for missing layout params.
					if(lp != null && point != null)
					{
						lp.width = ((WindowManager) ViggleApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
						lp.height = lp.width * point.y / point.x;
						(((FrameLayout) adImageView.getParent())).invalidate();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}});
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {

		ViggleLog.d(TAG, "position is: " + position + " and count is: " + ((ViewPager) collection).getChildCount());
		// Edge positions 0, 1, count-2 and count-1 are never detached, which keeps the cached
		// views usable by instantiateItem.
		if(view == null || position == 0 || 1 == position || (getCount() - 1) == position || (getCount() - 2) == position){
			return;
		}

		if(view instanceof View){
			// Clears the bitmap of whichever image the page has, show_image for show pages or
			// ad_image for ad pages, before the view is removed.
			ImageView image = (ImageView)((View)view).findViewById(R.id.show_image);
			if(image == null){
				image = (ImageView)((View)view).findViewById(R.id.ad_image);
			}
			if(image != null){
				image.setImageBitmap(null);
			}
		}

		((ViewPager) collection).removeView((View) view);

	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void finishUpdate(View container) {
		// The work runs once per page change, since ViewPager can call finishUpdate several times
		// for the same page.
		if(lastPageSet != currentPage){
			int count = getCount();
			// Landing on a padding page jumps to the real copy of that item: with three items
			// (count 5), page 0 becomes 3 and page 4 becomes 1, and the listener moves the pager
			// there.
			if(currentPage == 0){
				currentPage = count - 2;
				listener.setViewPagerPosition(currentPage);
			}else if(currentPage == getCount() - 1){
				currentPage = 1;
				listener.setViewPagerPosition(currentPage);
			}
			// Converts the page to an item index; for example, page 3 gives item 2.
			carouselIndex = currentPage - 1;
			fireAnalyticWithButtonType();
			// The swipe event is logged off the UI thread.
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					googleAnalyticsLifecycle.logEvent("Carousel", "Carousel.Page", "Swipe", null);
					return null;
				}
			}.execute();
		}
		// Stores the page after any remapping, so a later finishUpdate for the same page does
		// nothing.
		lastPageSet = currentPage;		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores its input, so the adapter does not restore
		// the page position.
		return null;
	}

	
	/**
	 * Callbacks to the owner of the ViewPager: getViewPager supplies the pager to
	 * notifyDataSetChanged, setViewPagerPosition performs the wrap-around jump, and
	 * onNumPagesChanged receives the real item count.
	 */
	public interface PageAdapterListener{
		public void onNumPagesChanged(int numPages);
		public ViewPager getViewPager();
		public void setViewPagerPosition(int position);
		
	}
	
	/**
	 * Logs a screen view tagged with the state the reminder button would be in: Nolisting when
	 * there is no broadcast entry, ReminderSet when a reminder exists, otherwise SetReminder. It
	 * keys on the item's getProgramId, not on the engagement's show program id that the show page
	 * uses.
	 */
	private void fireAnalyticWithButtonType(){
		if(canAscertainCarouselButtonLabel()){
			String programId = 
					ViggleApp.carouselData.getCarouselItems().get(carouselIndex).getProgramId();
			BroadcastData bd = programIdToBroadcastDataMap.get(programId);
			
			HashMap<String, String> details = new HashMap<String, String>();
			String buttonState;
			if (bd == null) {
				buttonState = "Nolisting";
			} else if (ReminderManager.INSTANCE.isReminderSet(ViggleApp.getAppContext(), programId)) {
				buttonState = "ReminderSet";
				
			} else {
				buttonState = "SetReminder";
			}
			details.put("ButtonState", buttonState);
			googleAnalyticsLifecycle.logEvent("Carousel",
					"Carousel.Page", "ScreenView", details);
		}
	}

	/**
	 * Checks that carouselIndex is in range for the current list and points at an item with a
	 * non-blank program id, so the get calls in fireAnalyticWithButtonType cannot go out of
	 * bounds.
	 */
	private boolean canAscertainCarouselButtonLabel(){
		return ViggleApp.carouselData != null 
				&& ViggleApp.carouselData.getCarouselItems() != null 
				&& carouselIndex >= 0
				&& carouselIndex < ViggleApp.carouselData.getCarouselItems().size()
				&& ViggleApp.carouselData.getCarouselItems().get(carouselIndex) != null 
				&& StringUtils.isNotBlank(ViggleApp.carouselData.getCarouselItems().get(carouselIndex).getProgramId());
	}
	
	/**
	 * The cached edge views must be detached and dropped before super.notifyDataSetChanged;
	 * otherwise instantiateItem would hand back views built from the old data, still attached to
	 * the pager.
	 */
	public void notifyDataSetChanged(){
		

		ViewPager viewPager = listener.getViewPager();

		ViggleLog.d(TAG, "viewPager is: " + viewPager);

		// An anonymous ArrayList filled in an instance initializer; null entries for uncached
		// edges are skipped by the loop below.
		ArrayList<View> images = new ArrayList<View>(){
			private static final long serialVersionUID = 1102463884214500855L;

			{
				add(end);
				add(beginning);
				add(secondFromBeginning);
				add(secondFromEnd);
			}
		};

		//Remove the current cached views.
		for(View v : images){
			if(v != null){
				viewPager.removeView(v);
				ImageView image = (ImageView)v.findViewById(R.id.show_image);
				if(image == null){
					image = (ImageView)v.findViewById(R.id.ad_image);
				}
				if(image != null){
					image.setImageBitmap(null);
				}

			}
		}

		end = null;
		beginning = null;
		secondFromBeginning = null;
		secondFromEnd = null;
		
		super.notifyDataSetChanged();
		// Reports the real item count, or 1 when there is no data, then logs a screen view for the
		// current carouselIndex.
		listener.onNumPagesChanged(getImageCount());
		fireAnalyticWithButtonType();
	}
}
