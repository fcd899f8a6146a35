/*
 * Shows the terms of the Reward passed as an extra, as HTML in a web view, together with its point
 * total and an optional redeem button. The result stays RESULT_CANCELED unless the button is
 * tapped, which returns RESULT_OK to the caller.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.dialogs.RedeemRewardConfirmDialog;
import com.cydalor.viggle.model.Reward;

import java.text.NumberFormat;

public class TermsAndConditionActivity extends Activity {
	public static final int TermsAndConditionActivityID = 1000;
	
	public static final String REWARD = "REWARD";
	
	public static final String SHOW_REDEEM_BUTTON = "Show_redeem_button";
	
	private Reward reward;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terms_and_conditions);
		
		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		
		if (extras.containsKey(REWARD)) {
			reward = (Reward) extras.getSerializable(REWARD);
		}
		
		WebView tvRewardTerms = (WebView)findViewById(R.id.terms_and_condition_text);
		tvRewardTerms.loadData(reward.getTermsAndConditions(), "text/html; charset=UTF-8", "UTF-8");
		
		TextView points = (TextView)findViewById(R.id.num_points);
		
		// NumberFormat uses the default locale's grouping, so 12500 points reads "12,500 Points"
		// in an English locale.
		points.setText(NumberFormat.getInstance().format(reward.getPoints()) + " Points");
		
		// by default we don't have any result.
		setResult(Activity.RESULT_CANCELED);
		
		// The button stays hidden when this extra is missing or false.
		if (extras.containsKey(SHOW_REDEEM_BUTTON)) {
			// show redeem button
			boolean showRedeemButton = extras.getBoolean(SHOW_REDEEM_BUTTON);
			if (showRedeemButton) {
				Button redeemButton = (Button) findViewById(R.id.redeem_button_active);
				redeemButton.setVisibility(View.VISIBLE);
				redeemButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent data = new Intent(TermsAndConditionActivity.this, RedeemRewardConfirmDialog.class);
						
						// The result intent names the confirmation dialog class; the caller
						// receives it with RESULT_OK in its activity result callback.
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
			}
		}
	}
}
