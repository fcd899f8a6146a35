/*
 * Starts AdManagerService with an ad URL and keeps one process-wide map from ad URL to
 * DartWrapperModel, which AdRequestHandler fills once its second reply arrives.
 */
package com.cydalor.viggle.adstuff;

import android.content.Context;
import android.content.Intent;

import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.service.AdManagerService;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    public static String TAG = AdManager.class.getSimpleName();

    public static String EXTRA_KEY_AD_URL = "EXTRA_KEY_AD_URL";

    public static Map<String, DartWrapperModel> adMap;

    static {
        adMap = new HashMap<>();
    }

    public static void getDartData(Context context, String url) {

        Intent intent = new Intent(context, AdManagerService.class);
        intent.putExtra(EXTRA_KEY_AD_URL, url);
        // startService returns at once, so adMap has no entry for url when this method returns.
        context.startService(intent);
    }
}
