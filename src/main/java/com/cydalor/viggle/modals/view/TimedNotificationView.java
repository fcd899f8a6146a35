package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An abstract class which defines the appearance of notification prompt.
 */
public abstract class TimedNotificationView {

    /**
     * Return the view for this notification prompt.
     *
     * @param activity   The instance of {@link Activity}.
     * @param rootLayout The root layout where this view to add.
     * @return A view of this notification prompt.
     */
    public abstract View getView(Activity activity, ViewGroup rootLayout);
}
