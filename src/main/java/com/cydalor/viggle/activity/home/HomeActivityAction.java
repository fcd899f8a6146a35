/*
 * Describes every action the home screen can run: each constant pairs a type string, which
 * getHomeActivityActionFromType matches, with a menu item id, which
 * getHomeActivityActionFromMenuItem matches. Each constant also owns a single ExecutableAction
 * instance that does the work. The constructor links each instance back to its constant, so the
 * instance can later ask which action it serves. The instances live as long as the enum, so any
 * value set on them before running stays until it is overwritten.
 */
package com.cydalor.viggle.activity.home;

import android.text.TextUtils;

import com.cydalor.viggle.R;

/**
 * Defines the possible actions in home activity and setup the behavior for them.
 * Actions without a menu item use negative ids.
 */
public enum HomeActivityAction {

    /**
     * Constants whose id is a menu resource are found from the selected menu item. Constants with
     * negative ids are reached only by type or directly by code.
     */
    OPEN_HOME_SCREEN("com.viggle.actions.HOME", R.id.navigation_nav_item_home, new OpenHomeAction()),
    OPEN_SHOW_PAGE("com.viggle.actions.OPEN_SHOW_PAGE", -7, new OpenShowPageAction()),
    OPEN_BONUS_SHOWS("com.viggle.actions.OPEN_BONUS_SHOWS", R.id.navigation_nav_item_bonus_shows, new OpenBonusShowsAction()),
    OPEN_GAMES_CENTER("com.viggle.actions.OPEN_GAMES", R.id.navigation_nav_item_games_center, new OpenGamesAction()),
    OPEN_OFFER_WALLS("com.viggle.actions.OPEN_OFFER_WALLS", R.id.navigation_nav_item_offer_walls, new OpenOfferWallsAction()),
    /**
     * These three constants each create their own rewards action instance. Each instance therefore
     * reports its own constant from getAction and opens a different page.
     */
    OPEN_GIFT_CARD_CATALOG("com.viggle.actions.OPEN_GIFT_CARD_CATALOG", -3, new OpenRewardsAction()),
    OPEN_LEADERBOARD_HUB("com.viggle.actions.OPEN_LEADERBOARDS", -4, new OpenLeaderboardsAction()),
    OPEN_SWEEPSTAKES("com.viggle.actions.OPEN_SWEEPSTAKES", -8, new OpenRewardsAction()),
    OPEN_REWARDS_DETAILS("com.viggle.actions.OPEN_REWARD_DETAILS", -5, new OpenRewardDetailsAction()),
    OPEN_SETTINGS("com.viggle.actions.OPEN_SETTINGS", -6, new OpenSettingsAction()),
    LOG_OUT("com.viggle.actions.LOG_OUT", -2, new LogOutAction()),

    SEARCH_SHOWS("com.viggle.actions.SEARCH_SHOWS", R.id.menu_item_search, new OpenSearchAction()),
    OPEN_ABOUT_PERK_POINTS("com.viggle.actions.OPEN_ABOUT_PERK_POINTS", R.id.menu_item_about_perk_points, new OpenAboutPointsAction()),
    OPEN_REWARDS("com.viggle.actions.OPEN_REWARDS", R.id.navigation_nav_item_rewards, new OpenRewardsAction()),
    OPEN_VIGGLE_TV("com.viggle.actions.OPEN_VIGGLE_TV", R.id.menu_item_viggle_tv, new OpenViggleTVAction()),
    ORDER_PERK_PLASTIK("com.jalsafen.action.ORDER_PERK_PLASTIK", -9, new OrderPerkPlastikAction()),
    EXCHANGE_VIGGLE_POINTS("com.viggle.actions.EXCHANGE_VIGGLE_POINTS", R.id.menu_item_exchange_perk_points, new OpenExchangePointsAction()),
    CHECK_IN("com.viggle.actions.CHECKIN", R.id.menu_check_in, new CheckinAction()),
    /**
     * The constructor of this action replaces the URL given here with one chosen by the current
     * environment.
     */
    OPEN_MORE_PERK_APPS("com.viggle.actions.OPEN_MORE_PERK_APPS",
            R.id.menu_item_perk_apps, new OpenExternalUriAction("https://v2.rewards-portal.example/webview/apps/tv")),
    INVITE_FRIENDS("com.viggle.actions.INVITE_FRIENDS", R.id.menu_item_invite_friends, new OpenInviteFriendsAction()),
    SHOW_FACEBOOK_LIKE_DIALOG("com.viggle.actions.internal.SHOW_FACEBOOK_LIKE_DIALOG",
            R.id.menu_item_like_us_on_facebook, new ShowFacebookLikeDialogAction()),

    //for internal use - start actions
    SHOW_EXIT_APP_DIALOG("com.viggle.actions.internal.SHOW_EXIT_APP_DIALOG", -10, new ShowApplicationExitDialogAction()),
    /**
     * These internal dialogs and services follow one another: the handler runs the next one when
     * the previous one reports completion.
     */
    SHOW_PROMOTION_DIALOG("com.viggle.actions.internal.SHOW_PROMOTION_DIALOG", -11, new ShowPromotionDialogAction()),
    SHOW_EXCHANGE_VIGGLE_POINTS_DIALOG("com.viggle.actions.internal.SHOW_EXCHANGE_VIGGLE_POINTS_DIALOG", -12, new ShowExchangeVigglePointsDialogAction()),
    START_INMARKET_SERVICE("com.viggle.actions.internal.START_INMARKET_SERVICE", -13, new StartInMarketServiceAction()),
    UPDATE_APPLICATION("com.viggle.actions.internal.UPDATE_APPLICATION", -14, new ShowApplicationUpdateAction()),
    SHOW_UPDATE_USER_INFO_DIALOG("com.viggle.actions.internal.SHOW_UPDATE_USER_INFO_DIALOG", -15, new ShowUpdateUserInfoDialogAction());

    //for internal use - end actions

    private final int menuItemId;
    /**
     * This is the string matched against incoming intent actions.
     */
    public final String type;
    /**
     * This field is package-private so the handler can cast it and set per-call values, such as an
     * id or a referrer, just before running it.
     */
    final ExecutableAction executableAction;

    /**
     * The back-link has to be set here because an action such as the rewards action reads it when
     * it runs.
     */
    HomeActivityAction(String type, int menuItemId, ExecutableAction executableAction) {
        this.type = type;
        this.menuItemId = menuItemId;
        this.executableAction = executableAction;
        this.executableAction.setAction(this);
    }

    /**
     * Scans the constants in the order they are declared and returns the first whose id matches.
     * For example, R.id.menu_check_in gives CHECK_IN and -7 gives OPEN_SHOW_PAGE.
     */
    public static HomeActivityAction getHomeActivityActionFromMenuItem(int menuItemId) {
        HomeActivityAction[] actions = HomeActivityAction.values();
        for (HomeActivityAction action : actions) {
            if (action.menuItemId == menuItemId) {
                return action;
            }
        }
        // An unknown id gives null, so callers must check the result.
        return null;
    }

    /**
     * Matches the exact type string, for example "com.viggle.actions.CHECKIN" gives CHECK_IN.
     */
    public static HomeActivityAction getHomeActivityActionFromType(String type) {
        HomeActivityAction[] actions = HomeActivityAction.values();
        for (HomeActivityAction action : actions) {
            // TextUtils.equals accepts a null argument. No constant has a null type, so a null
            // input falls through and returns null.
            if (TextUtils.equals(action.type, type)) {
                return action;
            }
        }
        return null;
    }
}
