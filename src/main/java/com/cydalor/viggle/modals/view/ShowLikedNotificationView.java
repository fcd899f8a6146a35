package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cydalor.viggle.R;

/**
 * A sub class of {@link ShowNotificationView} which defines the behaviour and look of show liked notification.
 */
public class ShowLikedNotificationView extends ShowNotificationView {

    /**
     * Creates the view of the show liked notification.
     *
     * @param context The context of the {@link Activity} instance.
     * @param parent  The parent {@link ViewGroup} of this view.
     * @param payload The bundle holding the show image URL and title.
     */
    public ShowLikedNotificationView(Context context, ViewGroup parent, Bundle payload) {
        // The base constructor inflates the shared show layout before any setter below is called.
        super(context, parent);

        // Set the show image if available.
        String showImageUrl = payload.getString("show_image_url", null);
        if (!TextUtils.isEmpty(showImageUrl)) {
            super.setShowImage(showImageUrl);
        }

        // Like image  and text.
        super.setNotificationTypeImage(R.drawable.icon_like);
        super.setNotificationTypeTitle(R.string.text_liked);

        // Set the broadcast title
        String broadcastTitle = payload.getString("show_title", null);
        // The title is optional. The liked message below is set whether or not a title was passed.
        if (!TextUtils.isEmpty(broadcastTitle)) {
            super.setShowTitle(broadcastTitle);
        }

        // Set the text message.
        super.setNotificationDescription(context.getString(R.string.show_liked_text));
    }
}
