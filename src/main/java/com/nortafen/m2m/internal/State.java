package com.nortafen.m2m.internal;

import android.content.Context;
import android.text.TextUtils;

import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state of the m2m service: the application context, the listeners, the latest
 * decision and the tag keywords of the publisher.
 */
public final class State {

    private static final State INSTANCE = new State();

    private final M2MListenerManager listenerManager = new M2MListenerManager();
    private final HashMap<String, String> m2mKeywords = new HashMap<>();
    private volatile Context context;
    private volatile DecisionData decisionData = new DecisionData(null);

    private State() {
    }

    public static State singleton() {
        return INSTANCE;
    }

    /**
     * Only the application context is kept, so no activity is held.
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }

    public M2MListenerManager getListenerManager() {
        return listenerManager;
    }

    public DecisionData getDecisionData() {
        return decisionData;
    }

    public void setDecisionData(DecisionData decisionData) {
        this.decisionData = decisionData != null ? decisionData : new DecisionData(null);
    }

    /**
     * A token that differs from the stored one is stored and, once the service has been started,
     * sent to the server with a publisher init.
     */
    public void setPushToken(Context context, String pushToken) {
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        if (TextUtils.equals(config.getPushToken(), pushToken)) {
            return;
        }
        config.setPushToken(pushToken);
        config.commit(context);
        if (config.didEverStart()) {
            M2MServiceUtil.doInit(context);
        }
    }

    /**
     * Replaces the keywords; a null value removes its key.
     */
    public void setM2mKeywords(HashMap<String, String> keywords) {
        synchronized (m2mKeywords) {
            m2mKeywords.clear();
            if (keywords != null) {
                for (Map.Entry<String, String> entry : keywords.entrySet()) {
                    if (entry.getValue() != null) {
                        m2mKeywords.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public HashMap<String, String> getM2mKeywords() {
        synchronized (m2mKeywords) {
            return new HashMap<>(m2mKeywords);
        }
    }
}
