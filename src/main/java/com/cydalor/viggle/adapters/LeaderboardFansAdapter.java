/*
 * Builds one list that mixes two row kinds: the "how to become a fan" messages come first, then
 * the top fans. getCount adds both list sizes, getItem and getItemViewType split a position at the
 * message count, and getView dispatches to a text row or a fan row by that type. Fan rows show
 * rank, score, picture and name, with colors swapped for the signed-in user. The rank column width
 * comes from mMaxRankToShow only when a fan row is inflated, so setMaxRankToShow must be called
 * before the first fan rows are created to affect their width.
 */
package com.cydalor.viggle.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.leaderboard.Fan;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ProfileImageView;
import com.cydalor.viggle.view.SelectableFontTextView;

import java.util.List;

public class LeaderboardFansAdapter extends BaseAdapter {

    /**
     * Ordinals serve as the view type values returned by getItemViewType, so they fall in 0 to
     * getViewTypeCount()-1, as the list view expects.
     */
    private enum ItemType {
        HOW_TO_BECOME_FAN_MESSAGE,
        TOP_FAN
    }

    private List<Fan> mTopFans = null;
    private List<String> mHowToBecomeFanMessages = null;
    /**
     * Only the digit count of this value matters; the default 20 sizes the rank column for two
     * characters.
     */
    private long mMaxRankToShow = 20;

    /**
     * The old message list is emptied before the new one is stored. Passing the same list object
     * again clears it first, leaving no messages.
     */
    public void setHowToBecomeTopFanMessages(List<String> howToBecomeFanMessages) {
        if (mHowToBecomeFanMessages != null) {
            mHowToBecomeFanMessages.clear();
        }

        mHowToBecomeFanMessages = howToBecomeFanMessages;
        notifyDataSetChanged();
    }

    /**
     * The old list is cleared only when a different list object is passed, so setting the same
     * list again keeps its contents.
     */
    public void setTopFans(List<Fan> topFans) {
        if (mTopFans != null && mTopFans != topFans) {
            mTopFans.clear();
        }

        mTopFans = topFans;
        notifyDataSetChanged();
    }

    /**
     * Requests no redraw, and the value is used only when a new fan row is inflated.
     */
    public void setMaxRankToShow(long maxRank) {
        mMaxRankToShow = maxRank;
    }

    @Override
    public int getCount() {
        int howToBecomeFanViewCount = mHowToBecomeFanMessages != null ? mHowToBecomeFanMessages.size() : 0;
        int topFanCount = mTopFans != null ? mTopFans.size() : 0;
        return howToBecomeFanViewCount + topFanCount;
    }

