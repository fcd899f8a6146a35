/*
 * Turns a touch on a WebView inside a list into a list item click. On touch-up it calls
 * performItemClick with the stored position and id 0.
 */
package com.cydalor.viggle.interfaces;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

public class WebViewClickListener implements View.OnTouchListener {

  private ViewGroup vg;
  private int position;
  private WebView wv;

  public WebViewClickListener(WebView wv, ViewGroup vg, int position) {
    this.vg = vg;
    this.position = position;
    this.wv=wv;

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean retValue = false;

    int action = event.getAction();
    // Up and cancel are consumed. Other actions return false, so the WebView still handles them.
    switch (action) {
    case MotionEvent.ACTION_UP:
      retValue = true;
      sendClick();
      break;
    case MotionEvent.ACTION_CANCEL:
      retValue = true;
      break;

    }
    return retValue;
  }

  public void sendClick() {
    // vg must be a ListView, or this cast throws.
    ListView lv=(ListView)vg;
    lv.performItemClick(wv, position, 0);
  }
}
