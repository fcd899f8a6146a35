/*
 * Shows the reward redemption dialog in one of four states, chosen in onCreateView from fields the
 * caller sets before the view is built: a thank-you after a redemption, a shipping-address prompt
 * for a physical reward, a list of missing profile fields, or a final confirmation. The reward,
 * user, activity and redemption are plain fields set through the setters and are not in the
 * arguments, so they must be set before the view is created. Confirming calls back into
 * RewardDetailActivity, either straight from the button or after the terms screen returns
 * RESULT_OK for request code 1000. Dismissing after a redemption asks the activity for its rate
 * dialog.
 */
package com.cydalor.viggle.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.BasicWebview;
import com.cydalor.viggle.R;
import com.cydalor.viggle.RewardDetailActivity;
import com.cydalor.viggle.TermsAndConditionActivity;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.model.Redemption;
import com.cydalor.viggle.model.Reward;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.preferences.PersonalInfoActivity;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;

import org.apache.commons.lang3.StringUtils;

public class RedeemRewardConfirmDialog extends DialogFragment{
    public static String TAG = "RedeemRewardConfirmDialog";

    Reward reward;
    User user;
    RewardDetailActivity rewardDetailActivity;
    Boolean redeemed = false;
    /**
     * When non-null, the dialog is in the thank-you state, and its redeemed reward is handed to
     * the web view.
     */
    Redemption redemption;
    String redeemInstructionsHtml;
    /**
     * Set only in the thank-you state and read by onDismiss, which clears it after each dismissal.
     */
    boolean showRateViggleDialog = false;

    public RedeemRewardConfirmDialog() {}

