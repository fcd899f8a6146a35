package com.cydalor.viggle.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * A link span drawn without an underline.
 */
public class CustomURLSpan extends URLSpan {

    public CustomURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }

    /**
     * Replaces every link span of the view's text with one that has no underline, keeping the
     * links' targets and ranges.
     */
    public static void stripUnderlines(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new CustomURLSpan(span.getURL()), start, end, flags);
        }
        textView.setText(text);
    }
}
