/*
 * A WebView that takes focus from touch whenever a finger goes down or lifts.
 */
package com.cydalor.viggle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class TabHostWebView extends WebView {
    public TabHostWebView(Context context) {
        super(context);
        init();
    }

    public TabHostWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabHostWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only presses and releases request focus, so moves and other actions fall through
                // with no effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.requestFocusFromTouch();
                    break;
                }
                // Returning false leaves the touch unconsumed, so the WebView still scrolls,
                // clicks and handles its own input.
                return false;
            }
        });
    }
}
