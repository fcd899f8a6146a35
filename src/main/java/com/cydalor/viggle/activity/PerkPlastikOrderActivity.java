/*
 * Shows the points needed and the preloaded dollar value for ordering the plastik card, and lets
 * the user pay with either of two point balances. onCreate binds the views and button listeners.
 * perkSettingsData then copies the thresholds from SettingsController's plastik settings into long
 * fields and fills the labels. Each click handler compares its stored threshold with the user's
 * balance. A shortfall shows a dialog with the missing amount; otherwise
 * PerkPlastikCardAccountActivity starts with a flag naming the chosen balance and the full_ssn
 * flag received at launch. Without a perk user, a session-expired notification shows instead.
 */
package com.cydalor.viggle.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.settings.PlastikSettings;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.util.ViggleLog;

public class PerkPlastikOrderActivity extends ViggleBaseActivity{
	
	/**
	 * Tag for ViggleLog errors; the settings trace in perkSettingsData logs under a separate fixed
	 * tag.
	 */
	private final static String LOG_TAG = PerkPlastikOrderActivity.class.getSimpleName();
	private TextView _cardOrderVigglePoints;
	private TextView _cardOrderPerkPoints;
	private TextView _preloadedAmount;
	private RelativeLayout get_perk_plastik_outer_layout;
	private TextView get_perk_plastik_text1;
	private TextView get_perk_plastik_text2;
	
