/*
 * Adapts a list of SearchResult objects into list rows that show the title in black and, when
 * enabled at construction, a channel and network label. getView stores each row's SearchResult as
 * the row view's tag, and handleClick reads that tag back to notify the SearchItemClickListener,
 * so clicks must come from views that getView has bound. Item ids are list positions.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.SearchResult;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchAdapter extends BaseAdapter {

	private final String TAG = "RewardsAdapter";
	private Context context;
	private List<SearchResult> results;
	private SearchItemClickListener listener;
	private boolean showNetworkName = false;

	public SearchAdapter(Context context, List<SearchResult> results,
			SearchItemClickListener listener, boolean showNetworkName) {
		super();
		this.context = context;
		this.results = results;
		this.listener = listener;
		this.showNetworkName = showNetworkName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// With a non-null root, View.inflate attaches the layout to it and returns that root,
			// so the row is a FrameLayout wrapping the inflated layout; findViewById below still
			// reaches its children.
			convertView = View.inflate(context, R.layout.search_results_row,
					new FrameLayout(context));
		}
		TextView networkName = (TextView) convertView
				.findViewById(R.id.network_name);
		TextView showNameTv = (TextView) convertView
				.findViewById(R.id.show_name);

		SearchResult result = (SearchResult) getItem(position);

		showNameTv.setTextColor(Color.BLACK);
		showNameTv.setText(result.getTitle());

		// The label is set or hidden only in this mode.
		if (showNetworkName) {
			String networkNameText = result.getNetwork();
			String channel = result.getChannel();
			if (StringUtils.isNotBlank(networkNameText)
					&& StringUtils.isNotBlank(channel)) {
				// Both parts must be non-blank, e.g. channel "12" and network "News" give "Ch 12.
				// (News)"; otherwise the label is hidden.
				networkName.setText("Ch " + channel + ". " + "(" + networkNameText + ")");
				networkName.setVisibility(View.VISIBLE);
			} else {
				networkName.setVisibility(View.GONE);
			}
		}

		// The tag lets handleClick recover the item from the view alone, without a position.
		convertView.setTag(result);

		return convertView;
	}

	/**
	 * v must be a view returned by getView; a view without a SearchResult tag makes the cast fail
	 * or passes null to the listener.
	 */
	public void handleClick(View v) {
		listener.onSearchItemClicked((SearchResult) v.getTag());
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static interface SearchItemClickListener {
		public void onSearchItemClicked(SearchResult result);
	}

}
