package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds a trailing loading row while the list could have another page, judged by its size being a
 * multiple of 20.
 */
public abstract class LoadingListAdapter<T> extends ArrayAdapter<T> {

    protected int layoutResourceId;
    protected List<T> listItems;
    protected AtomicBoolean keepOnAppending = new AtomicBoolean(true);

    public LoadingListAdapter(Activity activity, int layoutResourceId, List<T> listItems) {
        super(activity, layoutResourceId, listItems);
        this.layoutResourceId = layoutResourceId;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        // The flag follows the current size, so a list refilled with a full page gets its loading
        // row back. For example 40 items give 41 rows, and 45 give 45.
        keepOnAppending.set(listItems.size() % 20 == 0);

        if (keepOnAppending.get()) {
            // An empty list shows no loading row.
            if (super.getCount() == 0) {
                return super.getCount();
            }
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    protected boolean showLoadingRow(int position) {
        return (position == getCount() - 1 && listItems.size() % 20 == 0);
    }
}
