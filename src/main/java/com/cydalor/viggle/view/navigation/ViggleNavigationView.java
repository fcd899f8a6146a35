package com.cydalor.viggle.view.navigation;

import android.content.Context;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A customized implementation of navigation view that tracks the clicks.
 */
public class ViggleNavigationView extends NavigationView implements MenuBuilder.Callback {

    private static final String LOG_TAG = "ViggleNavigationView";
    /**
     * Held weakly so this view does not keep the listener alive. Once the listener is collected,
     * selections are neither handled nor tracked.
     */
    private PerkWeakReference<OnNavigationItemSelectedListener> mOnNavigationItemSelectedListenerRef = null;

    /**
     * Implementation of navigation view that tracks the clicks.
     */
    public ViggleNavigationView(Context context) {
        super(context);
        init();
    }

    /**
     * Implementation of navigation view that tracks the clicks.
     */
    public ViggleNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Implementation of navigation view that tracks the clicks.
     */
    public ViggleNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the listener to be called when an item in this NavigationView is selected.
     *
     * @param listener Listener for navigation events
     */
    @Override
    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        // The parent also keeps the listener, but selections reach it only through
        // onMenuItemSelected, because init() replaced the menu callback.
        super.setNavigationItemSelectedListener(listener);

        if (listener != null) {
            mOnNavigationItemSelectedListenerRef = new PerkWeakReference<>(listener);
        } else if (mOnNavigationItemSelectedListenerRef != null) {
            // Clears the old reference so a stale listener is not called after removal.
            mOnNavigationItemSelectedListenerRef.clear();
            mOnNavigationItemSelectedListenerRef = null;
        }
    }

    /**
     * Called when an item on the navigation menu was selected.
     *
     * @param menu: the menu that contains the selected item.
     * @param item: the menu item that was selected.
     * @return Implementations should return true if the callback consumed the selection event.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

        // Read into a local once, so the null check and get() use the same reference even if the
        // listener resets the field during the call.
        PerkWeakReference<OnNavigationItemSelectedListener> onNavigationItemSelectedListenerRef = mOnNavigationItemSelectedListenerRef;
        OnNavigationItemSelectedListener listener = onNavigationItemSelectedListenerRef != null ? onNavigationItemSelectedListenerRef.get() : null;

        boolean clickHandled = false;
        if (listener != null && listener.onNavigationItemSelected(item)) {
            clickHandled = true;
        }

        // Only selections the listener reports as handled are tracked.
        if (clickHandled) {
            // The item title becomes the "list_item_name" parameter.
            trackClick(item.getTitle().toString());
        }

        return clickHandled;
    }

    /**
     * Called when a menu's display mode has changed.
     *
     * @param menu: the menu whose mode has changed. Callbacks should check this menu's type and change their state.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Nothing
    }

    /**
     * Installs this view as the menu callback in place of NavigationView's own, which is why
     * onMenuItemSelected calls the listener itself.
     */
    private void init() {
        if(TextUtils.isEmpty(getContentDescription())) {
            PerkLogger.logError(LOG_TAG, "Viggle navigation view has no content description. So, it will not be usable in accessibility mode.");
        }
        ((NavigationMenu)getMenu()).setCallback(ViggleNavigationView.this);
    }

    private void trackClick(String elementName) {
        Context context = getContext();
        String name = getContentDescription() == null? null : getContentDescription().toString();
        Map<String, String> additionalEventParameters  = new HashMap<>();
        additionalEventParameters.put("list_item_name", elementName);
        // A null description gives "NAVIGATION_VIEW_CLICK_IN_null".
        String eventName = String.format("NAVIGATION_VIEW_CLICK_IN_%s", name);
        TrackingUtils.trackAutomatedEvent(context, name, eventName, additionalEventParameters);
    }
}
