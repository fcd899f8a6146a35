/*
 * Lists rewards in a fragment with a drop-down filter by point tier. The list starts from the
 * shared ViggleApp.rewardsAvailable when present, and a new rewards request is sent each time the
 * view is created. A response overwrites that shared cache and refills mRewards in place, so the
 * adapter built over the same list sees the change on notifyDataSetChanged. The drop-down labels
 * carry tier counts and are rebuilt after each response; choosing one sets the adapter's tier and
 * reruns its filter. Destroying the view cancels the request and the precacher and drops the
 * network listener that refetches on reconnect when the list is empty.
 */
package com.cydalor.viggle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.adapters.RewardsAdapter;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.RewardPrecachingAsyncTask;
import com.cydalor.viggle.controls.DropDownMenu;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.Reward;
import com.cydalor.viggle.model.RewardsAvailable;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardsTabFragment extends Fragment implements DropDownListener {
	private static String TAG = "RewardsTabFragment";
    private LinearLayout mLayout;
    private ListView mListView;
    private List<Reward> mRewards;
    private ApiRequest rewardsRequest;
    private RewardsAdapter mRewardsAdapter;
    private DropDownMenu dropDownMenu;
    private RewardPrecachingAsyncTask rewardPrecacher;
    /**
     * Set in onCreate by casting the host, so the fragment must be hosted by
     * MainTabsFragmentActivity or a ClassCastException results; it supplies analytics and image
     * loading.
     */
    private MainTabsFragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		activity = (MainTabsFragmentActivity)getActivity();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    if(container == null) {
            return null;
        }
    
        mLayout = (LinearLayout)(inflater.inflate(R.layout.rewards_tab, container, false));
	    mListView = ((ListView)mLayout.findViewById(R.id.the_listview));

        if (ViggleApp.rewardsAvailable != null) {
        	// Cached rewards are shown at once and the spinner hidden; otherwise an empty list
        	// waits for the request.
        	mRewards = ViggleApp.rewardsAvailable.getAllRewards();
        	hideProgressBar();
        } else {
        	mRewards = new ArrayList<Reward>();
        }

	    // The adapter keeps the mRewards reference; the request callback clears and refills this
	    // same list instead of assigning a new one, which keeps the adapter's data current.
	    mRewardsAdapter = new RewardsAdapter(activity,
	    							  activity.getGoogleAnalytics(),
	    							  activity.getImageFetchingLifecycle(), 
					                  R.layout.rewards_list_item, 
					                  mRewards);
	
	    mListView.setAdapter(mRewardsAdapter);
	    
	    setupDropdown(mLayout);
	    
        sendRewardsRequest();
        
        NetworkStateReceiver.register(getActivity(), networkStateListener);
	    return mLayout;    
	}
	
	
	@Override
	public void onResume() {
		super.onResume();	
		if (mRewardsAdapter != null) {
			mRewardsAdapter.onResume();
		}
	}

	
	@Override
    public void onDestroyView() {
        super.onDestroyView();	
        if (rewardPrecacher != null) {
        	rewardPrecacher.cancel(false);
        }
        // With the adapter null, a late response's onDataAvailable skips notifying the list and
        // hiding the progress bar.
        mRewardsAdapter = null;

        if (rewardsRequest != null) {
        	ApiDownloadManager.cancelApiRequest(rewardsRequest);
        }
        // Pairs with the register call in onCreateView.
        NetworkStateReceiver.unregisterListener(getActivity(), networkStateListener);
	}


	private void setupDropdown(ViewGroup layout) {
		
		List<String> dropDownItems = createDropDownItems();
        dropDownMenu = new DropDownMenu(activity,
        				 			    activity.getGoogleAnalytics(),
														 dropDownItems,
        									 			 this, 
        									 			 DropDownMenu.ClassType.REWARDS);
	    dropDownMenu.setDropDownTitle((TextView) layout.findViewById(R.id.list_drop_down_title));	    
	    dropDownMenu.setDropDownHeaderLayout(layout.findViewById(R.id.list_drop_down));
		dropDownMenu.setDropDownButton(layout.findViewById(R.id.list_drop_down_header_layout));
	}
	
	
	/**
	 * Counts rewards per tier with 10000 and 20000 inclusive upper limits, e.g. points 5000,
	 * 10000, 15000 and 25000 give counts 2, 1 and 1. Label order must match positions 0 to 3 in
	 * onDropDownItemSelected.
	 */
	private List<String> createDropDownItems() {
		int tier1Count=0;
		int tier2Count=0;
		int tier3Count=0;
		List<String> items = new ArrayList<String>();
		for(Reward reward : mRewards){
			int points = reward.getPoints();
			if(points <= 10000){
				tier1Count++;
			}else if(points > 10000 && points <= 20000){
				tier2Count++;
			}else{
				tier3Count++;
			}
		}
	    items.add("Featured Rewards");
	    items.add("0 - 10,000 pts (" + tier1Count + ")");
        items.add("10,001 - 20,000 pts (" + tier2Count + ")");
        items.add("Over 20,000 pts (" + tier3Count + ")");
        
        return items;
	}
	
	
	private void sendRewardsRequest() {
	
	    /** Cancel previous request, if any **/
	    if (rewardsRequest != null) {
	    	ApiDownloadManager.cancelApiRequest(rewardsRequest);
	    }

	    rewardsRequest = new ApiRequest();
	    rewardsRequest.setRequestUrl(BootstrapUtil.getRewardsURL());
	    ApiDownloadManager.scheduleApiRequest(rewardsRequest, getActivity(), new ApiRequestListener() {
	        public void onDataAvailable(ResponseWrapper wrapper) {       	
	        	RewardsAvailable rewardsAvailable = (RewardsAvailable) wrapper.getData();
		        // The shared cache is overwritten even when the response data is null.
		        ViggleApp.rewardsAvailable = rewardsAvailable;
	            if (rewardsAvailable != null && rewardsAvailable.getRewards() != null) {
	        		if (mRewards == null) {
	    	        	mRewards = new ArrayList<Reward>();	        				
	        		}
	            	mRewards.clear();
	                // Precaching runs over the full reward list; the task is kept so onDestroyView
	                // can cancel it.
	                rewardPrecacher = new RewardPrecachingAsyncTask(rewardsAvailable.getAllRewards());
	                rewardPrecacher.execute();
	                for (Reward reward : rewardsAvailable.getAllRewards()) {
	                	mRewards.add(reward);
	                }

	            } 
            	// Rebuilt so the labels' counts match the new list; this also runs when the
            	// response carried no rewards.
            	setupDropdown(mLayout);
		        // Null after onDestroyView, so a late response does not touch views that are gone.
		        if (mRewardsAdapter != null) {
			        mRewardsAdapter.notifyDataSetChanged();
			        hideProgressBar();
		        }
	        }
	
	        public void onApiRequestError(List<ResponseError> errors) {	
        		ErrorDialogUtil.handleNetworkErrorAndDialogs(activity, errors, 
        				new ErrorDialogUtil.ErrorDialogUtilInterface() {				    					
				    @Override
	                public void recoveredSuccessfullyFromError() {
						// After the error handler recovers, the request is sent again, cancelling
						// any earlier one first.
						sendRewardsRequest();
				    }
				});
	        }
	
	        public boolean isListeningForRequest(String requestId) {
	            return false;
	        }   
	    });
	
	}

	
	private void hideProgressBar() {
		LinearLayout progressLayout = (LinearLayout)mLayout.findViewById(R.id.the_progress_bar);
		progressLayout.setVisibility(View.GONE);
	}

	
	private NetworkStateReceiver.NetworkStateListener networkStateListener = new NetworkStateReceiver.NetworkStateListener() {
		
		@Override
		public void onNetworkConnectionLost() {			
		}
		
		@Override
		public void onNetworkConnectionAcquired() {
            if (mRewards == null) {
            	mRewards = new ArrayList<Reward>();
            }
			// Refetches only when nothing has been loaded yet; a filled list is kept as is.
			if (mRewards != null && mRewards.size() == 0) {
				sendRewardsRequest();
			}
            mRewardsAdapter.notifyDataSetChanged();
		}
	};

	
	@Override
	public void onDropDownItemSelected(Integer position) {
	
	// The bounds are only reported to analytics; the filtering itself comes from the tier set on
	// the adapter. Example: position 2 reports 10001 and 20000, and an unknown position reports 0
	// and 9999999.
	int lowerBound = 0;
	int upperBound = 9999999;
	switch(position){
			case 0:
					lowerBound = 0;
					upperBound = 9999999;
			mRewardsAdapter.setRewardTier(RewardsAdapter.RewardTier.FEATURED);
					break;
			case 1:
				lowerBound = 0;
				upperBound = 10000;
			mRewardsAdapter.setRewardTier(RewardsAdapter.RewardTier.ZERO_TO_TEN_THOUSAND);
				break;
			case 2:
				lowerBound = 10001;
				upperBound = 20000;
			mRewardsAdapter.setRewardTier(RewardsAdapter.RewardTier.TEN_THOUSAND_AND_ONE_TO_TWENTY_THOUSAND);
				break;
			case 3:
				lowerBound = 20001;
				upperBound = 9999999;
			mRewardsAdapter.setRewardTier(RewardsAdapter.RewardTier.ITS_OVER_TWENTY_THOUSAND);
				break;
			default:
				break;
		}
		// Copied into separate strings that are effectively final, as the anonymous HashMap
		// initializer requires.
		String lowerB = "" + lowerBound;
		String upperB = "" + upperBound;
		activity.getGoogleAnalytics().logEvent("Rewards", "RewardsHomeSortFilter.Modal", "ClickSort", new HashMap<String, String> () {
			private static final long serialVersionUID = 6207672499917751138L;
			{
		        put("Lower bound", lowerB);
		        put("Upper bound", upperB);
		    	}
		 	});
		// A null constraint reruns the adapter's filter, now using the tier set above.
		mRewardsAdapter.getFilter().filter(null);
	}
}
