/*
 * Shows a fixed list of rows in a RecyclerView, driven entirely by the Item enum: a row's position
 * is its Item ordinal and its view type is the ordinal of that item's Type. onCreateViewHolder
 * turns the view type back into a Type, inflates the matching layout and builds a holder for that
 * kind of row; onBindViewHolder fills it, tags the row and sets its margins. Button rows carry
 * their Item as a tag, and onClick uses it either to start the home activity on its rewards action
 * or to open a web page.
 */
package com.cydalor.viggle.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleImageView;
import com.jalsafen.request.util.EnvironmentUtil;

public class AboutPerkPointsAdapter extends RecyclerView.Adapter<AboutPerkPointsAdapter.ViewHolder>
        implements View.OnClickListener {

    private static final String LOG_TAG = "AboutPerkPointsAdapter";

    /**
     * The ordinal of each constant is handed to RecyclerView as the view type, so getItemViewType
     * and onCreateViewHolder must both index Type.values() in this same order.
     */
    private enum Type {
        BUTTON,
        ITEM,
        TITLE
    }

    /**
     * The list of all the items in About perk Points Screen.
     */
    private enum Item {
        /**
         * Declaration order is display order, because the adapter indexes Item.values() by
         * position, and the last constant also gets the bottom margin. A zero resource id marks a
         * field that the row's type never reads: button and title rows use only titleResId.
         */
        PERK_POINTS(Type.ITEM, R.drawable.about_perk, R.string.about_perk_points_perk_points_title,
                R.string.about_perk_points_perk_points_text),
        BROWSE_PERK_REWARDS(Type.BUTTON, 0, R.string.about_perk_points_browse_perk_rewards, 0),
        HOW_TO_ERAN_PERK_POINTS(Type.TITLE, 0, R.string.about_perk_points_how_to_earn_perk_points, 0),
        WATCH_LIVE_TV(Type.ITEM, R.drawable.perk_points_tv, R.string.about_perk_points_watch_live_tv_title,
                R.string.about_perk_points_watch_live_tv_text),
        WATCH_STREAMING_PROGRAMS(Type.ITEM, R.drawable.perk_points_tv,
                R.string.about_perk_points_watch_streaming_programs_title,
                R.string.about_perk_points_watch_streaming_programs_text),
        BONUSES_AND_GAMES(Type.ITEM, R.drawable.perk_points_live_tv, R.string.about_perk_points_bonuses_and_games_title,
                R.string.about_perk_points_bonuses_and_games_text),
        MORE_PERK_POINTS(Type.ITEM, R.drawable.about_perk_points_more_perk_points_icon,
                R.string.about_perk_points_more_perk_points_title, R.string.about_perk_points_more_perk_points_text),
        GET_MORE_PERK_APPS(Type.BUTTON, 0, R.string.about_perk_points_get_more_perk_apps, 0);

        public final Type type;
        public final int iconResId;
        public final int titleResId;
        public final int descriptionResId;

        /**
         * Initializes enum.
         * @param iconResId Icon resource Id of the item.
         * @param titleResId Title of the item.
         * @param descriptionResId Description of the item.
         */
        Item(Type type, int iconResId, int titleResId, int descriptionResId) {
            this.type = type;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // viewType is whatever getItemViewType returned, so it is a Type ordinal, for example 1
        // for ITEM.
        Type type = Type.values()[viewType];
        View itemView;
        switch (type) {
            case BUTTON:
                itemView = LayoutInflater.from(context).inflate(R.layout.about_perk_points_button_view,
                        parent, false);
                break;
            case ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.about_perk_points_item_view,
                        parent, false);
                break;
            case TITLE:
                itemView = LayoutInflater.from(context).inflate(R.layout.about_perk_points_section_title_view,
                        parent, false);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Item type is not supported");
                return null;
        }
        ViewHolder holder = new ViewHolder(itemView, type);
        // Only button rows get a listener, set once per holder with the adapter itself as the
        // listener; item and title rows get none here.
        switch (type) {
            case BUTTON:
                holder.buttonViewHolder.button.setOnClickListener(this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position maps directly to the Item with that ordinal, so position 2 is
        // HOW_TO_ERAN_PERK_POINTS.
        Item item = Item.values()[position];
        switch (item.type) {
            case BUTTON:
                populateButton(holder.buttonViewHolder, item);
                break;
            case ITEM:
                populateAboutPerkPointsItem(holder.itemViewHolder, item);
                break;
            case TITLE:
                populateSectionTitle(holder.titleViewHolder, item);
                break;
        }
        // The row root gets the Item as its tag, but onClick reads the tag of the clicked button,
        // which populateButton sets.
        holder.itemView.setTag(item);

        // Add margin based on the item
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Margins become negative while the item view is gone
        Context context = holder.itemView.getContext();
        // Worked margins: WATCH_LIVE_TV gets 16 / 2 = 8dp on top, or -8dp while GONE, and the last
        // row, index 7 (GET_MORE_PERK_APPS), gets 16dp at the bottom, or -16dp. Every other row is
        // reset to 0, because a recycled holder keeps the margins of its previous binding.
        int sign = holder.itemView.getVisibility() == View.GONE ? -1 : 1;
        if (Item.WATCH_LIVE_TV == item) {
            layoutParams.topMargin = GeneralUtils.convertDpToPixels(context, sign * (16 / 2));
        } else {
            layoutParams.topMargin = 0;
        }
        if (position == Item.values().length - 1) {
            layoutParams.bottomMargin = GeneralUtils.convertDpToPixels(context, sign * 16);
        } else {
            layoutParams.bottomMargin = 0;
        }
    }

    @Override
    public int getItemCount() {
        return Item.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // BUTTON, ITEM and TITLE become view types 0, 1 and 2, so RecyclerView reuses holders only
        // between rows of the same kind.
        return Item.values()[position].type.ordinal();
    }

    // OnClickListener

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // The instanceof test already rejects null; any tag that is not an Item ends the click
        // after it is logged.
        if (tag == null || !(tag instanceof Item)) {
            ViggleLog.logError(LOG_TAG, "Tag on the view is either not valid or not set as an item.");
            return;
        }
        Context context = view.getContext();
        Item item = (Item) tag;
        // Only the two button constants have actions; a click on any other Item is logged and
        // ignored.
        switch (item) {
            case BROWSE_PERK_REWARDS:
                openPerkRewards(context);
                break;
            case GET_MORE_PERK_APPS:
                openPerkApplicationsList(context);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Click action is not supported on the item: " + item);
                break;
        }
    }

    private void openPerkApplicationsList(Context context) {
        String url = "https://v2.rewards.example/webview/apps/tv";
        // The DEV environment swaps in a development host for the same path; every other
        // environment opens the default page.
        if (EnvironmentUtil.INSTANCE.getCurrentEnvironment(context)
                == EnvironmentUtil.Environment.DEV) {
            url = "https://dev.rewards.example/webview/apps/tv";
        }
        IntentUtil.openUrl(context, url);
    }

    private void openPerkRewards(Context context) {
        // An Activity context is required because the current activity is finished after the
        // start; with any other context nothing is started.
        if (!(context instanceof Activity)) {
            ViggleLog.logError(LOG_TAG, "Context is not an instance of activity");
            return;
        }

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(HomeActivityAction.OPEN_REWARDS.type);
        // With CLEAR_TOP, a home activity already in the task has the activities above it closed
        // and receives this intent, whose action asks it to open rewards.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // Finish self
        Activity currentActivity = (Activity) context;
        // Finishing the caller after startActivity leaves the home activity as the visible screen.
        currentActivity.finish();
    }

    private static class ButtonViewHolder {
        public final ViggleButton button;

        public ButtonViewHolder(View view) {
            button = (ViggleButton) view.findViewById(R.id.button);
        }
    }

    private static class ItemViewHolder {
        public final ViggleImageView iconView;
        public final TextView titleView;
        public final TextView descriptionView;

        public ItemViewHolder(View view) {
            iconView = (ViggleImageView) view.findViewById(R.id.icon_view);
            titleView = (TextView) view.findViewById(R.id.title_view);
            descriptionView = (TextView) view.findViewById(R.id.description_view);
        }
    }

    private static class TitleViewHolder {
        public final SelectableFontTextView titleView;

        public TitleViewHolder(View view) {
            titleView = (SelectableFontTextView) view.findViewById(R.id.about_perk_points_section_title);
        }
    }

    /**
     * Only the sub-holder matching the Type passed from onCreateViewHolder is built; the other two
     * stay null, so binding must read the sub-holder that matches the same row's type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;
        public ItemViewHolder itemViewHolder = null;
        public ButtonViewHolder buttonViewHolder = null;
        public TitleViewHolder titleViewHolder = null;

        public ViewHolder(View itemView, Type type) {
            super(itemView);
            this.itemView = itemView;
            switch (type) {
                case BUTTON:
                    buttonViewHolder = new ButtonViewHolder(itemView);
                    break;
                case ITEM:
                    itemViewHolder = new ItemViewHolder(itemView);
                    break;
                case TITLE:
                    titleViewHolder = new TitleViewHolder(itemView);
                    break;
            }
        }
    }

    private void populateAboutPerkPointsItem(ItemViewHolder holder, Item item) {
        holder.iconView.setImageResource(item.iconResId);
        holder.titleView.setText(item.titleResId);
        holder.descriptionView.setText(item.descriptionResId);
    }

    /**
     * The Item is set as the button's tag on every bind so that onClick dispatches correctly even
     * after the holder is reused for the other button.
     */
    private void populateButton(ButtonViewHolder holder, Item item) {
        holder.button.setText(item.titleResId);
        holder.button.setTag(item);
    }

    private void populateSectionTitle(TitleViewHolder holder, Item item) {
        holder.titleView.setText(item.titleResId);
    }

}
