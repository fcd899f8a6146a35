/*
 * Opens URLs with ACTION_VIEW intents and routes them to this app when one of its activities can
 * take them. openUrl builds the intent through getOpenUrlIntent, which parses the URL and, if it
 * contains aff_sub, puts the user's UUID in that query parameter. openUrl then checks
 * canViggleAppHandleIntent to decide whether to pin the intent to this package before starting it.
 */
package com.cydalor.viggle.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalor.viggle.controller.PerkUserController;
import com.jalsafen.util.PerkLogger;

import java.util.List;

public class IntentUtil {
    private static final String LOG_TAG = "IntentUtil";

    /**
     * Returns true as soon as one resolved activity belongs to this app's package, and skips
     * entries without activityInfo or applicationInfo. Example: a URL resolved by both a browser
     * and this app gives true, and one resolved only by a browser gives false.
     */
    public static boolean canViggleAppHandleIntent(Context context, Intent intent) {
        // Check if the intent could be handled by the Viggle app itself
        List<ResolveInfo> resolveInfolist = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfolist == null || resolveInfolist.isEmpty()) {
            // This should not occur ever through should not create a crash
            PerkLogger.logError(LOG_TAG, "No activity is resolved for intent: " + intent);
            return false;
        } else {
            String viggleAppPackageName = context.getPackageName();
            for (ResolveInfo resolveInfo : resolveInfolist) {
                if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.applicationInfo != null
                        && TextUtils.equals(viggleAppPackageName, resolveInfo.activityInfo.applicationInfo.packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static Intent getOpenUrlIntent(Context context, String urlToBeOpened) {
        Uri uriToBeOpened = updateUrlWithUserId(context, urlToBeOpened);

        if (uriToBeOpened == null) {
            // A null return means the URL could not be parsed, and openUrl then does nothing.
            return null;
        }

        return new Intent(Intent.ACTION_VIEW, uriToBeOpened);
    }

    public static void openUrl(Context context, String urlToBeOpened) {
        Intent urlOpenIntent = getOpenUrlIntent(context, urlToBeOpened);
        if (urlOpenIntent == null) {
            return;
        }

        if (canViggleAppHandleIntent(context, urlOpenIntent)) {
            // if the Viggle app can handle this Intent then open the Intent explicitly to open this in the app
            urlOpenIntent.setPackage(context.getPackageName());
        }

        // NEW_TASK is required when startActivity is called from a context that is not an
        // Activity, which this method may receive.
        urlOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // If no activity handles the intent, the failure is logged and a long toast is shown
            // on the current activity instead of crashing.
            context.startActivity(urlOpenIntent);
        } catch (ActivityNotFoundException e) {
            PerkLogger.e(LOG_TAG, "No activity found to handle Intent: " + urlOpenIntent.toString());
            //Show toast
            Toast.makeText(ApplicationUtil.INSTANCE.getCurrentActivity(),
                    "No application found to handle this action",
                    Toast.LENGTH_LONG).show();
        }
    }

    private static Uri updateUrlWithUserId(Context context, String url) {
        Uri urlObj;
        try {
            urlObj = Uri.parse(url);
        } catch (NullPointerException e) {
            // If we get an empty url we should not crash. No url to be opened.
            PerkLogger.logError(LOG_TAG, "URL tried to be opened is not a valid URL that's why cannot open the URL.");

            return null;
        }

        // A substring test on the whole URL, so aff_sub anywhere in it, not only as a query key,
        // leads to the replacement path.
        if (!urlObj.toString().contains("aff_sub")) {
            return urlObj;
        }

        String userId = PerkUserController.INSTANCE.getPerkUserUUID(context);
        // Example: for a URL with query aff_sub=x and UUID u, UrlUtils.replaceQueryParameter is
        // asked to set aff_sub to u. With an empty UUID the URL is returned unchanged after
        // logging.
        if (!TextUtils.isEmpty(userId)) {
            return UrlUtils.replaceQueryParameter(urlObj, "aff_sub", userId);
        } else {
            PerkLogger.logError(LOG_TAG, "Perk User ID is not valid when updating URL: " + urlObj.toString());
            return urlObj;
        }
    }
}
