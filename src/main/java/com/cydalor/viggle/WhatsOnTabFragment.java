/*
 * Shows one of three panels in a tab (a featured-shows carousel, a most-chatter list or a show
 * search), chosen from a drop-down menu. Each panel is driven by a control object that
 * onCreateView builds over the same inflated layout. A selection comes back through
 * onDropDownItemSelected, which maps the index to dropDownState; configureViews then hides every
 * panel and reveals the chosen one. The refresh button, configureViews and the network listener
 * all read dropDownState, so refreshes and reconnect reloads go to whichever panel is showing. The
 * controls and the network listener exist only after onCreateView has inflated into a non-null
 * container, and onDestroyView releases them.
 */
package com.cydalor.viggle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.controls.DropDownMenu;
import com.cydalor.viggle.controls.whatson.FeaturedShowsControl;
import com.cydalor.viggle.controls.whatson.MostChatterControl;
import com.cydalor.viggle.controls.whatson.SearchControl;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.util.Arrays;
import java.util.List;

public class WhatsOnTabFragment extends Fragment implements DropDownListener{

    public enum WhatsOnDropDownState {
        FEATURED_SHOWS, MOST_CHATTER, SEARCH_FOR_SHOWS
    }

    private static String TAG = "WhatsOnTabFragment";
    private MostChatterControl mostChatterControl;
    private SearchControl searchControl;
    private FeaturedShowsControl featuredShowsControl;
    private View featuredShowLayout;
    private View mostChatterLayout;
    private View searchForShowsLayout;
    private View refreshButton;
    /**
     * onDestroyView does not reset this field, so it outlives a destroyed view while the fragment
     * instance lives, and setupDropdown restores any non-default value when the view is rebuilt.
     */
    private WhatsOnDropDownState dropDownState = WhatsOnDropDownState.FEATURED_SHOWS;
    private DropDownMenu dropDownMenu;

    @Override
    public void onResume()
    {
        super.onResume();

        // Reload the carousel when the broadcast data is marked dirty; otherwise just redraw it.
        if (ViggleApp.broadcastDataIsDirty) {
            featuredShowsControl.refreshCarousel();
        } else {
            featuredShowsControl.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout layout = null;

        // With no container the method returns null, and no controls are built and no network
        // listener is registered.
        if (container != null)
        {
            layout = (RelativeLayout) inflater.inflate(R.layout.whats_on_tab, container, false);

            featuredShowLayout = layout.findViewById(R.id.featured_show_layout);
            mostChatterLayout = layout.findViewById(R.id.most_chatter_layout);
            searchForShowsLayout = layout.findViewById(R.id.search_for_shows_layout);

            // The host activity is cast to MainTabsFragmentActivity to borrow its analytics and
            // image-fetching lifecycle, so this fragment only works inside that activity.
            featuredShowsControl = new FeaturedShowsControl(this,
                    ((MainTabsFragmentActivity)getActivity()).getGoogleAnalytics(),
                    ((MainTabsFragmentActivity)getActivity()).getImageFetchingLifecycle(), layout);

            mostChatterControl = new MostChatterControl(this, layout);
            searchControl = new SearchControl(this, layout);

            refreshButton = layout.findViewById(R.id.refresh_button);

            refreshButton.setOnClickListener(refreshButtonOnClickListener);

            setupDropdown(layout);
            // The carousel is loaded on every view creation, even when a different panel is
            // restored as the visible one.
            featuredShowsControl.refreshCarousel();

            // Make sure to register the network state receiver to wait for network restore
            NetworkStateReceiver.register(getActivity(), networkStateListener);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchControl.onDestroy();
        featuredShowsControl.onDestroy();
        featuredShowsControl = null;
        mostChatterControl.onDestroy();
        mostChatterControl = null;

        // The listener registered in onCreateView is removed here, so a reconnect after the view
        // is gone does not reach the released controls.
        NetworkStateReceiver.unregisterListener(getActivity(), networkStateListener);
    }

    private void setupDropdown(RelativeLayout layout)
    {
        // Menu order must match the index mapping in onDropDownItemSelected: 0 featured, 1 most
        // chatter, 2 search.
        String menuItems[] = getResources().getStringArray(R.array.whats_on_tab_drop_down_items);
        List<String> dropDownItems = Arrays.asList(menuItems);

        dropDownMenu = new DropDownMenu(getActivity(),
                ((MainTabsFragmentActivity)getActivity()).getGoogleAnalytics(),
                dropDownItems, this, DropDownMenu.ClassType.DEFAULT);

        dropDownMenu.setDropDownTitle((TextView)layout.findViewById(R.id.list_drop_down_title));
        dropDownMenu.setDropDownHeaderLayout(layout.findViewById(R.id.list_drop_down));
        dropDownMenu.setDropDownButton(layout
                .findViewById(R.id.list_drop_down_header_layout));

        // Set the default
        if (WhatsOnDropDownState.FEATURED_SHOWS != dropDownState)
        {
            configureViews();
          	switch (dropDownState)
	    	{
	    		case MOST_CHATTER:
	    			dropDownMenu.setCurrentPosition(1);
	    			break;
	    	
	    		case SEARCH_FOR_SHOWS:
	    			dropDownMenu.setCurrentPosition(2);
	    			break;
	    		default:
	    		    break;
	    	}
        }

    }

    private View.OnClickListener refreshButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The state field is read at click time, so the button always refreshes the panel that
            // is currently selected.
            refreshView(dropDownState);
        }
    };

