/*
 * Drives the main share button. On a tap it checks the edited message and hands it to the system
 * chooser as plain text. If the message is empty, it shows an error and records a failure result
 * on SocialShareActivity. It also builds the PostToSocialNetworkResponse the activity returns,
 * with a Facebook and a Twitter entry that share one status. For check-in shares it supplies the
 * show title as an analytics parameter. The button's context must be a SocialShareActivity.
 */
package com.cydalor.viggle.activity.social;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.vapp.PostToSocialNetworkResponse;
import com.cydalor.viggle.view.ViggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SocialShareButtonHandler implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {

    private final ViggleButton socialShareButton;
    private final EditText socialShareMessageView;
    private final ErrorHandler errorHandler;
    /**
     * Stays null unless a CHECKIN_SHARE intent carries show details.
     */
    private Show showDetails = null;

    SocialShareButtonHandler(@NonNull ViggleButton shareButton, @NonNull EditText socialShareMessageView, @NonNull ErrorHandler errorHandler) {
        this.socialShareButton = shareButton;
        this.socialShareButton.setOnClickListener(this);
        // Analytics for button taps pull extra parameters from getAdditionalEventParameters.
        this.socialShareButton.setAdditionEventParametersCallback(this);
        this.socialShareMessageView = socialShareMessageView;
        this.errorHandler = errorHandler;

    }

    void updateSocialShareButtonText(String socialShareButtonTitle) {
        socialShareButton.setText(socialShareButtonTitle);
    }

    void updateShowDetails(Show showDetails) {
        this.showDetails = showDetails;
    }

    @Override
    public void onClick(View v) {

        // Passing null hides the error view, so a stale error disappears before the new attempt.
        errorHandler.showError(null);
        String text = socialShareMessageView.getText().toString();
        // Unchecked cast, so the button must be inflated inside SocialShareActivity.
        final SocialShareActivity context = (SocialShareActivity) socialShareButton.getContext();
        if (TextUtils.isEmpty(text)) {
            String errorMessage = context.getString(R.string.social_share_empty_message_error);
            errorHandler.showError(errorMessage);
            // An empty message records a failure response at once; no chooser opens.
            context.setSocialShareResult(getPostToSocialNetworkResponse(false, context));
        } else {

            // Show chooser dialog allowing user to choose between
            // various applications supporting send intent and text.

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");

            // The chooser result arrives in SocialShareActivity.onActivityResult, which decides
            // success from whether the activity was stopped.
            context.startActivityForResult(Intent.createChooser(sendIntent, context.getResources().getText(R.string.social_share_button_title)), SOCIAL_SHARE_REQUEST_CODE);
        }
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The show_title key is added only when show details exist and have a non-empty title;
        // otherwise the map is empty.
        if (showDetails != null) {
            String showTitle = showDetails.getShowTitle();
            if (!TextUtils.isEmpty(showTitle)) {
                parameters.put("show_title", showTitle);
            }
        }
        return parameters;
    }

    /**
     * Both entries take the same status. With success=false, each gets FAILURE and the general
     * error string. With true, each gets SUCCESS and a null message.
     */
    public PostToSocialNetworkResponse getPostToSocialNetworkResponse(boolean success, Context context) {
        List<PostToSocialNetworkResponse.NetworkDetails> networks = new ArrayList<>(2);

        // Add Facebook network
        networks.add(new PostToSocialNetworkResponse.NetworkDetails(PostToSocialNetworkResponse.NetworkDetails.Network.FACEBOOK,
                success ? PostToSocialNetworkResponse.NetworkDetails.Status.SUCCESS : PostToSocialNetworkResponse.NetworkDetails.Status.FAILURE,
                success ? null : context.getResources().getString(R.string.social_share_error_message_general)));

        // Add twitter network
        networks.add(new PostToSocialNetworkResponse.NetworkDetails(PostToSocialNetworkResponse.NetworkDetails.Network.TWITTER,
                success ? PostToSocialNetworkResponse.NetworkDetails.Status.SUCCESS : PostToSocialNetworkResponse.NetworkDetails.Status.FAILURE,
                success ? null : context.getResources().getString(R.string.social_share_error_message_general)));

        // create social share response
        return new PostToSocialNetworkResponse(networks, socialShareMessageView.getText().toString());
    }

    // ========================================================================================
    //   Constants
    // ========================================================================================
    private static final int SOCIAL_SHARE_REQUEST_CODE = 100;
}
