package com.cydalor.viggle.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * Base class for creating the list adapter which supports swipe to delete feature.
 *
 * @param <T> The type of list items in the adapter.
 */
public abstract class SwipeDeleteItemsListAdapter<T> extends ViggleListAdapter<T> implements View.OnClickListener {

    private SparseArray<T> mMostlyDeletedItems = null;

    private OnItemDeletedListener<T> mOnItemDeletedListener = null;

    private SparseArray<T> mItems = null;

    public interface OnItemDeletedListener<T> {

    }

    /**
     * Constructor.
     *
     * @param context Instance of context.
     */
    public SwipeDeleteItemsListAdapter(final Context context) {
        // The context is passed to ViggleListAdapter, which keeps it only inside a
        // ViggleWeakReference.
        super(context);
    }
}