    /**
     * The arguments bundle stays empty, and nothing set through the setters is saved, so none of
     * it survives the system recreating the fragment.
     */
    public static RedeemRewardConfirmDialog newInstance(){
        RedeemRewardConfirmDialog frag = new RedeemRewardConfirmDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setReward(Reward reward){
        this.reward = reward;
    }
    public void setUser(User user){
        this.user = user;
    }
    public void setRewardDetailActivity(RewardDetailActivity rewardDetailActivity){
        this.rewardDetailActivity = rewardDetailActivity;
    }
    public void setRedeemed(Boolean redeemed){
        this.redeemed = redeemed;
    }
    public void setRedemption(Redemption redemption){
        this.redemption = redemption;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No standard frame and theme 0, so the inflated layout supplies the whole look.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The second regular text starts hidden and is made visible only when missing fields are
        // listed.
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        final TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);
        TextView regTxtView2 = (TextView) dialogView.findViewById(R.id.dialog_regular_text2);
        regTxtView2.setVisibility(View.GONE);
        final Button button = (Button) dialogView.findViewById(R.id.main_button);

        headerTitle.setText("Rewards");
        String boldTxt = "";
        String regTxt;
        String regTxt2 = "";
        String buttonText ;
        // One Intent is shared by the thank-you and missing-info handlers, and each sets its
        // target class at click time.
        final Intent intent = new Intent();

        // A redemption is checked first, so a finished redemption always shows the thanks, even
        // for a physical reward with no confirmed address.
        if (redemption != null) {
            boldTxt = "Thanks!";
            // For example, 500 points and the title "Gift Card" give "You just redeemed 500 points
            // for Gift Card".
            regTxt = String.format("You just redeemed %s points for %s", reward.getPoints(), reward.getTitle());
            buttonText = "Here's how you get it";


            button.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    intent.setClass(ViggleApp.getAppContext(), BasicWebview.class);
                    intent.putExtra(BasicWebview.EXTRA_KEY_REDEEMED_REWARD, redemption.getRedeemedReward());
                    intent.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, getString(R.string.profile_reward_detail));
                    startActivity(intent);
                    RedeemRewardConfirmDialog.this.dismiss();
                }
            });

            showRateViggleDialog = true;
        } else if (reward.getIsPhysical() && !UserManager.hasConfirmedAddress()) {

            boldTxt = "Confirm reward.";
            regTxt = String.format("Are you sure you want to redeem %s points for %s", reward.getPoints(), reward.getTitle());
            buttonText = "shipping information";

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    rewardDetailActivity.pushConfirmAddressActivity();

                    RedeemRewardConfirmDialog.this.dismiss();
                }
            });

        } else {

            // Adds one "- Field\n" line per blank profile field in a fixed order, where isBlank
            // counts null, empty and whitespace-only as missing; a user lacking only city and
            // phone gives "- City\n- Phone Number\n".
            StringBuilder errors = new StringBuilder();

            if (StringUtils.isBlank(user.getGender())) {
                errors.append("- Gender\n");
            }
            if (StringUtils.isBlank(user.getDob())) {
                errors.append("- Date of Birth\n");
            }

            if (StringUtils.isBlank(user.getStreetAddress())) {
                errors.append("- Street Address\n");
            }

            if (StringUtils.isBlank(user.getCity())) {
                errors.append("- City\n");
            }

            if (StringUtils.isBlank(user.getState())) {
                errors.append("- State\n");
            }

            if (StringUtils.isBlank(user.getZipcode())) {
                errors.append("- Zip code\n");
            }

            if (StringUtils.isBlank(user.getFirstName())) {
                errors.append("- First Name\n");
            }

            if (StringUtils.isBlank(user.getLastName())) {
                errors.append("- Last Name\n");
            }

            if (StringUtils.isBlank(user.getPhoneNumber())) {
                errors.append("- Phone Number\n");
            }

            // Any missing field blocks confirmation, and the button opens the profile editor
            // instead.
            if ( errors.length() > 0 ) {
                boldTxt = "We need some more info.";
                regTxt = "Add the following information to your profile to redeem this reward.";
                regTxt2 = errors.toString();
                regTxtView2.setVisibility(View.VISIBLE);
                buttonText = "Update my address";

                button.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        intent.setClass(ViggleApp.getAppContext(), PersonalInfoActivity.class);
                        // Request code 0 is not handled in onActivityResult, so returning from the
                        // editor only logs.
                        startActivityForResult( intent, 0);
                        RedeemRewardConfirmDialog.this.dismiss();
                    }
                });

            } else {
                boldTxt = "Confirm reward.";
                regTxt = String.format("Are you sure you want to redeem %s points for %s?", reward.getPoints(), reward.getTitle());
                regTxt2 = "By clicking \"yes\" you're confirming the Terms & Conditions.";
                buttonText = "Yes! Confirm";
                // This button does not dismiss the dialog; sending the redemption request is left
                // to the activity.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            rewardDetailActivity.sendRequest();
                    }
                });

                // The terms link exists only in the confirm state; request code 1000 is the one
                // onActivityResult acts on.
                TextView txtTerms = (TextView) dialogView.findViewById(R.id.txtTerms);
                txtTerms.setVisibility(View.VISIBLE);
                txtTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ViggleApp.getAppContext(), TermsAndConditionActivity.class);
                        intent.putExtra("REWARD",reward);
                        intent.putExtra("Show_redeem_button",true);
                         startActivityForResult(intent, 1000);

                    }
                });

            }
        }

        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);
        regTxtView2.setText(regTxt2);
        // Every path assigns buttonText, and it is shown upper-cased, so "Yes! Confirm" becomes
        // "YES! CONFIRM".
        button.setText(buttonText.toUpperCase());

        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        // Only the thank-you state relabels the close button; the other states keep the layout's
        // label.
        if (redemption != null) {
            closeButton.setText("DONE");
        }
        closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                RedeemRewardConfirmDialog.this.dismiss();
            }
        });

        return dialogView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ViggleLog.i(TAG,"received from activity result");
        // Only RESULT_OK from the terms screen triggers the request; other results are just
        // logged.
        if (requestCode==1000 && resultCode== Activity.RESULT_OK)
        {
            rewardDetailActivity.sendRequest();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reads the flag, then clears it, so one redemption asks for the rate dialog once per
        // dismissal.
        if ( showRateViggleDialog ) {
            rewardDetailActivity.showRateViggleDialog();
        }
        showRateViggleDialog = false;
    }
}
