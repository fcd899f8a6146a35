package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.DisplayAdCallback;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleClickableFrameLayout;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the modal view for the confirm tv match modal view.
 */
@AnonymousClassAnnotation
public class ConfirmTVMatchModalView extends ActionModalView implements
        View.OnClickListener,
        DisplayAdCallback,
        ShowsController.OnShowActionPerformedListener<CommercialBreakDetails> {

    /** Listener which notifies the caller upon the check in process is successful. */
    public static interface OnCheckinCompleteListener {

        /** Method called when the check-in process is successful. */
        void onSuccessCheckIn(CommercialBreakDetails commercialBreakData);

        /** Method called when the user tries to cancel or exit the check-in process. */
        void onCancelCheckIn();

        /** Method called when the check-in process has failed. */
        void onFailureCheckIn(ShowsController.ErrorType errorType);

    }

    /** Log tag */
    private static final String LOG_TAG = "ConfirmTVMatchModalView";

    /** Reference to the image view displaying the show image. */
    private ViggleImageViewLayout mShowImage = null;

    /** Reference to the text view displaying the show title. */
    private SelectableFontTextView mShowTitle = null;

    /** Reference to the get points button which initiates the check in process. */
    private ViggleButton mGetPointsButton = null;

    /** Reference to the text view displaying the words "Sponsored by". */
    private TextView mSponsoredByText = null;

    /** Reference to the container which holds the ad view. */
    private ViggleClickableFrameLayout mSponsoredAdContainer = null;

    /** Holds the calling activity, used to perform the check-in or to open the search screen. */
    private ViggleWeakReference<Activity> mCallingActivityRef = null;

    /** Show details that has to be checked in during initiating the check-in process of this modal view. */
    private Show mShowDetails = null;

    /** Flag which notes if the show has been selected manually from search. */
    private boolean mIsManualCheckIn = false;

    /** Holds the method of check-in using which this modal view is shown (TV vs. Streaming). */
    private final AnalyticsManager.CheckinType mCheckInType;

    /** Reference to the object implementing the {@link OnCheckinCompleteListener} interface which handles any further on check-in process completion callbacks. */
    private ViggleWeakReference<OnCheckinCompleteListener> mOnCheckinCompleteListenerRef = null;

    /** Reference to the ad model of the ad which has been loaded. Will be null if no ad is available. */
    private AdModel mAd = null;

    /** Runnable reference which gets executed if the slider ad to enable the get points button takes too long to download. */
    private Runnable mGetPointsEnablingCallback = null;

    /**
     * Creates an instance of confirm tv match modal view with the information needed to perform the check-in process.
     * @param showDetails Shows details that needs to be checked in. Cannot be null.
     * @param isManualCheckIn Flag which notes if the show has been selected manually from search.
     * @param checkInType Method of check-in using which this modal view is shown.
     */
    public ConfirmTVMatchModalView(Show showDetails, boolean isManualCheckIn, AnalyticsManager.CheckinType checkInType) {
        this.mShowDetails = showDetails;
        this.mIsManualCheckIn = isManualCheckIn;
        this.mCheckInType = checkInType;
    }

    /**
     * Sets the {@link OnCheckinCompleteListener} object that gets notified when the check in process is done
     * @param listener Listener object that gets notified once the check-in process is completed, or cancelled, or failed.
     */
    public void setOnCheckinCompleteListener(OnCheckinCompleteListener listener) {
        if (mOnCheckinCompleteListenerRef != null) {
            mOnCheckinCompleteListenerRef.clear();
            mOnCheckinCompleteListenerRef = null;
        }
        if (listener != null) {
            mOnCheckinCompleteListenerRef = new ViggleWeakReference<OnCheckinCompleteListener>(listener);
        }
    }

    /**
     * @see ActionModalView#getActionType()
     */
    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.CONFIRM_TV_MATCH;
    }

    /**
     * @see ActionModalView#getView(android.app.Activity, android.view.ViewGroup)
     * This method implementation inflates the layout for the confirmation modal view with the empty states,
     * fills in the show details and starts the download of the sponsored ad.
     * The get points button stays disabled until the ad is loaded, fails to load, or the download takes too long.
     */
    @Override
    public View getView(final Activity activity, ViewGroup parent) {
        // The activity is taken out of this reference only once, by whichever comes first of a
        // get-points click or a try-again click.
        mCallingActivityRef = new ViggleWeakReference<Activity>(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.modal_confirm_tv_match, parent, false);
        mShowImage = (ViggleImageViewLayout)view.findViewById(R.id.img_tv_show);
        mShowTitle = (SelectableFontTextView)view.findViewById(R.id.tv_show_title);
        mGetPointsButton = (ViggleButton)view.findViewById(R.id.btn_action);
        mSponsoredByText = (TextView)view.findViewById(R.id.tv_sponsored_by);
        mSponsoredAdContainer = (ViggleClickableFrameLayout)view.findViewById(R.id.container_sponsored_ad);
        final TextView tryAgainTextView = (TextView)view.findViewById(R.id.tv_try_again);
        mGetPointsButton.setOnClickListener(this);
        mGetPointsButton.setAdditionEventParametersCallback(this);
        // The button is disabled and shows loading before downloadAd runs. If the ad callback
        // arrives during that call, its re-enabling therefore comes last and is not overwritten.
        mGetPointsButton.setEnabled(false);
        mGetPointsButton.setLoadingVisibility(true);

        //Setup Try Again link..
        CharSequence text = tryAgainTextView.getText();
        SpannableString linkSpannableText = new SpannableString(text);
        linkSpannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                onTryAgainLinkClicked();
            }
        }, 12, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tryAgainTextView.setText(linkSpannableText);
        tryAgainTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //Setup slider ad visibility..
        setupStaticAdViewVisibility(View.INVISIBLE);

        //Setup show image, from the show details.
        updateShowDetails();

        //Finally, download the asset for the slider ad banner using Ad Controller.
        downloadAd(activity);
        return view;
    }

    /**
     * @see ActionModalView#onModalDismissed(boolean)
     */
    @Override
    public void onModalDismissed(boolean isCanceled) {
        // mShowImage is null if getView never ran. The image is reset before the base class
        // notifies the dismiss listener.
        if (mShowImage != null) {
            mShowImage.resetImage();
        }
        super.onModalDismissed(isCanceled);
    }

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == mGetPointsButton) {
            onGetPointsButtonClicked();
        }
    }

    /**
     * @see TrackingUtils.EventParametersCallback#getAdditionalEventParameters(Object)
     * This method implementation also specifies the additional "checkin_type"
     * event parameter which specifies the type of the check-in performed by the user.
     */
    @Override
    public Map<String, String> getAdditionalEventParameters(View caller) {
        // The base map is extended rather than replaced. A TV check-in yields
        // dialog_name=CONFIRM_TV_MATCH plus checkin_type=TV.
        Map<String, String> additionalParams = super.getAdditionalEventParameters(caller);
        if (additionalParams == null) {
            additionalParams = new HashMap<String, String>();
        }
        additionalParams.put("checkin_type", mCheckInType.name());
        return additionalParams;
    }

    /**
     * @see DisplayAdCallback#onAdLoaded(com.cydalor.viggle.ads.AdUnit, com.cydalor.viggle.ads.AdModel)
     */
    @Override
    public void onAdLoaded(AdUnit unit, AdModel ad) {
        // The ad is kept so dismissModal can report it as hidden. The pending timeout is removed
        // so it cannot hide a loaded ad when it fires later.
        mAd = ad;
        setupStaticAdViewVisibility(View.VISIBLE);
        mGetPointsButton.setEnabled(true);
        mGetPointsButton.setLoadingVisibility(false);
        if (mGetPointsEnablingCallback != null) {
            mGetPointsButton.removeCallbacks(mGetPointsEnablingCallback);
        }
    }

    /**
     * @see DisplayAdCallback#onAdLoadFailed(com.cydalor.viggle.ads.AdUnit)
     */
    @Override
    public void onAdLoadFailed(AdUnit unit) {
        // A failed ad unblocks check-in exactly as the timeout does, with the ad views collapsed.
        setupStaticAdViewVisibility(View.GONE);
        mGetPointsButton.setEnabled(true);
        mGetPointsButton.setLoadingVisibility(false);
        if (mGetPointsEnablingCallback != null) {
            mGetPointsButton.removeCallbacks(mGetPointsEnablingCallback);
        }
    }

    /**
     * @see DisplayAdCallback#onAdClicked(com.cydalor.viggle.ads.AdUnit, com.cydalor.viggle.ads.AdModel)
     */
    @Override
    public void onAdClicked(AdUnit unit, AdModel ad) {
        // The ad views are hidden but mAd stays set, so dismissModal still reports the ad as
        // hidden.
        setupStaticAdViewVisibility(View.GONE);
    }

    /**
     * @see ShowsController.OnShowActionPerformedListener#onActionSelectingTVProvider()
     */
    @Override
    public void onActionSelectingTVProvider() {
    }

    /**
     * @see ShowsController.OnShowActionPerformedListener#onActionSuccess(Object)
     * This method implementation will dismiss the confirm tv point match modal view,
     * and notify the check-in listener about the successful check-in.
     */
    @Override
    public void onActionSuccess(CommercialBreakDetails commercialBreakDetails) {
        mGetPointsButton.setLoadingVisibility(false);
        // The modal is dismissed before the listener hears of the result. The field is nulled so
        // later callbacks on this view find no listener.
        dismissModal();
        final OnCheckinCompleteListener listener;
        if (mOnCheckinCompleteListenerRef != null) {
            listener = mOnCheckinCompleteListenerRef.remove();
        } else {
            listener = null;
        }
        mOnCheckinCompleteListenerRef = null;
        if (listener != null) {
            listener.onSuccessCheckIn(commercialBreakDetails);
        }
    }

    /**
     * @see ShowsController.OnShowActionPerformedListener#onActionFailure(com.cydalor.viggle.controller.shows.ShowsController.ErrorType)
     * This method implementation will dismiss the confirm tv point match modal view.
     */
    @Override
    public void onActionFailure(ShowsController.ErrorType errorType) {
        mGetPointsButton.setLoadingVisibility(false);
        // Failure is handled in the same order as success: dismiss, release the references, then
        // notify.
        dismissModal();
        if (mCallingActivityRef != null) {
            mCallingActivityRef.clear();
            mCallingActivityRef = null;
        }
        final OnCheckinCompleteListener listener;
        if (mOnCheckinCompleteListenerRef != null) {
            listener = mOnCheckinCompleteListenerRef.remove();
        } else {
            listener = null;
        }
        mOnCheckinCompleteListenerRef = null;
        if (listener != null) {
            listener.onFailureCheckIn(errorType);
        }
    }

    /**
     * Method which dismisses the modal view and notifies the ad controller that the displayed ad is hidden.
     */
    private void dismissModal() {
        ActionModalPopup.INSTANCE.dismiss(true);
        // Only an ad that actually loaded is reported as hidden.
        if (mAd != null) {
            AdController.INSTANCE.onDisplayAdHidden(mSponsoredAdContainer, mAd);
        }
    }

    /**
     * Method which initiates the download of the sponsored add asset.
     */
    private void downloadAd(final Activity activity) {
        final Map<String, String> targetingMap = new HashMap<String, String>();
        // The episode id is sent under the SHOW_TMS_ID key. A missing episode or show id is
        // logged, but the ad is still requested with fewer keys. Genre and network are added
        // silently when present.
        final String episodeTmsId = mShowDetails.getEpisodeId();

        //Put the episode TMS id as one of the targeting values..
        if (TextUtils.isEmpty(episodeTmsId)) {
            ViggleLog.logError(LOG_TAG, "TMS Id of the show is not available at the time of making request to slider Ad");
        } else {
            targetingMap.put(CustomTargetingKey.SHOW_TMS_ID.name, episodeTmsId);
        }

        //Put the show connector id as one of the targeting values..
        String connectorId = mShowDetails.getShowId();
        if (TextUtils.isEmpty(connectorId)) {
            ViggleLog.logError(LOG_TAG, "Connector Id of the show is not available at the time of making request to slider Ad");
        } else {
            targetingMap.put(CustomTargetingKey.SHOW_CONNECTOR_ID.name, connectorId);
        }

        //Put the show genre into targeting keys.. if possible..
        final String showGenre = mShowDetails.getGenre();
        if (!TextUtils.isEmpty(showGenre)) {
            targetingMap.put(CustomTargetingKey.SHOW_GENRE.name, showGenre);
        }

        //Add show network as a targeting paramter.
        final BroadcastDetails nextBroadcast = mShowDetails.getNextBroadcast();
        if (nextBroadcast != null) {
            Network network = nextBroadcast.getNetworkDetails();
            if (network != null) {
                String networkName = network.getChannelName();
                if (!TextUtils.isEmpty(networkName)) {
                    targetingMap.put(CustomTargetingKey.SHOW_NETWORK.name, networkName);
                }
            }
        }

        //Display the ad in the holder, using controller.
        AdController.INSTANCE.displayStaticAd(activity, mSponsoredAdContainer, AdUnit.TV_MATCH_STATIC, targetingMap, this);

        //Also set the timer to enable the get points button and the ad view.. if it taking lot of time..
        //We don't want the user to wait indefinitely for ad download to initiate the modal view..
        mGetPointsEnablingCallback = new Runnable() {
            @Override
            public void run() {
                setupStaticAdViewVisibility(View.GONE);
                mGetPointsButton.setEnabled(true);
                mGetPointsButton.setLoadingVisibility(false);
            }
        };
        // 30000L is 30 seconds. The timeout is posted on the button so the ad callbacks can remove
        // it through the same view.
        mGetPointsButton.postDelayed(mGetPointsEnablingCallback, 30000L);
    }

    /**
     * Handle the on click action of the get points button.
     * This will initiate the show checkin process through the shows controller.
     * If the check-in can't be started, the current modal is dismissed and the failure is reported.
     */
    private void onGetPointsButtonClicked() {

        //Cancel any current asset downloads by the AdController.
        AdController.INSTANCE.cancelDownload(AdUnit.TV_MATCH_STATIC);

        //Check only if it is not null.. else, report a failure..
        final Activity activity;
        if (mCallingActivityRef != null) {
            // Taking the activity also nulls the field. After a get-points click, a try-again
            // click only logs an error and opens no search screen.
            activity = mCallingActivityRef.remove();
        } else {
            activity = null;
        }
        mCallingActivityRef = null;
        // Each early exit dismisses the modal and reports ERROR_GENERIC once, then drops the
        // listener.
        if (activity == null) {
            dismissModal();
            final OnCheckinCompleteListener listener;
            if (mOnCheckinCompleteListenerRef != null) {
                listener = mOnCheckinCompleteListenerRef.remove();
            } else {
                listener = null;
            }
            mOnCheckinCompleteListenerRef = null;
            if (listener != null) {
                listener.onFailureCheckIn(ShowsController.ErrorType.ERROR_GENERIC);
            }
            return;
        }

        // The constructor requires a show, but a null show is still handled like a missing
        // activity.
        if (mShowDetails == null) {
            dismissModal();
            final OnCheckinCompleteListener listener;
            if (mOnCheckinCompleteListenerRef != null) {
                listener = mOnCheckinCompleteListenerRef.remove();
            } else {
                listener = null;
            }
            mOnCheckinCompleteListenerRef = null;
            if (listener != null) {
                listener.onFailureCheckIn(ShowsController.ErrorType.ERROR_GENERIC);

            }
            return;
        }

        //Trigger the show checkin, with all the needed information.
        mGetPointsButton.setLoadingVisibility(true);
        final List<String> showIds = new ArrayList<String>();
        final String episodeId = mShowDetails.getEpisodeId();
        // Exactly one id is sent: the episode id, or the show id when the episode id is null or
        // empty.
        showIds.add(TextUtils.isEmpty(episodeId) ? mShowDetails.getShowId() : episodeId);
        // This view receives the outcome through onActionSuccess or onActionFailure.
        ShowsController.INSTANCE.checkin(activity, showIds, mIsManualCheckIn, mShowDetails, false, this);
    }

    /**
     * Handle the on click action of the try again link.
     * This will cancel the check-in and go back to the search activity in a cleared task.
     */
    private void onTryAgainLinkClicked() {
        // The listener is told of the cancel before the activity is looked up, so it is notified
        // even when no search screen can be opened.
        dismissModal();
        final OnCheckinCompleteListener listener;
        if (mOnCheckinCompleteListenerRef != null) {
            listener = mOnCheckinCompleteListenerRef.remove();
        } else {
            listener = null;
        }
        mOnCheckinCompleteListenerRef = null;
        if (listener != null) {
            listener.onCancelCheckIn();
        }
        final Activity activity;
        if (mCallingActivityRef != null) {
            activity = mCallingActivityRef.remove();
        } else {
            activity = null;
        }
        mCallingActivityRef = null;
        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Activity should not be null and should be an instance of fragment activity if the user has performed check in process.");
            return;
        }
        final Intent intent = new Intent(activity, SearchActivity.class);
        // A check-in type other than TV or STREAMING starts the search screen with no action.
        switch (mCheckInType) {
            case TV:
                intent.setAction("com.cydalor.viggle.search.ACTION_MANUAL_CHECK_IN_SEARCH");
                break;
            case STREAMING:
                intent.setAction("com.cydalor.viggle.search.ACTION_STREAMING_CHECK_IN_SEARCH");
                break;
            default:
                break;
        }
        // setFlags replaces all intent flags, so NEW_TASK and CLEAR_TASK are the only flags set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Method which will toggle the visibility of the static ad holder.
     * @param visibility Visibility of the static ad view.
     */
    private void setupStaticAdViewVisibility(int visibility) {
        mSponsoredByText.setVisibility(visibility);
        mSponsoredAdContainer.setVisibility(visibility);
    }

    /**
     * Updates the show details based on the show data.
     */
    private void updateShowDetails() {
        if (mShowDetails == null) {
            ViggleLog.logError(LOG_TAG, "We have not received valid show information.");
            return;
        }

        final String showTitle = mShowDetails.getShowTitle();
        // An empty title leaves the text the layout already shows.
        if (!TextUtils.isEmpty(showTitle)) {
            mShowTitle.setText(showTitle);
        }

        final String showImageUrl = mShowDetails.getShowImageUrl();
        final Context context = mShowImage.getContext();
        // Image loading needs a FragmentActivity context. Otherwise the image is reset, while the
        // title set above stays.
        if (context == null || !(context instanceof FragmentActivity)) {
            PerkLogger.logError(LOG_TAG, "Context of the view is not an instance of fragment activity");
            mShowImage.resetImage();
            return;
        }
        if (!TextUtils.isEmpty(showImageUrl)) {
            mShowImage.setImageUrl((FragmentActivity)context, showImageUrl);
        } else {
            mShowImage.resetImage();
        }
    }

}
