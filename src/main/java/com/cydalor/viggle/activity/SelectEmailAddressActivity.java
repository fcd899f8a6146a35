/*
 * Lets the user pick email addresses from the device address book and returns them to the calling
 * activity. Each onStart shows the spinner and loads contacts, asking PermissionUtils for contacts
 * permission first when it is not yet granted. EmailController reports back through onSuccess or
 * onFailure, which hide the spinner and either fill the adapter or show the error view. Refresh on
 * the error view repeats the load. Done returns the selected addresses under "selected_emails"
 * with result code 2048; Cancel finishes without calling setResult.
 */
package com.cydalor.viggle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.SelectEmailContactsAdapter;
import com.cydalor.viggle.controller.social.EmailController;
import com.cydalor.viggle.util.PermissionUtils;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleListView;

import java.util.ArrayList;
import java.util.List;

public class SelectEmailAddressActivity extends ViggleBaseActivity 
	implements View.OnClickListener, EmailController.ActionListener, PermissionUtils.OnPermissionGrantedCallback,
	ErrorLoadingPageView.OnRefreshClickListener {

	private ViggleButton mDoneButton = null;
	private ViggleButton mCancelButton = null;
	private ErrorLoadingPageView mErrorLoadingView = null;
	private ProgressBar mLoadingIndicator = null;
	private SelectEmailContactsAdapter mSelectEmailContactsAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_email_address);
		
		// Both buttons share this activity as listener; onClick tells them apart by reference.
		mDoneButton = (ViggleButton)findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(this);
		
		mCancelButton = (ViggleButton)findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		
		ViggleListView listView = (ViggleListView)findViewById(R.id.select_email_list);
		mSelectEmailContactsAdapter = new SelectEmailContactsAdapter(this);
		listView.setAdapter(mSelectEmailContactsAdapter);
		
		mErrorLoadingView = (ErrorLoadingPageView)findViewById(R.id.error_loading_view);
		// The error view also serves as the empty state: it shows the no-contacts text and hides
		// its action description.
		mErrorLoadingView.setDescription(R.string.select_email_address_activity_no_contacts);
		mErrorLoadingView.setActionDescriptionVisibility(View.GONE);
		mErrorLoadingView.setOnRefreshClickedListener(this);
		
		mLoadingIndicator = (ProgressBar)findViewById(R.id.loading_indicator);
	}
	
	/**
	 * Loading here means contacts reload each time the activity becomes visible again, not only
	 * after creation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		loadEmailContacts();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == mDoneButton) {
			onSendButtonClicked();
			
		} else if (view == mCancelButton) {
			finish();
		}
	}

	@Override
	public void onSuccess(Bundle params) {
		mLoadingIndicator.setVisibility(View.GONE);
		
		if (params == null) {
			mErrorLoadingView.setVisibility(View.VISIBLE);
			return;
		}
		
		List emailsList = params.getParcelableArrayList("contacts_list");
		if ((emailsList == null) || (emailsList.isEmpty())) {
			mErrorLoadingView.setVisibility(View.VISIBLE);
			return;
		}
		
		mSelectEmailContactsAdapter.setEmailContacts(emailsList);
	}

	@Override
	public void onFailure() {
		mLoadingIndicator.setVisibility(View.GONE);
		mErrorLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshClicked() {
		loadEmailContacts();
	}

	@Override
	public void onPermissionGranted(Activity activity, PermissionUtils.PermissionType permissionType) {
		// The address book query is posted to the UI thread, whatever thread delivers the grant.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EmailController.getEmailsFromAddressBook(SelectEmailAddressActivity.this, SelectEmailAddressActivity.this);	
			}
		});
		
	}

	@Override
	public void onPermissionDenied(Activity activity, PermissionUtils.PermissionType permissionType) {
		// A denial ends the load in the error state with a toast; refresh goes through
		// loadEmailContacts and asks again.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mLoadingIndicator.setVisibility(View.GONE);
				mErrorLoadingView.setVisibility(View.VISIBLE);
				Toast.makeText(SelectEmailAddressActivity.this, 
						R.string.select_email_address_activity_permission_denied, 
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Resets to the loading state before either path; the spinner stays visible until onSuccess,
	 * onFailure or onPermissionDenied hides it.
	 */
	private void loadEmailContacts() {
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mErrorLoadingView.setVisibility(View.GONE);

        if (PermissionUtils.INSTANCE.isPermissionGranted(
				this, 
        		PermissionUtils.PermissionType.CONTACTS)) {
        	
    		EmailController.getEmailsFromAddressBook(this, this);
    		
    	} else {
    		PermissionUtils.INSTANCE.requestPermission(
    				this, 
    				PermissionUtils.PermissionType.CONTACTS, 
    				getString(R.string.permission_rationale_access_address_book), 
    				this);
    	}
	}
	
	private void onSendButtonClicked() {
		ArrayList<String> emails = mSelectEmailContactsAdapter.getSelectedContactsEmail();
		Intent data = new Intent();
		data.putStringArrayListExtra("selected_emails", emails);
		// The caller has to check for result code 2048 to read the selected_emails list.
		setResult(2048, data);
		finish();
	}
}
