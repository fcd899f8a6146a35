/*
 * Replaces the standard preference row view with the wrapping_text_item layout. Every constructor
 * requires its context to be an ImageFetchingPreferenceActivity.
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
import com.xtremelabs.utilities.cache.ImageFetchingPreferenceActivity;

/**
 * Preference that shows a wrapping text item.
 */
public class ConfirmAddressTextPreference extends Preference {
    private ImageFetchingPreferenceActivity activity;

    public ConfirmAddressTextPreference(Context context) {
        super(context);
        // Throws ClassCastException when the preference is hosted by any other kind of activity.
        activity = (ImageFetchingPreferenceActivity) context;
    }

    public ConfirmAddressTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ImageFetchingPreferenceActivity) context;
    }

    public ConfirmAddressTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (ImageFetchingPreferenceActivity) context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(this.getContext());
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (LinearLayout) inflater.inflate(R.layout.wrapping_text_item, layout, true);
    }

}
