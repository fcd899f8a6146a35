/*
 * Builds a dismissible notification view from a Bundle holding an optional title and description,
 * hiding whichever one is null or empty. getNotificationArgs writes the same two keys the
 * constructor reads, so bundles built with it are the expected input. Tapping the close button
 * asks the timed notification popup to remove this view.
 */
package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.view.SelectableFontTextView;

/**
 * Generic class to render notification modals. Basically doesn't perform any activities other than showing information inflated into layout
 */
public class GenericNotificationView implements View.OnClickListener{

    private final View mNotificationView;
    private final AppCompatImageButton mNotificationDismissButton;

    public GenericNotificationView(Context context, ViewGroup contentViewGroup, Bundle notificationArgs) {
        // Inflated without attaching, so the caller must add getView() to its container.
        mNotificationView = LayoutInflater.from(context).inflate(R.layout.fragment_notification, contentViewGroup, false);
        SelectableFontTextView titleView = (SelectableFontTextView) mNotificationView.findViewById(R.id.notification_title);
        TextView descriptionView = (TextView) mNotificationView.findViewById(R.id.notification_description);
        mNotificationDismissButton = (AppCompatImageButton) mNotificationView.findViewById(R.id.notification_X_button);
        mNotificationDismissButton.setOnClickListener(this);
        // A missing key and a null value both come back as null and hide the title, the same as an
        // empty string.
        String notificationTitle = notificationArgs.getString("notification_title", null);
        if(TextUtils.isEmpty(notificationTitle)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setText(notificationTitle);
        }
        String notificationDesc = notificationArgs.getString("notification_description", null);
        if(TextUtils.isEmpty(notificationDesc)){
            descriptionView.setVisibility(View.GONE);
        }else{
            descriptionView.setText(notificationDesc);
        }
    }

    public View getView() {
        return mNotificationView;
    }

    /**
     * These keys must stay equal to the ones read in the constructor. A null argument is stored
     * and later hides that text view.
     */
    public static Bundle getNotificationArgs(String notificationTitle, String notificationDescription) {
        Bundle notificationArgs = new Bundle();
        notificationArgs.putString("notification_title", notificationTitle);
        notificationArgs.putString("notification_description", notificationDescription);
        return notificationArgs;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, so this check matches each tap the
        // class receives.
        if(v==mNotificationDismissButton){
            TimedNotificationPopup.INSTANCE.removeNotificationView(mNotificationView);
        }
    }
}
