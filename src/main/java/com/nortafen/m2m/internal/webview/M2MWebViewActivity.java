package com.nortafen.m2m.internal.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.DecisionData;

/**
 * Shows an engagement page full screen. It slides up when opened and down when closed; the
 * listeners hear when it shows and when the user dismisses it. An engagement is shown once.
 */
public class M2MWebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";

    /** Animations of the opening and closing transitions; 0 keeps the default. */
    public static int slideUpId = 0;
    public static int slideDownId = 0;

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url) && savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
        }
        if (TextUtils.isEmpty(url)) {
            url = State.singleton().getDecisionData().getInterstitialActionHandler();
        }
        if (TextUtils.isEmpty(url)) {
            State.singleton().getListenerManager().engagementNotAvailable();
            finish();
            return;
        }
        overridePendingTransition(slideUpId, 0);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);

        // The engagement is used up once it is on screen; a recreated page takes its URL from the saved state.
        State.singleton().setDecisionData(new DecisionData(null));
        if (savedInstanceState == null) {
            State.singleton().getListenerManager().engagementShowing();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, slideDownId);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
            if (isFinishing()) {
                State.singleton().getListenerManager().engagementDismissed();
            }
        }
        super.onDestroy();
    }
}
