package com.jalsafen.webview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment for WebView.
 */
public class PerkWebViewFragment extends Fragment {

    private final PerkWebViewFragmentHelper helper = new PerkWebViewFragmentHelper();

    /**
     * Configure the PerkWebViewFragment prior to adding it to an Activity
     *
     * @param url The fully qualified url to the webpage
     * @param token The access token for the user
     * @param useAltClient Flag indicator whether to use the alternate client
     */
    public void configure(String url, String token, boolean useAltClient) {
        // Must be called before onActivityCreated to affect the loaded page. Later calls apply
        // only when a new view is created.
        helper.setPageParams(url, token, useAltClient);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists from onCreateView. The bridge and url load wait until the activity is
        // created.
        helper.initWebView(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        helper.setActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return helper.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the web view and broadcasts the page-closed action.
        helper.destroyWebView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, closeActivity() only logs and does nothing.
        helper.setActivity(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.resumeWebView();
    }
}
