/*
 * Prepares invite text for email, Facebook and Twitter. onCreate reads the email subject and asks
 * UserManager for the user. When the user arrives, each BootstrapUtil template is formatted with
 * the invite base URL plus the URL-encoded display name. The click handlers then send the email
 * through a chooser or open PostChatterActivity with the matching text. Until the user arrives the
 * texts stay null, and the email handler does nothing.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.graphics.Typeface;

public class InviteFriendsActivity extends ViggleBaseActivity {

    private final String TAG = "InviteFriendsActivity";
    
    String inviteTitle;
    String inviteEmailHtml;
    String inviteFacebookText;
    String inviteTwitterText;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_friends_screen);
        ((Button)findViewById(R.id.signup_button)).setTypeface(Typeface.DEFAULT_BOLD);

        this.inviteTitle = BootstrapUtil.getEmailSubject();

        UserManager.getUser(this, new UserListener() {

            // If the user cannot be loaded the invite fields stay null, so onSendInvitesClicked
            // returns without acting.
            @Override
            public void userUnavailable() {
            }

            @Override
            public void onUserAvailable(User user) {
                // These locals shadow the fields; the results are stored through
                // InviteFriendsActivity.this.
                String inviteEmailHtml = BootstrapUtil.getInviteEmailHtml();
                String inviteFacebookText = BootstrapUtil.getInviteFacebookText();
                String inviteTwitterText = BootstrapUtil.getInviteTwitterText();
                try {
                    // URLEncoder turns spaces into '+'; for example, display name "Jo Smith"
                    // appends "Jo+Smith" to the base URL.
                    String urlEncoded = BootstrapUtil.getInviteFriendBaseUrl() + URLEncoder.encode(user.getDisplayName(), "UTF-8");

                    // Each template's format specifier receives the full invite URL.
                    InviteFriendsActivity.this.inviteEmailHtml = String.format(inviteEmailHtml, urlEncoded);

                    InviteFriendsActivity.this.inviteFacebookText = String.format(inviteFacebookText, urlEncoded);
                    InviteFriendsActivity.this.inviteTwitterText = String.format(inviteTwitterText, urlEncoded);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    
    public void onSendInvitesClicked(View v) {
        // Nothing happens until the user callback has filled in the email text.
        if (this.inviteEmailHtml == null) {
            return;
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.inviteTitle);

        // Html.fromHtml turns the HTML template into styled text for the mail body.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(this.inviteEmailHtml));
        startActivity(Intent.createChooser(emailIntent, "Email:"));

        getGoogleAnalytics().logEvent("Profile","MyProfileRecommendEmail.Page","ScreenView", null);
    }

    public void onPostFacebookClicked(View v) {
        Intent intent = new Intent(this, PostChatterActivity.class);
        intent.putExtra("Title", "Invite friends");
        intent.putExtra("TitleTwitter", "Invite friends");
        intent.putExtra("FacebookPretext", this.inviteFacebookText);
        startActivity(intent);
    }

    public void onPostTwitterClicked(View v) {
        Intent intent = new Intent(this, PostChatterActivity.class);
        intent.putExtra("Title", "Invite friends");
        intent.putExtra("TitleTwitter", "Invite friends");
        // Both social handlers open the same activity with the same extras; the Twitter text goes
        // under the "FacebookPretext" key too, so only the text differs.
        intent.putExtra("FacebookPretext", this.inviteTwitterText);
        startActivity(intent);
    }

}
