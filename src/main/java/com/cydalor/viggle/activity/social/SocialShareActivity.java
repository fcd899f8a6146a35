/*
 * Shows a share screen configured by intent extras: an editable message, optional titles, a share
 * button and an email-share section. onCreate wires the views to SocialShareButtonHandler,
 * EmailShareHandler and an ErrorHandler, then reads the extras through validateIntent and
 * processIntent. When no extras arrive, the activity ends with RESULT_CANCELED. After that, every
 * result goes through setSocialShareResult as RESULT_OK with a PostToSocialNetworkResponse. The
 * result is rebuilt on back, on up navigation, on an empty-message tap and on each activity
 * result. Whether that response reports success is taken from wasStopped.
 */
package com.cydalor.viggle.activity.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.social.EmailController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.vapp.PostToSocialNetworkResponse;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity to handle Viggle's in app social sharing.
 */
public class SocialShareActivity extends ViggleBaseActivity
        implements TrackingUtils.EventParametersCallback<Activity> {


    /**
     * Created in createHandlers before processIntent runs, because updateSocialShareView calls
     * into this handler.
     */
    private SocialShareButtonHandler socialShareButtonHandler = null;
    private EmailShareHandler emailShareHandler = null;

    // State for social share request.
    private EditText mSocialShareMessageView;
    /**
     * Read from the "social_share_confirmation_message" extra. When it is null or empty, no
     * confirmation popup is shown after a share.
     */
    private String mSocialShareConfirmationMessage = null;
    /**
     * Stays null when the source extra is missing. In that case the email section is hidden, no
     * check-in processing happens and no referrer parameter is tracked.
     */
    private Source mShareSource = null;
    /**
     * Built at the end of processIntent and reused for every result. It echoes the caller's
     * EXTRA_RESPONSE_DATA bundle back.
     */
    private Intent mResponseIntent = null;
    /**
     * Set true in onStop and not cleared anywhere here. From the first stop on, every response
     * this instance builds reports success.
     */
    private boolean wasStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_share);

        mSocialShareMessageView = (EditText)findViewById(R.id.share_message);
        // Handlers must exist before the extras are processed, since processing updates the share
        // button's text and show details.
        createHandlers((TextView)findViewById(R.id.error_messages),
                (ViggleButton)findViewById(R.id.social_share_button),
                (ViggleButton)findViewById(R.id.email_share_button));

        // Retrieve share source.
        Bundle intentBundle = validateIntent();

        // If activity is started without providing social share bundle arguments then it should not display the activity.
        if (intentBundle == null) {
            // Without extras there is nothing to share, so the caller gets RESULT_CANCELED and no
            // response intent is built.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        processIntent(intentBundle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the email handler show its completion modal if an email share succeeded while this
        // screen was in the background.
        emailShareHandler.onResume(this);
        // Comscore tracking.
        comScore.onUxActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Comscore tracking.
        comScore.onUxInactive();
    }

    @Override
    public void onBackPressed() {
        // If the keyboard was hidden then this back press only closes the keyboard.
        if (hideKeyboard()) {
            return;
        }
        // The result is set before finish so the caller receives the current response.
        setSocialShareCancelledResponse();
        TrackingUtils.trackBackPressed(this, null);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Records the response, then leaves the actual up-navigation handling to the
                // superclass.
                setSocialShareCancelledResponse();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from the superclass are swallowed, so the email controller and the share
        // result below still run.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // Ignore error.
        }
        // The email share's contact picker reports back to the email controller.
        EmailController emailController = EmailController.getInstance(false);
        // As the check shows, getInstance(false) may return null; the result is forwarded only
        // when a controller exists.
        if (emailController != null) {
            emailController.onActivityResult(this, requestCode, resultCode, data);
        }
        PerkLogger.d("SocialShareActivity", "onActivityResult: wasStopped: " + wasStopped);
        // If onStop ran before this result arrived, both networks report SUCCESS. Otherwise both
        // report FAILURE with the general error message. The request code is not checked, so any
        // activity result rebuilds the response.
        setSocialShareResult(socialShareButtonHandler.getPostToSocialNetworkResponse(wasStopped, this));

        if (wasStopped) {
            // The confirmation popup follows only when the activity was stopped, which is the same
            // condition that marks the response as successful.
            onSocialShareCompletedSuccessfully();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that another screen, such as the app picked in the chooser, took over; later
        // responses count as successful.
        wasStopped = true;
        PerkLogger.d("SocialShareActivity", "onStop()");
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(Activity activity) {
        // Always returns a map, which is empty when the source is unknown. For example, a
        // CHECKIN_SHARE source yields referrer=CHECKIN_SHARE.
        Map<String, String> parameters = new HashMap<String, String>();
        if (mShareSource != null) {
            parameters.put("referrer", mShareSource.name());
        }
        return parameters;
    }

    void onSocialShareCompletedSuccessfully() {

        if (mShareSource != null && Source.TELL_YOUR_FRIEND_SHARE == mShareSource) {
            // user tell your friends flow has custom modals handlings.
            return;
        }

        // Null and empty strings are both treated as having no confirmation message.
        if (TextUtils.isEmpty(mSocialShareConfirmationMessage)) {
            // Social share completed but there is no confirmation message. Don't show notification.
            return;
        }

        // Social share is completed successfully.
        // Show generic notification popup.
        Bundle genericNotifications = GenericNotificationView.getNotificationArgs(getString(R.string.share_confirmation), mSocialShareConfirmationMessage);
        // The popup title is the share_confirmation string, and its body is the confirmation
        // message from the intent.
        TimedNotificationPopup.INSTANCE.showNotification(SocialShareActivity.this, TimedNotificationPopup.NotificationType.GENERIC, genericNotifications, true);
    }

    void setSocialShareResult(PostToSocialNetworkResponse response) {
        // Requires mResponseIntent, which processIntent creates. Each call replaces the previous
        // response under the same key.
        mResponseIntent.putExtra(SocialShareActivity.RESULT_EXTRA_SHARE_RESULT, response);
        setResult(RESULT_OK, mResponseIntent);
    }

    private void createHandlers(@NonNull TextView errorMessageView, @NonNull ViggleButton socialShareButton, @NonNull  ViggleButton emailShareButton) {

        // A single ErrorHandler is handed only to the share button handler, which both clears and
        // shows errors through it.
        ErrorHandler errorHandler = new ErrorHandler(errorMessageView);
        this.socialShareButtonHandler = new SocialShareButtonHandler(socialShareButton, mSocialShareMessageView, errorHandler);
        this.emailShareHandler = new EmailShareHandler(emailShareButton);
    }

    private void createResponseIntent(Bundle intentBundle) {
        mResponseIntent = new Intent();
        // The caller's response data is copied under the same key, so it arrives back unchanged
        // with the share result.
        Bundle responseDataBundle  = intentBundle.getBundle(EXTRA_RESPONSE_DATA);
        if (responseDataBundle != null) {
            // Add response data to result intent
            mResponseIntent.putExtra(EXTRA_RESPONSE_DATA, responseDataBundle);
        }
    }

    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // True only if a soft keyboard was showing and got hidden. Back then just closes the
        // keyboard.
        return imm.hideSoftInputFromWindow(mSocialShareMessageView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The source is read first because updateSocialShareView and updateEmailShareView branch on
     * it. The response intent is created last.
     */
    private void processIntent(Bundle intentBundle) {

        // Retrieve source of social sharing request.
        if (intentBundle.containsKey(EXTRA_SOCIAL_SHARE_SOURCE)) {
            mShareSource = (Source) intentBundle.getSerializable(EXTRA_SOCIAL_SHARE_SOURCE);
        } else {
            PerkLogger.logError("SocialShareActivity", "Source is not passed for the share intent.");
        }

        // Shown once a share completes; the show page and the VApp pass it.
        mSocialShareConfirmationMessage = intentBundle.getString("social_share_confirmation_message");

        // Update page titles.
        updateActionBar(intentBundle);

        // Update social share and email share views.
        updateSocialShareView(intentBundle);
        updateEmailShareView();

        // Create response intent.
        createResponseIntent(intentBundle);
    }

    private void updateActionBar(Bundle intentBundle) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the page title and subtitle extras are ignored.
        if (actionBar == null) {
            return;
        }

        // Check if page title is provided or not.
        if(intentBundle.containsKey(EXTRA_PAGE_TITLE)) {
            String title = intentBundle.getString(EXTRA_PAGE_TITLE);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }

        // Check if sub title is provided or not.
        if(intentBundle.containsKey(EXTRA_PAGE_SUB_TITLE)) {
            String subPageTitle = intentBundle.getString(EXTRA_PAGE_SUB_TITLE);
            if (!TextUtils.isEmpty(subPageTitle)) {
                actionBar.setSubtitle(subPageTitle);
            }
        }
    }

    private void updateEmailShareView() {
        ViggleSettings viggleSettings = SettingsController.INSTANCE.getViggleSettings();
        // The footer text comes from server settings, not from the intent; an empty value only
        // logs and keeps the layout text.
        String emailShareText = viggleSettings.getTellFriendsEmailSectionFooter(this);
        if (TextUtils.isEmpty(emailShareText)) {
            PerkLogger.logError("SocialShareActivity", "Invalid email share description is passed.");
        } else {
            TextView emailShareDescription = findViewById(R.id.email_share_description);
            emailShareDescription.setText(emailShareText);
        }

        View emailShareSection = findViewById(R.id.email_share_section);
        // The email section stays visible only for TELL_YOUR_FRIEND_SHARE; a null source or any
        // other source hides it.
        if (mShareSource == null) {
            PerkLogger.logError("SocialShareActivity", "Invalid source is passed for the share intent.");
            emailShareSection.setVisibility(View.GONE);
            return;
        }

        TextView emailShareTitle = emailShareSection.findViewById(R.id.email_share_title);
        if (Source.TELL_YOUR_FRIEND_SHARE == mShareSource) {
            emailShareTitle.setText(viggleSettings.getTellFriendsEmailSectionTitle(this));
        } else {
            emailShareSection.setVisibility(View.GONE);
        }

    }

    private void setSocialShareCancelledResponse() {

        setSocialShareResult(socialShareButtonHandler.getPostToSocialNetworkResponse(wasStopped, this));

    }

    private void setSocialShareMessage(String shareMessage) {
        // The share tags come from server settings and are added to the message at most once.
        String textTag = SettingsController.INSTANCE.getViggleSettings().getShareTextTags(this);

        if (TextUtils.isEmpty(textTag)) {
            mSocialShareMessageView.setText(shareMessage);
            // Without tags, the message is shown as is with the cursor at its end.
            mSocialShareMessageView.setSelection(shareMessage.length());
            return;
        }

        String messageWithTags = shareMessage;
        // Example: the message "Watching now" with the tag "#tag" becomes "Watching now #tag" and
        // the cursor sits at 12. A message that already contains the tag is left unchanged.
        if (!shareMessage.contains(textTag)) {
            messageWithTags += " " + textTag;
        }

        mSocialShareMessageView.setText(messageWithTags);
        // Place the cursor at the end of the original message, before the appended tags.
        mSocialShareMessageView.setSelection(shareMessage.length());
    }

    /**
     * Update social share view with all custom data passed through intent.
     */
    private void updateSocialShareView(Bundle intentBundle) {
        // Update social share title, if any is passed.
        if (intentBundle.containsKey(EXTRA_SOCIAL_SHARE_TITLE)) {
            String socialShareTitle = intentBundle.getString(EXTRA_SOCIAL_SHARE_TITLE);

            // An empty title only logs, and the layout's default title stays.
            if (TextUtils.isEmpty(socialShareTitle)) {
                PerkLogger.logError("SocialShareActivity", "Invalid social share title is passed.");
            } else {
                TextView shareTitle = findViewById(R.id.share_title);
                shareTitle.setText(socialShareTitle);
            }
        }

        // Update social share message and set the status message
        if (intentBundle.containsKey(EXTRA_SOCIAL_SHARE_MESSAGE)) {
            String socialShareMessage = intentBundle.getString(EXTRA_SOCIAL_SHARE_MESSAGE);
            // An empty message leaves the editor blank, so a tap on share reports the
            // empty-message error.
            if (TextUtils.isEmpty(socialShareMessage)) {
                PerkLogger.logError("SocialShareActivity", "Invalid social share message is sent.");
            } else {
                setSocialShareMessage(socialShareMessage);
            }
        } else {
            PerkLogger.logError("SocialShareActivity", "Social share message is not sent.");
        }

        // Update social share button text, if any is passed.
        if (intentBundle.containsKey(EXTRA_SOCIAL_SHARE_BUTTON_TITLE)) {
            String socialShareButtonTitle = intentBundle.getString(EXTRA_SOCIAL_SHARE_BUTTON_TITLE);
            if (!TextUtils.isEmpty(socialShareButtonTitle)) {
                socialShareButtonHandler.updateSocialShareButtonText(socialShareButtonTitle);
            }
        }

        // The source-specific steps below need a known source.
        if (mShareSource == null) {
            return;
        }

        switch (mShareSource) {
            // Only check-in shares pass show details. The button handler uses them for the
            // show_title analytics parameter.
            case CHECKIN_SHARE:
                // Extra process for tv checkin.
                if (intentBundle.containsKey(EXTRA_SHOW_DETAILS)) {
                    Show showDetails = (Show)intentBundle.getSerializable(EXTRA_SHOW_DETAILS);
                    if (showDetails == null) {
                        PerkLogger.logError("SocialShareActivity", "Invalid show details are sent for TV checkin share.");
                    } else {
                        socialShareButtonHandler.updateShowDetails(showDetails);
                    }
                } else {
                    PerkLogger.logError("SocialShareActivity", "Show details are not passed for TV checkin share.");
                }
                break;
        }
    }

    private Bundle validateIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            PerkLogger.logError("SocialShareActivity", "Intent passed to the activity is invalid.");
            return null;
        }
        // A null bundle is returned as is; onCreate then cancels and finishes.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            PerkLogger.logError("SocialShareActivity", "Information passed to the intent is invalid.");

        }

        return bundle;
    }

    // ========================================================================================
    //   Constants
    // ========================================================================================
    public static final String EXTRA_SOCIAL_SHARE_SOURCE = "source";

    /**
     * Keys of the intent extras this activity reads. Callers put values under these names.
     */
    public static final String EXTRA_SOCIAL_SHARE_MESSAGE = "social_share_message";

    public static final String EXTRA_SOCIAL_SHARE_TITLE  = "social_share_title";

    public static final String EXTRA_SOCIAL_SHARE_BUTTON_TITLE = "social_share_button_title";

    public static final String EXTRA_SHOW_DETAILS = "show_details";

    public static final String EXTRA_PAGE_TITLE = "page_title";

    public static final String EXTRA_PAGE_SUB_TITLE = "page_sub_title";

    public static final String EXTRA_RESPONSE_DATA = "response_data";

    /**
     * Key of the PostToSocialNetworkResponse in the result intent.
     */
    public static final String RESULT_EXTRA_SHARE_RESULT = "share_result";
}
