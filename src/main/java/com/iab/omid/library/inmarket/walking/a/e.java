/*
 * Task whose background step turns the stored JSON into a string. On the main thread it then
 * pushes that string, with the stored double, to every ad session whose ID is in its copied set,
 * and only after that notifies the callback.
 */
package com.iab.omid.library.inmarket.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.inmarket.walking.a.a {
    public e(b_2 source, HashSet<String> sessionIds, JSONObject jsonData, double value) {
        super(source, sessionIds, jsonData, value);
    }

    /**
     * Gets an object from the static a() call; if that is null, nothing is sent. Otherwise it
     * walks the sessions from its b() and calls b(String, double) on the publisher of each session
     * whose ID is in a_5.
     */
    private void b(String result) {
        com.iab.omid.library.inmarket.b.a manager = com.iab.omid.library.inmarket.b.a.a();
        if (manager != null) {
            for (com.iab.omid.library.inmarket.adsession.a session : manager.b()) {
                if (this.a_5.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(result, this.c);
                }
            }
        }
    }

    protected String a(Object... params) {
        return this.b_3.toString();
    }

    @Override
    protected void a(String result) {
        // Sessions are updated before super.a runs, so the callback fires only after forwarding is
        // done.
        b(result);
        super.a(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return a(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }
}
