package com.cydalor.viggle.preferences;

import android.preference.Preference;

import org.apache.commons.lang3.StringUtils;

/**
 * A generic onPrefernceChange listener
 */
// this class watches for text changes in editboxes under preferences and
// modifies the text in the title field
public class AwesomePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    protected String fieldName;
    
    public AwesomePreferenceChangeListener(String fieldName) {
        this.fieldName = fieldName;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String newText = newValue.toString();
        // A non-blank value becomes the title with the field name below it; a blank value restores
        // the field name as the title.
        if(StringUtils.isNotBlank(newText)) {
            preference.setTitle(newValue.toString());
            preference.setSummary(fieldName);
        } else {
            preference.setSummary("");
            preference.setTitle(fieldName);
        }
        
        // Returning true lets the preference store the new value.
        return true;
    }
}
