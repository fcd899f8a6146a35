/*
 * Shows a popup list of string items under a header view, sized from the item count and the full
 * screen width. A button given to setDropDownButton opens it, and while the popup is showing that
 * button has no click listener, so it cannot open it again; dismiss puts the listener back 250 ms
 * later on the main thread. The selected position lives in DropDownAdapter, and the menu reads it
 * back for the title text and for getSelectedIndex. The header and button views must be set before
 * the popup is opened or dismissed, because showAsDropDown, dismiss and the click listener all use
 * them.
 */
package com.cydalor.viggle.controls;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.DropDownAdapter;
import com.cydalor.viggle.DropDownListener;
import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;

import java.util.List;

public class DropDownMenu extends PopupWindow {

    private static final String TAG = "DropDownMenu";

    public static enum ClassType {
        DEFAULT,
        REWARDS
    };

    private ClassType classType;
    private TextView title;

    private DropDownAdapter dropDownAdapter;
    Activity activity;

    private Handler handler;

    private View dropDownHeader;
    private View dropDownButton;

    GoogleAnalyticsLifecycle googleAnalyticsLifecycle;

    /**
     * Logs a sort-click analytics event only for the REWARDS type. It then opens the popup under
     * dropDownHeader unless the popup is already showing.
     */
    private View.OnClickListener dropDownClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (getClassType()) {
                case REWARDS:
                    googleAnalyticsLifecycle.logEvent("Rewards", "RewardsHome.Page", "ClickSort", null);
                    break;
                case DEFAULT:
                default:
                    break;
            }

            if (!isShowing()) {
                showAsDropDown(dropDownHeader);
            }
        }
    };

    public DropDownMenu(Activity activity, GoogleAnalyticsLifecycle googleAnalyticsLifecycle, List<String> menuItems, DropDownListener parent, ClassType classType) {
        super(activity);

        this.classType = classType;
        this.activity = activity;
        this.googleAnalyticsLifecycle = googleAnalyticsLifecycle;
        // Bound to the main looper so the delayed runnable in dismiss touches the button on the UI
        // thread.
        handler = new Handler(activity.getMainLooper());

        // Inflating into a throwaway parent gives the row its generated layout params, so the
        // height declared in the item layout can be read here without attaching any view.
        int dropDownItemLayoutHeight =
                View.inflate(activity, R.layout.dropdown_item, new RelativeLayout(activity)).findViewById(R.id.dropdown_item_layout).getLayoutParams().height  ;

        // The popup is exactly tall enough for every item plus 8 pixels. For example, 5 items with
        // 48-pixel rows give 5 * 48 + 8 = 248.
        int popupHeight = menuItems.size() * dropDownItemLayoutHeight + 8;
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        View dropDownPopupLayout = View.inflate(activity, R.layout.drop_down_popup, new LinearLayout(activity));

        // setOutsideTouchable allows the popup to disappear when the user clicks anywhere outside of it
        setContentView(dropDownPopupLayout);
        setHeight(popupHeight);
        setWidth(screenWidth);

        setFocusable(true);
        ListView dropdownListView = ((ListView) dropDownPopupLayout.findViewById(R.id.dropdown_listview));
        // The adapter gets both the caller's listener and this menu, and item taps are passed to
        // its handleOnClick with the tapped row view.
        dropDownAdapter = new DropDownAdapter(activity, menuItems, parent, DropDownMenu.this);
        dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view,
                                              int position, long id) {
                Log.d(TAG, "ontem");

                dropDownAdapter.handleOnClick(view);
            }
        });
        if (dropdownListView != null) {
            dropdownListView.setAdapter(dropDownAdapter);
        }

        // Setting a background drawable goes with setOutsideTouchable, because PopupWindow relies
        // on a background for an outside touch to dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    public void setDropDownHeaderLayout(View headerLayout) {
        dropDownHeader = headerLayout;
    }

    public void setDropDownTitle(TextView dropDownTitle) {
        title = dropDownTitle;
        refreshTitle();
    }

    /**
     * Requires setDropDownTitle to have been called. Shows the adapter's item at its current
     * position.
     */
    public void refreshTitle() {
        title.setText(dropDownAdapter.getItem(dropDownAdapter.getCurrentPosition()));
    }

    public int getSelectedIndex() {
        return dropDownAdapter.getCurrentPosition();
    }

    /**
     * Changes only the adapter's position, so the title stays the same until refreshTitle is
     * called.
     */
    public void setCurrentPosition(int pos) {
        dropDownAdapter.setCurrentPosition(pos);
    }

    public void setDropDownItems(List<String> items) {
        dropDownAdapter.setMenuItems(items);
    }

    public void setDropDownButton(View dropDownButton) {
        this.dropDownButton = dropDownButton;
        this.dropDownButton.setOnClickListener(dropDownClickListener);
    }

    // Re-enables the drop down button shortly after the popup is dismissed.
    @Override
    public void dismiss() {
        super.dismiss();
        // Until this runs the button has no listener, so taps in the first 250 ms after dismissal
        // do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dropDownButton.setOnClickListener(dropDownClickListener);
            }
        }, 250);
    }
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Removing the listener while the popup is shown stops the button from opening it again.
        // dismiss reinstates the listener.
        dropDownButton.setOnClickListener(null);
    }

    public ClassType getClassType() {
        return classType;
    }
}
