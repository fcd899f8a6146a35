package com.cydalor.viggle.activity.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.ads.tpan.appsaholic.AppsaholicSDKInterface;
import com.cydalor.viggle.ads.tpan.fyber.FyberSDKInterface;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PointsController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.VideoPlayerController;
import com.cydalor.viggle.controller.checkin.CheckinController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.navigationDrawer.NavigationDrawerController;
import com.cydalor.viggle.navigationDrawer.NavigationDrawerEventListener;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleBottomNavigationView;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.util.PerkLogger;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends ViggleBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
		View.OnClickListener, TimedNotificationPopup.Callback, NavigationDrawerEventListener {

	private static final String LOG_TAG = "HomeActivity";

	private ViggleBottomNavigationView mBottomNavigationView = null;
	private NavigationDrawerController mNavigationDrawerController = null;
	private HomeActivityActionHandler mHomeActivityActionHandler = null;
	/**
	 * True from onCreate until setHomeActivityInitialized; shouldUpdateSettings returns its
	 * inverse.
	 */
	private boolean mInitializing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		mBottomNavigationView = (ViggleBottomNavigationView) findViewById(R.id.viggle_navigation_view);
		mBottomNavigationView.setOnNavigationItemSelectedListener(this);

		FloatingActionButton actionBarCenter = (FloatingActionButton) findViewById(R.id.home_page_fab);
		actionBarCenter.setOnClickListener(this);

		// When the session is invalid the logout action has already run, and none of the handler,
		// drawer or SDK setup takes place.
		if(!logOutIfUserSessionIsNotValid()) {
			// Do not perform any updates in application settings until home activity initialization is complete
			mInitializing = true;
			initializeActivity(ApplicationUtil.INSTANCE.isApplicationInForeground());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		TimedNotificationPopup.INSTANCE.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume re-syncs the selected navigation item with the fragment now shown.
		mHomeActivityActionHandler.selectItem(this);

		PointsController.INSTANCE.saveUserReadLastEarnedPoints(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		TimedNotificationPopup.INSTANCE.removeCallback(this);
		if (mNavigationDrawerController != null) {
			mNavigationDrawerController.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNavigationDrawerController != null) {
			mNavigationDrawerController.onDestroy();
			mNavigationDrawerController = null;
		}
		mHomeActivityActionHandler = null;
	}

	@Override
	public void onBackPressed() {
		// Each later step runs only if the earlier ones left the event unhandled; the drawer gets
		// the first chance, then either video player.
		boolean eventHandled = (mNavigationDrawerController != null && mNavigationDrawerController.onBackPressed());
		if (!eventHandled) {
			eventHandled = VideoPlayerController.INSTANCE.hasVideoPlayerHandledBackPress(this) || NielsenPlayerController.INSTANCE.onBackPressed();
		}
		if (!eventHandled && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// Pop the top fragment off the back stack
			try {
				// popBackStackImmediate throws IllegalStateException if the fragment manager
				// cannot change, for example after state is saved; the press is then counted as
				// handled so the activity stays open.
				eventHandled = getSupportFragmentManager().popBackStackImmediate();
			}catch(IllegalStateException e) {
				ViggleLog.logErrorWithCause(LOG_TAG, "Error happened while popping current fragment.", e);
				eventHandled = true;
			}
		}

		// The preference string is read as a boolean that defaults to true when it cannot be
		// parsed; while enabled, a back press at the root shows the exit dialog and is tracked
		// instead of closing the app.
		if (!eventHandled && GeneralUtils.getBooleanFromString(PreferencesController.UserStringPreferences.CB_NOTIFY_ON_APP_EXIT.getValue(this), true)) {
			mHomeActivityActionHandler.executeAction(this, HomeActivityAction.SHOW_EXIT_APP_DIALOG, false);
			eventHandled = true;

			Map<String, String> params = new HashMap<>();
			params.put("back_press_event", TrackingUtils.BackPressEvent.EXIT_APP.name());
			TrackingUtils.trackBackPressed(this, params);
		}

		if (!eventHandled) {

			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mNavigationDrawerController != null) {
			mNavigationDrawerController.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon belongs to the drawer toggle, so it goes to the drawer controller before
		// the default handling.
		if (item.getItemId() == android.R.id.home && mNavigationDrawerController != null) {
			return mNavigationDrawerController.onOptionsItemSelected(item);
		}
		boolean handled = super.onOptionsItemSelected(item);
		// Any other item that the superclass handles also closes the drawer.
		if (handled && mNavigationDrawerController != null) {
			mNavigationDrawerController.close();
		}
		return handled;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mNavigationDrawerController != null) {
			mNavigationDrawerController.syncState();
		}
	}

	@Override
	protected boolean shouldUpdateSettings() {
		return !mInitializing;
	}

	// BottomNavigationView.OnNavigationItemSelectedListener

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		return performMenuItemAction(item, CheckinController.CheckinReferrer.BOTTOM_NAVIGATION_BAR);
	}

	// View.OnClickListener

	@Override
	public void onClick(View v) {
		if (v instanceof FloatingActionButton) {
			mHomeActivityActionHandler.checkin(this, CheckinController.CheckinReferrer.BOTTOM_NAVIGATION_BAR);
		}
	}

	// TimedNotificationPopup.Callback

	@Override
	public boolean canShowTimedNotifications() {
		// Notifications may show while the activity is paused, when there is no drawer, or when
		// the drawer is closed; those held back are shown from onNavigationDrawerClosed.
		return (isPaused() || mNavigationDrawerController == null || !mNavigationDrawerController.isDrawerOpen());
	}

	// NavigationDrawerEventListener

	@Override
	public boolean onNavigationItemClicked(MenuItem menuItem) {
		return performMenuItemAction(menuItem, CheckinController.CheckinReferrer.NAVIGATION_DRAWER);
	}

	@Override
	public void onNavigationDrawerClosed() {
		TimedNotificationPopup.INSTANCE.showDeferredNotifications(this);
	}

	/**
	 * The return value tells initializeActivity whether the intent took the place of the
	 * first-launch dialog. Reward details and show page return the handler's result.
	 * Screen-opening actions return false even after running, so "/games" opens the games centre
	 * and the exchange dialog still follows, while "/invite_friends" returns true.
	 */
	boolean handleIntent(Intent intent) {
		// Do not handle intent if it is null
		if (intent == null) {
			return false;
		}
		boolean handled = false;
		HomeActivityAction homeActivityAction = getHomeActivityAction(intent);
		if(homeActivityAction == null) {
			return false;
		}
		switch (homeActivityAction) {
			case CHECK_IN:
				mHomeActivityActionHandler.checkin(this, CheckinController.CheckinReferrer.EXTERNAL_ACTION);
				break;
			case OPEN_REWARDS_DETAILS:
				return mHomeActivityActionHandler.openRewardDetails(this, intent.getStringExtra("reward_uuid"));
			case OPEN_SHOW_PAGE:
				return mHomeActivityActionHandler.openShowPage(this, intent.getStringExtra("tms_id"), AnalyticsManager.Referrer.EXTERNAL_ACTION);
			default:
				mHomeActivityActionHandler.executeAction(this, homeActivityAction, false);
				break;
		}

		if (homeActivityAction != HomeActivityAction.OPEN_HOME_SCREEN && homeActivityAction != HomeActivityAction.OPEN_BONUS_SHOWS && homeActivityAction != HomeActivityAction.OPEN_GAMES_CENTER
				&& homeActivityAction != HomeActivityAction.OPEN_REWARDS && homeActivityAction != HomeActivityAction.OPEN_SWEEPSTAKES && homeActivityAction != HomeActivityAction.OPEN_GIFT_CARD_CATALOG
				&& homeActivityAction != HomeActivityAction.OPEN_LEADERBOARD_HUB && homeActivityAction != HomeActivityAction.OPEN_OFFER_WALLS) {
			handled = true;
		}
		return handled;
	}

	void selectMenuItem(int menuItemIndex) {
		if (menuItemIndex < 0) {
			return;
		}
		// Both the bar and the drawer are updated so the two stay on the same item; a negative
		// index leaves both unchanged.
		mBottomNavigationView.selectMenuItem(menuItemIndex);
		mNavigationDrawerController.selectDrawerItem(menuItemIndex);
	}

	void setHomeActivityInitialized(String logMessage) {
		PerkLogger.d(LOG_TAG, logMessage);
		mInitializing = false;
	}

	private HomeActivityAction getHomeActivityAction(Intent intent) {
		HomeActivityAction homeActivityAction = null;
		Uri intentUri = intent.getData();
		// Only URIs with scheme "perk" and host "viggle" are matched by path; any other intent
		// falls back to its action string, and an empty action gives null.
		if (intentUri != null && "perk".equals(intentUri.getScheme()) && "viggle".equals(intentUri.getHost())) {
			homeActivityAction = getHomeActivityActionFromUrl(intent, intentUri);
		}
		else {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				homeActivityAction = HomeActivityAction.getHomeActivityActionFromType(action);
			}
		}
		return homeActivityAction;
	}

	private HomeActivityAction getHomeActivityActionFromUrl(Intent intent, Uri intentUri) {
		HomeActivityAction action;
		String path = intentUri.getPath();
		if (TextUtils.isEmpty(path)) {
			PerkLogger.logError(LOG_TAG, "Path is not mentioned in the intent URL that has requested for opening Viggle application");
			return null;
		}
		switch (path) {
			case "/checkin":
				action = HomeActivityAction.CHECK_IN;
				break;
			case "/bonus_shows":
				action = HomeActivityAction.OPEN_BONUS_SHOWS;
				break;
			case "/rewards":
				action = HomeActivityAction.OPEN_REWARDS;
				break;
			case "/reward_details":
				String rewardUuid = intentUri.getQueryParameter("uuid");
				if (TextUtils.isEmpty(rewardUuid)) {
					PerkLogger.logError(LOG_TAG, "Reward ID is not provided for opening reward details page");
					return null;
				}
				intent.putExtra("reward_uuid", rewardUuid);
				action = HomeActivityAction.OPEN_REWARDS_DETAILS;
				break;
			case "/show":
				String tmsID = intentUri.getQueryParameter("tms_id");
				if (TextUtils.isEmpty(tmsID)) {
					PerkLogger.logError(LOG_TAG, "TMS ID is not provided for opening show page");
					return null;
				}
				intent.putExtra("tms_id", tmsID);
				action = HomeActivityAction.OPEN_SHOW_PAGE;
				break;
			case "/games":
				action = HomeActivityAction.OPEN_GAMES_CENTER;
				break;
			case "/sweepstakes":
				action = HomeActivityAction.OPEN_SWEEPSTAKES;
				break;
			case "/order_perk_plastik":
				action = HomeActivityAction.ORDER_PERK_PLASTIK;
				break;
			case "/invite_friends":
				action = HomeActivityAction.INVITE_FRIENDS;
				break;
			case "/gift_card_catalog":
				action = HomeActivityAction.OPEN_GIFT_CARD_CATALOG;
				break;
			case "/leaderboards":
				action = HomeActivityAction.OPEN_LEADERBOARD_HUB;
				break;
			case "/offer_walls":
				action = HomeActivityAction.OPEN_OFFER_WALLS;
				break;
			default:
				PerkLogger.logError(LOG_TAG, "Path is not supported for opening Viggle application: " + path);
				return null;
		}
		return action;
	}

	/**
	 * The handler must exist before the home fragment opens and before it listens to the back
	 * stack. If the activity is paused, item selection waits for onResume. An app already in the
	 * foreground runs UPDATE_APPLICATION with the next-action flag set; otherwise the launch
	 * intent is tried first, and only if it is not handled does the exchange-points dialog run.
	 */
	private void initializeActivity(boolean isInForegroundFromBeforeFirstLaunch) {
		mHomeActivityActionHandler = new HomeActivityActionHandler(this);

		mHomeActivityActionHandler.openHomeFragment(this, false);
		getSupportFragmentManager().addOnBackStackChangedListener(mHomeActivityActionHandler);

		mNavigationDrawerController = new NavigationDrawerController(this, this);

		if (!isPaused()) {
			mHomeActivityActionHandler.selectItem(this);
			mNavigationDrawerController.syncState();
		}

		AppsaholicSDKInterface.INSTANCE.initialize(this);
		FyberSDKInterface.INSTANCE.init(this, PerkUserController.INSTANCE.getPerkUserUUID(this));
		// Prefetch Video Ads
		AdController.INSTANCE.prefetchTPANsAd(this, TPANAdCategory.REWARDED_VIDEO);
		// Check if application was already running before the first launch
		if(isInForegroundFromBeforeFirstLaunch) {
			// Application is already running in foreground, run the update application action
			mHomeActivityActionHandler.executeAction(this, HomeActivityAction.UPDATE_APPLICATION, true);
		} else {
			// Check if intent should be handled instead of doing application updates at first launch
			if (handleIntent(getIntent())) {
				setHomeActivityInitialized("Intent action is handled, that's why home activity is initialized");
			} else {
				mHomeActivityActionHandler.executeAction(this, HomeActivityAction.SHOW_EXCHANGE_VIGGLE_POINTS_DIALOG, true);
			}
		}
	}

	private boolean logOutIfUserSessionIsNotValid() {
		boolean isLoggedOut = false;
		// A missing session and a session without an access token are both treated as logged out.
		AuthenticatedSession authenticatedSession = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(this);
		if (authenticatedSession == null) {
			// The LOG_OUT action runs directly from the enum because the action handler is not
			// created yet when onCreate calls this.
			HomeActivityAction.LOG_OUT.executableAction.execute(this);
			isLoggedOut = true;
		} else if (TextUtils.isEmpty(authenticatedSession.getAccessToken())) {
			// Log out if there is no access token associated with current authentication session
			HomeActivityAction.LOG_OUT.executableAction.execute(this);
			isLoggedOut = true;
		}
		return isLoggedOut;
	}

	/**
	 * Returning true lets the bottom bar show the tapped item as selected; unmapped ids return
	 * false and leave the selection as it was. Check-in is sent on its own path so the referrer
	 * tells bar taps apart from drawer taps.
	 */
	private boolean performMenuItemAction(MenuItem item, CheckinController.CheckinReferrer checkinReferrer) {
		int selectedItemId = item.getItemId();
		HomeActivityAction homeActivityAction = HomeActivityAction.getHomeActivityActionFromMenuItem(selectedItemId);
		if(homeActivityAction == null) {
			PerkLogger.logError(LOG_TAG, "Home activity action cannot be found for menu item.");
			return false;
		}
		switch (homeActivityAction) {
			case CHECK_IN:
				mHomeActivityActionHandler.checkin(this, checkinReferrer);
				break;
			default:
				mHomeActivityActionHandler.executeAction(this, homeActivityAction, false);
				break;
		}
		return true;
	}
}
