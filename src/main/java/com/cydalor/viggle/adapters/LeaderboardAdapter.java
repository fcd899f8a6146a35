/*
 * Backs a list of leaderboards with one row per entry, each showing the leaderboard's hub image
 * and name. setCurrentlyActiveLeaderboards hands in the list and requests a redraw. getView then
 * reads each row's data through getItem and fills an inflated or recycled row through its
 * ViewHolder. Images are loaded through the fragment held by the base adapter, so while that
 * fragment is unavailable the rows show default art instead.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleImageViewLayout;

import java.util.List;

public class LeaderboardAdapter extends FragmentBaseAdapter {

    /**
     * Null until a list is set and again after destroy; while null, the count is zero and getItem
     * returns null.
     */
    private List<Leaderboard> mActiveLeaderboards = null;

    public LeaderboardAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Empties the held list and drops the reference; clear() acts on the list the caller passed
     * in, so that list is emptied too.
     */
    public void destroy() {
        if (mActiveLeaderboards != null) {
            mActiveLeaderboards.clear();
        }
        mActiveLeaderboards = null;
    }

    /**
     * The previously held list is cleared before the new one is stored, which empties the earlier
     * caller's list. Passing the same list object again clears it before it is stored, leaving
     * zero rows.
     */
    public void setCurrentlyActiveLeaderboards(List<Leaderboard> activeLeaderboards) {
        if (mActiveLeaderboards != null) {
            mActiveLeaderboards.clear();
        }

        mActiveLeaderboards = activeLeaderboards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mActiveLeaderboards != null ? mActiveLeaderboards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mActiveLeaderboards != null ? mActiveLeaderboards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;

        // A row is inflated only when no recycled view is offered, and its two child views are
        // cached in a ViewHolder set as the tag; recycled rows read that tag back instead of
        // repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_item, parent, false);
            ViggleImageViewLayout imageView = (ViggleImageViewLayout) convertView.findViewById(R.id.leaderboard_image_view);
            SelectableFontTextView showNameView = (SelectableFontTextView) convertView.findViewById(R.id.show_name_view);
            viewHolder = new ViewHolder(imageView, showNameView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only when no list is set; the row is then returned unfilled and may
        // still show a recycled row's old content.
        Leaderboard leaderboard = (Leaderboard) getItem(position);
        if (leaderboard == null) {
            ViggleLog.logError("LeaderboardAdapter", "Leaderboard is not available for the position: " + position);
            return convertView;
        }

        // Display the image for the leaderboard and the name of the leaderboard.
        setGameImage(leaderboard, viewHolder.imageView);
        setShowName(leaderboard, viewHolder.showNameView);

        return convertView;
    }

    /**
     * Associates the leaderboard image with the imageView. If the image isn't available then {@code imageView}
     * is set to the default image.
     */
    private void setGameImage(Leaderboard leaderboard, ViggleImageViewLayout imageView) {
        // The remote image is requested only when a URL exists and the fragment is still
        // available, because setImageUrl needs the fragment. Otherwise the bundled default card
        // art is shown with the default background turned on.
        String imageUrl = leaderboard.getHubImageUrl();

        Fragment fragment = getFragment();
        if (!TextUtils.isEmpty(imageUrl) && fragment != null) {
            imageView.setShouldShowDefaultImageBackground(false);
            imageView.setImageUrl(fragment, imageUrl);
        } else {
            imageView.setImageResource(R.drawable.default_card_art);
            imageView.setShouldShowDefaultImageBackground(true);
        }
    }

    /**
     * An empty or null name hides the view with INVISIBLE, which keeps its space in the row
     * layout. The other branch sets VISIBLE again, so a recycled row that was hidden shows its
     * text.
     */
    private void setShowName(Leaderboard leaderboard, TextView showNameView) {
        String showName = leaderboard.getName();

        if (TextUtils.isEmpty(showName)) {
            showNameView.setVisibility(View.INVISIBLE);
        } else {
            showNameView.setText(showName);
            showNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's image and name views; it is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    private class ViewHolder {
        public final ViggleImageViewLayout imageView;
        final TextView showNameView;

        public ViewHolder(ViggleImageViewLayout imageView, TextView showNameView) {
            this.imageView = imageView;
            this.showNameView = showNameView;
        }
    }
}
