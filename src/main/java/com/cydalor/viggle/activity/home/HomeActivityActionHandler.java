package com.cydalor.viggle.activity.home;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.checkin.CheckinController;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Responsible for handling of all actions in {@link HomeActivity}
 */
class HomeActivityActionHandler implements FragmentManager.OnBackStackChangedListener,
        OnHomeActivityActionCompletedListener {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" +
            HomeActivityActionHandler.class.getSimpleName();

    /**
     * Held weakly so delayed follow-up actions do not keep a finished activity in memory. Every
     * use checks for null.
     */
    private final PerkWeakReference<HomeActivity> mHomeActivityRef;

    //active fragment type in home activity
    private FragmentType mCurrentFragmentType = null;

    HomeActivityActionHandler(HomeActivity homeActivity) {
        mHomeActivityRef = new PerkWeakReference<>(homeActivity);
    }

    /**
     * Does the check-in operation. From where it is triggered is provided by param - referrer
     *
     * @param activity the instance of {@link HomeActivity} in which check-in is executed
     * @param referrer the referrer who initiated check-in
     */
    void checkin(HomeActivity activity, CheckinController.CheckinReferrer referrer) {
        // The check-in action instance is shared, so the referrer must be set before each
        // execution. It stays set until the next call.
        CheckinAction executableAction = (CheckinAction) HomeActivityAction.CHECK_IN.executableAction;
        executableAction.setReferrer(referrer);
        executeAction(activity, HomeActivityAction.CHECK_IN, false);
    }

    /**
     * Executes specific action in the application
     *
     * @param activity          the instance of current active {@link HomeActivity}
     * @param action            the action which will be executed
     * @param executeNextAction the specifies whether after this action will be executed also the
     *                          next one - it will be executed only when {@link OnHomeActivityActionCompletedListener#onActionCompleted(HomeActivityAction, boolean)}
     *                          is fired
     */
    void executeAction(final HomeActivity activity, final HomeActivityAction action,
                       final boolean executeNextAction) {
        // Only fragment actions and rewards are special-cased here. Every other action always
        // executes.
        final ExecutableAction executableAction = action.executableAction;
        boolean shouldExecute = true;
        switch (action) {

            case OPEN_HOME_SCREEN:
                // Opening home through this path always adds it to the back stack.
                shouldExecute = shouldExecuteOpenFragmentAction(executableAction);
                if (shouldExecute) {
                    ((OpenHomeAction) executableAction).setShouldAddToBackStack(true);
                }
                break;

            case OPEN_BONUS_SHOWS:
            case OPEN_OFFER_WALLS:
            case OPEN_LEADERBOARD_HUB:
            case OPEN_GAMES_CENTER: {
                // Skipped when the requested fragment is already current, so a fragment is not
                // replaced with itself.
                shouldExecute = shouldExecuteOpenFragmentAction(executableAction);
                break;
            }

            // Rewards pages open in the content frame outside fragment-type tracking. Clearing the
            // type lets the next fragment action open even if it matches the previous type.
            case OPEN_GIFT_CARD_CATALOG:
            case OPEN_SWEEPSTAKES:
            case OPEN_REWARDS_DETAILS:
            case OPEN_REWARDS: {
                //reset the current fragment type
                mCurrentFragmentType = null;
                break;
            }

        }

        if (shouldExecute) {
            // The listener and the next-action flag are set on the shared instance before every
            // run, because a previous call may have left other values.
            executableAction.setOnHomeActivityActionCompletedListener(this);
            executableAction.setShouldExecuteNextAction(executeNextAction);
            executableAction.execute(activity);
        }
    }

    /**
     * Open the home fragment, unless it is already the current one.
     *
     * @param activity   the instance of current active {@link HomeActivity}
     * @param shouldAddToBackStack boolean indicating whether the home fragment is added to the back stack
     */
    void openHomeFragment(HomeActivity activity, boolean shouldAddToBackStack) {
        // Unlike executeAction, this lets the caller choose whether home goes on the back stack. A
        // home with no back stack entry matches what onBackStackChanged assumes for an empty
        // stack.
        ExecutableAction executableAction = HomeActivityAction.OPEN_HOME_SCREEN.executableAction;
        if (shouldExecuteOpenFragmentAction(executableAction)) {
            ((OpenHomeAction) executableAction).setShouldAddToBackStack(shouldAddToBackStack);
            executableAction.setOnHomeActivityActionCompletedListener(this);
            executableAction.execute(activity);
        }
    }

    /**
     * Open the page with details for specific reward.
     *
     * @param activity   the instance of current active {@link HomeActivity}
     * @param rewardUUID the unique identifier of the reward
     * @return boolean indicating whether page with details for reward is opened
     */
    boolean openRewardDetails(HomeActivity activity, String rewardUUID) {
        // Null or empty UUIDs are rejected here, so the shared action never runs with a missing
        // value.
        if (TextUtils.isEmpty(rewardUUID)) {
            PerkLogger.logError(LOG_TAG, "UUID of the reward is not provided that's why cannot open the reward details.");
            return false;
        }

        OpenRewardDetailsAction rewardDetailsAction =
                (OpenRewardDetailsAction) HomeActivityAction.OPEN_REWARDS_DETAILS.executableAction;
        rewardDetailsAction.setRewardUUID(rewardUUID);
        executeAction(activity, HomeActivityAction.OPEN_REWARDS_DETAILS, false);

        return true;
    }

    /**
     * Open page with details for specific show.
     *
     * @param activity the instance of current active {@link HomeActivity}
     * @param tmsId    the unique identifier of the show
     * @param referrer the referrer info (used for analytics)
     * @return boolean indicating whether page with details for show is opened.
     */
    boolean openShowPage(HomeActivity activity, String tmsId, AnalyticsManager.Referrer referrer) {
        if (TextUtils.isEmpty(tmsId)) {
            PerkLogger.logError(LOG_TAG, "TMS ID of the show is not provided that's why cannot open the show page.");
            return false;
        }

        // The referrer may be null. Either way it overwrites the referrer left by a previous call.
        OpenShowPageAction showPageAction =
                (OpenShowPageAction) HomeActivityAction.OPEN_SHOW_PAGE.executableAction;
        showPageAction.setTmsId(tmsId);
        showPageAction.setReferrer(referrer);
        executeAction(activity, HomeActivityAction.OPEN_SHOW_PAGE, false);

        return true;
    }

    void selectItem(HomeActivity activity) {
        // -1 is passed when there is no matching item: no current type, or a type without a
        // navigation entry such as LEADERBOARDS.
        int menuItemId = -1;
        if (mCurrentFragmentType != null) {
            switch (mCurrentFragmentType) {
                case HOME:
                    menuItemId = R.id.navigation_nav_item_home;
                    break;

                case GAMES:
                    menuItemId = R.id.navigation_nav_item_games_center;
                    break;

                case OFFER_WALLS:
                    menuItemId = R.id.navigation_nav_item_offer_walls;
                    break;

                case BONUS_SHOWS:
                    menuItemId = R.id.navigation_nav_item_bonus_shows;
                    break;
            }
        }
        activity.selectMenuItem(menuItemId);
    }

    /**
     * Records the requested type as current when it differs, before the fragment is actually
     * opened. Returns false for a repeated request.
     */
    private boolean shouldExecuteOpenFragmentAction(ExecutableAction executableAction) {
        FragmentType requestedFragmentType =
                ((OpenFragmentAction) executableAction).getFragmentType();
        if (requestedFragmentType != mCurrentFragmentType) {

            mCurrentFragmentType = requestedFragmentType;
            return true;
        }
        return false;
    }

    @Override
    public void onBackStackChanged() {
        HomeActivity activity = mHomeActivityRef.get();
        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "Instance of home activity is not valid when back stack has changed");
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // An empty back stack means the root fragment is home, which was opened without a back
        // stack entry.
        if (backStackEntryCount == 0) {
            mCurrentFragmentType = FragmentType.HOME;
        } else {
            //get the name of the last fragment in back stack
            String topMostFragmentName =
                    fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

            // OpenFragmentAction names back stack entries with FragmentType names. Any other name
            // leaves the current type and the selection unchanged.
            try {
                //validates whether such fragment type exists
                mCurrentFragmentType = FragmentType.valueOf(topMostFragmentName);
            } catch (IllegalArgumentException ex) {
                return;
            }
        }
        selectItem(activity);
    }

    @Override
    public void onActionCompleted(final HomeActivityAction action, boolean executeNextAction) {
        if (!executeNextAction) {
            //indicates the end of actions execution sequence.
            //do nothing.
            return;
        }
        // The follow-up runs on the main thread after 100 ms. Only the action is captured; the
        // activity is fetched again when the follow-up runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                executeNextAction(action);
            }
        }, 100);
    }

    private void executeNextAction(HomeActivityAction action) {
        HomeActivity activity = getHomeActivityForNextAction();
        if (activity == null) {
            return;
        }
        // Startup chain: UPDATE_APPLICATION, then, if the launch intent was not handled, the
        // exchange points, user info, promotion and Facebook like dialogs, then
        // START_INMARKET_SERVICE. An action without a case ends the chain.
        switch (action) {

            case UPDATE_APPLICATION:
                if (!activity.handleIntent(activity.getIntent())) {
                    executeAction(activity, HomeActivityAction.SHOW_EXCHANGE_VIGGLE_POINTS_DIALOG, true);
                } else {
                    //Mark home activity as initialized.
                    activity.setHomeActivityInitialized("Intent action is handled, that's why home activity is initialized");
                }
                break;
            case SHOW_EXCHANGE_VIGGLE_POINTS_DIALOG:
                executeAction(activity, HomeActivityAction.SHOW_UPDATE_USER_INFO_DIALOG, true);
                break;
            case SHOW_UPDATE_USER_INFO_DIALOG:
                executeAction(activity, HomeActivityAction.SHOW_PROMOTION_DIALOG, true);
                break;
            case SHOW_PROMOTION_DIALOG:
                ShowFacebookLikeDialogAction facebookLikeDialogAction =
                        (ShowFacebookLikeDialogAction) HomeActivityAction.SHOW_FACEBOOK_LIKE_DIALOG.executableAction;
                // Set for the startup chain. The flag stays on the shared instance afterwards.
                facebookLikeDialogAction.setShouldCheckForLastShownTimestamp(true);
                executeAction(activity, HomeActivityAction.SHOW_FACEBOOK_LIKE_DIALOG, true);
                break;
            case SHOW_FACEBOOK_LIKE_DIALOG:
                // The activity is marked initialized right after starting the service action,
                // without waiting for that action to complete.
                executeAction(activity, HomeActivityAction.START_INMARKET_SERVICE, true);
                //Mark home activity as initialized.
                activity.setHomeActivityInitialized("Home activity is initialized");
                break;
        }
    }

    private HomeActivity getHomeActivityForNextAction() {
        HomeActivity activity = mHomeActivityRef.get();
        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "Instance of home activity is not valid that's why cannot execute next action");
            return null;
        }
        // A paused activity stops the chain, and nothing here resumes it later.
        if (activity.isPaused()) {
            //next actions are not executed while the activity is paused
            return null;
        }
        return activity;
    }
}
