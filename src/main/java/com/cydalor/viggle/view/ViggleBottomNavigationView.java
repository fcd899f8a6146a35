package com.cydalor.viggle.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Bottom navigation view which tracks the clicks on its menu items and allows a menu item
 * to be selected from code as well.
 * The menu, the icon tint and the text color can be given through the layout attributes.<br/><br/>
 * <p>
 * It is must to set content description to this view as it is used for accessibility and for tracking.
 */

public class ViggleBottomNavigationView extends BottomNavigationView implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Content description is read during construction, after the superclass has applied the layout
     * attributes, so only one set in the layout counts for this check.
     */
    private static final String LOG_TAG = "ViggleBottomNavigationView";

    /**
     * We cannot guarantee that the listener wouldn't express interest in asking for garbage collection,
     * so, let the garbage collector to do its mechanism.
     */
    private PerkWeakReference<OnNavigationItemSelectedListener> mOnNavigationItemSelectedListenerRef = null;

    /**
     * This is set to true whenever a menu item is asked to be selected via {@link #selectMenuItem(int)}.
     * This is meant for ensuring different behavior for user click and custom request click.
     * This flag ensures that the "onNavigationItemSelected()" neither notifies the listener nor tracks
     * the click, but only lets the menu item be checked.
     */
    private boolean mSimulatingClickOnMenuItem = false;

    /*********************************************************************************************
     * Constructors
     ********************************************************************************************/

    public ViggleBottomNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public ViggleBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViggleBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Brings the behaviour of visually selecting an item from the bottom navigation via custom request.
     * The registered listener is not notified for such a selection.
     *
     * @param menuItemResId The menu item resource identifier which shall be check-marked for selection.
     */
    public void selectMenuItem(int menuItemResId) {
        if (menuItemResId < 0) {
            PerkLogger.logError(LOG_TAG, "Invalid menu item resource id is asked to be selected.");
            return;
        }

        MenuItem menuItem = getMenu().findItem(menuItemResId);
        if (menuItem == null) {
            PerkLogger.logError(LOG_TAG, "Bottom navigation menu item cannot be found from given resource.");
            return;
        }

        // Nothing to do when the item is already checked.
        if (menuItem.isChecked()) {
            return;
        }

        // Relies on the menu view being the first child of BottomNavigationView. Clicking the item
        // view lets the library check the item and call back onNavigationItemSelected().
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        int totalViewCount = menuView.getChildCount();
        for (int index = 0; index < totalViewCount; index++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(index);
            if (itemView.getItemData() == menuItem) {
                // Now, perform the click in the code instead of user interaction
                mSimulatingClickOnMenuItem = true;
                itemView.performClick();
                mSimulatingClickOnMenuItem = false;
            }
        }
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        // A null listener is ignored, so the previously registered listener stays in place.
        if (listener != null) {
            mOnNavigationItemSelectedListenerRef = new PerkWeakReference<OnNavigationItemSelectedListener>(listener);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu item getting selected just by code (the user doesn't have any control now).
        // So, just keep the menu as checked without notifying the listener or tracking.
        if (mSimulatingClickOnMenuItem) {
            // Reset so that only this one programmatic selection skips the listener and tracking.
            mSimulatingClickOnMenuItem = false;
            // Returning true lets the item become checked.
            return true;
        }

        OnNavigationItemSelectedListener listener = mOnNavigationItemSelectedListenerRef != null ?
                mOnNavigationItemSelectedListenerRef.get() : null;

        // When no listener is bound to this view, no result is guaranteed.
        // So, don't notify change.
        boolean isValidSelection = listener != null && listener.onNavigationItemSelected(item);
        // The click is tracked even when the listener rejects it or none is bound.
        trackClick(item.getTitle().toString());
        return isValidSelection;
    }

    /*********************************************************************************************
     * Private helper methods
     ********************************************************************************************/

    private void init(Context context, AttributeSet attrs) {
        if (TextUtils.isEmpty(getContentDescription())) {
            PerkLogger.logError(LOG_TAG, "Viggle bottom navigation view has no content description. So, it will not be usable in accessibility mode.");
        }

        updateMenu(context, attrs);

        // We set the listener internally as we donot want to expose it outside (unless asked).
        super.setOnNavigationItemSelectedListener(this);
    }

    private void trackClick(String titleForTracking) {
        Context context = getContext();
        String contentDescription = getContentDescription() != null ? getContentDescription().toString() : null;

        Map<String, String> customData = new HashMap<>();
        customData.put("list_item_name", titleForTracking);
        // The event name embeds the content description, so "Home" gives
        // "BOTTOM_NAVIGATION_CLICK_IN_Home". String.format writes a null description as "null".
        TrackingUtils.trackAutomatedEvent(context, contentDescription, String.format("BOTTOM_NAVIGATION_CLICK_IN_%s", contentDescription), customData);
    }

    private void updateMenu(Context context, AttributeSet attrs) {
        // Views created from code get no menu, tint or text color here.
        if (attrs == null) {
            return;
        }

        // All values are read before recycle(), because the TypedArray cannot be used after it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViggleBottomNavigationView, 0, 0);
        ColorStateList iconTint = typedArray.getColorStateList(R.styleable.ViggleBottomNavigationView_bottomNavigationItemIconTint);
        ColorStateList textColor = typedArray.getColorStateList(R.styleable.ViggleBottomNavigationView_bottomNavigationItemTextColor);
        int menuId = typedArray.getResourceId(R.styleable.ViggleBottomNavigationView_bottomNavigationMenu, 0);
        typedArray.recycle();

        // A menu id of 0 means no menu was given.
        if (menuId > 0) {
            inflateMenu(menuId);
        }

        if (iconTint != null) {
            setItemIconTintList(iconTint);
        }

        if (textColor != null) {
            setItemTextColor(textColor);
        }
    }
}
