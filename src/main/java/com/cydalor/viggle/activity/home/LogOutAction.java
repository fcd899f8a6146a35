package com.cydalor.viggle.activity.home;

import android.content.Intent;

import com.cydalor.viggle.WelcomeActivity;
import com.cydalor.viggle.controller.PerkUserController;

/**
 * Defines the action for log out
 */
class LogOutAction extends ExecutableAction {

    @Override
    public void execute(HomeActivity activity) {
        // The user is logged out before the welcome screen starts. This activity then finishes so
        // it cannot be returned to.
        PerkUserController.INSTANCE.logoutUser(activity);

        Intent intent = new Intent(activity, WelcomeActivity.class);
        //start the welcome screen in a new, cleared task so that no back stack remains
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        activity.finish();
    }
}
