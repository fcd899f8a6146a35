/*
 * Shows the card applicant's details for a last check and submits the card order. onCreate copies
 * every detail from the launch extras into fields, fills the read-only text views, builds the
 * agreement sentence with two tappable links, and wires the checkbox, submit and edit views. The
 * checkbox listener keeps isCheckBoxTerms in step with the box. The submit listener reads that
 * flag and the stored fields, so a click either sends the order through
 * PlastikAPIRequestController or shows a dialog asking to accept the terms.
 * CreatePlastikOrderListener then moves on to PerkPlastikCardApprovedActivity or
 * PerkPlastikCardOrderRejectActivity, or keeps the user here with a toast or a log entry.
 */
package com.cydalor.viggle.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.plastik.NullableResponse;
import com.cydalor.viggle.request.perk.plastik.PlastikAPIRequestController;
import com.cydalor.viggle.request.perk.search.SearchAPIRequestController;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

public class PerkPlastikCardAccountReviewsActivity extends ViggleBaseActivity {

    private static final String LOG_TAG = PerkPlastikCardAccountReviewsActivity.class.getSimpleName();

    /**
     * Set in onCreate from the layout. The submit handler decides from isCheckBoxTerms, not by
     * reading this box.
     */
    CheckBox _plastikTermsCheckBox;
    ViggleButton submitBtn;
    TextView tv_name;
    TextView tv_dateOfBirth;
    TextView tv_ssnLastDigits;
    TextView tv_address;
    TextView tv_phoneNumber;
    TextView tv_email;
    TextView tv_edit;
    TextView tv_checkcard_info;
    TextView tv_cardName_dark;
    TextView tv_dateOfBirth_dark;
    TextView tv_ssn_dark;
    TextView tv_address_dark;
    TextView tv_phone_dark;
    TextView tv_email_dark;

