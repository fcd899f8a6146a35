/*
 * Builds the view for a points-update popup from a serialized payload stored in a Bundle under
 * "points_payload". The constructor picks a layout by the payload's action code ("U", "S", or
 * anything else, including empty). It then fills a colored points line, an optional subtitle and a
 * message, falling back to string resources for some actions. getView hands the inflated view to
 * the caller, and a click on the dismiss button asks TimedNotificationPopup to remove that same
 * view. When the payload is missing, both fields stay null and getView returns null.
 */
package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.model.PointsNotificationAPS;
import com.cydalor.viggle.receivers.PointsNotificationPayload;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;

/**
 * Defines the behaviour and look of points update prompt.
 */
public class PointsUpdateNotificationView implements View.OnClickListener {

    /**
     * Save the reference of view object of this notification.
     */
    private final View mPointsNotificationView;

    /**
     * Save the reference of dismiss button to handle the click events.
     */
    private final AppCompatImageButton mNotificationDismissButton;

    /**
     * Will set the defined values for prompt Title, prompt Message and prompt icon according to received points data
     *
     * @param context The context of the {@link Activity} instance.
     * @param parent  The parent {@link ViewGroup} of this view.
     * @param payload The bundle holding the points notification payload.
     */
    public PointsUpdateNotificationView(Context context, ViewGroup parent, Bundle payload) {
        // The cast throws if the stored object is of another type, and a null bundle fails on this
        // call.
        PointsNotificationPayload pointsNotificationPayload = (PointsNotificationPayload) payload.getSerializable("points_payload");
        if (pointsNotificationPayload == null) {
            ViggleLog.logError("PointsNotificationView", "Valid points notification payload is not passed, that's why cannot create a notification for showing points update.");

            // Final fields must be assigned on every path before returning, hence the explicit
            // nulls; callers of getView must handle a null view.
            mPointsNotificationView = null;
            mNotificationDismissButton = null;
            return;
        }

        String notificationAction = pointsNotificationPayload.getAction();
        ViggleImageViewLayout promotionImageViewLayout = null;

        // Handle invalid notification action.
        if (TextUtils.isEmpty(notificationAction)) {
            ViggleLog.logError("PointsNotificationView", "Payload action is not defined for points notification view. Payload:" + pointsNotificationPayload);

            // An empty action falls back to the plain points layout, the same as the default
            // branch, and every later comparison against an action code is then false.
            mPointsNotificationView = LayoutInflater.from(context).inflate(R.layout.notification_points_type, parent, false);
        } else {
            switch (notificationAction) {
                case "U":
                    mPointsNotificationView = LayoutInflater.from(context).inflate(R.layout.notification_unboxed_type, parent, false);
                    // Only the "U" layout's image container is looked up; it stays null for other
                    // actions, which later skips image loading.
                    promotionImageViewLayout = (ViggleImageViewLayout) mPointsNotificationView.findViewById(R.id.img_prompt);
                    break;
                case "S":
                    mPointsNotificationView = LayoutInflater.from(context).inflate(R.layout.notification_showing_type, parent, false);
                    break;
                default:
                    mPointsNotificationView = LayoutInflater.from(context).inflate(R.layout.notification_points_type, parent, false);
                    break;
            }
        }

        // Each of the three layouts is dereferenced for these ids, so a layout lacking btn_dismiss
        // would throw on the listener call below.
        SelectableFontTextView pointsNotificationPrompt = (SelectableFontTextView) mPointsNotificationView.findViewById(R.id.dialog_title);
        SelectableFontTextView pointsNotificationTitle = (SelectableFontTextView) mPointsNotificationView.findViewById(R.id.txt_title);
        SelectableFontTextView pointsNotificationMsg = (SelectableFontTextView) mPointsNotificationView.findViewById(R.id.dialog_msg);
        mNotificationDismissButton = (AppCompatImageButton) mPointsNotificationView.findViewById(R.id.btn_dismiss);
        mNotificationDismissButton.setOnClickListener(this);

        Resources resources = context.getResources();

        String imageUrl = pointsNotificationPayload.getImageUrl();
        String pointsReceived = pointsNotificationPayload.getPointsReceived();
        // Integer.valueOf throws NumberFormatException for non-numeric text such as "12.5"; null
        // or empty text gives 0.
        int points = TextUtils.isEmpty(pointsReceived) ? 0 : Integer.valueOf(pointsReceived);

        // Prepare the prompt title which will be colored
        StringBuilder promptTitleBuffer = new StringBuilder();
        promptTitleBuffer.append('+').append(points).append(' ').append(resources.getString(R.string.text_points));
        // pointsTextLength marks the end of the colored part. For example, 25 points with a
        // six-character points word gives "+25 " plus six characters, length 10, so only those ten
        // characters are colored and the trailing space and any "U" suffix keep the default color.
        int pointsTextLength = promptTitleBuffer.length();
        promptTitleBuffer.append(' ');
        if ("U".equals(notificationAction)) {
            promptTitleBuffer.append(resources.getString(R.string.text_of_date));
        }
        Spannable title = new SpannableString(promptTitleBuffer);
        // Passing a null theme resolves the color without theme attributes.
        title.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.colorAppMainElements, null)),
                0, pointsTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String promptTitle = pointsNotificationPayload.getSubTitleText();
        // Only action "B" gets a default subtitle; for other actions an empty subtitle leaves the
        // title view at its layout-defined visibility.
        if (TextUtils.isEmpty(promptTitle) && "B".equals(notificationAction)) {
            promptTitle = resources.getString(R.string.text_title_explore_gain);
        }

        // Prepare prompt message
        String promptMessage = pointsNotificationPayload.getMessage();
        // The message is taken from the payload message first, then the aps alert, then resource
        // defaults.
        if (TextUtils.isEmpty(promptMessage)) {
            PointsNotificationAPS pointsNotificationAPS = pointsNotificationPayload.getAps();
            if (pointsNotificationAPS != null) {
                promptMessage = pointsNotificationAPS.getAlert();
            }
        }

        if (TextUtils.isEmpty(promptMessage)) {
            if ("B".equals(notificationAction)) {
                promptMessage = resources.getString(R.string.text_gain_title);
            } else if (!"U".equals(notificationAction) && !"G".equals(notificationAction)) {
                promptMessage = resources.getString(R.string.text_points_earned);
            }
        }

        // Set Points prompt image, if required
        if (promotionImageViewLayout != null && !TextUtils.isEmpty(imageUrl) && "U".equals(notificationAction)) {
            // Set image to the icon image view
            if (context instanceof FragmentActivity) {
                // The image loads only for "U" with a non-empty URL and a FragmentActivity
                // context; otherwise the container keeps its layout content.
                promotionImageViewLayout.setImageUrl((FragmentActivity) context, imageUrl);
            } else {
                PerkLogger.logError("PointsNotificationView", "Context is not n=instance of fragment activity while loading image");
            }
        }

        // Visibility depends on the raw string rather than the parsed number, so "0" still shows
        // "+0" followed by the points word.
        if (!TextUtils.isEmpty(pointsReceived)) {
            // Set points title
            pointsNotificationPrompt.setText(title);
        } else {
            pointsNotificationPrompt.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(promptTitle)) {
            pointsNotificationTitle.setText(promptTitle);
            pointsNotificationTitle.setVisibility(View.VISIBLE);
        }

        // For "U" and "S" the message view is hidden even when a message was resolved above.
        if ("U".equals(notificationAction) || TextUtils.isEmpty(promptMessage) || "S".equals(notificationAction)) {
            pointsNotificationMsg.setVisibility(View.GONE);
        } else {
            // Points message
            pointsNotificationMsg.setText(promptMessage);
        }
    }

    /**
     * Return the view representing this prompt.
     *
     * @return The view representing this prompt.
     */
    public View getView() {
        return mPointsNotificationView;
    }

    @Override
    public void onClick(View v) {
        if (v == mNotificationDismissButton) {
            // Passes the same instance that getView returned, so the popup can match the view by
            // identity.
            TimedNotificationPopup.INSTANCE.removeNotificationView(mPointsNotificationView);
        }
    }
}
