/*
 * Shows a profile page for the signed-in user or, when a non-blank friend GUID arrives as an
 * Intent extra, for that friend. onCreate wires the views, loads the header data (a profile API
 * request for a friend, UserManager for the own profile) and picks the first list to show.
 * setProfileItem is the hub: it switches the one shared MyProfileAdapter to a ProfileItemType and
 * sends a request only while the adapter is empty. Responses go through processResponse, which
 * appends data to the adapter according to the data's runtime type; a Likes response starts one
 * show-detail request per like. Scrolling to the end of the list while idle fetches the next page
 * of check-in or points history, using request counters and the lastCreatedAt cursor. Navigation
 * rows and friend rows start a new instance of this activity with extras instead of changing this
 * one.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.adapters.MyProfileAdapter;
import com.cydalor.viggle.adapters.MyProfileAdapter.ProfileItemType;
import com.cydalor.viggle.analytics.AnalyticsConstants;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controls.DropDownMenu;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.CheckinHistories;
import com.cydalor.viggle.model.CheckinHistory;
import com.cydalor.viggle.model.Friend;
import com.cydalor.viggle.model.Friends;
import com.cydalor.viggle.model.Like;
import com.cydalor.viggle.model.LikesResponse;
import com.cydalor.viggle.model.RedeemedReward;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.RewardsRedeemed;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.Transaction;
import com.cydalor.viggle.model.TransactionCollection;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.preferences.PrefActivity;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ImageUtils;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import com.cydalor.viggle.util.CustomFont;

/**
 * The Activity responsible for the "My Profile" functionality, for the current user or a friend.
 */
public class MyProfileActivity extends ViggleBaseActivity implements AnalyticsConstants, DropDownListener {

    /**
     * Tag passed to every ViggleLog call in this class.
     */
    public static String TAG = MyProfileActivity.class.getSimpleName();

    /**
     * Intent extra holding a friend's GUID; when it is set and not blank, sendRequest adds it as
     * user_guid to the request and the page shows that friend's data.
     */
    public static final String EXTRA_KEY_FRIEND_USER_GUID = "EXTRA_KEY_FRIEND_USER_GUID";
    /**
     * Intent extra holding a ProfileItemType constant name; onCreate passes it to
     * ProfileItemType.valueOf, so it must match a constant exactly or valueOf throws
     * IllegalArgumentException.
     */
    public static final String EXTRA_KEY_PROFILE_ITEM_TYPE = "EXTRA_KEY_PROFILE_ITEM_TYPE";
    
    public static final String ADAPTER_MODE_LIKES     = "LikesMode";
    public static final String ADAPTER_MODE_REMINDERS = "RemindersMode";
    
    /**
     * Request codes for startActivityForResult; onActivityResult compares requestCode with these
     * two to tell a gallery pick from a camera capture, so they must stay distinct.
     */
    private static final int SELECT_PICTURE = 0x80;
    private static final int TAKE_PICTURE  = 0x100;

    /**
     * Mirrors the drop-down rows: positions 0, 1 and 2 map to MY_SHOWS, LIKES and REMINDERS in
     * onDropDownItemSelected and setupDropdown.
     */
    public enum WhatsOnDropDownState { MY_SHOWS, LIKES, REMINDERS }
    /**
     * setProfileItem changes this only for the three drop-down item types, so showing points or
     * rewards history keeps the previous value.
     */
    private WhatsOnDropDownState dropDownState = WhatsOnDropDownState.MY_SHOWS;
    
    private TextView txtPoints;
    private TextView txtMyProfileTitle;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private ImageView imgUser;
    private TextView txtNoEntry;
    private ProgressBar pbLoading;
    private ImageView imgNoEntry;
    private TextView txtCheckDetail;
    private LinearLayout llContent;
    private LinearLayout llContext;

    /**
     * One adapter serves every profile item type; its mode decides which list is shown, and its
     * size decides whether setProfileItem fetches data.
     */
    private MyProfileAdapter m_adapter;
    private LinearLayout dropDownListLayout;
    private DropDownMenu dropDownMenu;

    /**
     * createdAt of the last transaction received; sendRequest sends it as created_at on later
     * points-history requests to fetch the next page.
     */
    private String lastCreatedAt;
    /**
     * Stays null for the own profile; set in onCreate from EXTRA_KEY_FRIEND_USER_GUID.
     */
    private String friendUserGuid;

    /**
     * onCreate puts the placeholder image in place only while this is false; it becomes true once
     * a camera picture has been applied.
     */
    private boolean pictureJustSet = false;

