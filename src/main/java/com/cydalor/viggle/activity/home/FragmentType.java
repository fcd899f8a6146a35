/*
 * Maps each home tab to a fragment. Each constant creates its fragment once, when the enum is
 * first used, so every later lookup of a type returns that same fragment object for the life of
 * the process.
 */
package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.fragments.GamesCenterFragment;
import com.cydalor.viggle.fragments.LeaderboardsFragment;
import com.cydalor.viggle.fragments.OfferWallsFragment;
import com.cydalor.viggle.fragments.ViggleFragment;
import com.cydalor.viggle.fragments.bonusItem.BonusItemsFragment;
import com.cydalor.viggle.fragments.home.HomeFragment;

enum FragmentType {
	BONUS_SHOWS(new BonusItemsFragment()), GAMES(new GamesCenterFragment()), HOME(new HomeFragment()), LEADERBOARDS(new LeaderboardsFragment()), OFFER_WALLS(new OfferWallsFragment());

	final ViggleFragment fragment;

	FragmentType(ViggleFragment fragment) {
		this.fragment = fragment;
	}
}
