/*
 * Renders a show page's list of Subview entries and turns taps on them into navigation. getView
 * draws each row either as an embedded WebView, when the subview carries inline HTML or an HTML
 * URL, or as an icon and title. The icon comes from a bundled drawable keyed by name, or else is
 * loaded from a URL. Each row is tagged with its position, which handleItemClick reads back to
 * pick the subview, dispatch on its type to start a chatter, check-in history, check-in, share,
 * VApp, ad or plain web screen, and log most of these to analytics with the slot number.
 * setShowDetails must be called before taps on types that read showDetails.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalor.viggle.BasicWebview;
import com.cydalor.viggle.LatestChatterActivity;
import com.cydalor.viggle.MainTabsFragmentActivity;
import com.cydalor.viggle.PostChatterActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageCheckinHistory;
import com.cydalor.viggle.VADWebView;
import com.cydalor.viggle.VAppWebView;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.interfaces.WebViewClickListener;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.Subview;
import com.cydalor.viggle.util.Macros;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShowPageSubviewAdapter extends ArrayAdapter<Subview> {
    private String TAG = "ShowPageSubviewAdapter";

    /**
     * Kept as ViggleBaseActivity rather than a plain Context because getView uses its
     * image-fetching lifecycle and handleItemClick uses its analytics and startActivity.
     */
    private ViggleBaseActivity context;
    private int layoutResourceId;
    /**
     * Null until setShowDetails is called. The chatter, check-in, check-in-now and share branches
     * pass parts of it on, and only the share branch checks it for null.
     */
    private ShowDetails showDetails;
    /**
     * Maps icon names from Subview.getIcon to bundled drawables; any name missing here makes
     * getView treat the icon value as a possible URL.
     */
    private static Map<String, Integer> iconMap = new HashMap<String, Integer>();
    /**
     * Only six icon names have entries, so the chatter, check-in and share icons, and any unknown
     * name, give a null screen name in handleItemClick's analytics calls.
     */
    private static Map<String, String> iconToScreenNameMap;

    static {
        iconMap.put("showpage-chatter-icon", R.drawable.showpage_chatter_icon);
        iconMap.put("showpage-facebook-icon", R.drawable.showpage_facebook_icon);
        iconMap.put("showpage-imdb-icon", R.drawable.showpage_imdb_icon);
        iconMap.put("showpage-wiki-icon", R.drawable.showpage_wiki_icon);
        iconMap.put("showpage-itunes-icon", R.drawable.showpage_itunes_icon);
        iconMap.put("showpage-amazon-icon", R.drawable.showpage_amazon_icon);
        iconMap.put("showpage-bing-icon", R.drawable.showpage_bing_icon);
        iconMap.put("showpage-checkin-icon", R.drawable.showpage_checkin_icon);
        iconMap.put("showpage-share-icon", R.drawable.showpage_share_icon);

        //Map the icon name to the screen name that the Vapp launch deserves.
        iconToScreenNameMap = new HashMap<String, String>();
        iconToScreenNameMap.put("showpage-facebook-icon", "ShowFacebook.Page");
        iconToScreenNameMap.put("showpage-imdb-icon", "ShowIMDB.Page");
        iconToScreenNameMap.put("showpage-wiki-icon", "ShowWikipedia.Page");
        iconToScreenNameMap.put("showpage-itunes-icon", "ShowiTunes.Page");
        iconToScreenNameMap.put("showpage-amazon-icon", "ShowAmazon.Page");
        iconToScreenNameMap.put("showpage-bing-icon", "ShowBingSearch.Page");
    }

    /**
     * The list backs the ArrayAdapter, so getItem and the count come from it; layoutResourceId is
     * kept to inflate new rows.
     */
    public ShowPageSubviewAdapter(ViggleBaseActivity context, int layoutResourceId, List<Subview> subviewElemsList) {
        super(context, layoutResourceId, subviewElemsList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    public void setShowDetails(ShowDetails sd) {
        showDetails = sd;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Subview data = getItem(position);
        RelativeLayout row;
        if (convertView == null) {
            // A new row is a RelativeLayout with the layout inflated into it using attachToRoot
            // true, so the wrapper is the row. A recycled view is cast back to RelativeLayout on
            // the same assumption.
            row = new RelativeLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(layoutResourceId, row, true);
        } else {
            row = (RelativeLayout) convertView;
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView title = (TextView) row.findViewById(R.id.title_tv);
        WebView theWebView = (WebView) row.findViewById(R.id.the_webview);

        ViggleLog.d(TAG, "subview:" + position + " " + data.getHtml());

        // The web path is taken when either HTML field is non-blank, and inline source wins over
        // the URL. For example, html "" with htmlSource "<p>x</p>" loads the markup inline, while
        // a non-blank html with blank source is loaded as a URL.
        if (StringUtils.isNotBlank(data.getHtml()) || StringUtils.isNotBlank(data.getHtmlSource())) {
            icon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            theWebView.setVisibility(View.VISIBLE);

            if (StringUtils.isNotBlank(data.getHtmlSource())) {
                ViggleLog.i(TAG, data.getHtmlSource());
                WebSettings wvSettings = theWebView.getSettings();
                // JavaScript is enabled only for inline source, not for pages loaded by URL.
                wvSettings.setJavaScriptEnabled(true);
                theWebView.setHorizontalScrollBarEnabled(false);
                theWebView.setVerticalScrollBarEnabled(false);

                // Page console output goes to the debug log, and returning true marks each message
                // as handled.
                theWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cm) {
                        ViggleLog.d("VAppChromeClient console", cm.message() + " -- From line "
                                + cm.lineNumber() + " of "
                                + cm.sourceId());
                        return true;
                    }
                });

                // Touches on the inline page go to WebViewClickListener, which receives the parent
                // list and this row's position.
                theWebView.setOnTouchListener(new WebViewClickListener(theWebView, parent, position));

                // A null base URL and history URL are passed, and the markup is read as UTF-8
                // text/html.
                theWebView.loadDataWithBaseURL(null, data.getHtmlSource(), "text/html",
                        "UTF-8", null);
            } else {
                theWebView.loadUrl(data.getHtml());
            }
        } else {
            icon.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            theWebView.setVisibility(View.GONE);

            Integer imageResource = iconMap.get(data.getIcon());
            // No bundled drawable: the icon is fetched only when the value is a valid URL,
            // otherwise the ImageView is cleared.
            if (imageResource == null) {
                String iconUrl = data.getIcon();
                if (iconUrl != null && URLUtil.isValidUrl(iconUrl)) {
                    context.getImageFetchingLifecycle().loadImage(icon, iconUrl);
                } else {
                    icon.setImageDrawable(null);
                }
            } else {
                icon.setImageResource(imageResource);
            }
            title.setText(data.getTitle());
        }

        // handleItemClick reads this tag to find the clicked subview.
        row.setTag(position);
        return row;
    }

    public void handleItemClick(View v, int position) {
        // The tag set by getView wins; the position argument is used only when the view has no
        // tag.
        Integer pos = (v.getTag() != null ? (Integer) v.getTag() : position);
        ViggleLog.d(TAG, "position clicked: " + pos);
        Subview data = getItem(pos);

        // Type checks run in order, so the first match wins. If Macros.isTestVApp is true, every
        // type after share-check-in goes to the VApp branch, and the ad and generic-URL branches
        // are never reached. A type that matches nothing and has a blank param does nothing.
        if (data.getType().equals("chatter")) {
            //chatter
            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Show Page Slot", Integer.toString(pos));

            Intent intent = new Intent(context.getApplicationContext(),
                    LatestChatterActivity.class);
            intent.putExtra("ShowDetailsIntentKey", showDetails);
            context.startActivity(intent);
            // Analytics is logged after the activity starts, with the fixed ShowChatter screen
            // name.
            context.getGoogleAnalytics().logEvent("Show Page", "ShowChatter.Page",
                    "ScreenView",
                    analyticsMap);

        } else if (data.getType().equals("check-ins")) {
            //check-ins
            Intent intent = new Intent(context.getApplicationContext(),
                    ShowPageCheckinHistory.class);
            // Passes the show id and the program title to the check-in history screen.
            intent.putExtra("programId", showDetails.getShowId());
            intent.putExtra(ShowPageCheckinHistory.EXTRA_PROGRAM_TITLE, showDetails.getProgramData().getTitle());
            context.startActivity(intent);
            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Show Page Slot", Integer.toString(pos));
            context.getGoogleAnalytics().logEvent("Show Page", "ShowMyCheckins.Page",
                    "ScreenView",
                    analyticsMap);
        } else if (data.getType().equals("check-in-now")) {
            Intent intent = new Intent(context.getApplicationContext(),
                    MainTabsFragmentActivity.class);
            // Only the broadcast data is passed on, and no analytics event is logged for this
            // type.
            intent.putExtra("EXTRA_BROADCAST_DATA", showDetails.getBroadcastData());
            context.startActivity(intent);
        } else if (data.getType().equals("share-check-in")) {
            //share-check-in
            if (showDetails != null) {
                Intent intent = new Intent(context, PostChatterActivity.class);
                intent.putExtra("ShowDetailsKey", showDetails);
                intent.putExtra("FacebookPretext",
                        String.format("Watching \"%s\" with Viggle.\n\nGet real rewards just for watching TV.\n\n\n",
                                showDetails.getProgramData().getTitle()));
                intent.putExtra("Title", "Share");
                context.startActivity(intent);
            }
        } else if (Macros.isTestVApp || data.getType().equals("viggle_app")) {
            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Show Page Slot", Integer.toString(pos));
            context.getGoogleAnalytics().logEvent("Show Page", iconToScreenNameMap.get(data.getIcon()),
                    "ScreenView",
                    analyticsMap);
            // The analytics event above is logged even when param is blank, but a screen opens
            // only for a non-blank URL. The URL is flagged as full, and the subview's VApp level
            // is passed along.
            String url = data.getParam();
            if (StringUtils.isNotBlank(url)) {
                Intent i = new Intent(ViggleApp.getAppContext(), VAppWebView.class);
                i.putExtra("VAPP_URL", url);
                i.putExtra("VAPP_URL_IS_FULL", true);
                i.putExtra("IsVad", true);
                i.putExtra("VAPP_LEVEL", data.getViggleAppLevel());
                context.startActivity(i);
            }
        } else if (data.getType().equals("viggle_ad")) {
            //viggle_ad
            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Show Page Slot", Integer.toString(pos));
            context.getGoogleAnalytics().logEvent("Show Page", iconToScreenNameMap.get(data.getIcon()),
                    "ScreenView",
                    analyticsMap);
            String url = data.getParam();
            if (StringUtils.isNotBlank(url)) {
                // Opens the ad view with the param URL and the IsVad flag only, without the
                // full-URL flag or level used in the VApp branch.
                Intent i = new Intent(ViggleApp.getAppContext(), VADWebView.class);
                i.putExtra("VAPP_URL", data.getParam());
                i.putExtra("IsVad", true);
                context.startActivity(i);
            }
        } else if (!StringUtils.isBlank(data.getParam())) {
            //unknown action, so it needs to be handled here.
            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Show Page Slot", Integer.toString(pos));
            context.getGoogleAnalytics().logEvent("Show Page", iconToScreenNameMap.get(data.getIcon()),
                    "ScreenView",
                    analyticsMap);
            String url = data.getParam();
            if (StringUtils.isNotBlank(url)) {
                ViggleLog.i(TAG, url);
                Intent i = new Intent(ViggleApp.getAppContext(), BasicWebview.class);
                i.putExtra(BasicWebview.EXTRA_KEY_URL, url);
                i.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, data.getTitle());
                context.startActivity(i);
            }
        }
    }
}