    /**
     * Gets called when this activity is first created.
     * 
     * @param savedInstanceState Bundle object which passes data between certain lifecycle events
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_page);

        // view to manage all items within the "fake dropdown"
        dropDownListLayout = (LinearLayout) findViewById(R.id.list_drop_down);

        // get a reference to the "PROFILE IMAGE" ImageView object within this layout
        imgUser = (ImageView) findViewById(R.id.imgUser);

        // title of the selected profile item
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        // "My Profile" heading
        txtMyProfileTitle = (TextView) findViewById(R.id.txtMyProfileTitle);
        
        // the user's display name, shown below the heading
        txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        // A null subtitle leaves txtSubTitle's layout text as it is until setLabels supplies the
        // display name.
        setProfileTitle("My Profile", null);

        // set typeface and font size of user's available POINTS on this layout
        txtPoints = (TextView) findViewById(R.id.txtPoints);
        txtPoints.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BOOK));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens denser than DENSITY_HIGH (240 dpi) get 48sp, e.g. a 320 dpi screen; a 240 dpi
        // screen is not greater and gets 36sp.
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) {
            txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        } else {
            txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        }

        // "NO ENTRY" string
        txtNoEntry = (TextView) findViewById(R.id.txtNoEntry);

        // large spinning animation used when content is being fetched from the server
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // image shown when the selected list has no entries
        imgNoEntry = (ImageView) findViewById(R.id.imgNoEntry);

        // label text appearing over an hyperlink, which loads a web browser with help info
        txtCheckDetail = (TextView) findViewById(R.id.txtCheckDetail);

        // content wrapping the drop-down and the list of the selected item
        llContent = (LinearLayout) findViewById(R.id.llContent);

        // portion of layout containing the navigation items
        llContext = (LinearLayout) findViewById(R.id.llContext);

        // display the large spinning animation, since a reinitialization of the main UI elements 
        // has just occurred
        setSpinnerVisible(true);

        // handles displaying the Preferences page, when its corresponding button is pressed
        final ImageButton settingsButton = (ImageButton) findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intentInvite = new Intent(getApplicationContext(), PrefActivity.class);
                // onActivityResult only acts on SELECT_PICTURE and TAKE_PICTURE, so the result for
                // request code 1 just reaches super.
                startActivityForResult(intentInvite, 1);
            }
        });

        // handles displaying the "POINTS" page, when its corresponding button is pressed
        LinearLayout llPoints = (LinearLayout) findViewById(R.id.llPoints);
        llPoints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens points history in place; forceUpdate reruns the setup even when
                // POINTS_HISTORY is already the adapter's mode.
                setProfileItem(ProfileItemType.POINTS_HISTORY, true);
            }
        });
        
        // The GUID is read only when an extras bundle exists and the value is not blank; otherwise
        // friendUserGuid stays null and the page shows the own profile.
        if (getIntent() != null && getIntent().getExtras() != null
                && StringUtils.isNotBlank(getIntent().getStringExtra(EXTRA_KEY_FRIEND_USER_GUID))) {
            friendUserGuid = getIntent().getStringExtra(EXTRA_KEY_FRIEND_USER_GUID);
        }

        // The adapter must exist before any setProfileItem call below, since that method reads and
        // sets its mode.
        m_adapter = new MyProfileAdapter(this, getImageFetchingLifecycle());
        ListView lvContent = (ListView) findViewById(R.id.lvContent);
        lvContent.setAdapter(m_adapter);
        // The scroll listener records the list's positions and triggers paging in
        // isScrollCompleted.
        lvContent.setOnScrollListener(this.scrollListener);
        // android.R.id.empty is shown by the ListView while the adapter has no rows; it holds the
        // spinner and empty-state views toggled by setSpinnerVisible.
        lvContent.setEmptyView(findViewById(android.R.id.empty));
        lvContent.setOnItemClickListener(this.adapterItemClickListener);

        // sends information to GoogleAnalytics about the user's homescreen action being performed
        getGoogleAnalytics().logEvent("Profile", "MyProfileHome.Page", "ScreenView", null);
        
        // Each navigation row starts a new MyProfileActivity carrying its item type, instead of
        // switching this page's list.
        setupNavItem(findViewById(R.id.nav_points_history), ProfileItemType.POINTS_HISTORY);
        setupNavItem(findViewById(R.id.nav_my_shows), ProfileItemType.MY_SHOWS);
        setupNavItem(findViewById(R.id.nav_rewards_history), ProfileItemType.REWARDS_HISTORY);
        setupNavItem(findViewById(R.id.nav_friends), ProfileItemType.FRIENDS);

        // clear any existing likes and reminders held within this adapter
        m_adapter.clearLikesAndReminders();
        // Clears likes and reminders before any item is chosen, so no stale entries of those types
        // are shown.
        m_adapter.notifyDataSetChanged();
        // A passed item type is shown at once with forceUpdate, which also sets dropDownState for
        // the drop-down types.
        if (getIntent() != null && getIntent().getExtras() != null
                && StringUtils.isNotBlank(getIntent().getStringExtra(EXTRA_KEY_PROFILE_ITEM_TYPE))) {
            String itemTypeName = getIntent().getStringExtra(EXTRA_KEY_PROFILE_ITEM_TYPE);
            ViggleLog.d(TAG, "passed in profile item type = " + itemTypeName);
            ProfileItemType itemType = ProfileItemType.valueOf(itemTypeName);
            setProfileItem(itemType, true);
        }

        // Runs after the item from the extras is applied, because it reads dropDownState to put
        // the menu on the matching row.
        setupDropdown();
        
        if (!pictureJustSet) {
            imgUser.setImageResource(R.drawable.profile_placeholder);
        }
        
        // Friend page: the header data comes from the profile API for that GUID instead of
        // UserManager.
        if (StringUtils.isNotBlank(friendUserGuid)) {
            final ApiRequest apiRequest = new ApiRequest();
            apiRequest.setRequestUrl(BootstrapUtil.getProfileURL());
            apiRequest.getParams().put("user_guid", friendUserGuid);
            ApiDownloadManager.scheduleApiRequest(apiRequest, this, new ApiRequestListener() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void onDataAvailable(ResponseWrapper responseWrapper) {
                    ViggleLog.d(TAG, "listener onDataAvailable()");
                    if (responseWrapper != null && responseWrapper.getErrors() != null && responseWrapper.getErrors().size() > 0) {
                        ViggleLog.d(TAG, "listener onDataAvailable() 1.1");
                    }
                    // The response data is read as the friend's User, whose photo URL and name and
                    // points fill the header.
                    User u = (User) responseWrapper.getData();
                    setImage(u.getProfilePhoto());
                    setLabels(u);
                }
                
                @Override
                public void onApiRequestError(List<ResponseError> errors) {
                    ViggleLog.d(TAG, "listener onApiRequestError()");
                }
                
                @Override
                @Deprecated
                public boolean isListeningForRequest(String requestId) {
                    return false;
                }
            });
        }
        else {
            ViggleLog.d(TAG, "onResume() 2.0");
            // Own profile: the header is filled from UserManager's user.
            UserManager.getUser(this, new UserListener() {
                @Override
                public void userUnavailable() {
                    // If an upload was in progress when no user is available, the placeholder is
                    // restored and the in-progress flag cleared.
                    if (UserManager.isProfilePhotoUploadInProgress()) {
                        imgUser.setImageResource(R.drawable.profile_placeholder);
                        UserManager.setProfilePhotoUploadInProgress(false);
                    }
                }
                @Override
                public void onUserAvailable(User user) {
                    // While a profile photo upload is in progress the user is ignored, labels
                    // included, which leaves the locally set picture in place.
                    if (!UserManager.isProfilePhotoUploadInProgress()) {
                        if (user != null) {
                            setLabels(user);
                            // A blank photo URL keeps whatever image is already shown.
                            if (StringUtils.isNotBlank(user.getProfilePhoto())) {
                                setImage(user.getProfilePhoto());
                            }
                        }
                    }
                }
            });
        }
        
        // Runs after the extras-driven item above, so on a friend page MY_SHOWS replaces any
        // passed item type.
        if (StringUtils.isNotBlank(friendUserGuid)) {
            setProfileItem(ProfileItemType.MY_SHOWS, true);
        }
    }
    
    /**
     * Sets up a row of the navigation list: its title, its icon, and a click handler which reopens
     * this activity showing the given item.
     * 
     * @param row View object of the navigation row
     * @param enumItem Enum value represents the ProfileItemType shown when the row is clicked
     */
    public void setupNavItem(View row, final ProfileItemType enumItem) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MyProfileActivity.class);

                // Carrying the GUID keeps navigation on the friend's profile; without it the new
                // instance would show the own profile.
                if (StringUtils.isNotBlank(friendUserGuid)) {
                    i.putExtra(EXTRA_KEY_FRIEND_USER_GUID, friendUserGuid);
                }

                // name() yields the exact constant name that onCreate feeds to
                // ProfileItemType.valueOf.
                i.putExtra(EXTRA_KEY_PROFILE_ITEM_TYPE, enumItem.name());
                startActivity(i);
            }
        });
        
        // The row must contain a SelectableFontTextView with id title_tv and an ImageView with id
        // icon, or these casts and calls fail.
        SelectableFontTextView rowTitle = (SelectableFontTextView) row.findViewById(R.id.title_tv);
        rowTitle.setText(enumItem.displayTitle);
        
        ImageView imgView = (ImageView) row.findViewById(R.id.icon);
        imgView.setImageResource(enumItem.drawableId);
    }
    
    /*
     * Sets up the fields on the drop-down menu
     */
    private void setupDropdown() {
        ViggleLog.d(TAG, "setupDropdown() 0.0");
        // The list order sets the positions that onDropDownItemSelected maps: 0 My Shows, 1 Likes,
        // 2 Reminders.
        List<String> dropDownItems = new ArrayList<>();
        dropDownItems.add("My Shows");
        dropDownItems.add("Likes");
        // Reminders come from local storage, so only the own profile offers them; a friend's menu
        // has two rows and never reports position 2.
        if (StringUtils.isBlank(friendUserGuid)) {
            dropDownItems.add("Reminders");
        }
        // This activity is passed as the listener, so a selection arrives in
        // onDropDownItemSelected.
        dropDownMenu = new DropDownMenu(this, getGoogleAnalytics(), dropDownItems, this, DropDownMenu.ClassType.DEFAULT);
        dropDownMenu.setDropDownTitle((TextView) findViewById(R.id.list_drop_down_title));
        dropDownMenu.setDropDownHeaderLayout(findViewById(R.id.list_drop_down));
        dropDownMenu.setDropDownButton(findViewById(R.id.list_drop_down_header_layout));
        
        // MY_SHOWS leaves the menu as built; the other states move it to their row, e.g. LIKES to
        // position 1.
        if (dropDownState != WhatsOnDropDownState.MY_SHOWS) {
            ViggleLog.d(TAG, "setupDropdown() 1.0");
            configureViews();
            
            switch (dropDownState) {
                case LIKES:
                    ViggleLog.d(TAG, "setupDropdown() 2.0");
                    dropDownMenu.setCurrentPosition(1);
                    break;
                case REMINDERS:
                    ViggleLog.d(TAG, "setupDropdown() 3.0");
                    dropDownMenu.setCurrentPosition(2);
                    break;
                case MY_SHOWS:
                default:
                    break;
            }
        }
    }
    
    /**
     * Called when the user selects an item in the drop-down menu.
     *
     * @param position Arg of Integer value, corresponding to the row the user pressed
     */
    public void onDropDownItemSelected(Integer position) {
        ViggleLog.d(TAG, "onDropDownItemSelected() 0.0");
        // store whether or not the preexisting drop-down menu state was different than the
        // row selected by the user
        WhatsOnDropDownState currentState = dropDownState;
        
        // Positions other than 0 to 2 change nothing.
        switch(position) {
            case 0:
                dropDownState = WhatsOnDropDownState.MY_SHOWS;
                // forceUpdate is false, so selecting the row already shown does not refetch or
                // rebuild the empty state.
                setProfileItem(ProfileItemType.MY_SHOWS, false);
                ViggleLog.d(TAG, "onDropDownItemSelected() 0.1");
                break;
            case 1:
                dropDownState = WhatsOnDropDownState.LIKES;
                setProfileItem(ProfileItemType.LIKES, false);
                ViggleLog.d(TAG, "onDropDownItemSelected() 0.2");
                break;
            case 2:
                dropDownState = WhatsOnDropDownState.REMINDERS;
                setProfileItem(ProfileItemType.REMINDERS, false);
                ViggleLog.d(TAG, "onDropDownItemSelected() 0.3");
                break;
        }
        
        // configureViews runs only when the selection actually changed the state.
        if (currentState != dropDownState) {
            ViggleLog.d(TAG, "onDropDownItemSelected() 0.4");
            configureViews();
        }
    }
    
    /**
     * Logs the current drop-down state.
     */
    private void configureViews()
    {
        ViggleLog.d(TAG, "configureViews() 0.0");
        // Only logs, one message per state; no view is changed here.
        switch(dropDownState) {
            case LIKES:
                ViggleLog.d(TAG, "configureViews() 0.2");
                break;
            case REMINDERS:
                ViggleLog.d(TAG, "configureViews() 0.3");
                break;
            case MY_SHOWS:
                ViggleLog.d(TAG, "configureViews() 0.1");
        }
    }
    
    /**
     * Controls whether {@linkplain #pbLoading} (large spinning animation) is visible to the user.
     * 
     * @param visible Arg of boolean value, denoting whether spinning animation will be set to
     *        visible (true) or invisible (false)
     */
    private void setSpinnerVisible(boolean visible) {
        // The spinner and the empty-state image and text are always toggled opposite: true shows
        // only the spinner, false hides it and shows the image and text.
        pbLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgNoEntry.setVisibility(visible ? View.GONE : View.VISIBLE);
        txtNoEntry.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets up the text, icon and help link shown when the list of the given item has no entries.
     * 
     * @param pit Enum value used to identify the icon, string, etc. that will be displayed by this
     *        method to the user
     */
    private void setNoEntryView(final ProfileItemType pit) {
        ViggleLog.d(TAG, "HKMP 3.0");
        // The lowercased constant name builds the drawable name, e.g. MY_SHOWS gives
        // img_no_entry_my_shows.
        String spit = pit.toString().toLowerCase();

        // FRIENDS uses its action string as the full message; other types wrap it as "You have not
        // ... yet.".
        if (pit == ProfileItemType.FRIENDS) {
            ViggleLog.d(TAG, "HKMP 4.0");
            // The adapter's string arrays are indexed by ordinal, so their order must follow the
            // ProfileItemType declaration order.
            txtNoEntry.setText(MyProfileAdapter.actionStrings[pit.ordinal()]);
        } else {
            ViggleLog.d(TAG, "HKMP 5.0");
            txtNoEntry.setText("You have not " + MyProfileAdapter.actionStrings[pit.ordinal()] + " yet.");
        }

        ViggleLog.d(TAG, "HKMP 6.0");
        imgNoEntry.setImageDrawable(GeneralUtils.getDrawable(this, "img_no_entry_" + spit));
        txtCheckDetail.setText("Learn more about " + MyProfileAdapter.learnMoreStrings[pit.ordinal()]);
        
        txtCheckDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The per-type slug from learnMoreLinks is appended to the help portal base URL
                // and opened with ACTION_VIEW.
                String link = "http://helpdesk.example/customer/portal/" + MyProfileAdapter.learnMoreLinks[pit.ordinal()];
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        });
    }

    /**
     * Called by the system when the activity becomes visible to the user.
     */
    @Override
    protected void onResume() {
        // Adds nothing to the base class; all setup happens in onCreate.
        super.onResume();
    }

    /**
     * Called when the user clicks on the invite friends button
     *
     * @param view the view corresponding to the button that was clicked on
     */
    public void onInviteFriendsClicked(View view) {
        Intent intent = new Intent(this, InviteFriendsActivity.class);
        startActivity(intent);
    }
    
    /**
     * Called when the user clicks on the profile image
     *
     * @param view the view corresponding to the button that was clicked on
     */
    public void onProfileImageClicked(View view) {
        // The item index picked in the dialog selects the branch below: 0 opens the gallery, 1 the
        // camera.
        final CharSequence[] items = {"From gallery", "Take a picture"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change profile picture");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser lets the user pick any app that returns an image; the result
                        // reaches onActivityResult with SELECT_PICTURE.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                        break;
                    case 1:
                        Intent takePhotoIntent =
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With no EXTRA_OUTPUT given, the camera app returns a small thumbnail
                        // Bitmap in the result's "data" extra, which onActivityResult reads.
                        startActivityForResult(takePhotoIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Shows the user's display name and total points.
     * 
     * @param user the user whose data is shown
     */
    private void setLabels(User user) {
        // The display name becomes the subtitle; the heading text stays as set.
        if (user.getDisplayName() != null) {
            setProfileTitle(null, user.getDisplayName());
        }
        // Both the points object and its total must be present before formatting.
        if ((user.getPoints() != null) && (user.getPoints().getTotalPoints() != null)) {
            // Formats with the default locale's grouping, e.g. 12345 shows as 12,345 in a US
            // English locale.
            txtPoints.setText(NumberFormat.getIntegerInstance().format(user.getPoints().getTotalPointsAsInteger()));
            // The points label is shown only after a total has been written.
            findViewById(R.id.txtPointsLabel).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Prepares and submits a request to the backend API, bypassing the cache.
     * 
     * @param req The API request to be sent
     */
    private void sendRequestAndBreakCache(String req) {
        // Shows the spinner, then sends with breakCache set so the request bypasses the cache.
        setSpinnerVisible(true);
        sendRequest(req, null, true);
    }
    
    private void sendRequest(String req) {
        // The one-argument form shows the spinner; the three-argument form does not, so the
        // show-detail requests sent for likes leave it as it is.
        setSpinnerVisible(true);
        sendRequest(req, null, false);
    }
    
    /**
     * Count requests per kind: the first request of each kind sends no offset or cursor, later
     * ones do; both counters only increase.
     */
    private int checkInHistoryRequestCount;
    private int pointsRequestCount;
    
    private void sendRequest(String req, final String programId, boolean breakCache) {
        ApiRequest apiRequest = new ApiRequest();
        final Map<String, String> apiReqParams = apiRequest.getParams();

        apiRequest.setRequestUrl(req);
        
        // Check-in history pages hold 20 entries; after the first page the offset is the adapter's
        // size, e.g. 20 rows loaded gives offset 20.
        if (StringUtils.equals(BootstrapUtil.getMyCheckinHistoryURL(), req)
                || StringUtils.equals(BootstrapUtil.getCheckinHistoryURL(), req)) {
            apiReqParams.put("limit", "20");
            if (checkInHistoryRequestCount > 0) {
                apiReqParams.put("offset", Integer.toString(m_adapter.getSize()));
            }
            
            checkInHistoryRequestCount++;
        } else if (StringUtils.equals(BootstrapUtil.getMyPointsHistoryURL(), req)) {
            // Points history pages hold 20 entries; later pages send the createdAt of the last
            // transaction received as created_at.
            apiReqParams.put("count", "20");
            if (pointsRequestCount != 0) {
                apiReqParams.put("created_at", lastCreatedAt);
            }
            
            pointsRequestCount++;
        } else if (StringUtils.equals(BootstrapUtil.getShowDetailURL(), req) && StringUtils.isNotBlank(programId)) {
            apiReqParams.put("program_id", programId);
            UserManager.getUser(this, new UserListener() {

                @Override
                public void userUnavailable() {
                }

                @Override
                public void onUserAvailable(User user) {
                    apiReqParams.put("headend_id", user.getPrimaryTvProvider());                    
                }
            });
        }
        
        if (breakCache) {
            apiRequest.setBreakCache(true);
        }
        
        // A friend GUID is added to every request kind, show details included.
        if (StringUtils.isNotBlank(friendUserGuid)) {
            apiReqParams.put("user_guid", friendUserGuid);
        }

        // Success goes to processResponse and errors to processErrorResponse.
        ApiDownloadManager.scheduleApiRequest(apiRequest, this, new ApiRequestListener() {
            @Override
            public void onDataAvailable(ResponseWrapper responseWrapper) {
                processResponse(responseWrapper);
            }
            
            @Override
            public void onApiRequestError(List<ResponseError> errors) {
                processErrorResponse(errors);
            }
            
            @Override
            public boolean isListeningForRequest(String requestId) {
                return false;
            }
        });
    }

    private void setImage(String url) {
        ImageView profileImage = (ImageView) findViewById(R.id.imgUser);

        // Loads the photo at url into the header image, with the placeholder as fallback.
        getImageFetchingLifecycle().loadImage(profileImage, url, R.drawable.profile_placeholder);
    }


    /**
     * Callback event method route to handle cases where the data has been successfully retrieved
     * from the backend API.
     * 
     * @param responseWrapper the response from the backend API
     */
    public void processResponse(ResponseWrapper responseWrapper) {
        ViggleLog.d(TAG, "processResponse() ... " + responseWrapper.getClass().getName());
        // The spinner is hidden for every response, before its data is looked at.
        setSpinnerVisible(false);
        
        // Chooses the handler from the runtime type of the data; a type matching none of these
        // branches only hides the spinner.
        if (responseWrapper.getData() instanceof CheckinHistories) {
            processCheckinHistories((CheckinHistories) responseWrapper.getData());
        } else if (responseWrapper.getData() instanceof RewardsRedeemed) {
            processRedeemedRewards((RewardsRedeemed) responseWrapper.getData());
        } else if (responseWrapper.getData() instanceof TransactionCollection) {
            processTransactions((TransactionCollection) responseWrapper.getData());
        } else if (responseWrapper.getData() instanceof LikesResponse) {
            processLikes((LikesResponse) responseWrapper.getData());
        } else if (responseWrapper.getData() instanceof ShowDetails) {
            processShowDetails((ShowDetails) responseWrapper.getData());
        } else if (responseWrapper.getData() instanceof Friends) {
            ViggleLog.d(TAG, "processResponse() ... calling processFriends()");
            processFriends((Friends) responseWrapper.getData());
        }

    }
    
    /**
     * Parses incoming data from the backend API regarding a user's recent Transactions history.
     * 
     * @param transactions the user's points transactions
     */
    private void processTransactions(TransactionCollection transactions) {
        List<Transaction> transactionsList = transactions.getTransactions();
        
        // A null or empty page leaves both the cursor and the adapter unchanged.
        if (transactionsList != null && transactionsList.size() > 0) {
            // The last element's createdAt becomes the cursor, e.g. after a 20-entry page it is
            // entry 20's createdAt.
            lastCreatedAt = transactionsList.get(transactionsList.size() - 1).getCreatedAt();
            m_adapter.appendData(ProfileItemType.POINTS_HISTORY, transactions.getTransactions());
        }
    }
    
    /**
     * Handles processing for CheckinHistories (i.e. Shows that the User has checked into).
     * 
     * @param checkinHistoriesResponse Wrapper used to encapsulate a user's CheckinHistories
     */
    private void processCheckinHistories(CheckinHistories checkinHistoriesResponse) {
        m_adapter.appendData(ProfileItemType.MY_SHOWS, checkinHistoriesResponse.getCheckinHistories());
    }
    
    /**
     * Invoked whenever Rewards for the user were successfully fetched from the backend API.
     * 
     * @param rewardsRedeemed object encapsulating a user's redeemed rewards
     */
    private void processRedeemedRewards(RewardsRedeemed rewardsRedeemed) {
        m_adapter.appendData(ProfileItemType.REWARDS_HISTORY, rewardsRedeemed.getRedeemedRewards());
    }
    
    /**
     * Invoked whenever Likes for the user were successfully fetched from the backend API.
     * Requests the show details of every liked program.
     * 
     * @param likesResponse object encapsulating a user's Likes
     */
    private void processLikes(LikesResponse likesResponse) {       
        // The LIKES list is flagged full before any details arrive; then a Likes response with N
        // likes sends N show-detail requests.
        m_adapter.flagListFull(ProfileItemType.LIKES);
        if (likesResponse!=null&& likesResponse.getLikes()!=null) {
            for(Like like: likesResponse.getLikes()) {
                sendRequest(BootstrapUtil.getShowDetailURL(), like.getProgramId(), false);
            }
        }
    }
    
    private void processShowDetails(ShowDetails showDetails) {
        // Each ShowDetails response adds one liked show, so rows appear in the order the responses
        // arrive.
        m_adapter.appendData(ProfileItemType.LIKES, showDetails);
    }
    
    private void processFriends(Friends data) {
        ViggleLog.d(TAG, "processFriends()");
        m_adapter.appendData(ProfileItemType.FRIENDS, data);
    }
    
    /**
     * Callback event method route, used to handle errors that occurred when data was being fetched
     * from the backend API.
     * 
     * @param errors the errors returned for the request
     */
    private void processErrorResponse(List<ResponseError>errors) {
        // Hides the spinner, then lets ErrorDialogUtil handle the errors and any dialogs.
        setSpinnerVisible(false);
        ErrorDialogUtil.handleNetworkErrorAndDialogs(this, errors, new ErrorDialogUtil.ErrorDialogUtilInterface() {

            @Override
            public void recoveredSuccessfullyFromError() {
                UserManager.getUser(MyProfileActivity.this, new UserListener() {

                    @Override
                    public void userUnavailable() {
                    }

                    @Override
                    public void onUserAvailable(User user) {
                        // After recovery the header is refreshed from a freshly fetched user.
                        setImage(user.getProfilePhoto());
                        setLabels(user);
                        
                        // reload the current item
                        ProfileItemType mode = m_adapter.getMode();
                        // The saved mode is cleared on the adapter, then re-applied with
                        // forceUpdate, which refetches that item if its list is empty.
                        m_adapter.setMode(null);

                        setProfileItem(mode, true);
                    }
                });
            }
            
        });
    }
    
    protected void setProfileItem(ProfileItemType pit, boolean forceUpdate) {
        // Only the three drop-down item types update dropDownState.
        if (pit == ProfileItemType.LIKES) {
            dropDownState = WhatsOnDropDownState.LIKES;
        } else if (pit == ProfileItemType.MY_SHOWS) {
            dropDownState = WhatsOnDropDownState.MY_SHOWS;
        } else if (pit == ProfileItemType.REMINDERS) {
            dropDownState = WhatsOnDropDownState.REMINDERS;
        }
        
        // hide the left side menu, display the drop-down and list view
        llContent.setVisibility(View.VISIBLE);
        // Choosing any item hides the navigation rows and shows the list with its header.
        llContext.setVisibility(View.GONE);
        
        // Work is done only when the item differs from the adapter's mode or an update is forced.
        if (pit != m_adapter.getMode() || forceUpdate) {
            m_adapter.setMode(pit);
            
            // Underscores become spaces and setProfileItemTitle uppercases, e.g. POINTS_HISTORY
            // shows as POINTS HISTORY.
            setProfileItemTitle(pit.toString().replace('_', ' '));
                    
            switch(pit) {
                case MY_SHOWS:
                    // Each case fetches only when m_adapter.getSize() is 0, so a list that already
                    // has rows is reused.
                    if (m_adapter.getSize() == 0) {
                        if (StringUtils.isNotBlank(friendUserGuid)) {
                            sendRequest(BootstrapUtil.getCheckinHistoryURL());
                        } else {
                            sendRequest(BootstrapUtil.getMyCheckinHistoryURL());
                        }
                    }
                    getGoogleAnalytics().logEvent("Profile", "MyProfileCheckinHistory.Page", "ScreenView", null);
                    break;
                case LIKES:
                    if (m_adapter.getSize() == 0) {
                        if (StringUtils.isNotBlank(friendUserGuid)) {
                            // Likes always bypass the cache, unlike the other requests here.
                            sendRequestAndBreakCache(BootstrapUtil.getLikesURL());
                        } else {
                            sendRequestAndBreakCache(BootstrapUtil.getMyLikesURL());
                        }
                    }
                    break;
                case REMINDERS:
                    ViggleLog.d(TAG, "setProfileItem() ... //reminders selected");
                    // load the locally stored reminders
                    if (m_adapter.getSize() == 0) {
                        List<BroadcastData> reminders = new ArrayList<>();
                        // Each stored BroadcastDetails is wrapped in BroadcastData; the list is
                        // appended even when empty, and no request or spinner is involved.
                        if (ReminderManager.INSTANCE.getAllReminders(getApplicationContext()) != null &&
                                ReminderManager.INSTANCE.getAllReminders(getApplicationContext()).size() > 0) {
                            for (BroadcastDetails bd : ReminderManager.INSTANCE.getAllReminders(getApplicationContext())) {
                                ViggleLog.d(TAG, "[RemindersAdapter] ... adding a BroadcastData to the list");
                                reminders.add(new BroadcastData(bd));
                            }
                        }
                        ViggleLog.d(TAG, "[callingg appendDate] ");
                        m_adapter.appendData(ProfileItemType.REMINDERS, reminders);
                    }
                    break;
                case REWARDS_HISTORY:
                    if (m_adapter.getSize() == 0) {
                        sendRequest(BootstrapUtil.getMyRedemptionHistoryURL());
                    }
                    getGoogleAnalytics().logEvent("Profile", "MyProfileRedemptionHistory.Page", "ScreenView", null);
                    break;
                case FRIENDS:
                    if (m_adapter.getSize() == 0) {
                        // Friends are requested only for a Facebook-authenticated user; otherwise
                        // the spinner is hidden so the empty state shows.
                        if (getFacebookUtility().isAuthenticatedWithFacebook()) {
                            sendRequest(BootstrapUtil.getSocialMyFriendsUrl());
                        } else {
                            setSpinnerVisible(false);
                        }
                    }
                    break;
                case AWARDS:
                    if (m_adapter.getSize() == 0) {
                        // AWARDS passes a null URL, which matches none of the parameter branches
                        // in sendRequest.
                        sendRequest(null);
                    }
                    break;
                case POINTS_HISTORY:
                    if (m_adapter.getSize() == 0) {
                        sendRequest(BootstrapUtil.getMyPointsHistoryURL());
                    }
                    break;
            }

            // The drop-down is shown only for the three item types it lists.
            if (pit == ProfileItemType.MY_SHOWS || pit == ProfileItemType.LIKES || pit == ProfileItemType.REMINDERS) {
                dropDownListLayout.setVisibility(View.VISIBLE);
            } else {
                dropDownListLayout.setVisibility(View.GONE);
            }

            // The empty-state text, icon and help link are rebuilt for each new item.
            setNoEntryView(pit);
        }
    }

    
    /**
     * Handles a profile picture picked from the gallery or taken with the camera.
     * 
     * @param requestCode integer code value
     * @param resultCode integer code value
     * @param data Intent object
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result, such as a cancel, goes straight to super.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == SELECT_PICTURE) {
                    Uri selectedImageUri = data.getData();

                    // path as given by a file manager
                    String fileManagerString = selectedImageUri.getPath();

                    // A blank URI path shows the invalid-photo alert and returns early, so
                    // super.onActivityResult is not called on this path.
                    if (StringUtils.isBlank(fileManagerString)) {
                        ImageUtils.displayAlertForInvalidProfilePhoto(this);
                        return;
                    }

                    // path as given by the media gallery
                    String selectedImagePath = getPath(selectedImageUri);

                    String actualPath = null;

                    if (StringUtils.isNotBlank(selectedImagePath)) {
                        actualPath = selectedImagePath;
                    }
                    else if (StringUtils.isNotBlank(fileManagerString)) {
                        actualPath = fileManagerString;   
                    }

                    if (StringUtils.isNotBlank(actualPath)) {

                        final String imagePath = actualPath;
                        // Decoding runs off the UI thread; onPostExecute runs on the UI thread,
                        // where the bitmap is shown and handed to UserManager.
                        new AsyncTask<Void, Void, Bitmap>() {

                            @Override
                            protected Bitmap doInBackground(Void... params) {
                                return ImageUtils.getCorrectlyOrientedBitmapFromGallery(imagePath);
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                // A null bitmap means the file could not be decoded, so a dialog
                                // asks for another photo.
                                if (result != null) {
                                    imgUser.setImageBitmap(result);
                                    UserManager.setProfileImage(result);
                                } else {
                                    String message = "Unable to set profile picture. Please select another photo and try again.";
                                    DialogFragment newFragment = BasicDialogFragment.newInstance(null, message);
                                    newFragment.show(getSupportFragmentManager(), message);
                                }
                            }
                            
                        }.execute();
                        
                    }
                    break;
                } else if (requestCode == TAKE_PICTURE) {
                    // The camera thumbnail comes from the "data" extra, as described at the
                    // capture intent.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data"); 
                    ImageView image = (ImageView) findViewById(R.id.imgUser);
                    // image and imgUser both refer to the view with id imgUser.
                    image.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        pictureJustSet = true;
                        // pictureJustSet is raised only when the thumbnail is not null.
                        UserManager.setProfileImage(bitmap);
                        imgUser.setImageBitmap(bitmap);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Returns the actual path of the file.
     * 
     * @param uri content URI of the selected image
     * @return String a path within the filesystem
     */
    private  String getPath(Uri uri) {
        // Reads the DATA column of the first row for the URI; a null cursor gives null, and an
        // exception shows a toast and also returns null.
        String path = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            // managedQuery ties the cursor to this activity, which handles its lifecycle.
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if(cursor == null) {
                path = null;
            } else  {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Couldn't change the profile image!", Toast.LENGTH_LONG).show();
        }

        return path;
    }
    
    /**
     * Written by scrollListener and read by isScrollCompleted.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalCount;
    
    private void isScrollCompleted() {
        // The end is reached when first plus visible equals total, e.g. first 12 and visible 8
        // with 20 items; paging waits until scrolling is idle.
        if (((currentVisibleItemCount + currentFirstVisibleItem) == totalCount) && currentScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // the list has been scrolled to its end and stopped: load the next page
            
            ProfileItemType mode = m_adapter.getMode();
            // keepOnAppending gates paging; only MY_SHOWS and POINTS_HISTORY fetch more, other
            // modes do nothing here.
            if (m_adapter.keepOnAppending(mode)) {
                switch(mode) {
                    case MY_SHOWS:
                        if (StringUtils.isNotBlank(friendUserGuid)) {
                            sendRequest(BootstrapUtil.getCheckinHistoryURL());
                        } else {
                            sendRequest(BootstrapUtil.getMyCheckinHistoryURL());
                        }
                        break;
                    case POINTS_HISTORY:
                        sendRequest(BootstrapUtil.getMyPointsHistoryURL());
                        break;
                }
                
            }
        }
    }

    private OnItemClickListener adapterItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row's tag holds its model object, so the cast follows the adapter's current
            // mode.
            switch(m_adapter.getMode()) {
                case MY_SHOWS:
                    CheckinHistory history = (CheckinHistory) view.getTag();
                    Intent checkInIntent = new Intent(MyProfileActivity.this, ShowPageActivity.class);
                    // The show page is opened with the program id under the "programId" extra.
                    checkInIntent.putExtra("programId", history.getShowID());
                    startActivity(checkInIntent);
                    break;
                case LIKES:
                    ShowDetails item = (ShowDetails) view.getTag();         
                    Intent likesIntent = new Intent(getApplicationContext(), ShowPageActivity.class);
                    likesIntent.putExtra("programId", item.getShowId());
                    startActivity(likesIntent);
                    break;
                
                case REMINDERS:
                    BroadcastData broadcastData = (BroadcastData) view.getTag();
                    Intent reminderIntent = new Intent(MyProfileActivity.this, ShowPageActivity.class);
                    reminderIntent.putExtra("programId", broadcastData.getScheduledProgramId());
                    startActivity(reminderIntent);
                    break;
                case REWARDS_HISTORY:
                    RedeemedReward reward = (RedeemedReward) view.getTag();
                    Intent i = new Intent(ViggleApp.getAppContext(), BasicWebview.class);
                    // The whole reward object travels as an extra to the web view page.
                    i.putExtra(BasicWebview.EXTRA_KEY_REDEEMED_REWARD, reward);
                    i.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, "Reward Details");
                    startActivity(i);
                    break;
                case FRIENDS:
                    Friend friend = (Friend) view.getTag();
                    // A friend row opens a new instance of this activity for that friend's GUID.
                    Intent intent = new Intent(ViggleApp.getAppContext(), MyProfileActivity.class);
                    intent.putExtra(MyProfileActivity.EXTRA_KEY_FRIEND_USER_GUID, friend.getUserGuid());
                    startActivity(intent);
                    break;
            }
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The paging check runs on state changes, so it fires when scrolling settles rather
            // than on every scroll step.
            currentScrollState = scrollState;
            isScrollCompleted();
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only records positions; it starts no request itself.
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            totalCount = totalItemCount;
        }
    };
    
    private void setNoEntriesVisible(boolean show){
        // Toggles only the text, unlike setSpinnerVisible, which also switches the spinner and
        // image.
        txtNoEntry.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the profile heading and subtitle; a null argument keeps the current text.
     * @param title the heading text
     * @param subTitle the subtitle text
     */
    public void setProfileTitle(String title, String subTitle) {
        // Switches to header mode: heading and subtitle shown, item title hidden;
        // setProfileItemTitle does the reverse.
        txtMyProfileTitle.setVisibility(View.VISIBLE);
        txtSubTitle.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.GONE);
        if (title != null) {
            txtMyProfileTitle.setText(title);
        }
        if (subTitle != null ) {
            txtSubTitle.setText(subTitle);
        }
    }
    
    public void setProfileItemTitle(String title) {
        // Switches to item mode: hides the heading and subtitle and shows the item title
        // uppercased.
        txtMyProfileTitle.setVisibility(View.GONE);
        txtSubTitle.setVisibility(View.GONE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title.toUpperCase());
    }
}
