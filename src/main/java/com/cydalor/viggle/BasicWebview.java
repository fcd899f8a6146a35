package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.model.RedeemedReward;
import com.cydalor.viggle.model.Reward;
import com.cydalor.viggle.util.ViggleBaseActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows a web page under a title: either the page at EXTRA_KEY_URL, or, for the
 * EXTRA_KEY_REDEEMED_REWARD extra, the redeemed reward's fulfilment page (its rendered template,
 * else its redemption details URL).
 */
public class BasicWebview extends ViggleBaseActivity {

	public static final String EXTRA_KEY_URL = "WEBPAGE_URL";
	public static final String EXTRA_KEY_PAGE_TITLE = "PAGE_TITLE";
	public static final String EXTRA_KEY_REDEEMED_REWARD = "REDEEMED_REWARD";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_webview);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		TextView pageTitle = (TextView) findViewById(R.id.page_title);

		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_KEY_PAGE_TITLE);
		if (StringUtils.isNotBlank(title)) {
			pageTitle.setText(title);
		} else {
			pageTitle.setVisibility(View.GONE);
		}

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		mainLayout.addView(webView);

		RedeemedReward redeemedReward = (RedeemedReward) intent.getSerializableExtra(EXTRA_KEY_REDEEMED_REWARD);
		Reward reward = redeemedReward != null ? redeemedReward.getReward() : null;
		if (reward != null && StringUtils.isNotBlank(reward.getRenderedTemplate())) {
			webView.loadDataWithBaseURL(null, reward.getRenderedTemplate(), "text/html", "utf-8", null);
		} else if (reward != null && StringUtils.isNotBlank(reward.getRedemptionDetailsUrl())) {
			webView.loadUrl(reward.getRedemptionDetailsUrl());
		} else if (StringUtils.isNotBlank(intent.getStringExtra(EXTRA_KEY_URL))) {
			webView.loadUrl(intent.getStringExtra(EXTRA_KEY_URL));
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
