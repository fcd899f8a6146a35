/*
 * Wires the navigation drawer: the constructor finds the NavigationView and DrawerLayout in the
 * activity, builds an ActionBarDrawerToggle, registers itself for item selection and drawer
 * events, and fills the header and footer. Drawer events go to the toggle first and then become
 * analytics events, profile refreshes and callbacks to the listener. The host activity relays back
 * presses, configuration changes, options item selections and syncState to the matching methods
 * here. After onDestroy the view fields are null, so no other method may be called after it.
 */
package com.cydalor.viggle.navigationDrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkFacebookLikeDialogController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PointsController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.view.ProfileImageView;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.DeviceInfo;
import com.jalsafen.util.reference.PerkWeakReference;

import java.text.NumberFormat;
import java.util.Calendar;

public class NavigationDrawerController implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, View.OnClickListener {

    /**
     * The toggle is never registered with the drawer itself; it only receives the events this
     * controller forwards to it.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle = null;
    private DrawerLayout mDrawerLayout = null;
    private NavigationView mNavigationDrawerView = null;

    //users profile
    private ProfileImageView mProfileImageView = null;
    private TextView mUserNameView = null;
    private TextView mPointsView = null;




    /**
     * Receives item clicks and the drawer-closed event; each use calls get() and skips the
     * callback when that yields null.
     */
    private PerkWeakReference<NavigationDrawerEventListener> mNavigationDrawerEventListenerRef = null;

