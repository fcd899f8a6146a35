/*
 * Base fragment that pauses and resumes image requests in step with onStop and onStart, sets the
 * action bar title from the subclass's resource on every resume, and counts view lifecycles to
 * tell whether its view is present.
 */
package com.cydalor.viggle.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.cydalor.viggle.util.ImageUtil;

public abstract class ViggleFragment extends Fragment {

    /**
     * Incremented in onActivityCreated and decremented in onDestroyView, so it is nonzero between
     * those two calls.
     */
    private int mFragmentVisibleCount = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentVisibleCount++;
    }

    @Override
    public void onStart() {

        super.onStart();
        ImageUtil.INSTANCE.resumeRequests(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if(null != activity && activity instanceof AppCompatActivity) {

            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if(null != actionBar) {

                // getActivityTitleRes must return a string resource ID, since setTitle(int) looks
                // it up.
                actionBar.setTitle(getActivityTitleRes());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ImageUtil.INSTANCE.pauseRequests(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mFragmentVisibleCount--;
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        ImageUtil.INSTANCE.onLowMemory(this);
    }

    protected boolean isFragmentVisibleInActivity() {

        return (0 != mFragmentVisibleCount);
    }

    protected abstract int getActivityTitleRes();
}
