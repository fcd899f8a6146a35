/*
 * Supplies the pages of an intro pager: each position maps to one IntroScreen value, and a new
 * IntroScreenFragment is built with that value stored in its argument bundle under
 * "intro_screen_type". The page count is the number of IntroScreen values. getItem names positions
 * 0 to 3 explicitly and, for any other position, logs an error and returns the welcome screen.
 */
package com.cydalor.viggle.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydalor.viggle.fragments.IntroScreenFragment;
import com.cydalor.viggle.util.ViggleLog;

public class IntroScreensAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = IntroScreensAdapter.class.getSimpleName();

    public IntroScreensAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Position 0 gives WELCOME, 1 STREAMING, 2 EARN_MORE and 3 REWARDS. FragmentStatePagerAdapter
     * calls this only when it has to create a page that it does not already hold.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return createIntroScreenFragment(IntroScreenFragment.IntroScreen.WELCOME);
            case 1:
                return createIntroScreenFragment(IntroScreenFragment.IntroScreen.STREAMING);
            case 2:
                return createIntroScreenFragment(IntroScreenFragment.IntroScreen.EARN_MORE);
            case 3:
                return createIntroScreenFragment(IntroScreenFragment.IntroScreen.REWARDS);
            default:
                ViggleLog.logError(LOG_TAG, "Introduction screen is not supported for position: " + position);
                return createIntroScreenFragment(IntroScreenFragment.IntroScreen.WELCOME);
        }
    }

    @Override
    public int getCount() {
        return IntroScreenFragment.IntroScreen.values().length;
    }

    /**
     * The screen travels in the fragment's arguments rather than a constructor, and arguments
     * survive framework recreation of the fragment, so the chosen screen is kept after a restore.
     */
    private Fragment createIntroScreenFragment(IntroScreenFragment.IntroScreen introScreen) {
        Fragment fragment = new IntroScreenFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putSerializable("intro_screen_type", introScreen);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }
}
