/*
 * Builds the rows of a provider list, each showing the provider's name on a dark purple
 * background. The one whose provider id equals the active headend id, set through
 * setActiveProviderHeadendId, is drawn in bright purple and every other row in white.
 */
package com.cydalor.viggle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.model.Provider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProvidersAdapter extends ArrayAdapter<Provider>{
	
	private static String TAG = "ProvidersAdapter";
	private int mLayoutResourceId;
	private String mActiveProviderHeadendId;

	public ProvidersAdapter( int layoutResourceId, List<Provider> providersAvailable) {
		super(ViggleApp.getAppContext(), layoutResourceId, providersAvailable);
		mLayoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Provider item = getItem(position);

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// New rows are a LinearLayout with the row layout inflated into it, so the name view
			// is found by id inside that wrapper.
			v = new LinearLayout(getContext());
			vi.inflate(mLayoutResourceId, (LinearLayout) v, true);
		}
		TextView providerNameTv = (TextView) v.findViewById(R.id.the_provider_name);
		// A null name clears whatever text the reused view already had.
		if(item.getName() != null) {
			providerNameTv.setText(item.getName());
		} else {
			providerNameTv.setText("");
		}
		
		// StringUtils.equals is null-safe, so with no active id set and a null provider id the row
		// still counts as active and is highlighted.
		if(StringUtils.equals(mActiveProviderHeadendId,item.getProviderId())) {
			providerNameTv.setTextColor(getContext().getResources().getColor(R.color.bright_purple));
		} else {
			providerNameTv.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		
		providerNameTv.setBackgroundColor(ViggleApp.getAppContext().getResources().getColor(R.color.dark_purple));

		return v;
	}
	
	/**
	 * The new id only shows on rows drawn afterwards, because this setter does not refresh the
	 * list itself.
	 */
	public void setActiveProviderHeadendId(String activeProviderHeadendId) {
		this.mActiveProviderHeadendId = activeProviderHeadendId;
	}

}
