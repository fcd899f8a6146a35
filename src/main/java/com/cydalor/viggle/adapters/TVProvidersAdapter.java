/*
 * Lists TV providers as single text rows and puts a check icon at the end of one of them. The
 * provider list comes from setTVProviders, which redraws the list. The checked row is the one
 * whose id matches the id given to setDefaultProviderId. Each row is a single text view, so a
 * recycled view is reused directly without a holder.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.provider.TVProvider;
import com.cydalor.viggle.view.SelectableFontTextView;

import java.util.List;

public class TVProvidersAdapter extends BaseAdapter {

    private List<TVProvider> mTVProviders = null;

    /**
     * Compared with each provider's id through TextUtils.equals, so a null value here matches a
     * provider whose id is also null.
     */
    private String mSelTvProviderId = null;

    public void setTVProviders(final List<TVProvider> tvProviders) {
        this.mTVProviders = tvProviders;
        notifyDataSetChanged();
    }

    /**
     * Set the id of the TV provider which we want to show as default selected in the list.
     *
     * @param tvProviderId The id of the default selected tv provider.
     */
    public void setDefaultProviderId(final String tvProviderId) {
        // Does not call notifyDataSetChanged, so rows already on screen keep their old check mark
        // until they are redrawn.
        mSelTvProviderId = tvProviderId;
    }

    @Override
    public int getCount() {
        return (mTVProviders != null) ? mTVProviders.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return (mTVProviders != null) ? mTVProviders.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        SelectableFontTextView tvProviderTextView = null;
        if (view != null) {
            // The row layout's root is the text view itself, so the recycled view is cast
            // directly.
            tvProviderTextView = (SelectableFontTextView) view;
        } else {
            Context context = viewGroup.getContext();
            tvProviderTextView = (SelectableFontTextView) LayoutInflater.from(context).inflate(R.layout.tv_provider_text_view, viewGroup, false);
        }
        final TVProvider tvProvider = (TVProvider) getItem(position);
        // getItem returns null when no list is set; in that case a recycled view is returned still
        // showing its previous text.
        if (tvProvider != null) {
            tvProviderTextView.setText(tvProvider.getName());
            if (TextUtils.equals(tvProvider.getId(), mSelTvProviderId)) {
                // Sets only the right-side drawable; passing 0 clears the other three positions.
                tvProviderTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vector_check, 0);
            } else {
                // Recycled rows may still show the check from an earlier provider, so the drawable
                // is cleared explicitly.
                tvProviderTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return tvProviderTextView;
    }
}
