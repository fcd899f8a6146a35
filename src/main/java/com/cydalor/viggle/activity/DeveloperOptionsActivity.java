/*
 * A developer screen that previews the Viggle and Search API base URLs for PROD or DEV and then
 * applies the choice. Applying it switches EnvironmentUtil, clears the cached data of the listed
 * controllers, refreshes the build tag and shows the new API URL in a toast. When a session is
 * valid, the environment controls are disabled. Instead the screen offers a test VAPP page and, in
 * DEV or QE builds only, a custom VAPP URL that is saved in preferences. The ad-settings button is
 * always active. Each click routed through onClick launches its screen and then closes this one.
 */
package com.cydalor.viggle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.GamesCenterController;
import com.cydalor.viggle.controller.PointsController;
import com.cydalor.viggle.controller.PreferencesController.StringPreferences;
import com.cydalor.viggle.controller.home.HomeScreenController;
import com.cydalor.viggle.controller.leaderboard.LeaderboardController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.controller.login.LoginController;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.controller.social.TwitterController;
import com.cydalor.viggle.request.perk.search.SearchAPIRequestController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.request.util.EnvironmentUtil.Environment;

public class DeveloperOptionsActivity extends ViggleBaseActivity implements OnClickListener {

  TextView perkViggleApiUrl;
  TextView perkSearchApiUrl;

  ViggleButton submitServer;
  ViggleButton buttonProd;
  ViggleButton buttonDev;

  private EditText customVappUrl;

  /**
   * The choice that submit will apply. It starts as PROD and is not read from the stored
   * environment: if the stored environment is DEV and submit is tapped without pressing a button
   * first, the app switches to PROD.
   */
  private Environment mCurrentEnvironment = Environment.PROD;