    @Override
    public Object getItem(int position) {
        // Messages occupy positions 0 to messageCount-1, and fans follow. For example, with 2
        // messages and 5 fans, position 1 returns the second message, position 4 maps to fan index
        // 4-2=2, and position 7 returns null.
        int howToBecomeFanMessageStartIndex = 0;
        int howToBecomeFanMessageEndIndex = mHowToBecomeFanMessages != null ? mHowToBecomeFanMessages.size() : 0;

        if (mHowToBecomeFanMessages != null && position < howToBecomeFanMessageEndIndex) {
            return mHowToBecomeFanMessages.get(position);
        }

        // Getting out here means the position should be found in mTopFans.
        int topFansStartPosition = howToBecomeFanMessageEndIndex - howToBecomeFanMessageStartIndex;
        int topFansIndexPosition = position - topFansStartPosition;

        if (mTopFans != null && topFansIndexPosition < mTopFans.size()) {
            return mTopFans.get(topFansIndexPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A position below the message count is a message row. Every other position reports
        // TOP_FAN, including positions past the end of the list.
        if (mHowToBecomeFanMessages != null
            && !mHowToBecomeFanMessages.isEmpty()
            && position < mHowToBecomeFanMessages.size()) {

            return ItemType.HOW_TO_BECOME_FAN_MESSAGE.ordinal();
        } else {
            return ItemType.TOP_FAN.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position yields null; it is logged and the offered view is returned
        // unchanged, which may be null.
        Object object = getItem(position);
        if (object == null) {
            ViggleLog.logError("LeaderboardFansAdapter", "Item obtained at position is invalid: " + position);
            return convertView;
        }

        int itemViewType = getItemViewType(position);
        // Both the view type and the item's class must agree. Any other combination is logged, and
        // the offered view is returned untouched.
        if (ItemType.TOP_FAN.ordinal() == itemViewType && object instanceof Fan) {
            Fan fan = (Fan) object;
            long rank = fan.getRank();

            // When the fan's rank is 0, the rank is derived from the row's place among the fans,
            // counting from 1. For example, with 3 messages, position 3 is the first fan and gets
            // rank 3-3+1=1.
            if (rank == 0) {
                // Calculate the rank based on the position.
                int startIndex = 0;
                rank = position - (mHowToBecomeFanMessages != null ? mHowToBecomeFanMessages.size() : startIndex) + 1;
            }
            convertView = getTopFanView(fan, rank, convertView, parent);
        } else if (ItemType.HOW_TO_BECOME_FAN_MESSAGE.ordinal() == itemViewType && object instanceof String) {
            String howToBecomeFanText = (String) object;
            convertView = getHowToBecomeToFanMessageView(howToBecomeFanText, convertView, parent);
        } else {
            ViggleLog.logError("LeaderboardFansAdapter", "Item view type is not supported: " + itemViewType);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    private View getHowToBecomeToFanMessageView(String message, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        SelectableFontTextView messageView = null;

        // The inflated message layout's root is itself the text view, so it is cast directly and
        // no holder is needed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_how_to_be_fan_message_item_layout, parent, false);
            messageView = (SelectableFontTextView) convertView;
        } else {
            // Update the existing view.
            messageView = (SelectableFontTextView) convertView;
        }

        messageView.setText(message);
        return messageView;
    }

    private View getTopFanView(Fan fan, long fanRank, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        TopFanViewHolder viewHolder;

        // The rank width is set once, at inflation; recycled rows keep the width they were built
        // with.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_top_fan_item, parent, false);

            SelectableFontTextView fanRankView = (SelectableFontTextView) convertView.findViewById(R.id.top_fans_rank_view);
            setRankViewWidth(fanRankView);

            ProfileImageView fanProfileImageView = (ProfileImageView) convertView.findViewById(R.id.top_fans_profile_image_view);
            TextView fanDisplayNameView = (TextView) convertView.findViewById(R.id.top_fans_display_name_view);
            SelectableFontTextView fanScoreView = (SelectableFontTextView) convertView.findViewById(R.id.top_fans_score_view);
            TextView fanScoreTextView = (TextView) convertView.findViewById(R.id.top_fans_score_text_view);

            viewHolder = new TopFanViewHolder(fanRankView, fanProfileImageView, fanDisplayNameView, fanScoreView, fanScoreTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopFanViewHolder) convertView.getTag();
        }

        viewHolder.fanRankView.setText(String.valueOf(fanRank));
        viewHolder.fanScoreView.setText(String.valueOf(fan.getScore()));
        viewHolder.fanProfileImageView.setUserProfileImage(null, fan.getProfileImageUrl(), fan.getName());

        String fanDisplayName = fan.getName();
        // For the signed-in user, the fan's name is replaced by the your_ranking string.
        if (fan.isCurrentlyLoggedInUser()) {
            fanDisplayName = context.getString(R.string.your_ranking);
        }
        viewHolder.fanDisplayNameView.setText(fanDisplayName);

        // Colors are reapplied on every bind, and both branches set all five values, so a recycled
        // row keeps no highlight from a previous fan.
        updateBackground(context, convertView, viewHolder, fan);

        return convertView;
    }

    private void setRankViewWidth(SelectableFontTextView rankView) {
        // Measures the text of mMaxRankToShow in the view's own paint (for example "20") and uses
        // that pixel width, giving each rank cell the same width. Without a Paint, it sets a
        // minimum width of as many ems as the value has digits.
        Paint paintObject = rankView.getPaint();
        if (paintObject == null) {
            ViggleLog.logError("LeaderboardFansAdapter", "Rank view paint cannot be find, that's why setting width as ems.");
            rankView.setMinEms(String.valueOf(mMaxRankToShow).length());
        } else {
            float width = paintObject.measureText(String.valueOf(mMaxRankToShow));
            rankView.setWidth((int) width);
        }
    }

    private void updateBackground(Context context, View rowView, TopFanViewHolder viewHolder, Fan fan) {
        if (fan.isCurrentlyLoggedInUser()) {
            rowView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.celebration_red, null));
            viewHolder.fanRankView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            viewHolder.fanDisplayNameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            viewHolder.fanScoreView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            viewHolder.fanScoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        } else {
            rowView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            viewHolder.fanRankView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.celebration_red, null));
            viewHolder.fanDisplayNameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.light_black, null));
            viewHolder.fanScoreView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.celebration_red, null));
            viewHolder.fanScoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.light_black, null));
        }

    }

    /**
     * Caches the five child views of a fan row and is stored as that row's tag.
     */
    private class TopFanViewHolder {
        public final SelectableFontTextView fanRankView;
        public final ProfileImageView fanProfileImageView;
        public final TextView fanDisplayNameView;
        public final SelectableFontTextView fanScoreView;
        public final TextView fanScoreTextView;

        public TopFanViewHolder(SelectableFontTextView fanRankView, ProfileImageView fanProfileImageView,
                                TextView fanDisplayNameView, SelectableFontTextView fanScoreView,
                                TextView fanScoreTextView) {
            this.fanRankView = fanRankView;
            this.fanProfileImageView = fanProfileImageView;
            this.fanDisplayNameView = fanDisplayNameView;
            this.fanScoreView = fanScoreView;
            this.fanScoreTextView = fanScoreTextView;
        }
    }
}
