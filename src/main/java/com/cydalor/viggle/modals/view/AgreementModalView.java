package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the modal view for the agreement consent modal view.
 */
public class AgreementModalView extends ActionModalView implements View.OnClickListener, OnRequestFinishedListener<PerkUser> {

    /** Button which triggers the consent agreement. */
    private ViggleButton mAgreeButton = null;

    /** Reference to the text view which displays any error occurred while processing the agreement. */
    private TextView mErrorMessageView = null;

    /**
     * @see ActionModalView#getActionType()
     */
    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.AGREEMENT_CONSENT_REQUIRED;
    }

    /**
     * @see ActionModalView#getView(android.app.Activity, android.view.ViewGroup)
     * This method implementation inflates the layout for the consent modal with links to the agreement pages.
     */
    @Override
    public View getView(Activity activity, ViewGroup parent) {
        // Passing false for attachToRoot means the parent only supplies layout params. The
        // returned view is added by the caller.
        View view = LayoutInflater.from(activity).inflate(R.layout.modal_agreement_consent, parent, false);
        mAgreeButton = (ViggleButton)view.findViewById(R.id.btn_agree);
        // This class is the parameters callback, so agree-button events carry the dialog_name
        // entry.
        mAgreeButton.setAdditionEventParametersCallback(this);
        mErrorMessageView = (TextView)view.findViewById(R.id.tv_error_message);;
        mAgreeButton.setOnClickListener(this);
        final TextView consentMessageTextView = (TextView)view.findViewById(R.id.tv_consent_message);
        consentMessageTextView.setText(getConsentMessageText(consentMessageTextView.getContext()));
        // Without a LinkMovementMethod the ClickableSpans never receive touches, and the links
        // render as plain text.
        consentMessageTextView.setMovementMethod(new LinkMovementMethod());
        return view;
    }

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Any click first hides the previous error, so a retry does not show a stale message while
        // the request runs.
        mErrorMessageView.setVisibility(View.GONE);
        if (v == mAgreeButton) {
            onAgreeButtonClicked();
        }
    }

    /**
     * @see OnRequestFinishedListener#onSuccess(Object, String)
     */
    @Override
    public void onSuccess(PerkUser response, String jsonResponseData) {
        // The loading state is cleared before the popup is dismissed.
        mAgreeButton.setLoadingVisibility(false);
        ActionModalPopup.INSTANCE.dismiss(true);
    }

    /**
     * @see OnRequestFinishedListener#onFailure(com.jalsafen.request.ErrorType, com.jalsafen.request.PerkResponse)
     */
    @Override
    public void onFailure(ErrorType errorType, PerkResponse<PerkUser> resopnse) {
        mAgreeButton.setLoadingVisibility(false);
        mErrorMessageView.setVisibility(View.VISIBLE);
        final Context context = mErrorMessageView.getContext();
        final String errorMessage;
        // Network and server errors always show fixed local strings and ignore the response. Every
        // other type uses the server message when it is non-empty, and falls back to a generic
        // string when the response is null or its message is empty.
        switch (errorType) {
            case NETWORK_ERROR:
                errorMessage = context.getString(R.string.data_operation_network_failure);
                break;

            case SERVER_ERROR:
                errorMessage = context.getString(R.string.data_operation_server_failure);
                break;

            default:
                if (resopnse != null && !TextUtils.isEmpty(resopnse.getMessage())) {
                    errorMessage = resopnse.getMessage();
                } else {
                    errorMessage = context.getString(R.string.data_operation_failed);
                }
                break;

        }
        mErrorMessageView.setText(errorMessage);
    }

    /**
     * Converts the text to a styled SpannableString that includes links
     * to open the full T&C and Legal pages.
     * @return Returns the consent message text styled with click able spans
     *         which leads to open the respective links to the web view activity.
     */
    private SpannableString getConsentMessageText(Context context) {
        final String termsOfServiceText = context.getString(R.string.legal_terms_of_service);
        final String privacyPolicyText = context.getString(R.string.legal_privacy_policy);
        final String termsOfLoyaltyText = context.getString(R.string.legal_terms_of_loyalty);
        // The three labels are substituted into the format string, so each label must appear in
        // the final message for the spans below to be placed.
        final String wholeMessage = context.getString(R.string.new_terms_and_conditions_agreement_message, termsOfServiceText, privacyPolicyText, termsOfLoyaltyText);
        final SpannableString spannableText = new SpannableString(wholeMessage);

        //Setup terms of service link..
        final int tosStart = wholeMessage.indexOf(termsOfServiceText);
        final int tosEnd = tosStart + termsOfServiceText.length();
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of a span joins the link and text
        // inserted at its end does not.
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onTermsOfServiceClicked(view.getContext());
            }
        }, tosStart, tosEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //Setup privacy policy link..
        final int ppStart = wholeMessage.indexOf(privacyPolicyText);
        final int ppEnd = ppStart + privacyPolicyText.length();
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onPrivacyPolicyClicked(view.getContext());
            }
        }, ppStart, ppEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //Setup terms of loyalty program link..
        final int espStart = wholeMessage.indexOf(termsOfLoyaltyText);
        final int espEnd = espStart + termsOfLoyaltyText.length();
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onTermsOfLoyaltyClicked(view.getContext());
            }
        }, espStart, espEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    /**
     * Handle the on click action of the agree consent button.
     * This will do the REST API call to the backend to update the user preferences with the new latest agreed versions..
     */
    private void onAgreeButtonClicked() {
        mAgreeButton.setLoadingVisibility(true);
        final ViggleSettings settings = SettingsController.INSTANCE.getViggleSettings();
        final Context context = mAgreeButton.getContext();
        final Map<String, String> postValues = new HashMap<String, String>(3);
        // The versions are read from the current settings at click time and sent as decimal
        // strings. This view receives the result through onSuccess or onFailure.
        postValues.put("agreement_version", Integer.toString(settings.getCurrentLoyaltyTermsVersion()));
        postValues.put("privacy_version", Integer.toString(settings.getCurrentPrivacyPolicyVersion()));
        postValues.put("tos_version", Integer.toString(settings.getCurrentTermsOfUseVersion()));
        ViggleAPIRequestController.INSTANCE.updateUser(context, postValues, this);
    }

    /**
     * Initiate opening the Privacy Policy page to a web view activity with the privacy policy page url.
     */
    private void onPrivacyPolicyClicked(Context context) {
        // The URL is read from the settings at click time, not when the message was built.
        openAgreementPage(context, SettingsController.INSTANCE.getViggleSettings().getPrivacyPolicyUrl(), context.getString(R.string.privacy_policy_title));
    }

    /**
     * Initiate opening the Loyalty terms page to a web view activity with the loyalty program terms page url.
     */
    private void onTermsOfLoyaltyClicked(Context context) {
        openAgreementPage(context, SettingsController.INSTANCE.getViggleSettings().getLoyaltyTermsUrl(), context.getString(R.string.terms_of_loyalty_title));
    }

    /**
     * Initiate opening the Terms of Service page to a web view activity with the terms of service page url.
     */
    private void onTermsOfServiceClicked(Context context) {
        openAgreementPage(context, SettingsController.INSTANCE.getViggleSettings().getTermsOfServiceUrl(), context.getString(R.string.terms_of_service_title));
    }

    /**
     * Opens a web view activity to show the url provided.
     * @param context Context to start an intent.
     * @param url     url of the page.
     * @param title   Title of the page.
     */
    private void openAgreementPage(Context context, String url, String title) {
        Intent intent = new Intent(context, ViggleWebViewActivity.class);
        intent.putExtra("page_url", url);
        // These extra keys and values must match what ViggleWebViewActivity reads. The context
        // comes from the clicked view.
        intent.putExtra("no_link_out", false);
        intent.putExtra("page_title", title);
        intent.putExtra("is_agreement_page", true);
        intent.putExtra("no_viggle_action_items", true);
        context.startActivity(intent);
    }

}
