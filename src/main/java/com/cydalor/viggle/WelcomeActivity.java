package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.SignupActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.adapters.IntroScreensAdapter;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.view.ViggleButton;

/**
 * Start screen of the app. A user with a valid stored session and user details goes straight on
 * to the home page, which gets this intent's action, extras and data. Everyone else sees the
 * intro pages and can sign in or sign up.
 */
public class WelcomeActivity extends ViggleBaseActivity implements View.OnClickListener {

    private ViggleButton mSignInButton = null;
    private ViggleButton mSignUpButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(this)
                && PerkUserController.INSTANCE.areUserDetailsValid(this)) {
            return;
        }
        setContentView(R.layout.activity_welcome);
        final ViewPager introScreens = (ViewPager) findViewById(R.id.activity_welcome_vp_intro_screens);
        introScreens.setAdapter(new IntroScreensAdapter(getSupportFragmentManager()));
        mSignInButton = (ViggleButton) findViewById(R.id.activity_welcome_b_sign_in);
        mSignInButton.setOnClickListener(this);
        mSignUpButton = (ViggleButton) findViewById(R.id.activity_welcome_b_sign_up);
        mSignUpButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a stored session (no intro pages), the home page is opened while this screen counts
        // as started, as the sign-in screen opens it, so that it runs its start-up updates.
        if (mSignInButton == null) {
            openMainPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSignInButton) {
            // The sign-in page hands this intent's action, extras and data on to the home page.
            startActivity(copyIntentTarget(new Intent(this, LoginActivity.class)));
        } else if (v == mSignUpButton) {
            startActivity(new Intent(this, SignupActivity.class));
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return false;
    }

    /**
     * Opens the home page in a new, cleared task, so Back does not return here.
     */
    private void openMainPage() {
        final Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(copyIntentTarget(intent));
        finish();
    }

    /**
     * Copies action, extras and data of this activity's intent into the given one, as
     * LoginActivity does; only an intent with a non-empty action is copied.
     */
    private Intent copyIntentTarget(final Intent intent) {
        final Intent thisIntent = getIntent();
        if (thisIntent != null && !TextUtils.isEmpty(thisIntent.getAction())) {
            intent.setAction(thisIntent.getAction());
            if (thisIntent.getExtras() != null && !thisIntent.getExtras().isEmpty()) {
                intent.putExtras(thisIntent.getExtras());
            }
            if (thisIntent.getData() != null) {
                intent.setData(thisIntent.getData());
            }
        }
        return intent;
    }
}
