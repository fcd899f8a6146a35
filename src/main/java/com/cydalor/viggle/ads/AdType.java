/*
 * Lists the kinds of ad that AdPlayer dispatches on, plus subtypes for VAPP and TPAN ads. Each
 * TPAN subtype carries the custom targeting key used to exclude ads of that subtype.
 */
package com.cydalor.viggle.ads;

import com.cydalor.viggle.ads.dfp.CustomTargetingKey;

public enum AdType {
	CPI,
	HTML,
	NIELSEN,
	TPAN,
	VAPP,
	VAST,
	VIDEO;

	public static enum VAPPType {
		HTML,
		VIDEO;
	}

	public static enum TPANType {
		APPSAHOLIC(CustomTargetingKey.EXCLUDE_APPSAHOLIC_ADS),
		FYBER(CustomTargetingKey.EXCLUDE_FYBER_REWARDED_VIDEO_ADS),
		FYBER_INT(CustomTargetingKey.EXCLUDE_FYBER_INTERSTITIAL_ADS),
		FYBER_BANNER(CustomTargetingKey.EXCLUDE_FYBER_BANNER_ADS);

		public final CustomTargetingKey customTargetingKey;

		private TPANType(CustomTargetingKey exclusionTargetKey) {
			customTargetingKey = exclusionTargetKey;
		}
	}
}
