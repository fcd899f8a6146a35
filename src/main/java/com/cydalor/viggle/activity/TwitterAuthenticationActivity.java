/*
 * Shows Twitter's authorization page in a WebView, using the URL passed in the intent. It watches
 * for the redirect to the app's callback address and returns the oauth_verifier from it to the
 * caller with result code 1024. If no URL is given, it closes at once.
 */
package com.cydalor.viggle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydalor.viggle.R;

import org.apache.commons.lang3.StringUtils;

public class TwitterAuthenticationActivity extends ViggleBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_authentication);
        final String authenticationUrl = getIntent().getStringExtra("twitter_authentication_url");
        // A missing or blank URL finishes the activity immediately without setting any result.
        if (StringUtils.isBlank(authenticationUrl)) {
            finish();
            return;
        }
        final WebView webView = (WebView) findViewById(R.id.twitter_authentication_webview);
        webView.setWebViewClient(new TwitterAuthenticationWebViewClient());
        webView.loadUrl(authenticationUrl);
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return false;
    }

    private class TwitterAuthenticationWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Only redirects to the app's callback address are intercepted; returning false for
            // every other URL lets the WebView load it itself.
            if (url.startsWith("viggleapp://com.cydalor.viggle.twitter.authorization")) {
                final Uri callbackUri = Uri.parse(url);
                final String verifier = callbackUri.getQueryParameter("oauth_verifier");
                // The result is set only when a non-blank verifier is present; otherwise the
                // activity finishes without setting one, so the caller gets the default result.
                if (StringUtils.isNotBlank(verifier)) {
                    final Intent intent = new Intent();
                    intent.putExtra("oauth_verifier", verifier);
                    setResult(1024, intent);
                }
                finish();
                return true;
            }
            return false;
        }
    }
}
