/*
 * Feeds a list of show search results to an Android list view, one row per result. Callers pass in
 * the result list with setSuggestions, which triggers a redraw. setShouldShowNetworkName chooses
 * whether rows use a layout with a second line for the channel number and station name. getView
 * inflates a row only when no recycled view is offered, caches the row's text views in a holder
 * stored as the view tag, and fills them from the result at the requested position.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.model.perk.show.search.SearchResult;

import java.util.List;

public class ShowsSearchSuggestionsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. It stays null until setSuggestions is called, and while null
     * the adapter reports zero rows.
     */
    private List<SearchResult> mSearchSuggestions = null;

    /**
     * Read when a row is inflated, to pick the layout, and again when a row is filled, to decide
     * whether the airing line is shown.
     */
    private boolean mShouldShowNetworkName = false;

    /**
     * Attached to each row through setTag so that recycled rows skip the findViewById lookups.
     */
    private static class SearchSuggestionViewHolder {
        public final TextView showTitleView;

        /**
         * Null for rows inflated while the network flag was false, because that layout is never
         * searched for an airing view.
         */
        public final TextView showAiringInfoView;

        public SearchSuggestionViewHolder(TextView showTitleView, TextView showAiringInfoView) {
            this.showTitleView = showTitleView;
            this.showAiringInfoView = showAiringInfoView;
        }
    }

    /**
     * Set the flag which specifies if we should have show airing info on each search item in the list or not. If the value is true then every item will also contain the channel name
     * and channel number on which it would be airing.
     *
     * @param shouldShowNetworkName Flag which specifies if we should show airing stations of shows or not.
     */
    public void setShouldShowNetworkName(boolean shouldShowNetworkName) {
        // Applies only to rows drawn afterwards, since no refresh is requested here.
        this.mShouldShowNetworkName = shouldShowNetworkName;
    }

    /**
     * Set the suggestions list which we want to show in the list view.
     *
     * @param searchSuggestions List of search suggestions.
     */
    public void setSuggestions(final List<SearchResult> searchSuggestions) {
        this.mSearchSuggestions = searchSuggestions;
        // Asks attached list views to re-query getCount and redraw the visible rows from the new
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows while no list is set, so the list view has nothing to ask getView for.
        return (mSearchSuggestions != null) ? mSearchSuggestions.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return (mSearchSuggestions != null) ? mSearchSuggestions.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The row position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        View itemView = view;
        SearchSuggestionViewHolder viewHolder;
        // The parent's context is used both to inflate the row and to format the airing string.
        final Context context = viewGroup.getContext();
        if (view == null) {
            TextView showTitleView;
            TextView showAiringInfoView;
            if (mShouldShowNetworkName) {
                // Inflated with attachToRoot false so the parent's layout params apply, while the
                // list view itself adds the row.
                itemView = LayoutInflater.from(context).inflate(R.layout.search_item_show_details_card, viewGroup, false);
                showTitleView = (TextView) itemView.findViewById(R.id.suggested_show_title);
                showAiringInfoView = (TextView) itemView.findViewById(R.id.suggested_show_network_name);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.show_details_card, viewGroup, false);
                showTitleView = (TextView) itemView.findViewById(R.id.suggested_show_title);
                showAiringInfoView = null;
            }
            viewHolder = new SearchSuggestionViewHolder(showTitleView, showAiringInfoView);
            itemView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set when it was first inflated.
            viewHolder = (SearchSuggestionViewHolder) view.getTag();
        }
        final SearchResult searchResult = mSearchSuggestions.get(position);
        viewHolder.showTitleView.setText(searchResult.getShowName());
        // Both checks are needed: the flag may now be true while the recycled row came from the
        // title-only layout and has no airing view.
        if (mShouldShowNetworkName && viewHolder.showAiringInfoView != null) {
            final Network networkDetails = searchResult.getNetworkDetails();
            if (networkDetails == null) {
                viewHolder.showAiringInfoView.setVisibility(View.GONE);
            } else {
                final String stationName = networkDetails.getChannelName();
                final String channelNumber = networkDetails.getChannelNumber();
                // The airing line appears only when both the channel number and the station name
                // are non-empty. For example, number "7" with an empty name hides the line. The
                // format string receives the number first, then the name.
                if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(stationName)) {
                    viewHolder.showAiringInfoView.setText(context.getString(R.string.show_airing_info, channelNumber, stationName));
                    viewHolder.showAiringInfoView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.showAiringInfoView.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder.showAiringInfoView != null) {
            viewHolder.showAiringInfoView.setVisibility(View.GONE);
        }
        return itemView;
    }
}