	/**
	 * Filled by perkSettingsData and left at 0 if that read throws, so a zero threshold lets any
	 * non-negative balance through to the account screen.
	 */
	private long viggle_preload = 0;
	private long viggle_points = 0;
	private long conversion_points = 0;
	private long conversion_dollars = 0;
	private long perk_points = 0;
	private long perk_preload = 0;
	/**
	 * Shortfall from the latest failed check, used only in the dialog message.
	 */
	private long pointsNeed = 0;
	/**
	 * Read from the launching intent and forwarded unchanged to the account activity.
	 */
	private boolean mFullSSNRequired = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_perk_plastik_order);
        
        // Without an action bar the activity closes before any view is bound, so none of the
        // fields below are set.
        if (getSupportActionBar() == null) {
        	ViggleLog.logError(LOG_TAG, "Action bar cannot be found for the activity");
        	finish();
        	return;
        }
        
        ((AppCompatImageView)findViewById(R.id.perk_header_icon)).setImageResource(R.drawable.ic_perk_plastik_card);
		setTitle(R.string.perk_plastik_card_label);
        
		// The button pressed decides which balance pays for the card.
		findViewById(R.id.viggle_points_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onVigglePointsClicked();
			}
		});
		
		findViewById(R.id.perk_points_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPerkPointsClicked();
			}
		});
        
        _cardOrderVigglePoints = (TextView)findViewById(R.id.perk_plastik_viggle_points_need);
        _cardOrderPerkPoints = (TextView)findViewById(R.id.perk_plastik_perk_points_need);
        _preloadedAmount = (TextView)findViewById(R.id.perk_plastik_preloaded_amount);
        
        get_perk_plastik_outer_layout = (RelativeLayout)findViewById(R.id.perk_plastik_fix_amount_layout);
        get_perk_plastik_text1 = (TextView)findViewById(R.id.perk_plastik_points_text1);
        get_perk_plastik_text2 = (TextView)findViewById(R.id.perk_plastik_points_text2);
		
		// Must run after the text views are bound, since it writes into them.
		perkSettingsData();
		
		// Defaults to false when the launching intent has no such extra.
		mFullSSNRequired = getIntent().getBooleanExtra("full_ssn", false);
	}
	/**
	 * Checks the viggle balance against viggle_points. With a minimum of 5000 and a balance of
	 * 3200, pointsNeed is 1800 and the dialog asks for 1800 more. A balance of 5000 or more opens
	 * the account screen with use_viggle_points true.
	 */
	private void  onVigglePointsClicked() {
		PerkUser perkUser = PerkUserController.INSTANCE.getPerkUser(this);
		// A missing user is treated as an expired session: the notification shows and the order
		// flow stops.
		if (perkUser == null) {
			
			ViggleLog.logError(LOG_TAG, "perk user is not valid, that's why cannot order Perk Plastik card.");
			Bundle args = GenericNotificationView.getNotificationArgs(
					getString(R.string.generic_notification_title), 
					"Your session has expired. Please log out and log back in.");
			
			TimedNotificationPopup.INSTANCE.showNotification(
					this, 
					TimedNotificationPopup.NotificationType.GENERIC, 
					args, 
					true);
			
			return;
		}
		
		// This path reads the balance through the controller, while the perk path reads it from
		// the PerkUser object.
		long viggleAccountPoints = PerkUserController.INSTANCE.getAvailableVigglePoints(this);
		if(viggle_points > viggleAccountPoints){
			pointsNeed =  viggle_points - viggleAccountPoints;
			final ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light );
			final LayoutInflater inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
			alertDialog.setMessage("You need "+pointsNeed+" more viggle points to order your Perk Plastik Card. ");
			// The dialog reference is final so the button listener can dismiss it.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				 
		            public void onClick(DialogInterface dialog, int which) {
		                alertDialog.dismiss();
		            }
		        });
			alertDialog.show();
		}
		else if(viggleAccountPoints >= viggle_points){
			Intent intent = new Intent(this, PerkPlastikCardAccountActivity.class);
			intent.putExtra("use_viggle_points", true);
			intent.putExtra("full_ssn", mFullSSNRequired);
			startActivity(intent);
		}
	}
	/**
	 * Same flow as onVigglePointsClicked, but it uses perk_points and the user's perk balance and
	 * launches with use_viggle_points false.
	 */
	public void onPerkPointsClicked() {
		PerkUser perkUser = PerkUserController.INSTANCE.getPerkUser(this);
		if (perkUser == null) {
			
			ViggleLog.logError(LOG_TAG, "perk user is not valid, that's why cannot order Perk Plastik card.");
			Bundle args = GenericNotificationView.getNotificationArgs(
					getString(R.string.generic_notification_title), 
					"Your session has expired. Please log out and log back in.");
			
			TimedNotificationPopup.INSTANCE.showNotification(
					this, 
					TimedNotificationPopup.NotificationType.GENERIC, 
					args, 
					true);
			
			return;
		}
		
		long perkAccountPoints = perkUser.getAvailablePerkPoints();
		if(perk_points > perkAccountPoints){
			pointsNeed =  perk_points - perkAccountPoints;
			final ContextThemeWrapper ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light );
			final LayoutInflater inflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
			alertDialog.setMessage("You need "+pointsNeed+" more perk points to order your Perk Plastik Card. ");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				 
		            public void onClick(DialogInterface dialog, int which) {
		                alertDialog.dismiss();
		            }
		        });
			alertDialog.show();
		}
		else if(perkAccountPoints >= perk_points){
			Intent intent = new Intent(this, PerkPlastikCardAccountActivity.class);
			intent.putExtra("use_viggle_points", false);
			intent.putExtra("full_ssn", mFullSSNRequired);
			startActivity(intent);
		}
	}
	
	/**
	 * Copies the plastik settings into fields and labels. Any exception, such as the one thrown
	 * when getPlastikSettings returns null, is caught and logged. The fields then keep their
	 * earlier values, and the explanation layout keeps its layout-defined visibility.
	 */
	private void perkSettingsData(){
		try
		{
			Log.v("FOO","inside perkSettingsData status " );
			PlastikSettings plastikSettings = SettingsController.INSTANCE.getPlastikSettings();
			viggle_preload = plastikSettings.getPreloadedDollarValueWithVigglePoints();
			viggle_points = plastikSettings.getMinimumVigglePointsRequiredForPlastikCardOrder();
			conversion_points = plastikSettings.getVigglePointsConversion();
			conversion_dollars = plastikSettings.getDollarValueFromConversion();
			perk_points = plastikSettings.getMinimumPerkPointsRequiredForPlastikCardOrder();
			perk_preload = plastikSettings.getPreloadedDollarValueWithPerkPoints();
			
			// The preloaded amount label shows the perk-points preload value.
			_preloadedAmount.setText(String.valueOf(perk_preload));
			_cardOrderVigglePoints.setText(String.valueOf(viggle_points));
			_cardOrderPerkPoints.setText(String.valueOf(perk_points));
			
			Log.v("FOO","perk_preload = " + perk_preload );
			Log.v("FOO","viggle_points = " + viggle_points );
			Log.v("FOO","perk_points = " + perk_points );
						
			// Joins string resources with numbers, e.g. text1 + " " + 5000 + " " + text1_2.
			get_perk_plastik_text1.setText(getString(R.string.get_perk_plastik_text1) + " " + viggle_points + " " + getString(R.string.get_perk_plastik_text1_2));
			// Adds the perk preload value and the conversion rate, stated as conversion_dollars
			// for every conversion_points.
			get_perk_plastik_text2.setText(getString(R.string.get_perk_plastik_text2) + perk_preload + ", " + getString(R.string.get_perk_plastik_text2_1) + conversion_dollars + " " + getString(R.string.get_perk_plastik_text2_2) + " " + conversion_points + " " + getString(R.string.get_perk_plastik_text2_3) + ".");
			// Made visible only after both sentences are set, so a failure above leaves it hidden
			// or shown as the layout defines.
			get_perk_plastik_outer_layout.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.v("FOO","inside perkSettingsData catch  " );
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

	    // The home/up button closes the screen and returns false instead of passing the item to
	    // the superclass.
	    if (itemId == android.R.id.home) {
	        finish();
	        return false;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	

}
