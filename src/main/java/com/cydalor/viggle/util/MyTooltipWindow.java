/*
 * Shows an inflated tooltip layout in a PopupWindow near an anchor view and closes it after five
 * seconds through a Handler message with what 100. The constructor inflates the layout once, and
 * every showToolTip call reuses the same PopupWindow and content view, setting them up again each
 * time. isTooltipShown and dismissTooltip check and close that same window.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cydalor.viggle.R;

public class MyTooltipWindow {

    private View contentView;
    private LayoutInflater inflater;
    private PopupWindow tipWindow;
    private Context ctx;

    // constructor
    public MyTooltipWindow(Context ctx) {
        this.ctx = ctx;
        tipWindow = new PopupWindow(ctx);
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tooltip_layout,null);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this object. Message 100 closes the window only if it is still showing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100)
                if(tipWindow!=null && tipWindow.isShowing())
                   tipWindow.dismiss();
        }
    };

    public void showToolTip(View anchor) {
        tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable, touchable and focusable, with a background set, lets the window
        // receive touches and be closed by touches outside it or by the back key.
        tipWindow.setOutsideTouchable(true);
        tipWindow.setTouchable(true);
        tipWindow.setFocusable(true);
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);

        int location[] = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchor_rect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        // The content is measured before it is shown because its width is needed to centre the
        // tooltip.
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();

        System.out.println("contentViewHeight = " + contentViewHeight);
        System.out.println("contentViewWidth = " + contentViewWidth);

        // x centres the tooltip horizontally on the anchor, and y is the anchor's vertical middle,
        // so the tooltip's top edge starts halfway down the anchor. Example: an anchor at (100,
        // 200), 80 wide and 40 high, with content 60 wide, gives x 110 and y 220.
        int position_x = anchor_rect.centerX() - (contentViewWidth /2);
        int position_y = (anchor_rect.bottom) - (anchor_rect.height() /2);

        System.out.println("anchor_rect.centerX() = " + anchor_rect.centerX());
        System.out.println("anchor_rect.bottom = " + anchor_rect.bottom);
        System.out.println("position_x = " + position_x);
        System.out.println("position_y = " + position_y);

        tipWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, position_x, position_y);
        // Queues the auto-dismiss 5000 ms later. Each call to showToolTip replaces any pending
        // dismiss message.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100,5000);
    }

    public boolean isTooltipShown() {
        if (tipWindow != null && tipWindow.isShowing())
            return true;
        return false;
    }

    public void dismissTooltip() {
        // Does nothing when no tooltip is showing, so it can be called at any time.
        if (tipWindow != null && tipWindow.isShowing())
            tipWindow.dismiss();
    }
}
