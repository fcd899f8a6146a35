/*
 * Lets the user pick a TV provider for a five-digit zip code, then either reports the choice to
 * the caller as an activity result or opens the home screen. On start it settles on a zip code:
 * the saved provider zip, else the profile zip, else the device location once permission is
 * granted. It then requests the provider list for that zip and fills the adapter, and submitting a
 * new zip in the search box repeats that request. Tapping a provider other than the stored one
 * sends a user update, and the activity waits for that update before finishing. mZipCode holds the
 * zip in use and mCurrentZipCode the zip the stored provider belongs to; comparing them decides
 * whether the stored provider is marked in the list.
 */
package com.cydalor.viggle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.adapters.TVProvidersAdapter;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.provider.TVProvider;
import com.cydalor.viggle.model.perk.provider.TVProviders;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.PermissionUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.util.geoloaction.GeoLocationUtil;
import com.cydalor.viggle.view.CoachBubbleView;
import com.cydalor.viggle.view.ViggleListView;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to display Tv Provider list to select TV provider.
 */
public class SelectTVProviderActivity extends ViggleBaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        SearchView.OnQueryTextListener, TimedNotificationPopup.Callback, PermissionUtils.OnPermissionGrantedCallback,
        GeoLocationUtil.OnStateInfoAvailableListener, GeoLocationUtil.OnZipCodeAvailableListener,
        ViggleListView.OnItemClickTrackedListener {

    /**
     * Result code to tell callee that TV provider is selected.
     */
    public static final int SELECT_TV_PROVIDER_RESULT_CODE = 1003;
    /**
     * Result code to tell callee that select TV provider is cancelled.
     */
    public static final int SELECT_TV_PROVIDER_RESULT_CANCELLED_CODE = 0;
    /**
     * Extra name used to provider ZipCode to update it in users profile.
     */
    public static final String INTENT_EXTRA_SHOULD_UPDATE_ZIPCODE = "should_update_zip_code";
    /**
     * Extra name used to determine whether to open main activity on finishing this activity.
     */
    public static final String INTENT_EXTRA_OPEN_MAIN_ACTION_ON_FINISH = "should_open_main_page_on_finish";

    /**
     * Log tag for the invalid headend ID error in onItemClick.
     */
    private static final String TAG = "SelectTVProviderActivity";

    /**
     * updateViews keeps exactly one of these three views visible: the loading indicator, the empty
     * text or the list.
     */
    private TextView mEmptyView = null;
    private ViggleListView mTvProvidersList = null;
    private ProgressBar mLoadingIndicator = null;

    /**
     * Holds the provider rows and the default provider ID that marks a row as selected.
     */
    private TVProvidersAdapter mTvProviderAdapter = null;
    private SearchView mSearchView = null;
    /**
     * Coach bubble under the search view; null whenever it is not showing, because
     * dismissPopupWindow clears it and createPopupWindow builds a new one.
     */
    private PopupWindow mPopupWindow = null;

    /**
     * Zip used for the latest provider request; it is also sent as the "zip" field in the user
     * update.
     */
    private String mZipCode = null;
    /**
     * When true, the user update includes mZipCode.
     */
    private boolean mShouldUpdateZipCode = false;
    private boolean mShouldOpenMainPageOnFinish = false;

    /**
     * Zip that the stored TV provider belongs to; OnTVProvidersAvailable marks the stored provider
     * only while this equals mZipCode.
     */
    private String mCurrentZipCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tv_provider);
        mEmptyView = (TextView) findViewById(R.id.provider_empty_view_text);
        mTvProvidersList = (ViggleListView) findViewById(R.id.tv_provider_listview);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.tv_provider_loading_indicator);
        mTvProvidersList.setOnItemClickListener(this);
        mTvProvidersList.setOnItemClickTrackedListener(this);
        mTvProvidersList.setOnScrollListener(this);
        // The profile zip is read first so it can serve as the fallback below.
        mZipCode = PerkUserController.INSTANCE.getZipCode(this);
        // Prefer the zip code last used to select a TV provider over the user's profile zip code.
        final String zipCode = PreferencesController.UserStringPreferences.TV_PROVIDER_ZIPCODE.getValue(this);
        // Example: saved "10001" and profile "94105" gives "10001" for both fields; an empty saved
        // value gives "94105".
        mCurrentZipCode = TextUtils.isEmpty(zipCode) ? mZipCode : zipCode;
        mZipCode = mCurrentZipCode;
        final String currentTvProviderId = PerkUserController.INSTANCE.getTVProvider(this);
        mTvProviderAdapter = new TVProvidersAdapter();
        // Marks the stored provider before any list has loaded.
        mTvProviderAdapter.setDefaultProviderId(currentTvProviderId);
        mTvProvidersList.setAdapter(mTvProviderAdapter);

        // Extras are optional; with none, both flags stay false.
        final Bundle args = getIntent().getExtras();
        if (null != args) {
            if (args.containsKey(INTENT_EXTRA_SHOULD_UPDATE_ZIPCODE)) {
                mShouldUpdateZipCode = args.getBoolean(INTENT_EXTRA_SHOULD_UPDATE_ZIPCODE, false);
            }
            if (args.containsKey(INTENT_EXTRA_OPEN_MAIN_ACTION_ON_FINISH)) {
                mShouldOpenMainPageOnFinish = args.getBoolean(INTENT_EXTRA_OPEN_MAIN_ACTION_ON_FINISH, false);
            }
            // Always set this to true.
            mShouldUpdateZipCode = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Show the loading state until the zip code is known.
        updateViews(false, false);
        // With no zip, the flow continues in onPermissionGranted, onPermissionDenied or
        // onZipCodeAvailable.
        if (TextUtils.isEmpty(mZipCode)) {
            if (!PermissionUtils.INSTANCE.isPermissionGranted(this, PermissionUtils.PermissionType.LOCATION)) {
                PermissionUtils.INSTANCE.requestPermission(this, PermissionUtils.PermissionType.LOCATION, getString(R.string.permission_rationale_location), this);
            } else {
                GeoLocationUtil.INSTANCE.getCurrentZipCode(this, this);
            }
        } else {
            // false means the known zip is neither saved again nor reported with an invalid zip
            // toast.
            onZipCodeEntered(mZipCode, false);
        }
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the coach bubble when the activity's window detaches.
        dismissPopupWindow();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel: null ID and name lead to the cancelled result, or to the home
        // screen when that flag is set.
        finishActivity(null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_tv_provider, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding the action view and de-iconifying the search view opens the zip field straight
        // away.
        MenuItemCompat.expandActionView(searchItem);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setIconified(false);
        // Finds the SearchView's inner text field by its framework resource name so that a length
        // filter can be attached to it.
        final EditText editText = (EditText) mSearchView.findViewById(mSearchView.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null));
        final int MAX_ZIP_CODE_LENGHT = 5;
        // Typing stops at five characters, which matches the length check in onZipCodeEntered.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ZIP_CODE_LENGHT)});
        // Prefills the field with the current zip; false means no submit is fired.
        mSearchView.setQuery(mZipCode, false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSearchView.setQueryHint(getString(R.string.tv_provider_select_search_prompt));
        // The bubble is shown here because it anchors to mSearchView, which only exists once the
        // menu has been inflated.
        showInstructionBubble();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity(null, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        dismissPopupWindow();
        // true saves a valid zip to preferences and shows a toast for an invalid one.
        onZipCodeEntered(query, true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Consumes each text change, so the list reloads only on submit.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // If PopupWindow is visible then just dismiss it instead of handling the selection.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dismissPopupWindow();
            return;
        }
        // Rows are TVProvider objects, so the position indexes the adapter directly.
        final TVProvider currentSelection = (TVProvider) mTvProviderAdapter.getItem(position);
        final String headendId = currentSelection.getId();
        final String headendName = currentSelection.getName();
        // A provider without an ID cannot be stored, so the screen closes with the cancelled
        // result.
        if (TextUtils.isEmpty(headendId)) {
            ViggleLog.logError(TAG, "Received invalid headend ID for TV provider:" + currentSelection.getName());
            finishActivity(null, null);
            return;
        }
        // Marks the tapped row at once, before the server confirms it.
        mTvProviderAdapter.setDefaultProviderId(headendId);
        mTvProviderAdapter.notifyDataSetChanged();
        final String currentTvProviderId = PerkUserController.INSTANCE.getTVProvider(this);
        // Tapping the provider that is already stored sends nothing and leaves the activity open.
        if (!headendId.equals(currentTvProviderId)) {
            // Dont finish the activity here. Finish it after perk API has successfully updated the user information for this selection.
            mLoadingIndicator.setVisibility(View.VISIBLE);
            final Map<String, String> fields = new HashMap<>();
            fields.put("tv_provider", headendId);
            fields.put("headend_name", headendName);
            // onCreate sets this flag whenever any extras were passed, so in that case the zip is
            // always sent.
            if (mShouldUpdateZipCode) {
                fields.put("zip", mZipCode);
            }
            // OnUserInformationUpdated finishes the activity when the request completes.
            ViggleAPIRequestController.INSTANCE.updateUser(this, fields, new OnUserInformationUpdated());
        }
    }

    @Override
    public Map<String, String> onItemClickTracked(View view, int position, long id) {
        final TVProvider currentselection = (TVProvider) mTvProviderAdapter.getItem(position);
        final Map<String, String> trackingParams = new HashMap<>(2);
        trackingParams.put("provider_id", currentselection.getId());
        trackingParams.put("provider_name", currentselection.getName());
        return trackingParams;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If user scrolled list dismiss the Coach bubble view.
        if (firstVisibleItem != 0) {
            // firstVisibleItem is non-zero once the first row has scrolled out of view.
            dismissPopupWindow();
        }
    }

    @Override
    public void onZipCodeAvailable(String zipcode) {
        // A zip found from location takes the same path as a typed one, but it is not saved and no
        // toast is shown.
        onZipCodeEntered(zipcode, false);
    }

    @Override
    public void onDismiss() {
        // Remove this activity from the timed notification callbacks.
        TimedNotificationPopup.INSTANCE.removeCallback(this);
    }

    @Override
    public boolean canShowTimedNotifications() {
        return false;
    }


    @Override
    public void onPermissionGranted(Activity activityHost, PermissionUtils.PermissionType permissionToUse) {
        // Once location permission is granted, asks for the zip from location; the result arrives
        // in onZipCodeAvailable.
        GeoLocationUtil.INSTANCE.getCurrentZipCode(this, this);
    }

    @Override
    public void onPermissionDenied(Activity activityHost, PermissionUtils.PermissionType permissionToUse) {
        // A denied permission passes a null zip, which shows the empty view without a toast.
        onZipCodeEntered(null, false);
    }

    /**
     * Create the {@link PopupWindow}
     */
    private void createPopupWindow() {
        final ViewGroup parentView = (ViewGroup) findViewById(android.R.id.content);
        // Inflated against the content view without attaching it, so the PopupWindow alone holds
        // the view.
        final CoachBubbleView picker = (CoachBubbleView) LayoutInflater.from(this).inflate(R.layout.coach_bubble_view, parentView, false);
        // Anchors the bubble's message to the search view.
        picker.update(getString(R.string.coach_bubble_select_city_messsage), null, mSearchView);
        picker.setFocusableInTouchMode(false);
        mPopupWindow = new PopupWindow(picker);
        // Fixed width of 250 dp converted to pixels; the height wraps the content.
        mPopupWindow.setWidth(GeneralUtils.convertDpToPixels(this, 250));
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On dismissal, onDismiss removes this activity from the timed notification callbacks.
        mPopupWindow.setOnDismissListener(this);
    }

    /**
     * Dismiss the {@link PopupWindow}.
     */
    private void dismissPopupWindow() {
        // Only a showing popup is dismissed and cleared, so repeated calls do nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Finish this {@link Activity} and set the result to notify the caller that selection is
     * successful.
     *
     * @param tvProviderId   The headend ID for selected TV provider.
     * @param tvProviderName The headend name for selected TV provider.
     */
    private void finishActivity(String tvProviderId, String tvProviderName) {
        // Hides the spinner that onItemClick shows while the update is in flight.
        mLoadingIndicator.setVisibility(View.GONE);
        // The home screen takes precedence: no provider result is set, and the new-task and
        // clear-task flags make HomeActivity the root of a fresh task.
        if (mShouldOpenMainPageOnFinish) {
            final Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(tvProviderId) && !TextUtils.isEmpty(tvProviderName)) {
            final Intent intentData = new Intent();
            intentData.putExtra("provider_headend_id", tvProviderId);
            intentData.putExtra("provider_name", tvProviderName);
            setResult(SELECT_TV_PROVIDER_RESULT_CODE, intentData);
        } else {
            setResult(SELECT_TV_PROVIDER_RESULT_CANCELLED_CODE);
        }
        finish();
    }

    /**
     * Return user friendly error message to display on UI.
     *
     * @param errorType Error type string from which to derive the error message.
     * @return User friendly error message.
     */
    private String getErrorTypeMessage(ErrorType errorType) {
        final String errorMessage;
        // Only network and server errors get their own messages; every other ErrorType uses the
        // generic text.
        switch (errorType) {
            case NETWORK_ERROR:
                errorMessage = getString(R.string.tv_provider_select_network_error);
                break;
            case SERVER_ERROR:
                errorMessage = getString(R.string.tv_provider_select_server_error);
                break;
            default:
                errorMessage = getString(R.string.tv_provider_select_generic_error);
        }
        return errorMessage;
    }

    /**
     * Update the UI views based on the zipcode provided by user.
     *
     * @param zipCode           zipcode provided by the user.
     * @param showInvalidToasts {@code true} if invalid zip code should be notified to user and a valid one saved.
     *                          {@code false}, otherwise.
     */
    private void onZipCodeEntered(CharSequence zipCode, boolean showInvalidToasts) {
        // Only the length is checked here: "1234" is rejected, while "94105" leads to a provider
        // request. The number input type and the length filter limit what can be typed.
        if (TextUtils.isEmpty(zipCode) || 5 != zipCode.length()) {
            // true with false shows the empty view and hides the spinner and the list.
            updateViews(true, false);
            if (showInvalidToasts) {
                final Bundle bundle = GenericNotificationView.getNotificationArgs(null, getString(R.string.tv_provider_select_invalid_zip));
                TimedNotificationPopup.INSTANCE.showNotification(this, TimedNotificationPopup.NotificationType.GENERIC, bundle);
            }
        } else {
            // mSearchView is null until the options menu exists, for example when this runs from
            // onStart.
            if (null != mSearchView) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            // Shows the spinner and clears the old list while the request is pending.
            updateViews(false, false);
            mZipCode = zipCode.toString();
            if (showInvalidToasts) {
                // Only a zip the user submitted is saved, which makes it the preferred zip in the
                // next onCreate.
                PreferencesController.UserStringPreferences.TV_PROVIDER_ZIPCODE.setValue(this, mZipCode);
            }
            ViggleAPIRequestController.INSTANCE.getTVProviders(this, mZipCode, new OnTVProvidersAvailable());
        }
    }

    /**
     * Display the Instruction coach bubble view to tell the user what to do.
     */
    private void showInstructionBubble() {
        // Clears pending timed notifications and registers this activity as a callback; onDismiss
        // removes it again when the bubble closes.
        TimedNotificationPopup.INSTANCE.dismissAllNotifications();
        TimedNotificationPopup.INSTANCE.addCallback(this);
        // Posting defers creating the popup until the search view is in the layout, because
        // showAsDropDown anchors to it.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                createPopupWindow();
                mPopupWindow.showAsDropDown(mSearchView);
                // Dismiss the bubble after 8 seconds.
                mSearchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopupWindow();
                    }
                }, 8000);
            }
        });
    }

    /**
     * Update UI elements based on empty status of the list.
     */
    private void updateViews(boolean populated, boolean listIsNotEmpty) {
        // populated=false shows the spinner only; populated=true shows the list when
        // listIsNotEmpty is true, and the empty text otherwise.
        mLoadingIndicator.setVisibility(populated ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(populated && !listIsNotEmpty ? View.VISIBLE : View.GONE);
        mTvProvidersList.setVisibility(populated && listIsNotEmpty ? View.VISIBLE : View.GONE);
        if (!populated) {
            // Empties the adapter while loading, so rows from an old zip are not left behind.
            mTvProviderAdapter.setTVProviders(null);
        }
    }

    @AnonymousClassAnnotation
    private class OnUserInformationUpdated implements OnRequestFinishedListener<PerkUser> {

        @Override
        public void onSuccess(PerkUser requestedObject, String cacheFilePath) {
            // The stored provider now belongs to this zip, so later lists for the same zip keep it
            // marked.
            mCurrentZipCode = mZipCode;
            // Asks for the state of the new zip, with this activity as the listener.
            GeoLocationUtil.INSTANCE.getStateFromZipCode(SelectTVProviderActivity.this, mZipCode, SelectTVProviderActivity.this);
            mLoadingIndicator.setVisibility(View.GONE);
            final ViggleUser viggleUser = requestedObject.getViggleUser();
            // Without a ViggleUser in the reply, the activity stays open with the spinner hidden.
            if (null == viggleUser) {
                return;
            }
            final String tvProvider = viggleUser.getTVProvider();
            final String headendName = viggleUser.getHeadendName();
            BonusItemsController.INSTANCE.resetBonusItemsRefreshTime();
            // Finishes with the provider ID and name returned by the server, not with the tapped
            // row's values.
            finishActivity(tvProvider, headendName);
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse<PerkUser> response) {
            // A failed update ends the screen as a cancel, or opens the home screen when that flag
            // is set.
            finishActivity(null, null);
        }
    }

    @com.jalsafen.util.reference.AnonymousClassAnnotation
    private class OnTVProvidersAvailable implements OnRequestFinishedListener<TVProviders> {

        @Override
        public void onSuccess(TVProviders requestedObject, String cacheFilePath) {
            final List<TVProvider> listOfProviders = requestedObject.getTVProviders();
            // A null or empty list shows the empty view.
            if (null == listOfProviders || listOfProviders.isEmpty()) {
                updateViews(true, false);
            } else {
                // Keep the saved TV provider selected only when the list belongs to the current zip code.
                if (null == mCurrentZipCode || mCurrentZipCode.compareTo(mZipCode) != 0) {
                    // Example: if mCurrentZipCode is "10001" and the user searched "94105", no row
                    // is marked; searching "10001" again marks the stored provider.
                    mTvProviderAdapter.setDefaultProviderId(null);
                } else {
                    mTvProviderAdapter.setDefaultProviderId(PerkUserController.INSTANCE.getTVProvider(SelectTVProviderActivity.this));
                }
                mTvProviderAdapter.setTVProviders(listOfProviders);
                updateViews(true, true);
            }
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse<TVProviders> response) {

            // Shows the empty state, then replaces its text with the message for this error type.
            updateViews(true, false);
            final String message = getErrorTypeMessage(errorType);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(message);
        }
    }
}
