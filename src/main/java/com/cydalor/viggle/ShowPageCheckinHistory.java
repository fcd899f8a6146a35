/*
 * Shows the user's check-in history for one program, with the program title as the header
 * subtitle. onCreate reads the program id and title from the intent extras, wires a
 * CheckinHistoriesAdapter to a list the activity owns, and schedules one history request when an
 * id is present. The answer arrives as a broadcast to the ServiceResponseReceiver, which is
 * registered only between onResume and onPause, and processResponse(String) resolves it to a
 * ResponseWrapper. Check-in data replaces the list contents and refreshes the adapter, while
 * errors go to ErrorDialogUtil.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.ServiceResponseObserver;
import com.cydalor.viggle.model.CheckinHistories;
import com.cydalor.viggle.model.CheckinHistory;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.receivers.ServiceResponseReceiver;
import com.cydalor.viggle.responsehandling.ResponseNotifier;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowPageCheckinHistory extends ViggleBaseActivity implements ServiceResponseObserver {

	public static String TAG = "ShowPageCheckinHistory";
	/**
	 * Intent extra key for the subtitle text; the program id, by contrast, is read under the
	 * literal key "programId".
	 */
	public static String EXTRA_PROGRAM_TITLE = "EXTRA_PROGRAM_TITLE";
	private IntentFilter serviceResponseReceiverBroadcastFilter;
	private ServiceResponseReceiver serviceResponseReceiver;
	
	private List<CheckinHistory> checkinHistories;
	private CheckinHistoriesAdapter checkinHistoriesAdapter;

	private String programId;
	private String programTitle;
	
	private ListView listView;
	
	// action bar
	private TextView showPageTitleTv;
	private TextView showPageSubtitleTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_page_checkin_history);

		this.checkinHistories = new ArrayList<CheckinHistory>();
		this.serviceResponseReceiverBroadcastFilter = new IntentFilter("com.cydalor.viggle.intent.action.INTENT_BROADCAST_RESPONSEWRAPPER_AVAILABLE");
		this.serviceResponseReceiver = new ServiceResponseReceiver();
		this.serviceResponseReceiver.setTarget(this);
		
		// The adapter wraps the same list instance that processCheckinHistories later clears and
		// refills, so new data reaches the screen only through notifyDataSetChanged.
		this.checkinHistoriesAdapter = new CheckinHistoriesAdapter(this, R.layout.checkin_history_show_item, this.checkinHistories);
		
		this.listView = (ListView) findViewById(R.id.the_listview);
		this.listView.setAdapter(this.checkinHistoriesAdapter);
		

		TextView emptyListTextView = (TextView) findViewById(android.R.id.empty);
		emptyListTextView.setText("You haven't checked into this show yet.");
		// Until items arrive, or if none ever do, the list shows this empty view in place of rows.
		this.listView.setEmptyView(findViewById(android.R.id.empty));

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();


		if (extras.containsKey(EXTRA_PROGRAM_TITLE)) {
			programTitle = extras.getString(EXTRA_PROGRAM_TITLE);
		}
		
		// Without a programId extra, no request is sent and the list stays empty; programTitle
		// stays null when its own extra is missing.
		if (extras.containsKey("programId")) {
			programId = extras.getString("programId");
			sendRequest();
		}
		
		// show page action bar view
		this.showPageTitleTv = (TextView)findViewById(R.id.show_page_title);
		showPageTitleTv.setText(R.string.show_page_checkin_histories_title);
		showPageSubtitleTv = (TextView)findViewById(R.id.show_page_subtitle);
		showPageSubtitleTv.setText(programTitle);

	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairing this with unregisterReceiver in onPause means responses broadcast while the
		// screen is paused are not received here.
		registerReceiver(this.serviceResponseReceiver, this.serviceResponseReceiverBroadcastFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(this.serviceResponseReceiver);
	}

	
	
	/**
	 * Send a request for the check-in history of this program.
	 */
	private void sendRequest() {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getMyCheckinHistoryURL());
		
		// Asks for a limit of 20 entries for this one program id, sent as string parameters.
		apiRequest.getParams().put("limit", "20");
		apiRequest.getParams().put("program_id",  programId);
		
		ApiDownloadManager.scheduleApiRequest(apiRequest);
	}


	
	public void processResponse(ResponseWrapper wrapper) {
		if (wrapper != null) {
			if (wrapper.getErrors() != null) {
				this.processErrorResponse(wrapper.getErrors());
			} else {
				if (wrapper.getData() instanceof CheckinHistories) {
					this.processCheckinHistories((CheckinHistories) wrapper.getData());
				} 
			}
		}
	}
	
	private void processCheckinHistories(CheckinHistories checkinHistoriesResponse) {
		// A null response or null list keeps the current entries, while an empty list clears them
		// so the empty view appears; replacing rather than appending keeps a repeated response
		// from duplicating rows.
		if (checkinHistoriesResponse != null && checkinHistoriesResponse.getCheckinHistories() != null) {
			
			this.checkinHistories.clear();
			for (CheckinHistory item: checkinHistoriesResponse.getCheckinHistories()) {
				this.checkinHistories.add(item);
			}
			
			this.checkinHistoriesAdapter.notifyDataSetChanged();
		} 
		
	}
	
	private void processErrorResponse(List<ResponseError> errors) {

		// Error dialogs and recovery are left to ErrorDialogUtil; the recovery callback is empty,
		// so nothing is requested again after recovery.
		ErrorDialogUtil.handleNetworkErrorAndDialogs(ShowPageCheckinHistory.this, errors, new ErrorDialogUtil.ErrorDialogUtilInterface() {
			@Override
			public void recoveredSuccessfullyFromError() {
			}
		});

	}
	
	@Override
	public void processResponse(String requestId) {
		// Resolves the stored wrapper for this request id, and the overload above ignores a null
		// result.
		this.processResponse(ResponseNotifier.getByRequestId(requestId));
		
	}
};
