/*
 * Base for RecyclerView adapters that hold their fragment only inside a PerkWeakReference.
 * getFragment returns null when null was passed to the constructor or when the reference's get
 * returns null.
 */
package com.cydalor.viggle.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.jalsafen.util.reference.PerkWeakReference;

public abstract class FragmentRecyclerViewAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> {

    private final PerkWeakReference<Fragment> mFragmentRef;

    protected FragmentRecyclerViewAdapter(Fragment fragment) {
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
