package com.cydalor.viggle.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cydalor.viggle.reference.ViggleWeakReference;

import java.util.List;

/**
 * Base class for List view adapters of viggle.
 *
 * @param <T> The type of list items in the adapter.
 */
public abstract class ViggleListAdapter<T> extends BaseAdapter {

    private ViggleWeakReference<Context> mContextRef = null;

    protected List<T> mItemsList = null;

    /**
     * Constructor.
     *
     * @param context Instance of context in which the instance of this class is created.
     */
    public ViggleListAdapter(final Context context) {
        // The context is held only through ViggleWeakReference, never as a plain field.
        mContextRef = new ViggleWeakReference<Context>(context);
    }
}