    public NavigationDrawerController( Activity activity, NavigationDrawerEventListener navigationDrawerEventListener ) {
        super();

        mNavigationDrawerEventListenerRef = new PerkWeakReference<>(navigationDrawerEventListener);

        mNavigationDrawerView = ( NavigationView ) activity.findViewById( R.id.navigation_drawer_view );
        mNavigationDrawerView.setNavigationItemSelectedListener( this );


        mDrawerLayout = ( DrawerLayout ) activity.findViewById( R.id.drawer_layout );
        mActionBarDrawerToggle = new ActionBarDrawerToggle( activity, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
        // This controller is the registered drawer listener, and each of its drawer callbacks
        // passes the event on to mActionBarDrawerToggle.
        mDrawerLayout.addDrawerListener( this );

        // The header must be built first, because addHeaderView assigns mProfileImageView,
        // mUserNameView and mPointsView, which updateProfile then fills.
        addHeaderView();
        addFooterView(activity);
    }

	/** close the navigation drawer */
	public void close() {
		mDrawerLayout.closeDrawer( mNavigationDrawerView );
	}

	/**
	 * Is the navigation drawer open
	 *
	 * @return true if open, else false
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen( mNavigationDrawerView );
	}

	/**
	 * Handle back pressed
	 *
	 * @return true if back was handled by the navigation drawer else false
	 */
	public boolean onBackPressed() {
		boolean isBackPressHandled = false;

		// Back is consumed only when the drawer is open; when it is closed, false lets the
		// activity handle back as usual.
		if ( mDrawerLayout.isDrawerOpen( mNavigationDrawerView ) ) {
			mDrawerLayout.closeDrawer( mNavigationDrawerView );
			isBackPressHandled = true;
		}

		return isBackPressHandled;
	}

	/**
	 * Handle configuration changes
	 *
	 * @param newConfig new configuration
	 */
	public void onConfigurationChanged( Configuration newConfig ) {
		mActionBarDrawerToggle.onConfigurationChanged( newConfig );
	}

	/**
	 * Handle the navigation drawer destroy
	 */
	public void onDestroy() {
		// Unregister while mDrawerLayout is still set, so no drawer callback runs against the
		// fields nulled below.
		mDrawerLayout.removeDrawerListener( this );

		mActionBarDrawerToggle = null;
		mNavigationDrawerView = null;
        mUserNameView = null;
        mPointsView = null;
        mProfileImageView = null;
		mDrawerLayout = null;

        if ( mNavigationDrawerEventListenerRef != null ) {
            mNavigationDrawerEventListenerRef.clear();
            mNavigationDrawerEventListenerRef = null;
        }
	}

	/**
	 * Handle the options item selection
	 *
	 * @param item menu item
	 * @return true if the item press is handled else false
	 */
	public boolean onOptionsItemSelected( MenuItem item ) {
		return mActionBarDrawerToggle.onOptionsItemSelected( item );
	}

	/** sync the state of the navigation drawer */
	public void syncState() {
		mActionBarDrawerToggle.syncState();
	}

	public void selectDrawerItem( final int itemId ) {
	}

	@Override
	public boolean onNavigationItemSelected( final MenuItem item ) {

		// The drawer closes on every selection, even when there is no listener or the listener
		// returns false.
		mDrawerLayout.closeDrawer( mNavigationDrawerView );

		boolean isNavigationItemSelected = false;
		NavigationDrawerEventListener navDrawerEventListener = ( mNavigationDrawerEventListenerRef != null ? mNavigationDrawerEventListenerRef.get() : null );

		if ( navDrawerEventListener != null ) {

			// NavigationView shows the item as selected only when this returns true; with no
			// listener, false is returned.
			isNavigationItemSelected = navDrawerEventListener.onNavigationItemClicked( item );
		}

		return isNavigationItemSelected;


	}

	@Override
	public void onDrawerClosed( final View drawerView ) {

        mActionBarDrawerToggle.onDrawerClosed( drawerView );
        // Analytics records the close before the listener is told about it.
        AnalyticsManager.getInstance( drawerView.getContext() ).trackManualEvent( AnalyticsManager.ManualTrackingEvent.EVENT_NAVIGATION_DRAWER_CLOSED,null,drawerView.getContext() );

        final NavigationDrawerEventListener navDrawerEventListener = ( mNavigationDrawerEventListenerRef != null ? mNavigationDrawerEventListenerRef.get() : null );
		if ( navDrawerEventListener != null ) {
			navDrawerEventListener.onNavigationDrawerClosed();
		}
	}

	@Override
	public void onDrawerOpened( final View drawerView ) {

        mActionBarDrawerToggle.onDrawerOpened( drawerView );
        // The profile is refreshed on every open, so name, photo and points show changes made
        // after the header was first filled in the constructor.
        updateProfile(drawerView.getContext());
        AnalyticsManager.getInstance(drawerView.getContext()).trackManualEvent( AnalyticsManager.ManualTrackingEvent.EVENT_NAVIGATION_DRAWER_OPENED,null,drawerView.getContext() );

        //the user has now opened drawer - consider they viewed points.
        PointsController.INSTANCE.saveUserReadLastEarnedPoints(drawerView.getContext());

        final Menu menu = mNavigationDrawerView.getMenu ();
        // With no menu there is no Facebook item to adjust; the refresh, analytics and points
        // steps above have already run.
        if (menu == null) {
            return;
        }

        final MenuItem facebookItem = menu.findItem(R.id.nav_drawer_perk_on_facebook);

        if ( facebookItem != null ) {
            //only show like in drawer if we should show fb like dialog
            final boolean shouldShowPerkFbLikeDialog = PerkFacebookLikeDialogController.INSTANCE.shouldShowPerkFacebookLikeDialog(drawerView.getContext(), false);
            // This only hides the item; nothing here makes it visible again, so once hidden it
            // stays hidden on this NavigationView.
            if ( !shouldShowPerkFbLikeDialog ) {
                facebookItem.setVisible( false );
            }
        }
	}

	@Override
	public void onDrawerSlide( final View drawerView, final float slideOffset ) {

        // when user drags drawer - temporarily dismiss any notifications
        TimedNotificationPopup.INSTANCE.dismissAllNotifications();

		mActionBarDrawerToggle.onDrawerSlide( drawerView, slideOffset );
	}

	@Override
	public void onDrawerStateChanged( final int newState ) {
		mActionBarDrawerToggle.onDrawerStateChanged( newState );
	}










//User Profile View (Header and Footer)


    @Override
    public void onClick( final View view ) {

        // Only the settings arrow layout is given this listener, in addHeaderView; clicks from any
        // other view type are ignored.
        if ( ! ( view instanceof ViggleImageViewLayout ) ) {
            return;
        }

        final Context context = view.getContext();
        final Intent intent = new Intent( context, HomeActivity.class );
        intent.setAction( HomeActivityAction.OPEN_SETTINGS.type );
        context.startActivity( intent );
    }

    /** add the copyright text to the footer of the navigation drawer */
    private void addFooterView( Activity activity ) {

        final AppCompatTextView footerCopyRightView = ( AppCompatTextView ) mNavigationDrawerView.findViewById( R.id.nav_drawer_footer_copy_right );
        // The format string takes three arguments in order: app name, app version and the calendar
        // year, which is read once at construction and not on each open.
        final String copyRightString = activity.getString( R.string.nav_drawer_footer_copy_right_text,
                DeviceInfo.INSTANCE.getAppName( activity ),
                DeviceInfo.INSTANCE.getAppVersion( activity ),
                Calendar.getInstance().get( Calendar.YEAR ) );
        footerCopyRightView.setText( copyRightString );
    }

    /** add user profile to the header of the navigation drawer */
    private void addHeaderView( ) {

        // inflateHeaderView adds a new header view on every call, so this must run once per
        // NavigationView, as the constructor does.
        final View navigationDrawerHeaderView = mNavigationDrawerView.inflateHeaderView( R.layout.nav_drawer_header );

        mProfileImageView = ( ProfileImageView ) navigationDrawerHeaderView.findViewById( R.id.nav_drawer_header_profile_image );
        mUserNameView = ( TextView ) navigationDrawerHeaderView.findViewById( R.id.nav_drawer_header_user_name );
        mPointsView = ( TextView ) navigationDrawerHeaderView.findViewById( R.id.nav_drawer_points );

        final ViggleImageViewLayout openSettingsArrowBtnLayout = ( ViggleImageViewLayout ) navigationDrawerHeaderView.findViewById( R.id.nav_drawer_open_setting_btn_layout );
        openSettingsArrowBtnLayout.setOnClickListener( this );


        // Filling the header here means it already shows profile data before the drawer first
        // opens.
        updateProfile(mNavigationDrawerView.getContext());
    }

    private void updateProfile(final Context context){
        final Bitmap profileImagePage = GeneralUtils.getSignupProfilePhoto( context );
        final String profileImageUrl = PerkUserController.INSTANCE.getProfileImageUrl( context );

        final String perkUserName = PerkUserController.INSTANCE.getUserName(context);
        // When the user name is empty, "A" is passed so the image view still receives a non-empty
        // name.
        mProfileImageView.setUserProfileImage( profileImagePage, profileImageUrl, !TextUtils.isEmpty( perkUserName ) ? perkUserName : "A" );

        // An empty name leaves the text view's earlier text in place; it is not cleared.
        if ( !TextUtils.isEmpty( perkUserName ) ) {

            mUserNameView.setText( perkUserName );
        }

        final PerkUser perkUser = PerkUserController.INSTANCE.getPerkUser( context );
        if (perkUser != null){
            // Points are formatted with the default locale's grouping, so 12345 becomes "12,345"
            // in an English locale; when no user is cached, the points text is left unchanged.
            final String perkPoints = NumberFormat.getInstance().format( perkUser.getAvailablePerkPoints() );
            mPointsView.setText( perkPoints );
        }
    }


}
