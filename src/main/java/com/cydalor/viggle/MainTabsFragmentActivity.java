package com.cydalor.viggle;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydalor.viggle.analytics.AnalyticsConstants;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.CheckinFromShowPageDialog;
import com.cydalor.viggle.dialogs.PointsDialog;
import com.cydalor.viggle.dialogs.ReminderAlertDialog;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.LatestCheckinInfo;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.ShowImage;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.AppNotificationSettingsUtil;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.CurrentCheckinManager;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.Macros;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the main screen of the app.
 */
public class MainTabsFragmentActivity extends ViggleBaseActivity implements
        TabHost.OnTabChangeListener,  AnalyticsConstants {

    /**
     * Used as the log tag for every message from this screen.
     */
    public static String TAG = "MainTabsFragmentActivity";

    // Tab tags and labels
    public static String WHATS_ON_TAB_TXT = "WHAT'S ON";
    public static String CHECK_IN_TAB_TXT = "CHECK IN";
    public static String REWARDS_TAB_TXT = "REWARDS";

    public static final String LOG_OUT_KEY = "LogOut";
    /**
     * Category that processChickletData looks for among a show's images; the comparison is exact
     * and case-sensitive.
     */
    public static String CHICKLET_IMAGE_CATEGORY = "Program Logo";

    // Holds ref. to all 3 tab fragments.
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    /**
     * Tab whose fragment is attached now. Set by the first onTabChanged call in initialiseTabHost,
     * so later code reads mLastTab.fragment without a null check.
     */
    private TabInfo mLastTab = null;

    // Instance Vars
    private TabHost mTabHost;
    private TextView mNumPointsTv;
    private String mProfileImageUrl;

    /**
     * Intent waiting for handleIntent in the next onResume. It is cleared there, so each intent is
     * acted on only once.
     */
    private Intent currentIntent;

    private ReminderAlertDialog reminderDialog;

    private PointsDialog pointsDialog;

    private CheckinFromShowPageDialog checkinFromShowPageDialog;
    /* The chicklet image displayed in the top right. */
    private ImageView chicklet;
    /* The container layout for the chicklet.*/
    private FrameLayout chickletLayout;

    /* This listener triggers when the network connectivity status has changed. */
    private NetworkStateReceiver.NetworkStateListener networkStateListener = new NetworkStateReceiver.NetworkStateListener() {
        @Override
        public void onNetworkConnectionAcquired() {
            // When we acquire a connection we update the user profile and the chicklet.
            setupScreenWithUserProfile();
        }

        @Override
        public void onNetworkConnectionLost() {
            // If we don't have a connection nothing happens to the chicklet.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistered in onDestroy. Registering before any view exists means the listener must be
        // able to fire before onCreate has finished.
        NetworkStateReceiver.register(this, networkStateListener);
        ViggleApp.isInDirecTvRegistraionProcess = false;

        setContentView(R.layout.main_tabs_layout);
        // The tabs must exist before the saved tab tag below can be selected.
        initialiseTabHost(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after the change listener is attached, so this selection also swaps the
            // fragment through onTabChanged.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        mNumPointsTv = (TextView) findViewById(R.id.num_points);
        TextView pointsLabel = (TextView) findViewById(R.id.points_txt);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.profile_stuff_layout);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 is used for every profile launch from this screen.
                startActivityForResult(new Intent(getApplicationContext(),
                        MyProfileActivity.class), 1);
            }
        });

        // The chicklet
        chickletLayout = (FrameLayout)findViewById(R.id.chicklet_layout);
        chicklet = (ImageView)findViewById(R.id.chicklet);
        chicklet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the checked-in program id, set by setChickletImage. While it is
                // null, taps do nothing.
                if (chicklet.getTag() != null) {
                    String programId = (String)chicklet.getTag();
                    Intent i = new Intent(getApplicationContext(), ShowPageActivity.class);
                    i.putExtra("programId", programId);
                    startActivity(i);
                }
            }
        });
        // Start with the logo showing until a live check-in is found.
        setChickletImage(null, null, false);

        // get selected option from search intents
        if (savedInstanceState == null) {
            currentIntent = getIntent();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ViggleLog.d(TAG, "aclifecycle -- onNewIntent() 1.0");
        // Replaces any intent not yet handled; only the newest is acted on in onResume.
        currentIntent = intent;
    }

    /**
     * Helper Method to Handle Intents passed to this class.
     * 
     * @param intent
     */
    private void handleIntent(Intent intent) {

        ViggleLog.d(TAG, "handleIntent() 1.0");
        // Only the first matching branch runs, so an intent carrying several of these extras is
        // handled by the earliest check.
        if (intent != null && intent.getExtras() != null) {
            ViggleLog.d(TAG, "handleIntent() 1.1");
            if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                // onTabChanged attaches the fragment synchronously, so tInfo.fragment is set and
                // attached before it is used below.
                onTabChanged(WHATS_ON_TAB_TXT);
                TabInfo tInfo = mapTabInfo.get(WHATS_ON_TAB_TXT);

                WhatsOnTabFragment f = (WhatsOnTabFragment) tInfo.fragment;
                // Index 2 is the search view in the dropdown list
                f.onDropDownItemSelected(2);
                f.setSearchText(query);

            } else if (StringUtils.isNotBlank(intent.getExtras().getString(
                    ReminderManager.EXTRA_KEY_TMS_ID))) {
                String guid = intent.getExtras().getString(ReminderManager.EXTRA_KEY_TMS_ID);

                /* Get the broadcast data for the guid */

                BroadcastDetails reminder = ReminderManager.INSTANCE.getNextBroadcast(getApplicationContext(), guid);
                BroadcastData bd = reminder != null ? new BroadcastData(reminder) : null;

                if (bd != null) {

                    // Construct the alert message.
                    String msg = String
                            .format(
                                    "The %s is on now.  Check into %s on %s (Ch. %s) at xTime",
                                    bd.getProgramTitle(), bd.getProgramTitle(), bd.getNetworkName(),
                                    bd.getChannel());
                    reminderDialog = ReminderAlertDialog.newInstance();
                    reminderDialog.setBroadcastData(bd);
                    // The second argument of show is the fragment manager tag, so the formatted
                    // message is used here as that tag.
                    reminderDialog.show(getSupportFragmentManager(), msg);

                    ViggleLog.d(TAG, "msg = " + msg);
                    ViggleLog.d(TAG, "air date raw = " + bd.getAirDateTimeRaw());
                }

            } else if (StringUtils.isNotBlank(intent.getStringExtra(MainTabsFragmentActivity.LOG_OUT_KEY))) {
                // Send user to the welcome screen
                Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
                startActivity(welcomeIntent);
                // The welcome screen replaces this one; finish stops back navigation returning
                // here.
                finish();

            } else if (intent.getExtras().containsKey("EXTRA_TRY_AGAIN_FLAG")) {

                // Try check in process again
                onTabChanged(CHECK_IN_TAB_TXT);
                // After onTabChanged(CHECK_IN_TAB_TXT), mLastTab is the check-in tab, so the cast
                // holds.
                CheckInTabFragment checkInTabFragment = (CheckInTabFragment) mLastTab.fragment;
                checkInTabFragment.startCheckinProcess(null, true);

            } else if (intent.getExtras().containsKey("payload")) {
                ViggleLog.d(TAG, "intent handling --- payload detected");
                PointsNotificationPayload payload = (PointsNotificationPayload) intent.getExtras()
                        .getSerializable("payload");
                // A "payload" key with a null value shows no dialog.
                if (payload != null) {
                    ViggleLog.d(TAG, "hkc2dm -> action  = " + payload.getAction());
                    ViggleLog.d(TAG, "hkc2dm -> subtite = " + payload.getSubTitleText());

                    pointsDialog = PointsDialog.newInstance();
                    pointsDialog.setPayload(payload);
                    pointsDialog.show(getSupportFragmentManager(), "PointsNotificationPayload_TAG");

                }

            } else if (intent.getExtras().containsKey("EXTRA_BROADCAST_DATA")) {
                BroadcastData broadcastData = (BroadcastData) intent.getExtras().getSerializable("EXTRA_BROADCAST_DATA");

                // Take the user to the checkin tab
                onTabChanged(CHECK_IN_TAB_TXT);
                CheckInTabFragment f = (CheckInTabFragment) mLastTab.fragment;

                // Build the checkin program dialog
                checkinFromShowPageDialog  = CheckinFromShowPageDialog.newInstance();
                checkinFromShowPageDialog.setBroadcastData(broadcastData);
                // The dialog's button runs the check-in tab's own handler, so the check-in tab is
                // selected first.
                checkinFromShowPageDialog.setButtonClickListener(f.getCheckInButtonClickedListener(getGoogleAnalytics()));

                // Show the dialog
                checkinFromShowPageDialog.show(getSupportFragmentManager(), "CheckinFromShowPageDialog-TAG");

            }

        } else {
            ViggleLog.d(TAG, "NO INTENT EXTRAS FOUND MAN");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ViggleLog.d(TAG, "aclifecycle - onResume()");

        // onStart has already cleared the user data, so this fetch follows that clear on every
        // visible start.
        setupScreenWithUserProfile();

        if (currentIntent != null) {
            handleIntent(currentIntent);
        }

        // reset it if possible
        currentIntent = null;

        // Start-up switches in Macros; the 3rd Rock search takes priority over opening the
        // profile.
        if (Macros.isOpen3rdRockAtStart) {
            onTabChanged(WHATS_ON_TAB_TXT);
            TabInfo tInfo = mapTabInfo.get(WHATS_ON_TAB_TXT);
            WhatsOnTabFragment f = (WhatsOnTabFragment) tInfo.fragment;
            // Index 2 is the search view in the dropdown list
            f.onDropDownItemSelected(2);
            f.setSearchText("3rd rock");
        } else if (Macros.isOpenProfileAtStart) {
            startActivityForResult(new Intent(getApplicationContext(),
                    MyProfileActivity.class), 1);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before onResume on every start, ahead of the profile fetch in
        // setupScreenWithUserProfile.
        UserManager.clearUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViggleLog.d(TAG, "aclifecycle - onDestroy()");
        NetworkStateReceiver.unregisterActivity(this);
    }

    @Override
    public void onBackPressed() {

        // While a check-in is running, back cancels it and the screen stays open.
        if (isCheckingIn()) {
            // If the user is pressing back while checking in we take the
            // back press as a 'cancel check in'
            cancelCheckIn();
        } else {

            // If the user has indicated they want to be notified when they leave the app
            if (AppNotificationSettingsUtil.getNotifyOnSLeavingViggle(this)) {
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you would like to exit?")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainTabsFragmentActivity.this.finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            } else {
                // If the user does not want to be notified act as normal
                super.onBackPressed();
            }
        }

    }

    private boolean isCheckingIn() {
        // The tag check comes first, so other tabs' fragments are never cast to
        // CheckInTabFragment.
        return mLastTab.tag.equals(CHECK_IN_TAB_TXT)
                && ((CheckInTabFragment) mLastTab.fragment).isCheckingIn();
    }

    private void cancelCheckIn() {
        ((CheckInTabFragment) mLastTab.fragment).cancelCheckIn();
    }

    /**
     * Helper method to get the user info and update the titlebar and the
     * chicklet.
     */
    private void setupScreenWithUserProfile() {

        // Grab the user data and update the user profile
        UserManager.getUser(this, new UserListener(){

            @Override
            public void userUnavailable() {
                // Do nothing
            }

            @Override
            public void onUserAvailable(User user) {
                if (user != null) {
                    setupTitlebar(user);

                    ViggleLog.d(TAG, "Profile: " + user.getProfilePhoto());

                    /* Grab the latest checkin info and update the chicklet.*/

                    if (user.getLatestCheckinInfo() != null) {

                        // -1 marks a missing timestamp and is treated as expired.
                        long endDateTime = -1;

                        if (StringUtils.isNotBlank(user.getLatestCheckinInfo().getExpirationTimestamp())) {
                            // The timestamp is compared with System.currentTimeMillis, so it is
                            // epoch milliseconds. A non-numeric value throws
                            // NumberFormatException.
                            endDateTime = Long.parseLong(user.getLatestCheckinInfo().getExpirationTimestamp());
                        }

                        /* If the check in has an expiration date that has not yet passed we send the request for
                         * the checked in show details. */

                        if (endDateTime != -1 && System.currentTimeMillis() <= endDateTime) {
                            sendRequestGetShowDetailsForLatestCheckedin(user.getLatestCheckinInfo());
                        } else {
                            // If the checkin has expired make sure the chicklet is not being shown
                            setChickletImage(null, null, false);
                        }
                    }
                } else {
                    ViggleLog.w(TAG, "WARNING: The user data received is null.");
                }
            }
        });
    }

    /**
     * This method is responsible for starting the process of retrieving the
     * show details for the latest check in.
     * @param latestCheckinInfo The latest checkin information.
     */
    private void sendRequestGetShowDetailsForLatestCheckedin(final LatestCheckinInfo latestCheckinInfo) {

        // Checked again here because the error recovery callback calls this method directly,
        // possibly after a delay.
        if (!invalidCheckinInfo(latestCheckinInfo)) {

            // Retrieve the expiration time
            Long expirationTime = Long.parseLong(latestCheckinInfo.getExpirationTimestamp());

            // Expired by the time of this call means no request; the chicklet is left unchanged.
            if (expirationTime > System.currentTimeMillis()) {
                ApiRequest showDetailsApi = new ApiRequest();
                showDetailsApi.setRequestUrl(BootstrapUtil.getShowDetailURL());
                showDetailsApi.getParams().put("program_id", latestCheckinInfo.getProgramId());

                ApiDownloadManager.scheduleApiRequest(showDetailsApi, this,
                        generateCheckedInShowDetailsApiRequestListener(latestCheckinInfo));
            }
        }
    }

    /**
     * This method checks to make sure we have all the info needed to make a
     * show details request.
     *
     * @param latestCheckinInfo The latest check in information.
     * @return True if and only if the information needed is incomplete.
     */
    private boolean invalidCheckinInfo(LatestCheckinInfo latestCheckinInfo) {
        // Blank (null, empty or whitespace) expiration or program id makes the info unusable.
        return latestCheckinInfo == null
                || StringUtils.isBlank(latestCheckinInfo.getExpirationTimestamp())
                || StringUtils.isBlank(latestCheckinInfo.getProgramId());
    }

    /**
     * This method generates the listener callback for an api request for show details.
     * @param latestCheckinInfo The latest checkin information.
     * @return The listener for the show details request.
     */
    private ApiRequestListener generateCheckedInShowDetailsApiRequestListener(final LatestCheckinInfo latestCheckinInfo) {

        // Retrieve the expiration time from the check in info
        final Long expirationTime = Long.parseLong(latestCheckinInfo.getExpirationTimestamp());

        return new ApiRequestListener() {

            @Override
            public void onDataAvailable(ResponseWrapper responseWrapper) {
                processChickletData(responseWrapper, latestCheckinInfo, expirationTime);
            }

            @Override
            public void onApiRequestError(List<ResponseError> errors) {
                ErrorDialogUtil.handleNetworkErrorAndDialogs(
                        MainTabsFragmentActivity.this, errors,
                        new ErrorDialogUtil.ErrorDialogUtilInterface() {

                            @Override
                            public void recoveredSuccessfullyFromError() {

                                // Retries the whole request, including the expiry check, so a
                                // check-in that expired during recovery is not fetched.
                                sendRequestGetShowDetailsForLatestCheckedin(latestCheckinInfo);
                            }
                        });
            }

            @Override
            public boolean isListeningForRequest(String uid) {
                // This listener claims no request uid.
                return false;
            }
        };

    }

    /**
     * This method processes the chicklet data and updates the UI accordingly.
     * @param responseWrapper The response wrapper from the api request.
     * @param latestCheckinInfo The latest checkin info.
     * @param expirationTime The expiration time of the checkin.
     */
    private void processChickletData(ResponseWrapper responseWrapper,
                                     LatestCheckinInfo latestCheckinInfo,
                                     Long expirationTime) {


        // The show-details endpoint is expected to return ShowDetails; any other data type fails
        // this cast.
        ShowDetails showDetails = (ShowDetails) responseWrapper.getData();

        if (showDetails != null) {
            // We have the latest check in information. Here we can update the titlebar.
            CurrentCheckinManager.setCurrentlyCheckedInProgram(latestCheckinInfo.getProgramId(),
                    expirationTime);

            String currentlyCheckinProgramId = CurrentCheckinManager.getCurrentlyCheckedInProgram();
            if (showDetails != null) {
                if (showDetails.getProgramData() == null
                        || showDetails.getProgramData().getImages() == null
                        || showDetails.getProgramData().getImages().size() <= 0) {
                    // If the program has no images we can just use the default chicklet image
                    setChickletImage(null, currentlyCheckinProgramId, true);
                } else {
                    // Make sure we look for the correct image for the chicklet
                    ShowImage theImage = showDetails.getProgramData().getImages().get(0);
                    for (ShowImage img: showDetails.getProgramData().getImages()) {
                        if (StringUtils.equals(CHICKLET_IMAGE_CATEGORY, img.getCategory())) {
                            theImage = img;
                            break;
                        }
                    }

                    // Update the image for the chicklet
                    setChickletImage(theImage.getUri(), currentlyCheckinProgramId, true);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ViggleLog.d(TAG, "aclifecycle - onSaveInstanceState()");
        // Restored in onCreate after the tab host is rebuilt.
        outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
                                                                // selected
        super.onSaveInstanceState(outState);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // // Tab Content Fragment Navigation Code
    // ///////////////////////////////////////////////////////////////////////////////
    private void initialiseTabHost(Bundle args) {

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        ViggleLog.d(TAG, "Initializing tab host");
        // Whats On Tab
        TabInfo tabInfo = null;

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(WHATS_ON_TAB_TXT).setIndicator(createTabView(mTabHost.getContext(), R.layout.tab_main,
                        R.drawable.tab_background_0, WHATS_ON_TAB_TXT,
                        R.drawable.icn_main_nav_tab_whatson));

        addTab(this, mTabHost, tabSpec, (tabInfo = new TabInfo(WHATS_ON_TAB_TXT, WhatsOnTabFragment.class, args)));
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // Check In Tab
        tabSpec = mTabHost.newTabSpec(CHECK_IN_TAB_TXT).setIndicator(createTabView(mTabHost.getContext(), R.layout.tab_main,
                        R.drawable.tab_background_1, CHECK_IN_TAB_TXT,
                        R.drawable.icn_main_nav_tab_checkin));
        addTab(this, mTabHost, tabSpec, (tabInfo = new TabInfo(CHECK_IN_TAB_TXT, CheckInTabFragment.class, args)));
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // Rewards Tab
        tabSpec = mTabHost.newTabSpec(REWARDS_TAB_TXT).setIndicator(createTabView(mTabHost.getContext(), R.layout.tab_main,
                        R.drawable.tab_background_2, REWARDS_TAB_TXT,
                        R.drawable.icn_main_nav_tab_rewards));
        addTab(this, mTabHost, tabSpec, (tabInfo = new TabInfo(REWARDS_TAB_TXT, RewardsTabFragment.class, args)));
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // Called while no change listener is attached, so its setCurrentTab call does not run
        // onTabChanged a second time. The listener is attached last for the same reason.
        onTabChanged(CHECK_IN_TAB_TXT);
        mTabHost.setCurrentTabByTag(CHECK_IN_TAB_TXT);
        mTabHost.setOnTabChangedListener(this);
    }

    public static View createTabView(final Context context, int tabLayoutId, int tabDrawableId, String text, int imgId) {
        View view = LayoutInflater.from(context).inflate(tabLayoutId, null);

        LinearLayout llTabRoot = (LinearLayout) view.findViewById(R.id.llTabRoot);
        llTabRoot.setBackgroundResource(tabDrawableId);

        ImageView imgv = (ImageView) view.findViewById(R.id.menu_icon);
        if (imgv != null) {
            // An id of 0 or less hides the icon, leaving a text-only tab.
            if (imgId > 0) {
                imgv.setImageResource(imgId);
            } else {
                imgv.setVisibility(View.GONE);
            }
        }

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Gives each tab an empty zero-size view. The visible content is the fragment placed in
     * R.id.realtabcontent by onTabChanged.
     */
    public static class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private static void addTab(MainTabsFragmentActivity activity, TabHost tabHost,
            TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(new TabFactory(activity));
        String tag = tabSpec.getTag();

        // These checks come after the spec already holds a TabFactory built from activity.
        if (activity == null)
            throw new RuntimeException("The activity is null.");

        if (activity.getSupportFragmentManager() == null)
            throw new RuntimeException("The support fragment manager is null");

        if (tabInfo == null)
            throw new RuntimeException("The tab info is null.");

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state. If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(tabInfo.fragment);
            // Allows the commit after state is saved; executePendingTransactions applies the
            // detach before the tab is added.
            ft.commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }

        tabHost.addTab(tabSpec);
    }

    private class TabInfo {
        private String tag;
        @SuppressWarnings("rawtypes")
        private Class clss;
        private Bundle args;
        /**
         * Null until the tab is first shown or a fragment is restored by addTab; after that it is
         * reused through detach and attach.
         */
        private Fragment fragment;

        @SuppressWarnings("rawtypes")
        TabInfo(String tag, Class clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }

    }

    @Override
    public void onTabChanged(String tag) {
        // An unknown tag yields null: the old fragment is detached, nothing is attached and
        // mLastTab becomes null.
        TabInfo newTab = mapTabInfo.get(tag);
        // Reselecting the current tab does nothing, including the analytics event below.
        if (mLastTab != newTab) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                if (mLastTab.fragment != null) {
                    ft.detach(mLastTab.fragment);
                }
            }
            if (newTab != null) {
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(this,
                            newTab.clss.getName(), newTab.args);
                    // Added under the tab's tag so addTab can find it after the activity is
                    // recreated.
                    ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }

            mLastTab = newTab;
            ft.commitAllowingStateLoss();
            // Applied at once so callers can use mLastTab.fragment straight after this call.
            getSupportFragmentManager().executePendingTransactions();

            // Keeps the tab strip in step when the change came from code rather than a tab tap.
            if (tag.equals(WHATS_ON_TAB_TXT)) {
                mTabHost.setCurrentTab(0);
            } else if (tag.equals(CHECK_IN_TAB_TXT)) {
                mTabHost.setCurrentTab(1);
            } else if (tag.equals(REWARDS_TAB_TXT)) {
                mTabHost.setCurrentTab(2);
                // Google Analytics rewards screen view event
                getGoogleAnalytics().logEvent("Rewards", "RewardsHome.Page", "ScreenView", null);
            }
        }
    }

    private void setupTitlebar(String totalPoints, String profileImageUrl) {

        // points
        if (StringUtils.isNotBlank(totalPoints)) {
            // Formatted for the default locale; in a US locale "12345" shows as "12,345". A blank
            // value keeps the last shown total, and a non-integer throws NumberFormatException.
            mNumPointsTv.setText(NumberFormat.getInstance().format(
                    Integer.parseInt(totalPoints)));
        }

        // profile image url
        mProfileImageUrl = profileImageUrl;

        setImage(mProfileImageUrl);
    }

    private void setupTitlebar(final User user) {

        String points = null;

        // Either level can be null; null points leave the shown total unchanged.
        if (user.getPoints() != null && user.getPoints().getTotalPoints() != null) {
            points = user.getPoints().getTotalPoints();
        }

        String profileImage = null;

        if (user.getProfilePhoto() != null) {
            profileImage = user.getProfilePhoto();
        }

        setupTitlebar(points, profileImage);
    }

    private void setImage(String url) {
        ImageView profilePhoto = (ImageView) findViewById(R.id.prof_photo);

        // R.drawable.profile_placeholder is passed as the placeholder image for this load.
        getImageFetchingLifecycle().loadImage(profilePhoto,
                url,
                R.drawable.profile_placeholder);
    }

    /**
     * This method updates the chicklet image that will be displayed in the top
     * titlebar.
     *
     * @param url
     *            The url of the chicklet image.
     * @param programId
     *            The program id attached to this chicklet.
     * @param show
     *            Whether the chicklet is shown instead of the default logo.
     */
    private void setChickletImage(String url, String programId, boolean show) {
        ViggleLog.d(TAG, "setChickletImage() url  = " + url);
        ViggleLog.d(TAG, "setChickletImage() show = " + show + "\n\n");

        View logo = findViewById(R.id.logo);

        if (show) {
            // The chicklet and the logo share the spot; exactly one of them is visible.
            logo.setVisibility(View.GONE);
            chicklet.setTag(programId);
            chickletLayout.setVisibility(View.VISIBLE);
            getImageFetchingLifecycle().loadImage(chicklet,
                    url,
                    R.drawable.showpage_image_placeholder);
        } else {
            logo.setVisibility(View.VISIBLE);
            // The tag keeps its old program id, but the hidden layout cannot be tapped.
            chickletLayout.setVisibility(View.GONE);
        }
    }

    public void refreshTitlebar(User user) {
        // A null user leaves the title bar unchanged.
        if (user != null) {
            setupTitlebar(user);
        }
    }
}
