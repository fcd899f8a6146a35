package com.cydalor.viggle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * The post-chatter screen's root. It takes the back key before the on-screen keyboard does and
 * hands it to the listener, so the screen decides whether back hides the keyboard or leaves.
 */
public class PostChatterLinearLayout extends LinearLayout {

    private PostChatterBackButtonInterface listener;

    public PostChatterLinearLayout(Context context) {
        super(context);
    }

    public PostChatterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PostChatterBackButtonInterface listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (listener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                listener.onBackButtonClicked();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface PostChatterBackButtonInterface {
        void onBackButtonClicked();
    }
}
