/*
 * Shows offer-wall entries in a grid, whose adapter is built with this fragment, and handles the
 * results of activities it gets back. Request code 2049 is forwarded to AdController with the
 * activity. Code 2050 is taken as the Fyber offer wall closing, which re-requests the user and
 * tracks an analytics event. Any other code is ignored and not passed to the superclass.
 */
package com.cydalor.viggle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.OfferWallAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.offerWall.OfferWallPartner;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.view.ViggleGridView;
import com.jalsafen.util.PerkLogger;

import java.util.HashMap;
import java.util.Map;

public class OfferWallsFragment extends ViggleFragment {

    private static final String LOG_TAG = "OfferWallsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the grid itself, so the inflated view is cast and returned
        // directly.
        ViggleGridView offerWallsView = (ViggleGridView) inflater.inflate(R.layout.fragment_offer_walls, container, false);

        OfferWallAdapter adapter = new OfferWallAdapter(this);
        offerWallsView.setAdapter(adapter);

        return offerWallsView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2049 :
                AdController.INSTANCE.onActivityResult(getActivity(), resultCode, data);
                break;

            case 2050 :
                onFyberOfferWallClosed();
                break;
        }
    }

    private void onFyberOfferWallClosed() {
        FragmentActivity activity = getActivity();
        // Both the user request and the analytics call need the activity, so neither runs once the
        // fragment is detached.
        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "Offer wall fragment is not attached to activity when fyber offer wall is closed.");
            return;
        }

        // Refresh the user's details after the offer wall is closed.
        ViggleAPIRequestController.INSTANCE.getUser(activity, null);

        Map<String, String> eventInfo = new HashMap<>();
        // The partner value is the enum constant's name.
        eventInfo.put("offer_wall_partner", OfferWallPartner.FYBER.name());
        AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_CLOSED, eventInfo, activity);
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.extra_points_title;
    }

}
