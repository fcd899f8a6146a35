/*
 * Stand-in for the Open Measurement SDK (OMID) of the InMarket m2m SDK: JSON helpers.
 */
package com.iab.omid.library.inmarket.d;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class b {

    private b() {
    }

    /**
     * True when both objects hold the same keys with equal values, compared deeply; two nulls are
     * equal.
     */
    public static boolean b(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.length() != second.length()) {
            return false;
        }
        Iterator<String> keys = first.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!second.has(key) || !valuesEqual(first.opt(key), second.opt(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valuesEqual(Object first, Object second) {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            return b((JSONObject) first, (JSONObject) second);
        }
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray a1 = (JSONArray) first;
            JSONArray a2 = (JSONArray) second;
            if (a1.length() != a2.length()) {
                return false;
            }
            for (int i = 0; i < a1.length(); i++) {
                if (!valuesEqual(a1.opt(i), a2.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        return first == null ? second == null : first.equals(second);
    }
}
