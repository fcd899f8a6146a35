/*
 * Shows a settings row that has no state of its own; it only replaces the standard title and
 * summary view with the pending_list_item layout.
 */
package com.cydalor.viggle.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalor.viggle.R;

/**
 * A Loading preference / header.
 */
public class LoadingPreference extends Preference {
    // ===========================================================
    // Constructors
    // ===========================================================
    public LoadingPreference(Context context) {
        super(context);
    }

    public LoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(this.getContext());
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.pending_list_item, layout, true);
    }
}
