/*
 * Stand-in for the Open Measurement SDK (OMID) of the InMarket m2m SDK: the registry of live ad
 * sessions. The stand-in starts no ad sessions, so the registry stays empty.
 */
package com.iab.omid.library.inmarket.b;

import java.util.Collection;
import java.util.Collections;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public Collection<com.iab.omid.library.inmarket.adsession.a> b() {
        return Collections.emptyList();
    }
}
