/*
 * Binds each action to the executor that runs it; fetching minimum user details first requires the
 * email permission, lowercased to "email".
 */
package com.cydalor.viggle.controller.social.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public enum Action {

    FETCH_MINIMUM_USER_DETAILS(new UserDetailsActionExecutor(new ArrayList<>(Arrays.asList(
            FacebookPermission.EMAIL.name().toLowerCase(Locale.ENGLISH)))));

    final ActionExecutor actionExecutor;

    Action(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }
}
