/*
 * Stand-in for the TrialPay offer-wall SDK, which no package registry serves. It keeps the event
 * listener the app sets; it has no offers and never grants a reward (see TrialpayEvent).
 */
package com.trialpay.android;

import android.app.Activity;

public class Trialpay {

    public interface EventListener {
        boolean shouldOpen(TrialpayEvent event);

        void onClosed(TrialpayEvent event);

        void onUnavailable(TrialpayEvent event);

        void openFlow(TrialpayEvent event, String flow);
    }

    public interface RewardsListener {
        void onRewardAvailable();

        void onReward(String currency, int amount);
    }

    private static EventListener sEventListener;

    private Trialpay() {
    }

    public static void setVerbosity(boolean verbose) {
    }

    public static void initApp(Activity activity, String appKey) {
    }

    public static void setSid(String sid) {
    }

    public static void setEventListener(EventListener listener) {
        sEventListener = listener;
    }

    public static void setRewardsListener(RewardsListener listener) {
    }

    public static TrialpayEvent createEvent(String fullName) {
        return new TrialpayEvent(fullName);
    }

    static EventListener getEventListener() {
        return sEventListener;
    }
}
