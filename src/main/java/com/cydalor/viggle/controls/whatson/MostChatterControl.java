/*
 * Fills a ListView with the most-discussed shows from a remote guide service, limited to 20 items
 * for the default provider lineup. When that list arrives, it sends one show-details request per
 * item and hands each result to the adapter with the item it belongs to. Two maps keyed by request
 * ID connect these steps: one holds pending detail requests so they can be cancelled, and one maps
 * each response back to its item. refreshMostChatter cancels every earlier request before
 * starting, and setData lets an outside caller deliver a response, which is used only if its ID
 * matches the current list request.
 */
package com.cydalor.viggle.controls.whatson;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.MostChatterAdapter;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.MostChatterCollection;
import com.cydalor.viggle.model.MostChatterItem;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MostChatterControl {

    private static final String TAG = "MostChatterControl";

    /**
     * Both maps are keyed by ApiRequest.getRequestId, filled together in sendShowDetailsRequest
     * and cleared together in cancelAllRequests. Entries are not removed when a request completes,
     * so they remain until the next cancel.
     */
    private Map<String, ApiRequest> showDetailsApiRequests = new HashMap<String, ApiRequest>();
    private HashMap<String, MostChatterItem> requestIdToItemMap = new HashMap<String, MostChatterItem>();

    private View mostChatterLoadingSpinner;
    private ListView mostChatterList;

    private ApiRequest socialGuideChatterRequest;
    private Fragment fragment;
    private Activity activity;
    private MostChatterAdapter mostChatterAdapter;

    public MostChatterControl(Fragment fragment, ViewGroup parentView) {
        this.fragment = fragment;
        // The activity is captured once here, so the fragment must already be attached when this
        // control is built.
        this.activity = fragment.getActivity();

        mostChatterLoadingSpinner = parentView.findViewById(R.id.most_chatter_prog_bar);
        mostChatterList = (ListView) parentView.findViewById(R.id.most_chatter_list);
        mostChatterList.setOnItemClickListener(mostChatterItemClickListener);
    }

    private AdapterView.OnItemClickListener mostChatterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no adapter and no rows until the first response, so this runs only
            // after mostChatterAdapter has been set.
            mostChatterAdapter.onItemClicked(position);
        }
    };

    public void onDestroy() {
        cancelAllRequests();
    }

    private void cancelAllRequests() {
        if (socialGuideChatterRequest != null) {
            ApiDownloadManager.cancelApiRequest(socialGuideChatterRequest);
        }

        for (ApiRequest apiRequest : showDetailsApiRequests.values()) {
            ApiDownloadManager.cancelApiRequest(apiRequest);
        }
        showDetailsApiRequests.clear();
        requestIdToItemMap.clear();
    }

    public void refreshMostChatter() {
        // Cancels the old list request and every pending detail request, and drops their item
        // mappings, so earlier responses are not matched to the new list.
        cancelAllRequests();
        setLoadingSpinnerVisible(true);

        socialGuideChatterRequest = new ApiRequest();
        socialGuideChatterRequest.setRequestUrl("https://www.socialguide.com/api/guide");
        socialGuideChatterRequest.setModel(MostChatterCollection.class);
        // The lineup is the default provider from resources, not the user's provider, which is
        // used only for show details.
        socialGuideChatterRequest.getParams().put("lineup_id", activity.getResources().getString(R.string.default_provider_id));
        socialGuideChatterRequest.getParams().put("limit", "20");
        socialGuideChatterRequest.setUsername("YOUR_USERNAME");
        socialGuideChatterRequest.setPassword("YOUR_PASSWORD");

        cancelPendingShowDetailsRequests();

        ApiDownloadManager.scheduleApiRequest(socialGuideChatterRequest, activity, new ApiRequestListener() {

            @Override
            public void onDataAvailable(final ResponseWrapper data) {
                processMostChatterResponse(data);
            }

            @Override
            public void onApiRequestError(final List<ResponseError> errors) {
                // A failed list request only hides the spinner. It does not retry and shows no
                // dialog.
                setLoadingSpinnerVisible(false);
            }

            @Override
            public boolean isListeningForRequest(final String requestId) {
                return false;
            }
        });
    }

    private void cancelPendingShowDetailsRequests() {
        for (String key : showDetailsApiRequests.keySet()) {
            ApiDownloadManager.cancelApiRequest(showDetailsApiRequests.get(key));
        }
        showDetailsApiRequests.clear();
    }

    /**
     * Null until refreshMostChatter has run once.
     */
    public String getCurrentRequestId() {
        return (socialGuideChatterRequest != null ? socialGuideChatterRequest.getRequestId() : null);
    }

    public void setData(final ResponseWrapper data) {
        // Accepts only a response whose request ID matches the current list request. Responses for
        // a replaced request are dropped.
        if (socialGuideChatterRequest != null && data != null && data.getRequestId().equals(socialGuideChatterRequest.getRequestId())) {
            processMostChatterResponse(data);
        }
    }

    private void setLoadingSpinnerVisible(boolean visible) {
        mostChatterLoadingSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void processMostChatterResponse(ResponseWrapper data) {

        // A null collection leaves the spinner visible and keeps the previous adapter.
        MostChatterCollection chatterCollection = (MostChatterCollection) data.getData();

        if (chatterCollection != null) {

            // A new adapter is built for each response, so show details set on the previous
            // adapter do not carry over.
            mostChatterAdapter = new MostChatterAdapter(chatterCollection, fragment);
            mostChatterList.setAdapter(mostChatterAdapter);
            setLoadingSpinnerVisible(false);

            List<MostChatterItem> chatterItems = chatterCollection.getMostChatterItems();
            if (chatterItems != null) {
                for (MostChatterItem mostChatterItem : chatterItems) {
                    // Each item's program TMS ID keys its details request. Duplicate items each
                    // get their own request.
                    String tmsId = mostChatterItem.getProgram().getTmsId();
                    sendShowDetailsRequest(tmsId, mostChatterItem);
                }
            }
        }
    }

    public void processShowDetailResponse(ResponseWrapper wrapper) {
        ShowDetails data = (ShowDetails) wrapper.getData();
        // mostChatterAdapter is set before any details request is sent. After a cancel clears the
        // maps, the item lookup returns null and that null is what the adapter receives.
        mostChatterAdapter.setShowDetails(data, requestIdToItemMap.get(wrapper.getRequestId()));
    }

    private void sendShowDetailsRequest(final String tmsId, final MostChatterItem item) {
        // One asynchronous user lookup is made per item, and if no user is available that item
        // gets no details request.
        UserManager.getUser(activity, new UserListener() {

            @Override public void userUnavailable() {

            }

            @Override public void onUserAvailable(final User user) {
                ApiRequest request = new ApiRequest();
                request.setRequestUrl(BootstrapUtil.getShowDetailURL());
                request.getParams().put("program_id", tmsId);

                // The headend is sent only when the user's provider is non-blank, and the request
                // is made without it otherwise.
                if (StringUtils.isNotBlank(user.getPrimaryTvProvider())) {
                    request.getParams().put("headend_id", user.getPrimaryTvProvider());
                }

                // Registered before scheduling, so both the cancel path and the response handler
                // can find this request and its item.
                showDetailsApiRequests.put(request.getRequestId(), request);
                requestIdToItemMap.put(request.getRequestId(), item);

                ApiDownloadManager.scheduleApiRequest(request, activity, new ApiRequestListener() {

                    @Override
                    public void onDataAvailable(final ResponseWrapper data) {
                        processShowDetailResponse(data);
                    }

                    // Details errors are ignored, and the item simply receives no details.
                    @Override
                    public void onApiRequestError(final List<ResponseError> errors) {

                    }

                    @Override
                    public boolean isListeningForRequest(final String requestId) {
                        return false;
                    }
                });
            }

        });
    }

    /**
     * True once the adapter exists and has at least one row.
     */
    public boolean hasData() {
        return (mostChatterAdapter != null && mostChatterAdapter.getCount() != 0);
    }
}
