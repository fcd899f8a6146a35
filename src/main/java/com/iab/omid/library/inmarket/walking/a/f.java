/*
 * Works like the sibling task, with two differences: the background step can return null instead
 * of the JSON string, and on completion it calls each matching session's a(String, double), not b.
 * Forwarding happens only when the result is non-empty, but the completion callback fires either
 * way.
 */
package com.iab.omid.library.inmarket.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.inmarket.walking.a.a {
    public f(b_2 source, HashSet<String> sessionIds, JSONObject jsonData, double value) {
        super(source, sessionIds, jsonData, value);
    }

    private void b(String result) {
        com.iab.omid.library.inmarket.b.a manager = com.iab.omid.library.inmarket.b.a.a();
        if (manager != null) {
            for (com.iab.omid.library.inmarket.adsession.a session : manager.b()) {
                if (this.a_5.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(result, this.c);
                }
            }
        }
    }

    /**
     * When the d.b.b check passes, this returns null and leaves the source untouched. Otherwise it
     * hands b_3 to the source's a(JSONObject) on the background thread and then returns b_3 as a
     * string.
     */
    protected String a(Object... params) {
        // Unchanged data yields no payload
        if (com.iab.omid.library.inmarket.d.b.b(this.b_3, this.d.b())) {
            return null;
        }
        this.d.a(this.b_3);
        return this.b_3.toString();
    }

    @Override
    protected void a(String result) {
        // TextUtils.isEmpty is true for both null and "", so a skipped background step sends
        // nothing to sessions but still reaches super.a.
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }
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
