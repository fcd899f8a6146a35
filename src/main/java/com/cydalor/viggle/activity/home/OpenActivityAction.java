package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

/**
 * An abstraction which describes the user action to open the new activity
 */
abstract class OpenActivityAction extends ExecutableAction {

    /**
     * A null intent means the subclass handled the action itself or had no valid input, so no
     * activity starts.
     */
    @Override
    public void execute(HomeActivity activity) {
        Intent intent = getOpeningActivityIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    abstract Intent getOpeningActivityIntent(Activity activity);
}