  @Override
  protected boolean shouldShowToolbar() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_developer_options);

    perkViggleApiUrl = (TextView) findViewById(R.id.perkViggleApiUrl);
    perkSearchApiUrl = (TextView) findViewById(R.id.perkSearchApiUrl);
    submitServer = (ViggleButton) findViewById(R.id.button_submit);
    buttonProd = (ViggleButton) findViewById(R.id.button_prod);
    buttonDev = (ViggleButton) findViewById(R.id.button_dev);

    // The URL labels first show the environment that is currently stored, not the pending choice.
    Environment environment = EnvironmentUtil.INSTANCE.getCurrentEnvironment(this);

    perkViggleApiUrl.setText(ViggleAPIRequestController.INSTANCE.getViggleAPIBaseUrl(environment));
    perkSearchApiUrl.setText(SearchAPIRequestController.INSTANCE.getSearchAPIBaseUrl(environment));
    buttonProd.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            perkViggleApiUrl.setText(
                ViggleAPIRequestController.INSTANCE.getViggleAPIBaseUrl(Environment.PROD));

            perkSearchApiUrl.setText(
                SearchAPIRequestController.INSTANCE.getSearchAPIBaseUrl(Environment.PROD));

            // Only records the choice. Nothing changes until submit is pressed.
            mCurrentEnvironment = Environment.PROD;
          }
        });

    buttonDev.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            perkViggleApiUrl.setText(
                ViggleAPIRequestController.INSTANCE.getViggleAPIBaseUrl(Environment.DEV));

            perkSearchApiUrl.setText(
                SearchAPIRequestController.INSTANCE.getSearchAPIBaseUrl(Environment.DEV));

            mCurrentEnvironment = Environment.DEV;
          }
        });

    submitServer.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Switch environment in EnvironmentUtil to new value
            EnvironmentUtil.INSTANCE.switchEnvironment(
                DeveloperOptionsActivity.this, mCurrentEnvironment);

            // Clear data in all Controllers
            BonusItemsController.INSTANCE.clearData();
            // Cached data is cleared right after the switch, so data fetched from the old
            // environment's servers is not shown under the new one.
            LoginController.INSTANCE.clearData();
            PointsController.INSTANCE.clearData(DeveloperOptionsActivity.this);
            ShowsController.INSTANCE.clearData();
            ShowCheckinController.INSTANCE.clearData();
            GamesCenterController.INSTANCE.clearData();
            LeaderboardController.INSTANCE.clearData();
            AdController.INSTANCE.clearData();
            HomeScreenController.INSTANCE.clearData();
            TwitterController.INSTANCE.clearData();

            // Show the build tag for the new environment
            TextView versionTextView = (TextView) findViewById(R.id.version);
            versionTextView.setText(GeneralUtils.getBuildTag(DeveloperOptionsActivity.this));

            // Show toast on which build we are
            Toast.makeText(
                    DeveloperOptionsActivity.this,
                    "API url is: "
                        + ViggleAPIRequestController.INSTANCE.getViggleAPIBaseUrl(
                            mCurrentEnvironment),
                    Toast.LENGTH_SHORT)
                .show();
          }
        });

    Button loadCustomUrlButton = findViewById(R.id.button_custom_url);
    Button test_page_vapp_button = findViewById(R.id.test_page_vapp_button);
    customVappUrl = findViewById(R.id.customVappUrl);

    // enable custom VAPP only if user is logged in:
    boolean isLoggedIn = AuthenticationController.INSTANCE.isAuthenticationSessionValid(this);
    // With a valid session the environment controls are disabled, so the servers cannot be changed
    // while logged in.
    if (isLoggedIn) {
      perkViggleApiUrl.setEnabled(false);
      perkSearchApiUrl.setEnabled(false);
      buttonProd.setEnabled(false);
      buttonDev.setEnabled(false);
      submitServer.setEnabled(false);

      // enable custom VAPP button in dev and QE builds only
      boolean isDev =
          Constants.BUILD_MODE == Constants.BuildMode.DEV || Constants.BUILD_MODE == Constants.BuildMode.QE;
      loadCustomUrlButton.setEnabled(isDev);
      loadCustomUrlButton.setOnClickListener(this);
      customVappUrl.setEnabled(isDev);
      if (isDev) {
        // Fills the field with the last URL that was saved, if there is one.
        String savedUrl = StringPreferences.CUSTOM_VAPP_URL.getValue(this);
        if (!TextUtils.isEmpty(savedUrl)) {
          customVappUrl.setText(savedUrl);
        }
      }

      test_page_vapp_button.setEnabled(true);
      test_page_vapp_button.setOnClickListener(this);
    } else {
      // When logged out the listeners are removed as well, so these views never reach onClick.
      loadCustomUrlButton.setEnabled(false);
      loadCustomUrlButton.setOnClickListener(null);
      customVappUrl.setEnabled(false);
      test_page_vapp_button.setEnabled(false);
      test_page_vapp_button.setOnClickListener(null);
    }

    // The ad-settings button is wired on every path, whether or not a session is valid.
    Button customAdSettingsBtn = findViewById(R.id.button_custom_ad_settings);
    customAdSettingsBtn.setOnClickListener(this);
  }

  @SuppressLint("InlinedApi")
  @Override
  public void onClick(View v) {

    // An intent is built only for the three button ids handled below. Any other id leaves it null,
    // so the screen just closes.
    Intent intent = null;
    switch (v.getId()) {
      case R.id.button_custom_url:
        CharSequence url = customVappUrl.getText();
        // An empty URL returns early: nothing is saved, nothing is started and the screen stays
        // open.
        if (TextUtils.isEmpty(url)) {
          return;
        }

        // Save URL:
        StringPreferences.CUSTOM_VAPP_URL.setValue(this, url.toString());

        // go to VAPP landing page and load our URL
        intent = new Intent(this, ViggleWebViewActivity.class);
        // The URL goes to the web view screen as a VAPP page at level 0.
        intent.putExtra("page_url", url.toString());
        intent.putExtra("is_vapp", true);
        intent.putExtra("vapp_level", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        break;
      case R.id.test_page_vapp_button:
        // go to VAPP landing page and load simple test html page
        intent = new Intent(this, ViggleWebViewActivity.class);
        // Loads the test page that ships in the app's assets instead of a network URL.
        intent.putExtra("page_url", "file:///android_asset/test.html");
        intent.putExtra("is_vapp", true);
        intent.putExtra("vapp_level", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        break;
      case R.id.button_custom_ad_settings:
        intent = new Intent(this, DeveloperOptionsAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        break;
    }

    if (intent != null) {
      startActivity(intent);
    }

    // Reached after every branch except an empty custom URL.
    finish();
  }
}
