package com.cydalor.viggle.adapters;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Base for list adapters that need their fragment. Null is accepted, and then getFragment() always
 * returns null, so subclasses must check.
 */
public abstract class FragmentBaseAdapter extends BaseAdapter {

    private final PerkWeakReference<Fragment> mFragmentRef;

    protected FragmentBaseAdapter(Fragment fragment) {
        if (fragment != null) {
            mFragmentRef = new PerkWeakReference<>(fragment);
        } else {
            mFragmentRef = null;
        }
    }

    /**
     * @return The fragment held by this adapter, or null if it is not available.
     */
    protected Fragment getFragment() {
        return mFragmentRef != null ? mFragmentRef.get() : null;
    }

}
