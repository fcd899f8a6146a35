/*
 * Shows a settings row that holds a button instead of the standard title and summary. The text and
 * click listener are stored first and applied each time the list asks for the row's view. That
 * view is inflated anew from button_pref_layout on every call. The row is made unselectable, so
 * tapping it outside the button does nothing.
 */
package com.cydalor.viggle.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydalor.viggle.R;
import com.xtremelabs.utilities.cache.ImageFetchingPreferenceActivity;

/**
 * A button Preference
 */
public class ButtonPreference extends Preference {
    private ImageFetchingPreferenceActivity activity;
    private View.OnClickListener listener;
    private String buttonText;
    private Button button;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    public ButtonPreference(Context context) {
        super(context);
        this.setSelectable(false);
        // The cast throws ClassCastException unless the host is an ImageFetchingPreferenceActivity
        // or a subclass.
        activity = (ImageFetchingPreferenceActivity) context;
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSelectable(false);
        activity = (ImageFetchingPreferenceActivity) context;
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSelectable(false);
        activity = (ImageFetchingPreferenceActivity) context;
    }
    
    @Override
    public View getView(View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(this.getContext());
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attach set to true, inflate returns the wrapper LinearLayout and not the resource
        // root, which is why this cast holds.
        LinearLayout inflatedLayout = (LinearLayout) inflater.inflate(R.layout.button_pref_layout, layout, true);
        button = (Button) inflatedLayout.findViewById(R.id.pref_button);
        
        if(listener != null) {
            button.setOnClickListener(listener);
        }
        
        if(buttonText != null) {
            button.setText(buttonText);
        }
        
        return inflatedLayout;
    }
    
    /**
     * Takes effect on the next getView; a button already on screen keeps its old text.
     */
    public void setText(String txt) {
        buttonText = txt;
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
