/*
 * Explains why a card order failed and offers a retry or a way home. onCreate picks the message,
 * and whether the retry button shows, from two boolean extras set by the review screen's failure
 * handler; orderCardSSNError is checked before orderCardTwiceError. Retry opens
 * PerkPlastikCardAccountActivity with full_ssn set from the SSN flag, and cancel starts
 * HomeActivity. The up button starts HomeActivity only after a verification-limit error and
 * otherwise just closes this screen.
 */
package com.cydalor.viggle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.view.ViggleButton;

/**
 * Perk Plastik card information rejected Activity
 */
public class PerkPlastikCardOrderRejectActivity extends ViggleBaseActivity {

    TextView _sorryTextHeader;
    TextView _sorryText;
    /**
     * Both flags stay false unless their extra is present and true. The SSN flag feeds the retry
     * intent, and the twice flag decides what the up button does.
     */
    private boolean isOrderCardSSNError = false;
    private boolean isOrderCardTwiceError = false;
    ViggleButton editAndRetryBtn;
    ViggleButton cancelBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plastik_card_reject);

        _sorryTextHeader = (TextView) findViewById(R.id.header_sorry_text);
        _sorryText = (TextView) findViewById(R.id.sorry_text_message);
        editAndRetryBtn = (ViggleButton) findViewById(R.id.perk_plastik_edit_retry_button);
        cancelBtn = (ViggleButton) findViewById(R.id.perk_plastik_cancel_button);

        final Intent launchIntent = getIntent();
        // Only one extra is read: when orderCardSSNError is present, orderCardTwiceError is
        // ignored. The SSN case differs from the general case only in its message text; both keep
        // retry visible.
        if (launchIntent.hasExtra("orderCardSSNError")) {
            isOrderCardSSNError = launchIntent.getExtras().getBoolean("orderCardSSNError", false);
            if (isOrderCardSSNError) {
                _sorryText.setText(R.string.second_questionset_rejectedSSN);
                editAndRetryBtn.setVisibility(View.VISIBLE);
                System.out.println("isOrderCardSSNError true ");
            } else {
                _sorryText.setText(R.string.perk_plastik_rejection_details);
                editAndRetryBtn.setVisibility(View.VISIBLE);
                System.out.println("isOrderCardSSNError false ");
            }
        } else if (launchIntent.hasExtra("orderCardTwiceError")) {
            isOrderCardTwiceError = launchIntent.getExtras().getBoolean("orderCardTwiceError", false);
            // After a verification-limit error, retry is hidden, leaving cancel as the only
            // button.
            if (isOrderCardTwiceError) {
                _sorryText.setText(R.string.perk_plastik_order_failure_retry);
                editAndRetryBtn.setVisibility(View.GONE);
                System.out.println("orderCardTwiceError true ");
            } else {
                _sorryText.setText(R.string.perk_plastik_rejection_details);
                editAndRetryBtn.setVisibility(View.VISIBLE);
                System.out.println("orderCardTwiceError false ");
            }
        } else {
            // With neither extra present, the general rejection text shows and retry stays
            // visible.
            _sorryText.setText(R.string.perk_plastik_rejection_details);
            editAndRetryBtn.setVisibility(View.VISIBLE);
            System.out.println("orderCardSSNError false ");
        }

        editAndRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == editAndRetryBtn) {
                    Intent intent = new Intent(PerkPlastikCardOrderRejectActivity.this, PerkPlastikCardAccountActivity.class);
                    // full_ssn is true only after a full_ssn_required rejection. The review screen
                    // uses the same extra key to choose its full-number label.
                    intent.putExtra("full_ssn", isOrderCardSSNError);
                    startActivity(intent);
                    finish();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelBtn) {
                    isOrderCardTwiceError = false;
                    Intent intent = new Intent(PerkPlastikCardOrderRejectActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // After a verification-limit error, up resets the flag and goes to HomeActivity; in
            // any other case it only finishes this screen.
            if (isOrderCardTwiceError) {
                isOrderCardTwiceError = false;
                startActivity(new Intent(PerkPlastikCardOrderRejectActivity.this, HomeActivity.class));
                finish();
            } else {
                finish();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return false;
    }
}
