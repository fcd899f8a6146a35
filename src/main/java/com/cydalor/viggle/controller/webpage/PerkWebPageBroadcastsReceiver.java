/*
 * Reacts to local broadcasts sent while the web page is open. It handles three actions: logging
 * the user out, pushing a new points total to PerkUserController, or unregistering itself when the
 * page closes. PerkWebPageController.registerBroadcastEvents creates and registers a new instance
 * each time it opens a page.
 */
package com.cydalor.viggle.controller.webpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.util.GeneralUtils;
import com.jalsafen.util.PerkLogger;

public class PerkWebPageBroadcastsReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = PerkWebPageBroadcastsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is logged and ignored.
        if (TextUtils.isEmpty(action)) {
            PerkLogger.logError(LOG_TAG, "Valid action is not sent when broadcast event is received from Perk web page.");
            return;
        }

        switch (action) {
            case "com.jalsafen.action.LOG_OUT":
                GeneralUtils.logOut(context);
                break;
            case "com.jalsafen.action.POINTS_UPDATED":
                // The extra's presence is checked first because getLongExtra would otherwise
                // return the default 0, which looks like a real balance of zero.
                if (intent.hasExtra("com.jalsafen.key.POINTS")) {
                    long perkPoints = intent.getLongExtra("com.jalsafen.key.POINTS", 0);
                    PerkUserController.INSTANCE.updatePerkPoints(context, perkPoints);
                } else {
                    PerkLogger.logError(LOG_TAG, "User points value is not sent in point updated broadcast event.");
                }
                break;
            case "com.jalsafen.action.PERK_WEB_PAGE_CLOSED":
                // Every registered instance receives the close broadcast, so each one unregisters
                // itself here.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.unregisterReceiver(this);
                break;
        }
    }
}