    /**
     * Applicant details copied from the launch extras; each stays an empty string when its extra
     * is missing. The submit handler sends them as stored, with only the birth date parts trimmed.
     */
    String _firstName = "";
    String _lastName = "";
    String _date = "";
    String _month = "";
    String _year = "";
    String _ssnFullOrLastDigits = "";
    String _address1 = "";
    String _address2 = "";
    String _addressCity = "";
    String _addressState = "";
    String _zip = "";
    String _phone = "";
    String _phone1 = "";
    String _phone2 = "";
    String _uEmail = "";
    /**
     * Mirrors the terms checkbox. It is written only by the checkbox's change listener and read
     * when submit is clicked, so it stays false until the box is ticked.
     */
    private boolean isCheckBoxTerms = false;
    /**
     * Flag indicates whether to use the viggle points for the user to reduce the Plastik card
     * cost that needs to be paid for.
     */
    private boolean mShouldUseVigglePoints = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reviews);

        _plastikTermsCheckBox = (CheckBox) findViewById(R.id.checkbox_perk_terms);
        submitBtn = (ViggleButton) findViewById(R.id.submit_button);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dateOfBirth = (TextView) findViewById(R.id.tv_dateOfBirth);
        tv_ssnLastDigits = (TextView) findViewById(R.id.tv_ssnLastDigits);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_checkcard_info = (TextView) findViewById(R.id.tv_checkcard_info);
        tv_cardName_dark = (TextView) findViewById(R.id.tv_cardName_dark);
        tv_dateOfBirth_dark = (TextView) findViewById(R.id.tv_dateOfBirth_dark);
        tv_ssn_dark = (TextView) findViewById(R.id.tv_ssn_dark);
        tv_address_dark = (TextView) findViewById(R.id.tv_address_dark);
        tv_phone_dark = (TextView) findViewById(R.id.tv_phone_dark);
        tv_email_dark = (TextView) findViewById(R.id.tv_email_dark);

        // The full_ssn extra, false when absent, only switches the label beside the number between
        // full and last four; the number itself comes from the ssnDigits extra either way.
        if (getIntent().getBooleanExtra("full_ssn", false)) {
            tv_ssn_dark.setText(R.string.ssn_full);
        } else {
            tv_ssn_dark.setText(R.string.ssn_lastFour);
        }

        Intent launchIntent = getIntent();
        _firstName = launchIntent.getExtras().getString("cardFirstName", "");
        _lastName = launchIntent.getExtras().getString("cardLastName", "");
        _date = launchIntent.getExtras().getString("date", "");
        _month = launchIntent.getExtras().getString("month", "");
        _year = launchIntent.getExtras().getString("year", "");
        _ssnFullOrLastDigits = launchIntent.getExtras().getString("ssnDigits", "");
        _address1 = launchIntent.getExtras().getString("address", "");
        _address2 = launchIntent.getExtras().getString("address2", "");
        _addressCity = launchIntent.getExtras().getString("city", "");
        _addressState = launchIntent.getExtras().getString("state", "");
        _zip = launchIntent.getExtras().getString("zip", "");
        _phone = launchIntent.getExtras().getString("phone", "");
        _uEmail = launchIntent.getExtras().getString("email", "");
        // Passed unchanged to createPlastikCardOrder; false when the extra is absent.
        mShouldUseVigglePoints = launchIntent.getBooleanExtra("use_viggle_points", false);
        tv_name.setText(_firstName + " " + _lastName);
        // Birth date is shown as month/day/year, the month counted from 1. It is sent to the order
        // request as separate trimmed parts, the month counted from 0 as DateTimeUtil.getDate takes it.
        tv_dateOfBirth.setText(_month + "/" + _date + "/" + _year);
        tv_ssnLastDigits.setText(_ssnFullOrLastDigits);
        // The address shows as the two street lines joined by a space, a newline, then city, " ,"
        // state and zip. An empty second street line leaves a double space.
        tv_address.setText(_address1 + " " + _address2 + "\n" + _addressCity + " ," + _addressState + " " + _zip);
        tv_phoneNumber.setText(_phone);
        tv_email.setText(_uEmail);

        TextView tvLink = (TextView) findViewById(R.id.tv_plastik_terms);
        // Without LinkMovementMethod, the ClickableSpans appended below would draw but would not
        // receive taps.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());

        // The sentence is built from five pieces: a black intro, the agreement link, a black " and
        // ", the policy link and a black closing sentence. setText starts it and each later piece
        // is appended in that order.
        SpannableString agreementIntroText = new SpannableString("Yes, I have read and agree to the ");
        agreementIntroText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, agreementIntroText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.setText(agreementIntroText);
        final SpannableString cardHolderAgreementLinkText = new SpannableString("Perk Plastik Card Holder Agreement");
        ClickableSpan cardHolderAgreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                final Intent displayWebsite = new Intent(PerkPlastikCardAccountReviewsActivity.this, WebActivity.class);
                // Both links open WebActivity with a url extra fetched from
                // SearchAPIRequestController at tap time and a fixed title.
                displayWebsite.putExtra("url", SearchAPIRequestController.INSTANCE.getPerkPlastikTermsUrl(PerkPlastikCardAccountReviewsActivity.this));
                displayWebsite.putExtra("title", "Card Holder Agreement");
                startActivity(displayWebsite);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link look, so both links draw in
                // a fixed light blue without underline.
                ds.setColor(Color.parseColor("#00BFFF"));
                ds.setUnderlineText(false);
            }
        };
        cardHolderAgreementLinkText.setSpan(cardHolderAgreementClickSpan, 0, cardHolderAgreementLinkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.append(cardHolderAgreementLinkText);
        final SpannableString termsAnd = new SpannableString(" and ");
        termsAnd.setSpan(new ForegroundColorSpan(Color.BLACK), 0, termsAnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.append(termsAnd);
        final SpannableString spanTermsPolicy = new SpannableString("Privacy Policy");
        ClickableSpan spanTermsPolicyClicks = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                final Intent displayWebsite = new Intent(PerkPlastikCardAccountReviewsActivity.this, WebActivity.class);
                displayWebsite.putExtra("url", SearchAPIRequestController.INSTANCE.getPerkPrivacyPolicyUrl(PerkPlastikCardAccountReviewsActivity.this));
                displayWebsite.putExtra("title", "Privacy Policy");
                startActivity(displayWebsite);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#00BFFF"));
                ds.setUnderlineText(false);
            }
        };
        spanTermsPolicy.setSpan(spanTermsPolicyClicks, 0, spanTermsPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.append(spanTermsPolicy);
        final SpannableString descPolicy = new SpannableString(". The Card Holder Agreement will be sent to you in the mail along with your card.");
        descPolicy.setSpan(new ForegroundColorSpan(Color.BLACK), 0, descPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLink.append(descPolicy);

        // Unchecking flips the flag back and greys the submit button. The button stays clickable
        // either way; the tint only signals which outcome a click will have.
        _plastikTermsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isCheckBoxTerms = true;
                ViewCompat.setBackgroundTintList(submitBtn, AppCompatResources.getColorStateList(PerkPlastikCardAccountReviewsActivity.this, R.color.perkspedia_yellow));
            } else {
                isCheckBoxTerms = false;
                ViewCompat.setBackgroundTintList(submitBtn, AppCompatResources.getColorStateList(PerkPlastikCardAccountReviewsActivity.this, R.color.black_21_percent));
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == submitBtn) {
                    // With the terms accepted the order is sent; otherwise nothing is sent and a
                    // modal dialog explains why.
                    if (isCheckBoxTerms) {
                        // The birth date parts are trimmed and the month is lowered by one before
                        // DateTimeUtil.getDate, so month "07" parses to 7 and is passed as "6".
                        // The order result arrives in a new CreatePlastikOrderListener.
                        PlastikAPIRequestController.INSTANCE.createPlastikCardOrder(PerkPlastikCardAccountReviewsActivity.this, _firstName, _lastName, _address1, _address2, _addressCity, _addressState, _zip, _phone, DateTimeUtil.getDate(_date.trim(), String.valueOf(Integer.parseInt(_month.trim()) - 1), _year.trim()), _uEmail, _ssnFullOrLastDigits, mShouldUseVigglePoints, new CreatePlastikOrderListener());
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(PerkPlastikCardAccountReviewsActivity.this);
                        // A TextView built in code, with padding, centering and black 17-size
                        // text, serves as the whole dialog body. The OK button only dismisses it,
                        // leaving this screen as it was.
                        final TextView textview = new TextView(getApplicationContext());
                        String errmsg = "Please accept the Perk Plastik Terms to continue.";
                        textview.setText(errmsg);
                        textview.setPadding(20, 20, 20, 20);
                        textview.setGravity(Gravity.CENTER);
                        textview.setTextSize(17);
                        textview.setTextColor(Color.BLACK);
                        builder.setView(textview)
                                .setCancelable(false) // disallow cancel of AlertDialog on click of back button and outside touch
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tv_edit) {
                    // Edit just finishes this screen, returning to whichever activity lies below
                    // it in the back stack; no data is passed back.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes this screen just as edit does, and returning true marks the
            // item as handled.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Handles the result of ordering the Perk Plastik card
    @AnonymousClassAnnotation
    private final class CreatePlastikOrderListener implements OnRequestFinishedListener<NullableResponse> {

        @Override
        public void onSuccess(NullableResponse result, String status) {
            // Card order was successful, go to perk plastik card order approved Activity
            Intent approvedCard = new Intent(PerkPlastikCardAccountReviewsActivity.this, PerkPlastikCardApprovedActivity.class);
            // These callbacks run when createPlastikCardOrder finishes and act through the
            // enclosing activity. A reorderCardStatus of false selects the first-order
            // confirmation texts in PerkPlastikCardApprovedActivity. Finishing keeps back from
            // returning to a review of an order already placed.
            approvedCard.putExtra("reorderCardStatus", false);
            startActivity(approvedCard);
            finish();
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse<NullableResponse> response) {
            switch (errorType) {
                // Network and unexpected errors leave the user on this screen, where submit can be
                // tried again. Only the network case tells the user; the unexpected case only
                // logs.
                case NETWORK_ERROR:
                    Toast.makeText(PerkPlastikCardAccountReviewsActivity.this, R.string.common_network_error, Toast.LENGTH_LONG).show();
                    break;
                case UNEXPECTED_ERROR:
                    ViggleLog.logError(LOG_TAG, "Unexpected error while ordering Perk Plastik card");
                    break;
                case ACCOUNT_SUSPENDED:
                    PerkLogger.e(LOG_TAG, "Authorization error while ordering Perk Plastik card");
                    // Opens the reject screen with orderCardTwiceError true, which hides its retry
                    // button. This screen is not finished and stays beneath it.
                    Intent reject = new Intent(PerkPlastikCardAccountReviewsActivity.this, PerkPlastikCardOrderRejectActivity.class);
                    reject.putExtra("orderCardTwiceError", true);
                    startActivity(reject);
                    break;
                case CLIENT_ERROR:
                case SERVER_ERROR:
                case UNAUTHORIZED:
                    Intent intent = new Intent(PerkPlastikCardAccountReviewsActivity.this, PerkPlastikCardOrderRejectActivity.class);
                    // The status is read only for the log line below. The message decides which
                    // extra the reject screen gets, and a null response is treated as an empty
                    // message.
                    final PerkResponse.Status status = response != null ? response.getStatus() : null;
                    final String message = response != null ? response.getMessage() : null;
                    if (TextUtils.isEmpty(message)) {
                        intent.putExtra("orderCardSSNError", false);
                    } else {
                        // Matching is by substring. A message containing full_ssn_required sets
                        // orderCardSSNError true, so retry from the reject screen passes full_ssn
                        // true. Either of the two verification-limit phrasings sets
                        // orderCardTwiceError true instead. Any other text gets orderCardSSNError
                        // false, the general rejection.
                        if (message.contains("full_ssn_required")) {
                            ViggleLog.e(LOG_TAG, "createPlastikCard onFailure status: " + status);
                            intent.putExtra("orderCardSSNError", true);
                        } else if (message.contains("User verification only allowed twice a day") || message.contains("User verification only allowed 2 times")) {
                            intent.putExtra("orderCardTwiceError", true);
                        } else {
                            intent.putExtra("orderCardSSNError", false);
                        }
                    }
                    startActivity(intent);
                    // Unlike the suspended case, this screen is finished here, so back from the
                    // reject screen skips it.
                    finish();
                    break;
                // Any other error type is ignored and the user stays on this screen.
                default:
                    break;
            }
        }
    }
}
