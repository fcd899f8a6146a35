/*
 * Abstract task base that keeps its own copy of the given session ID set, plus a JSON payload and
 * a double value for subclasses.
 */
package com.iab.omid.library.inmarket.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a extends b {
    protected final JSONObject b_3;
    protected final HashSet<String> a_5;
    protected final double c;

    public a(b_2 source, HashSet<String> sessionIds, JSONObject jsonData, double value) {
        super(source);
        this.a_5 = new HashSet<>(sessionIds);
        this.b_3 = jsonData;
        this.c = value;
    }
}
