/*
 * Shows a measurement settings web page whose URL arrives as an intent extra, inside a WebView
 * under an optional custom toolbar. onCreate picks a theme from the controller's action bar
 * details before the window is built, then sets up the toolbar, configures the WebView and shows a
 * loading indicator before it loads the URL. The web client keeps a reference to this activity,
 * hides the indicator when a page finishes and can finish the activity. A missing or empty URL
 * ends the activity with a toast, and the Up button also finishes it.
 */
package com.jalsafen.nielsenplayer.nielsen.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsafen.nielsenplayer.ActionBarDetails;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.R;
import com.jalsafen.util.PerkLogger;

public class NielsenMeasurementSettingsActivity extends AppCompatActivity {

    private static final String TAG = "NielsenPlayer_" + NielsenMeasurementSettingsActivity.class.getSimpleName();

    /**
     * Assigned in onCreate before the URL load starts, so the client's page-finished callback can
     * find it set.
     */
    private ProgressBar loadingIndicator = null;

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons stay hidden; wide viewport
        // with overview mode fits the page width to the screen.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The client receives this activity so it can hide the loading indicator and finish the
        // screen when the page asks to close.
        webView.setWebViewClient(new NielsenWebViewClient(this));
    }

    /**
     * Called only when the details say the bar is shown; a missing toolbar view just logs an error
     * and the page still loads without a bar.
     */
    private void setupToolbar(ActionBarDetails actionBarDetails) {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.perk_nielsen_settings_tool_bar);
        if (toolbar == null) {

            PerkLogger.logError(TAG, "Toolbar is not valid for perk web page");

            return;
        }

        toolbar.setVisibility(View.VISIBLE);

        final int backgroundDrawableId = actionBarDetails.getBackgroundDrawableId();
        // Only a positive resource id is applied; zero or below keeps the toolbar's layout
        // background.
        if (backgroundDrawableId > 0) {

            ViewCompat.setBackground(toolbar, AppCompatResources.getDrawable(this, backgroundDrawableId));
        }

        View actionBarCustomView = actionBarDetails.getCustomView();

        final int customViewId = actionBarDetails.getCustomViewLayoutId();
        // A ready-made custom view wins over the layout id; inflating with attachToRoot false
        // leaves attaching to addView below, which centres it.
        if (actionBarCustomView == null && customViewId > 0) {

            final LayoutInflater inflater = LayoutInflater.from(this);
            actionBarCustomView = inflater.inflate(customViewId, toolbar, false);
        }

        if (actionBarCustomView != null) {

            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.CENTER);
            toolbar.addView(actionBarCustomView, layoutParams);
        }

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        // Without a support action bar the Up button is never enabled, so only the page's close
        // URL or the system back key can leave the screen.
        if (null == actionBar) {

            PerkLogger.logError(TAG, "Action bar for the activity is not set.");

            return;
        }

        actionBar.setDisplayShowHomeEnabled(true);

        // The Up arrow produces the home item handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * The detailed message goes only to the log, while the user sees a generic resource string;
     * callers return right after, because finish does not stop the current method.
     */
    private void showErrorAndFinish(@SuppressWarnings("SameParameterValue") String errorMsg) {

        PerkLogger.logError(TAG, errorMsg);

        Toast.makeText(this, R.string.com_jalsafen_nielsen_player_nielsen_enable_to_open_settings_message, Toast.LENGTH_LONG).show();

        finish();
    }

    private void loadSettingsUrl(WebView webView) {

        final Intent activityIntent = getIntent();
        // A missing extra and an empty value (checked next) take the same error path.
        if (activityIntent == null ||
                !activityIntent.hasExtra("com_jalsafen_nielsen_player_nielsen_measurement_settings_url")) {

            showErrorAndFinish("Received intent in Nielsen measurement settings activity is invalid");

            return;
        }

        final String settingsUrl = activityIntent.getStringExtra("com_jalsafen_nielsen_player_nielsen_measurement_settings_url");
        if (TextUtils.isEmpty(settingsUrl)) {

            showErrorAndFinish("Received intent in Nielsen measurement settings activity is invalid");

            return;
        }

        webView.loadUrl(settingsUrl);
    }

    /**
     * Called from the web client each time a page finishes; setting GONE again is harmless.
     */
    public void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("PrivateResource")
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, otherwise the
        // window is already built with the manifest theme.
        final ActionBarDetails actionBarDetails = NielsenPlayerController.INSTANCE.getActionBarDetails();

        if (actionBarDetails == null) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        } else {

            // A positive mode is used as a theme resource id; otherwise a shown bar gets the
            // NoActionBar theme so the layout toolbar can become the action bar, and with mode 0
            // and shown false the manifest theme stays.
            final int theme = actionBarDetails.getMode();
            if (theme > 0) {

                setTheme(theme);
            } else if (actionBarDetails.getShown()) {

                // A custom toolbar is used instead of the default action bar
                setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_jalsafen_nielsen_player_nielsen_measurement_setting_view);

        if (actionBarDetails != null && actionBarDetails.getShown()) {
            setupToolbar(actionBarDetails);
        }

        final WebView webView = (WebView) findViewById(R.id.com_jalsafen_nielsen_player_settings_page);
        assert webView != null;

        configureWebView(webView);

        loadingIndicator = (ProgressBar) findViewById(R.id.com_jalsafen_nielsen_player_settings_page_loading_indicator);
        assert loadingIndicator != null;

        // Stays visible until the client reports the first page finished.
        loadingIndicator.setVisibility(View.VISIBLE);

        // Loading comes last so the client and the indicator are both ready when page callbacks
        // arrive.
        loadSettingsUrl(webView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
