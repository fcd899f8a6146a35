/*
 * Groups ad network types into categories; the controller walks a category's list to fetch its ads
 * and to decide when all have reported.
 */
package com.cydalor.viggle.ads.tpan;

import com.cydalor.viggle.ads.AdType.TPANType;

import java.util.Arrays;
import java.util.List;

public enum TPANAdCategory
{
    BANNER(TPANType.FYBER_BANNER),
    INTERSTITIAL(TPANType.FYBER_INT, TPANType.APPSAHOLIC),
    REWARDED_VIDEO(TPANType.FYBER, TPANType.APPSAHOLIC),
    ALL_FYBER(TPANType.FYBER, TPANType.FYBER_INT),
    /**
     * ALL leaves out FYBER_BANNER, so banner status never delays it.
     */
    ALL(TPANType.APPSAHOLIC, TPANType.FYBER, TPANType.FYBER_INT);

    final List<TPANType> tpanTypes;

    private TPANAdCategory(TPANType... tpanTypes)
    {
        this.tpanTypes = Arrays.asList(tpanTypes);
    }
}
