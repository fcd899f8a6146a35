/*
 * Shows the TV providers returned by the providers API for a zip code and returns the user's
 * choice to the caller. onCreate reads the zip and any earlier freeform name, then requests
 * providers only when the zip is non-blank; the response refills the list backing the adapter.
 * Tapping a row finishes with the provider's headend id and name, while the footer opens
 * SignupOtherProviderActivity, and a non-blank name coming back from it finishes this screen with
 * only the freeform name. SignupTVProviderActivity's onActivityResult reads either of these result
 * shapes.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.Provider;
import com.cydalor.viggle.model.Providers;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to display all of the possible TV providers for the given zipcode. Have
 * the adapter inflate the rows, bind the rows, and set ONCLICK to the rows.
 * When clicked, return those values to the previous form.
 */
public class SignupTVProviderListActivity extends GoogleAnalyticsFragmentActivity {
    private final String TAG = "SignupCableProviderActivity";

    private ListView mListView;
    private ProvidersAdapter mAdapter;

    public static final String ZIP_CODE_KEY = "zipcode";
    private String mZip;

    /**
     * The same list instance is handed to the adapter, so processProviders changes it in place
     * instead of replacing it.
     */
    private List<Provider> mProviders;

    private TextView mOtherProviderTv;

    // Holds the name of the freeform provider, entered because the user
    // didn't select a provider from the list.
    private String mFreeformProviderName;

    /**
     * The footer label is this prefix followed by the freeform name, for example the custom-box
     * text, then ": ", then "Cable Co".
     */
    private String mOtherStr;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_providers_list);

        // Initialize the listview and it's adapter
        mListView = (ListView) findViewById(R.id.the_listview);
        // The footer has to be added here, since it assigns mOtherProviderTv, which is written
        // below when a freeform name was passed in.
        addOtherProviderFooter();
        mProviders = new ArrayList<Provider>();
        mAdapter = new ProvidersAdapter(R.layout.provider_row, mProviders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onProviderClickedListener);

        mOtherStr = getString(R.string.provider_custom_box_txt) + ": ";

        logEvent("Sign in-Registration", "RegTVProviderList.Modal", "ScreenView", null);
        
        // Read the zip code and any freeform provider name passed in
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras; without the zip key, mZip stays null and no
        // request is sent.
        if (extras.containsKey(ZIP_CODE_KEY)) {
            mZip = extras.getString(ZIP_CODE_KEY);
        }

        if (extras.containsKey(SignupOtherProviderActivity.EXTRA_KEY_FREEFORM_PROVIDER_NAME)) {
            // Show the previously entered freeform provider name
            String freeformProviderName = extras.getString(SignupOtherProviderActivity.EXTRA_KEY_FREEFORM_PROVIDER_NAME);
            mOtherProviderTv.setText(mOtherStr + freeformProviderName);
            mFreeformProviderName = freeformProviderName;
        }

        // With a blank zip, the list stays empty and only the footer row is shown.
        if (StringUtils.isNotBlank(mZip))
            sendRequest();
    }

    // Adds the "Other provider" (with custom name) as a footer in the list
    // view.
    private void addOtherProviderFooter() {
        // Getting inflater for the footer.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout footerLayout = (LinearLayout) inflater.inflate(
                R.layout.provider_row_footer, null);

        mOtherProviderTv = (TextView) footerLayout
                .findViewById(R.id.provider_other_tv);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),
                        SignupOtherProviderActivity.class);
                // The full footer text, including the prefix, is passed under "provider_name".
                intent.putExtra("provider_name",
                		mOtherProviderTv.getText().toString());
                startActivityForResult(
                        intent,
                        SignupOtherProviderActivity.REQ_CODE_ENTER_CUSTOM_PROVIDER);
            }
        });

        mListView.addFooterView(footerLayout);
    }
    
    /******** CALLBACKS ********/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a non-blank name from the custom provider screen finishes this activity; a cancel
        // or a blank name keeps the list open.
        if (requestCode == SignupOtherProviderActivity.REQ_CODE_ENTER_CUSTOM_PROVIDER
                && resultCode == RESULT_OK) {
            if (intent != null && intent.getExtras() != null) {
                String otherProviderName = intent.getExtras().getString(
                        SignupOtherProviderActivity.EXTRA_KEY_FREEFORM_PROVIDER_NAME);

                if (StringUtils.isNotBlank(otherProviderName)) {
                	mOtherProviderTv.setText(mOtherStr + otherProviderName);
                    mFreeformProviderName = otherProviderName; 
                    
            		Intent resultIntent = new Intent();
            		// Only the freeform key is set, so the caller takes its freeform branch and
            		// clears any earlier headend id.
            		resultIntent.putExtra(SignupOtherProviderActivity.EXTRA_KEY_FREEFORM_PROVIDER_NAME,
            				mFreeformProviderName);
            		setResult(RESULT_OK, resultIntent);
                    
                    this.finish();
                }
            }
        }
    }

    private ApiRequestListener apiRequestListener = new ApiRequestListener() {

        public boolean isListeningForRequest(String requestId) {
            return false;
        }

        public void onApiRequestError(List<ResponseError> errs) {
            processErrorResponse(errs);
        }

        public void onDataAvailable(ResponseWrapper response) {
            processProviders((Providers) response.getData());
        }
    };

    private AdapterView.OnItemClickListener onProviderClickedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            // No header view is added, so the click position indexes straight into the adapter's
            // providers.
            Provider provider = mAdapter.getItem(position);

            Intent intent = new Intent();
            intent.putExtra(SignupOtherProviderActivity.EXTRA_KEY_PROVIDER_HEADEND_ID,
                    provider.getProviderId());
            intent.putExtra(SignupOtherProviderActivity.EXTRA_KEY_PROVIDER_NAME,
            		provider.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private void sendRequest() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getProvidersURL());
        apiRequest.getParams().put(ZIP_CODE_KEY, mZip);
        ApiDownloadManager.scheduleApiRequest(apiRequest, this,
                apiRequestListener);
    }

    /**
     * Populate the providers adapter from the response object.
     * 
     * @param providers
     */
    private void processProviders(Providers providers) {
        // A null payload is ignored, leaving any previously shown providers in place.
        if (providers == null)
            return;

        // The list is cleared and refilled rather than reassigned, so the adapter keeps the same
        // list reference and notifyDataSetChanged redraws the new rows.
        mProviders.clear();
        for (Provider p : providers.getProviders()) {
            mProviders.add(p);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each error whose server code is not "API_ATH_001" gets its own dialog, tagged with its
     * message; a list holding only such codes shows nothing.
     */
    private void processErrorResponse(List<ResponseError> errs) {
        for (ResponseError err : errs) {

            // Skip API authorization errors
            if (StringUtils.equals(err.getServerCode(), "API_ATH_001")) {
                continue;
            }

            DialogFragment newFragment = BasicDialogFragment
                    .newInstance(null, err.getMessage());

            newFragment.show(getSupportFragmentManager(), err.getMessage());
        }
    }
}
