/*
 * Confirms a placed card order and leads the user back home. onCreate needs an action bar; it sets
 * the header image and title, then picks the confirmation texts from the reorderCardStatus extra.
 * The close button, the back key and the up button each start HomeActivity and finish this screen,
 * so none of them returns to the order flow.
 */
package com.cydalor.viggle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;

public class PerkPlastikCardApprovedActivity extends ViggleBaseActivity {

    private static final String LOG_TAG = PerkPlastikCardApprovedActivity.class.getSimpleName();

    TextView _cardConfirmationMessage;
    TextView _cardConfirmationText1;
    TextView _cardConfirmationText2;
    TextView _cardConfirmationText3;
    ViggleButton close_button;
    /**
     * Set from the extra only when the extra is present, and read only inside onCreate.
     */
    private boolean isReorderCard = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perk_plastik_card_approved);

        final ActionBar supportActionBar = getSupportActionBar();
        // Without an action bar the screen closes before any view is filled or the close button is
        // wired.
        if (supportActionBar == null) {
            ViggleLog.logError(LOG_TAG, "Action bar for the activity is not valid");
            finish();
            return;
        }
        final AppCompatImageView titleImage = (AppCompatImageView) findViewById(R.id.header_image);
        titleImage.setImageResource(R.drawable.plastik_card_header);
        setTitle("Perk Plastik");

        close_button = (ViggleButton) findViewById(R.id.blue_button);
         _cardConfirmationMessage = (TextView) findViewById(R.id.tv_plastik_order_success);
         _cardConfirmationText1= (TextView) findViewById(R.id.cardtext1);
         _cardConfirmationText2= (TextView) findViewById(R.id.cardtext2);
         _cardConfirmationText3= (TextView) findViewById(R.id.cardtext3);
        // Show the confirmation text depending on whether the card was reordered
        final Intent launchIntent = getIntent();
        // Without the reorderCardStatus extra no text is changed and the layout's own defaults
        // show. The review screen's success handler sends the extra as false.
        if(launchIntent.hasExtra("reorderCardStatus")){
            isReorderCard = (launchIntent.getExtras().getBoolean("reorderCardStatus", false));
            // A reorder shows two texts, the first in bold at 18sp. The third text and the success
            // message are not made visible here.
            if(isReorderCard) {
                _cardConfirmationText1.setText(R.string.second_time_card_order);
                _cardConfirmationText2.setText(R.string.zipCardVerification1);
                _cardConfirmationText1.setTypeface(null, Typeface.BOLD);
                _cardConfirmationText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                _cardConfirmationText1.setVisibility(View.VISIBLE);
                _cardConfirmationText2.setVisibility(View.VISIBLE);
            } else {
                // A first order shows all three texts and the success message, with the first text
                // in grey at 15sp.
                _cardConfirmationText1.setText(R.string.card_order_success);
                _cardConfirmationText2.setText(R.string.card_order_success2nd);
                _cardConfirmationText3.setText(R.string.card_order_success3rd);
                _cardConfirmationText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                _cardConfirmationText1.setTextColor(Color.parseColor("#b8b8b8"));
                _cardConfirmationText1.setVisibility(View.VISIBLE);
                _cardConfirmationText2.setVisibility(View.VISIBLE);
                _cardConfirmationText3.setVisibility(View.VISIBLE);
                _cardConfirmationMessage.setVisibility(View.VISIBLE);
            }
        }
        // close button onClick listener event
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == close_button) {
                    Intent intent = new Intent(PerkPlastikCardApprovedActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }
    // to handle the back click event when user clicks back button
    @Override
    public void onBackPressed() {
        // The inherited back handling runs first, then HomeActivity is started and this screen
        // finished, so back leads to a new HomeActivity start.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up does the same as the close button: it starts HomeActivity and finishes this
                // screen.
                final Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }
}
