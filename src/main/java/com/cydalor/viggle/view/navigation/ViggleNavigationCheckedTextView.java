/*
 * A CheckedTextView that always draws its text in the CustomFont.STAG_SANS_ROUND_BOOK typeface.
 * Each constructor runs the superclass setup first and then applies the font, so the font replaces
 * any typeface set in XML attributes.
 */
package com.cydalor.viggle.view.navigation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.cydalor.viggle.util.CustomFont;

/**
 * A customized checked text view designed to use our font style.
 */
public class ViggleNavigationCheckedTextView extends CheckedTextView {
    public ViggleNavigationCheckedTextView(Context context) {
        super(context);
        init(context);
    }

    public ViggleNavigationCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViggleNavigationCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleNavigationCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Uses the context passed to the constructor to load the font.
     */
    private void init(Context context) {
        setTypeface(CustomFont.getFont(context, CustomFont.STAG_SANS_ROUND_BOOK));
    }
}
