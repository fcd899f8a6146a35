/*
 * Opens the web page as a fragment in a caller-supplied container. Each public entry point
 * resolves its input to a page type, a URL or a reward detail page. Page-type requests register a
 * broadcast receiver, read the access token from the current session and ask PerkWebViewController
 * for the fragment. URL requests do the same, except that when a token is required but missing
 * they return before registering or opening anything. The final private overload commits the
 * fragment transaction. Broadcasts are registered before the fragment is built, so events the page
 * sends are always caught.
 */
package com.cydalor.viggle.controller.webpage;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.webview.PerkPageType;
import com.jalsafen.webview.PerkWebViewController;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-instance enum, so every caller shares the same stateless controller.
 */
public enum PerkWebPageController {
    INSTANCE;

    private static final String LOG_TAG = PerkWebPageController.class.getSimpleName();

    public void openPerkWebPage(FragmentActivity activity, HomeActivityAction action, int fragmentContainerId) {
        PerkPageType pageType = null;
        // Only three home actions map to a page type; any other leaves pageType null and is logged
        // instead of opened.
        switch (action) {
            case OPEN_REWARDS:
                pageType = PerkPageType.REDEMPTION_POINTS;
                break;
            case OPEN_GIFT_CARD_CATALOG:
                pageType = PerkPageType.REDEMPTION_GIFT_CARDS;
                break;
            case OPEN_SWEEPSTAKES:
                pageType = PerkPageType.REDEMPTION_SWEEPSTAKES;
                break;
        }

        if (pageType != null) {
            openPerkWebPage(activity, pageType, null, fragmentContainerId, false);
        } else {
            PerkLogger.logError(LOG_TAG, "Action is not supported.");
        }
    }

    /**
     * Convenience overload that replaces the container's current fragment rather than adding over
     * it.
     */
    public void openPerkWebPage(FragmentActivity activity, PerkPageType pageType, int fragmentContainerId) {
        openPerkWebPage(activity, pageType, fragmentContainerId, false);
    }

    public void openPerkWebPage(FragmentActivity activity, PerkPageType pageType, int fragmentContainerId,
                                boolean isAddPerkWebPageFragment) {
        openPerkWebPage(activity, pageType, null, fragmentContainerId, isAddPerkWebPageFragment);
    }

    /**
     * URL variant; the fragment always replaces the current one, since false is passed regardless
     * of caller. Example: isAddAccessToken true with no session makes getAccessToken return null,
     * so the method returns and nothing is shown.
     */
    public void openPerkWebPage(FragmentActivity activity, String pageUrl, int fragmentContainerId,
                                boolean isAddAccessToken) {
        String accessToken;
        if (isAddAccessToken) {
            accessToken = getAccessToken(activity);
            if (TextUtils.isEmpty(accessToken))
                return;
        } else {
            accessToken = null;
        }

        registerBroadcastEvents(activity);

        Fragment webPageFragment = PerkWebViewController.INSTANCE.getPerkWebPageFragment(activity, pageUrl, accessToken);
        openPerkWebPage(activity, webPageFragment, fragmentContainerId, false);
    }

    /**
     * Sends the reward id as the single "reward_uuid" parameter of the reward-details page.
     */
    public void openRewardDetails(FragmentActivity activity, String rewardUuid, int fragmentContainerId) {
        Map<String, String> parametersMap = new HashMap<>();
        parametersMap.put("reward_uuid", rewardUuid);

        openPerkWebPage(activity, PerkPageType.REDEMPTION_REWARD_DETAILS, parametersMap, fragmentContainerId, false);
    }

    /**
     * Returns null when there is no authenticated session.
     */
    private String getAccessToken(FragmentActivity activity) {
        AuthenticatedSession authenticatedSession = AuthAPIRequestController.INSTANCE
                .getCurrentAuthenticatedSessionDetails(activity);
        return authenticatedSession != null ? authenticatedSession.getAccessToken() : null;
    }

    private void openPerkWebPage(FragmentActivity activity, Fragment pageFragment, int fragmentContainerId,
                                 boolean isAddPerkWebPageFragment) {
        FragmentManager fm;
        FragmentTransaction transaction;

        try {
            fm = activity.getSupportFragmentManager();
            transaction = fm.beginTransaction();

            // Adding keeps the current fragment underneath the page; replacing removes it. Either
            // way the transaction is pushed onto the back stack under the same tag, so Back
            // returns to the previous screen.
            if (isAddPerkWebPageFragment) {
                transaction.add(fragmentContainerId, pageFragment, "com_jalsafen_web_view_perkwebview");
            } else {
                transaction.replace(fragmentContainerId, pageFragment, "com_jalsafen_web_view_perkwebview");
            }
            transaction.addToBackStack("com_jalsafen_web_view_perkwebview");
            // Allowing state loss lets a commit after onSaveInstanceState go through instead of
            // throwing.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            // Failures are only logged; the caller gets no signal that the page did not open.
            PerkLogger.logErrorWithCause(LOG_TAG, "Error while opening Perk web page fragment.", ex);
        }
    }

    /**
     * Unlike the URL variant, this one proceeds when the token is null and passes null through to
     * the web view controller.
     */
    private void openPerkWebPage(FragmentActivity activity, PerkPageType pageType, Map<String, String> parametersMap,
                                 int fragmentContainerId, boolean isAddPerkWebPageFragment) {
        registerBroadcastEvents(activity);
        String accessToken = getAccessToken(activity);

        Fragment webPageFragment = PerkWebViewController.INSTANCE.getPerkWebPageFragment(activity, pageType,
                accessToken, parametersMap, null);
        openPerkWebPage(activity, webPageFragment, fragmentContainerId, isAddPerkWebPageFragment);
    }

    private void registerBroadcastEvents(FragmentActivity activity) {
        // A fresh receiver per call, listening for the three actions that
        // PerkWebPageBroadcastsReceiver handles.
        PerkWebPageBroadcastsReceiver receiver = new PerkWebPageBroadcastsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalsafen.action.LOG_OUT");
        filter.addAction("com.jalsafen.action.POINTS_UPDATED");
        filter.addAction("com.jalsafen.action.PERK_WEB_PAGE_CLOSED");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(receiver, filter);
    }
}
