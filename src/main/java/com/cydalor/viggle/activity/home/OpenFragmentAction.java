package com.cydalor.viggle.activity.home;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;

import com.cydalor.viggle.R;
import com.jalsafen.util.PerkLogger;

/**
 * An abstraction which describes the user action to open new fragment
 */
abstract class  OpenFragmentAction extends ExecutableAction {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_"
            + OpenFragmentAction.class.getSimpleName();

    @Override
    public void execute(HomeActivity activity) {
        // isDestroyed exists only from API 17. Older devices rely on the activity's own flag.
        boolean isActivityDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                activity.isDestroyed() : activity.isActivityDestroyed();
        if (isActivityDestroyed) {
            //do nothing when the activity is destroyed
            return;
        }

        FragmentType fragmentType = getFragmentType();
        FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        // The tag and the back stack name are both the enum name, which onBackStackChanged turns
        // back into a type with valueOf.
        fragmentTransaction.replace(R.id.content_frame,
                fragmentType.fragment, fragmentType.name());

        if (shouldAddToBackStack()) {
            fragmentTransaction.addToBackStack(fragmentType.name());
        }
        try {
            //An exception on commit is only logged instead of crashing the app.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Error while opening fragment.", ex);
        }
    }

    abstract FragmentType getFragmentType();

    /**
     * By default every opened fragment goes on the back stack. OpenHomeAction makes this
     * configurable.
     */
    boolean shouldAddToBackStack() {
        return true;
    }
}
