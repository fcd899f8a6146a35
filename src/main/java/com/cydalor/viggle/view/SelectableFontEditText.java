package com.cydalor.viggle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.CustomFont;

/**
 * Edit text that can be given one of the custom fonts in XML, through the same font attribute as
 * {@link SelectableFontTextView}.
 */
public class SelectableFontEditText extends AppCompatEditText {

    public SelectableFontEditText(Context context) {
        super(context);
    }

    public SelectableFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectableFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppBaseTheme_SelectableFontTextView);
        // -1 means no custom font, as in SelectableFontTextView.
        int customFontId = typedArray.getInt(R.styleable.AppBaseTheme_SelectableFontTextView_selectableFont, -1);
        typedArray.recycle();

        if (customFontId != -1) {
            Typeface customFont = CustomFont.getFont(context, customFontId);
            setTypeface(customFont);
        }
    }
}
