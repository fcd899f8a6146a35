package com.jalsafen.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.webview.fragment.PerkWebViewFragment;

import java.util.Map;

public class PerkWebViewController {

    public static final PerkWebViewController INSTANCE = new PerkWebViewController();

    private PerkWebViewController() {
    }

    /**
     * Builds the page url starting from the host, pathway, and query param.
     *
     * @param activity non-null Activity context
     * @param pageType The type of webview page. See {@link PerkPageType}.
     * @param path     (Optional) additional path with named replacements needed to build
     *                 the final url. This uses {@link PerkPageType} path strings as guides to understand what the
     *                 replacement token is. e.g. {"reward_uuid" : "1234"} would replace the {@code reward_uuid} token
     *                 in {@link PerkPageType#REDEMPTION_REWARD_DETAILS} to {@code redemption/rewardsdetail/points/1234}
     * @param params   (Optional) query params needed to build final url.
     * @return The built url. It will be the base url + the path [+ query params]
     */
    private String buildPageUrl(Activity activity, PerkPageType pageType, Map<String, String> path, Map<String, String> params) {
        // Any environment other than DEV uses the production host.
        String baseUrl = EnvironmentUtil.INSTANCE.getCurrentEnvironment(activity) == EnvironmentUtil.Environment.DEV ? "https://dev.rewards.example" : "https://rewards.example";

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        // The path is added before the query params, and the access token is appended after both,
        // in getPerkWebPageFragment.
        appendPath(builder, pageType.path, path);
        appendQueryParams(builder, params);

        return builder.build().toString();
    }

    /**
     * Adds the access token to the given url.
     *
     * @param url    the url to add the access token to
     * @param token  the user's access token
     * @return  the given url with the access token appended
     */
    private String appendAccessToken(String url, String token) {
        // A null or empty token leaves the url unchanged.
        if (!TextUtils.isEmpty(token)) {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            uri.appendQueryParameter("access_token", token);
            return uri.build().toString();
        }
        return url;
    }

    // Appends the path, replacing "{name}" parts with the matching values from pathArgs.
    private void appendPath(Uri.Builder builder, String path, Map<String, String> pathArgs) {
        // With no args, the path is set as is, so a "{reward_uuid}" placeholder stays
        // literally in the url.
        if (pathArgs == null || pathArgs.isEmpty()) {
            builder.encodedPath(path);
            return;
        }

        String[] parts = path.split("/");
        for (String part : parts) {
            // Only a segment that starts with "{" and contains "}" is replaced. For example,
            // "{reward_uuid}" looks up the key "reward_uuid", and {"reward_uuid": "1234"} yields
            // ".../points/1234".
            int endbraceIdx = part.indexOf('}');
            if (part.startsWith("{") && endbraceIdx != -1) {
                part = pathArgs.get(part.substring(1, endbraceIdx));
            }
            // appendEncodedPath does not escape, so replacement values must already be url-safe.
            builder.appendEncodedPath(part);
        }
    }

    private void appendQueryParams(Uri.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Unlike path values, keys and values here are percent-encoded by Uri.Builder.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Makes a new {@link PerkWebViewFragment} for the page; each request gets its own Fragment.
     *
     * @param activity    Host Activity for the Fragment
     * @param pageType    The type of webview page. See {@link PerkPageType}.
     * @param accessToken (Optional) Access Token, if present it is appended to the url as a query parameter
     * @param path        (Optional) additional path with named replacements needed to build
     *                    the final url. This uses {@link PerkPageType} path strings as guides to understand what the
     *                    replacement token is. e.g. {"reward_uuid" : "1234"} would replace the {@code reward_uuid} token
     *                    in {@link PerkPageType#REDEMPTION_REWARD_DETAILS} to {@code redemption/rewardsdetail/points/1234}
     * @param params      (Optional) query params needed to build final url.
     * @return A {@link android.support.v4.app.Fragment} to be attached to the Activity
     */
    public Fragment getPerkWebPageFragment(FragmentActivity activity, PerkPageType pageType,
                                           String accessToken, Map<String, String> path, Map<String, String> params) {

        // Rewards pages use the alternate JS client.
        return getPerkWebPageFragment(activity, buildPageUrl(activity, pageType, path, params), accessToken, pageType.isRewardsPage);
    }

    /**
     * Makes a new {@link PerkWebViewFragment} for the page; each request gets its own Fragment.
     *
     * @param activity    Host Activity for the Fragment
     * @param url         the url to load into the webview contained in the Fragment
     * @param accessToken (Optional) Access Token, if present it is appended to the url as a query parameter
     * @return A {@link android.support.v4.app.Fragment} to be attached to the Activity
     */
    public Fragment getPerkWebPageFragment(FragmentActivity activity, String url, String accessToken) {
        return getPerkWebPageFragment(activity, url, accessToken, false);
    }

    public final Fragment getPerkWebPageFragment(FragmentActivity activity, String url, String accessToken, boolean useAltClient) {

        // Each request gets a new fragment: one already showing never loads another address, and
        // the page it replaces stays on the back stack for Back.
        PerkWebViewFragment fragment = new PerkWebViewFragment();
        fragment.configure(appendAccessToken(url, accessToken), accessToken, useAltClient);

        return fragment;
    }

    /**
     * Enable debugging of web contents (HTML / CSS / JavaScript) loaded into any WebViews of this
     * application. This flag can be enabled in order to facilitate debugging of web layouts and
     * JavaScript code running inside WebViews. Please refer to WebView documentation for the
     * debugging guide.
     * <p>
     * The default is {@code false}.
     *
     * @param enabled whether to enable web contents debugging
     */
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // WebView.setWebContentsDebuggingEnabled exists from API 19 on. On older devices the flag
        // is silently ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
