/*
 * Shows one card per OfferWallPartner value, in declaration order, each with a logo, button text,
 * description and a points line built from the partner's resources. Clicks on both the card and
 * its button come back to this adapter. The card's tag is its ViewHolder, which records the bound
 * partner, and the button's tag is the partner itself, so onClick and the event-parameter callback
 * can find the partner from either view. A click runs the partner's actionHandler with the hosting
 * activity, the fragment and the button, but only after validateViewReferencesOnClick passes.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.offerWall.OfferWallPartner;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleClickableLinearLayout;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the cards shown in OfferWall list.
 */
public class OfferWallAdapter extends FragmentBaseAdapter implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {

    private final static String LOG_TAG = OfferWallAdapter.class.getSimpleName();

    /**
     * Besides the cached views, it keeps the partner last bound to the row; updateOfferWallCard
     * fills this in, so a click on the card body can find its partner.
     */
    private class ViewHolder {
        final ViggleImageViewLayout logoView;
        final ViggleButton actionView;
        final SelectableFontTextView descriptionView;
        final SelectableFontTextView pointsDescriptionView;
        OfferWallPartner offerWallPartner = null;

        ViewHolder(ViggleImageViewLayout logoView, ViggleButton actionView, SelectableFontTextView descriptionView,
                   SelectableFontTextView pointsDescriptionView) {
            this.logoView = logoView;
            this.actionView = actionView;
            this.descriptionView = descriptionView;
            this.pointsDescriptionView = pointsDescriptionView;
        }
    }

    public OfferWallAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getCount() {
        return OfferWallPartner.values().length;
    }

    /**
     * Positions map directly onto OfferWallPartner.values(); a position outside the enum's range
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return OfferWallPartner.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.offer_wall_card_layout, parent, false);

            final ViggleImageViewLayout logoView = (ViggleImageViewLayout) convertView.findViewById(R.id.offer_wall_logo);
            final ViggleButton actionView = (ViggleButton) convertView.findViewById(R.id.action_button);
            final SelectableFontTextView descriptionView = (SelectableFontTextView) convertView.findViewById(R.id.description_view);
            final SelectableFontTextView pointsDescriptionView =
                    (SelectableFontTextView) convertView.findViewById(R.id.points_action_text_view);

            // Click listeners and event-parameter callbacks are attached once, at inflation, and
            // all of them point to this adapter. The cast below requires the card layout's root to
            // be the clickable linear layout type.
            convertView.setOnClickListener(this);
            actionView.setOnClickListener(this);

            ViggleClickableLinearLayout clickableLinearLayout = (ViggleClickableLinearLayout) convertView;
            clickableLinearLayout.setAdditionEventParametersCallback(this);
            actionView.setAdditionEventParametersCallback(this);

            viewHolder = new ViewHolder(logoView, actionView, descriptionView, pointsDescriptionView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Binding runs for both fresh and recycled rows, so the holder's partner and the button's
        // tag always match the current position.
        updateOfferWallCard(context, position, viewHolder);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag shows which view was clicked. A partner tag means the button. A ViewHolder tag
        // means the card body, which resolves to the holder's partner and button. In either case
        // the handler receives the button view.
        if (!validateViewReferencesOnClick(view)) {
            return;
        }

        Object viewTag = view.getTag();
        OfferWallPartner offerWallPartner = null;
        ViggleButton actionButton = null;

        if (viewTag instanceof OfferWallPartner) {
            offerWallPartner = (OfferWallPartner) viewTag;
            actionButton = (ViggleButton) view;
        } else if (viewTag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) viewTag;
            offerWallPartner = viewHolder.offerWallPartner;
            actionButton = viewHolder.actionView;
        } else {
            PerkLogger.logError(LOG_TAG, "Tag set on the view is not valid.");
        }

        if (offerWallPartner == null || actionButton == null) {
            return;
        }

        // This cast cannot fail here, because validateViewReferencesOnClick returns false unless
        // the context is a FragmentActivity.
        Context context = view.getContext();
        Fragment fragment = getFragment();
        offerWallPartner.actionHandler.execute((FragmentActivity)context, fragment, actionButton);
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        if (!validateViewReferencesOnClick(view)) {
            return null;
        }

        Object viewTag = view.getTag();
        OfferWallPartner offerWallPartner = null;

        if (viewTag instanceof OfferWallPartner) {
            offerWallPartner = (OfferWallPartner) viewTag;
            // This is the case when event is issued on clicking on action button.
        } else if (viewTag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) viewTag;
            offerWallPartner = viewHolder.offerWallPartner;
            // This is the case when event is issued on clicking on the offer wall card.
        } else {
            PerkLogger.logError(LOG_TAG, "Tag set on the view is not valid.");
        }

        if (offerWallPartner != null) {
            Map<String, String> params = new HashMap<>();
            params.put("offer_wall_partner", offerWallPartner.name());
            return params;
        }

        return null;
    }

    /**
     * Shared by onClick and the event-parameter callback. Each failed check is logged and returns
     * false: the context must be a FragmentActivity, the view must carry a tag, and the fragment
     * must still be available.
     */
    private boolean validateViewReferencesOnClick(View view) {
        Context context = view.getContext();
        if (context == null || !(context instanceof FragmentActivity)) {
            PerkLogger.logError(LOG_TAG, "Context is either not valid or not an instance of fragment activity, " +
                    "that's why cannot execute the action for offer wall card.");
            return false;
        }

        Object viewTag = view.getTag();
        if (viewTag == null) {
            PerkLogger.logError(LOG_TAG, "Tag is not set for the view. That's why cannot execute the action.");
            return false;
        }

        Fragment fragment = getFragment();
        if (fragment == null) {
            PerkLogger.logError(LOG_TAG, "Fragment is not valid, that's why not opening offer.");
            return false;
        }

        return true;
    }

    private void updateOfferWallCard(Context context, int position, ViewHolder viewHolder) {
        // Stores the partner on the holder and tags the button with it before filling the views.
        // The points line formats pointsDescriptionRes with pointsValue as its argument.
        OfferWallPartner offerWallPartner = (OfferWallPartner) getItem(position);
        if (offerWallPartner == null) {
            PerkLogger.logError(LOG_TAG, "Offer wall partner is not available for the position: " + position);
            return;
        }

        viewHolder.offerWallPartner = offerWallPartner;
        viewHolder.logoView.setImageResource(offerWallPartner.logoRes);
        viewHolder.actionView.setText(offerWallPartner.buttonTextRes);
        viewHolder.actionView.setTag(offerWallPartner);
        viewHolder.descriptionView.setText(offerWallPartner.descriptionRes);
        viewHolder.pointsDescriptionView.setText(context.getString(offerWallPartner.pointsDescriptionRes, offerWallPartner.pointsValue));
    };
}