    private void refreshView(WhatsOnDropDownState dropDownState)
    {
        // SEARCH_FOR_SHOWS has no case here, so a refresh in search mode does nothing.
        switch (dropDownState)
        {
            case FEATURED_SHOWS:
                featuredShowsControl.refreshCarousel();
                break;

            case MOST_CHATTER:
                mostChatterControl.refreshMostChatter();
                break;
        }
    }

    @Override
    public void onDropDownItemSelected(Integer anIndex)
    {
        // Comparing with the previous state stops a re-selection from rebuilding the panel. For
        // example, picking index 1 while already in MOST_CHATTER skips configureViews, so no new
        // chatter fetch is made. An index outside 0 to 2 leaves the state unchanged. The analytics
        // event below is logged on every selection, whether or not the state changed.
        WhatsOnDropDownState previousState = dropDownState;

        switch (anIndex)
    	{
    		case 0:
    			dropDownState = WhatsOnDropDownState.FEATURED_SHOWS;
    			break;
    			
    		case 1:
    			dropDownState = WhatsOnDropDownState.MOST_CHATTER;
    			break;
    			
    		case 2:
    			dropDownState = WhatsOnDropDownState.SEARCH_FOR_SHOWS;
    			break;
            default:
                break;
    	}

        if (previousState != dropDownState)
        {
        	configureViews();
        }
		
		((MainTabsFragmentActivity)getActivity()).getGoogleAnalytics().logEvent("Carousel",
            "CarouselFeaturedFilter.Modal", "ScreenView", null);
    }

    private void hideAllViews()
    {
        featuredShowLayout.setVisibility(View.GONE);
        mostChatterLayout.setVisibility(View.GONE);
        searchForShowsLayout.setVisibility(View.GONE);
    }

    private void configureViews()
    {
        // Hiding everything first guarantees that only the panel chosen below is visible.
        hideAllViews();

        switch (dropDownState)
        {
            case FEATURED_SHOWS:
                featuredShowLayout.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                break;

            case MOST_CHATTER:
                mostChatterLayout.setVisibility(View.VISIBLE);
                // The refresh button is shown only for most chatter. Entering this panel always
                // fetches fresh data through refreshView.
                refreshButton.setVisibility(View.VISIBLE);

                refreshView(dropDownState);

                ((ViggleBaseActivity)getActivity()).getGoogleAnalytics().logEvent("Carousel",
                    "CarouselMostChatterRightNow.Page", "ScreenView", null);
                break;

            case SEARCH_FOR_SHOWS:
                searchForShowsLayout.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                // Entering search moves focus straight to the search box.
                searchControl.focusSearchBox();
                break;
        }
    }

    public void setSearchText(final String title){
        // This only fills the search box; it does not switch to the search panel, and it needs the
        // view to have been created.
        EditText txtEdit = (EditText) searchForShowsLayout.findViewById(R.id.search_box);
        txtEdit.setText(title);
    }

    private NetworkStateReceiver.NetworkStateListener networkStateListener =
            new NetworkStateReceiver.NetworkStateListener() {
                @Override
                public void onNetworkConnectionLost() {
                    // ignore
                }

                @Override
                public void onNetworkConnectionAcquired()
                {
                    // On reconnect only the visible panel is reloaded, and only if it holds no
                    // data, so content that is already loaded is kept. Search has no case and is
                    // never reloaded here.
                    switch( dropDownState )
                    {
                        case FEATURED_SHOWS:
                            if (!featuredShowsControl.hasData()) {
                                featuredShowsControl.refreshCarousel();
                            }
                            break;

                        case MOST_CHATTER:
                            if (!mostChatterControl.hasData()) {
                                mostChatterControl.refreshMostChatter();
                            }
                            break;
                    }
                }
            };
}
