package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;

/**
 * Base class which defines the behaviour and look of show notifications.
 */
public abstract class ShowNotificationView implements View.OnClickListener {

    /**
     * Save the TAG of this class.
     */
    private static final String LOG_TAG = ShowNotificationView.class.getSimpleName();

    /**
     * The show image view container.
     */
    private final ViggleImageViewLayout mShowImageView;

    /**
     * The text-view to show the title/type of the notification.
     */
    private final SelectableFontTextView mNotificationTypeTitleView;

    /**
     * The text-view to show the show title.
     */
    private final SelectableFontTextView mShowTitleView;

    /**
     * The text-view for the description.
     */
    private final TextView mDescriptionView;

    /**
     * The view of this notification.
     */
    private final View mShowNotificationView;

    /**
     * The button to dismiss the notification.
     */
    private final AppCompatImageButton mNotificationDismissButton;

    /**
     * Creates the view of a show notification.
     *
     * @param context The context of the {@link Activity} instance.
     * @param parent  The parent {@link ViewGroup} of this view.
     */
    public ShowNotificationView(Context context, ViewGroup parent) {
        // Inflate the view from the xml.
        mShowNotificationView = LayoutInflater.from(context).inflate(R.layout.notification_show_type, parent, false);

        // The notification_show_type layout must contain all five ids. The dismiss button is used
        // at once, and the other views are used by the setters.
        mShowImageView = (ViggleImageViewLayout) mShowNotificationView.findViewById(R.id.img_prompt);
        mNotificationTypeTitleView = (SelectableFontTextView) mShowNotificationView.findViewById(R.id.text_header);
        mShowTitleView = (SelectableFontTextView) mShowNotificationView.findViewById(R.id.txt_title);
        mDescriptionView = (TextView) mShowNotificationView.findViewById(R.id.dialog_msg);
        mNotificationDismissButton = (AppCompatImageButton) mShowNotificationView.findViewById(R.id.btn_dismiss);
        // The base class owns the dismiss click, so subclasses only fill in content.
        mNotificationDismissButton.setOnClickListener(this);
    }

    /**
     * Return the view representing this prompt.
     *
     * @return The view representing this prompt.
     */
    public View getView() {
        // The view is never null here, unlike in PointsUpdateNotificationView.
        return mShowNotificationView;
    }

    @Override
    public void onClick(View v) {
        if (v == mNotificationDismissButton) {
            // The popup removes the notification by the root view inflated in the constructor.
            TimedNotificationPopup.INSTANCE.removeNotificationView(mShowNotificationView);
        }
    }

    /**
     * Will set the description text of the notification.
     *
     * @param description The description text.
     */
    protected void setNotificationDescription(String description) {
        mDescriptionView.setText(description);
    }

    /**
     * Will set the notification type image.
     *
     * @param notificationTypeImageResourceId The image type title icon resource id.
     */
    protected void setNotificationTypeImage(int notificationTypeImageResourceId) {
        // The icon goes on the left of the type title. A 0 for the other sides leaves them without
        // a drawable.
        mNotificationTypeTitleView.setCompoundDrawablesWithIntrinsicBounds(notificationTypeImageResourceId, 0, 0, 0);
    }

    /**
     * Will set the notification type title.
     *
     * @param notificationTypeTitleResourceId The type title string resource id.
     */
    protected void setNotificationTypeTitle(int notificationTypeTitleResourceId) {
        // The int overload resolves a string resource id, not a literal number.
        mNotificationTypeTitleView.setText(notificationTypeTitleResourceId);
    }

    /**
     * Will set the show image.
     *
     * @param showImageUrl The show image url.
     */
    protected void setShowImage(String showImageUrl) {
        Context context = mShowImageView.getContext();
        // Image loading needs a FragmentActivity. The view's context is the one given to the
        // inflater, so other contexts only log the failure.
        if (context != null && context instanceof FragmentActivity) {
            mShowImageView.setImageUrl((FragmentActivity) context, showImageUrl);
        } else {
            PerkLogger.logError(LOG_TAG, "Context is not an instance of fragment activity.");
        }
    }

    /**
     * Will set the show title.
     *
     * @param showTitle The show title for the show  notification.
     */
    protected void setShowTitle(String showTitle) {
        mShowTitleView.setText(showTitle);
    }
}
