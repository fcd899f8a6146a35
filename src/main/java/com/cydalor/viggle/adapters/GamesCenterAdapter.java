/*
 * Feeds a ListView of games inside a fragment, with one row per game in the list given to
 * setCurrentlyActiveGames. getView reuses rows through a tagged ViewHolder and fills in the image,
 * the action label, the description and the show name, each chosen by the game's type.
 * GamesCenterController decides whether a game is running; that result sets the row view's enabled
 * state and, because areAllItemsEnabled returns false, lets isEnabled refuse taps on rows that are
 * not running. The fragment from the base class is used only to load remote icons.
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
import com.cydalor.viggle.controller.GamesCenterController;
import com.cydalor.viggle.model.perk.game.Game;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleImageViewLayout;

import java.util.List;

/**
 * Adapter for the games center list
 */
public class GamesCenterAdapter extends FragmentBaseAdapter {

    /**
     * Holds one row's child views and is stored as that row view's tag.
     */
    private class ViewHolder {

        final SelectableFontTextView actionView;
        public final ViggleImageViewLayout imageView;
        final SelectableFontTextView titleView;
        final TextView showNameView;

        public ViewHolder(ViggleImageViewLayout image, SelectableFontTextView actionView,
                          SelectableFontTextView titleView, TextView showNameView) {
            this.imageView = image;
            this.actionView = actionView;
            this.titleView = titleView;
            this.showNameView = showNameView;
        }

    }

    /**
     * The caller-supplied list, held by reference; null means no games, which getCount reports as
     * zero rows.
     */
    private List<Game> mActiveGames = null;

    public GamesCenterAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Destroys any associations to the games linked with Games list.
     */
    public void destroy() {
        // Clearing empties the list object the caller passed in, not just this adapter's use of
        // it; notifyDataSetChanged is not called here.
        if (mActiveGames != null) {
            mActiveGames.clear();
        }
        mActiveGames = null;
    }

    /**
     * Sets the list of currently active games.
     *
     * @param activeGames Currently active list of games.
     */
    public void setCurrentlyActiveGames(List<Game> activeGames) {
        // The previous list is cleared before the new one is stored, so the earlier caller's list
        // object ends up empty too.
        if (mActiveGames != null) {
            mActiveGames.clear();
        }
        mActiveGames = activeGames;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row instead of treating every row
        // as clickable.
        return false;
    }

    @Override
    public int getCount() {
        return mActiveGames != null ? mActiveGames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mActiveGames != null ? mActiveGames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViggleImageViewLayout imageView;
        SelectableFontTextView actionView;
        SelectableFontTextView titleView;
        TextView showTitleView;

        Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_game_center_list_item, parent, false);

            imageView = (ViggleImageViewLayout) convertView.findViewById(R.id.imgContainer);
            actionView = (SelectableFontTextView) convertView.findViewById(R.id.action);
            titleView = (SelectableFontTextView) convertView.findViewById(R.id.title);
            showTitleView = (SelectableFontTextView) convertView.findViewById(R.id.showName);

            ViewHolder viewHolder =
                    new ViewHolder(imageView, actionView, titleView, showTitleView);
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            imageView = viewHolder.imageView;
            actionView = viewHolder.actionView;
            titleView = viewHolder.titleView;
            showTitleView = viewHolder.showNameView;
        }

        // A null game, from a missing list or a null entry, leaves the reused row showing its
        // previous content.
        Game game = (Game) getItem(position);
        if (game == null) {
            ViggleLog.logError("GameCenterAdapter", "Games is not available for the position: " + position);
            return convertView;
        }

        setGameImage(game, imageView);
        setActionText(game, actionView);
        setGameTitle(game, titleView);
        setShowName(game, showTitleView);

        // The enabled state is recomputed on every bind so a recycled row does not keep the state
        // of the game it showed before; isEnabled applies the same check to clicks.
        convertView.setEnabled(GamesCenterController.INSTANCE.isGameCurrentlyRunning(game));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        Game game = (Game) getItem(position);
        if (game == null) {
            ViggleLog.logError("GameCenterAdapter", "Games is not available for the position: " + position);
            return false;
        }

        return GamesCenterController.INSTANCE.isGameCurrentlyRunning(game);
    }

    private void setActionText(Game game, SelectableFontTextView textView) {
        // Time-based types and any unknown type go through setActionTextBasedOnStartTime, while
        // POLL, QUIZ and STREAK show their own fixed label whether or not they are running.
        switch (game.getGameType()) {
            case BACHELORETTE:
            case PICKEM:
            case VIGGLE_LIVE:
            case TRIVIA:
            case WORDSCRAMBLE:
            case OTHER:
                setActionTextBasedOnStartTime(game, textView);
                break;
            case POLL:
                textView.setText(R.string.games_center_poll);
                break;
            case QUIZ:
                textView.setText(R.string.games_center_quiz);
                break;
            case STREAK:
                textView.setText(R.string.games_center_streak);
                break;
            default:
                ViggleLog.logError("GameCenterAdapter",
                        "Unsupported game type for setting the action: " + game.getGameType());
                setActionTextBasedOnStartTime(game, textView);
                break;
        }
    }

    /**
     * Cases: a running game gets the play label; a game that is not running and has no start time
     * is logged and still gets play; one that is not running but has a start time gets coming
     * soon.
     */
    private void setActionTextBasedOnStartTime(Game game, SelectableFontTextView textView) {
        if (GamesCenterController.INSTANCE.isGameCurrentlyRunning(game)) {
            textView.setText(R.string.games_center_play);
            return;
        }

        if (game.getStartTime() == null) {
            ViggleLog.logError("GameCenterAdapter", "Game does not have valid start time.");
            textView.setText(R.string.games_center_play);
            return;
        }

        textView.setText(R.string.games_center_play_coming_soon);
    }

    private void setGameImage(Game game, ViggleImageViewLayout imageView) {
        // Known types use bundled drawables; OTHER and unknown types fall back to the game's icon
        // URL.
        switch (game.getGameType()) {
            case BACHELORETTE:
                imageView.setImageResource(R.drawable.games_center_bachelorette);
                break;
            case PICKEM:
                imageView.setImageResource(R.drawable.games_center_pickem);
                break;
            case POLL:
                imageView.setImageResource(R.drawable.games_center_poll);
                break;
            case QUIZ:
                imageView.setImageResource(R.drawable.games_center_quiz);
                break;
            case STREAK:
                imageView.setImageResource(R.drawable.games_center_streak);
                break;
            case VIGGLE_LIVE:
                imageView.setImageResource(R.drawable.games_center_viggle_live);
                break;
            case TRIVIA:
                imageView.setImageResource(R.drawable.games_center_trivia);
                break;
            case WORDSCRAMBLE:
                imageView.setImageResource(R.drawable.games_center_word_scramble);
                break;
            case OTHER:
                setImageFromIconUrl(game, imageView);
                break;
            default:
                ViggleLog.logError("GameCenterAdapter",
                        "Unsupported game type for setting the image: " + game.getGameType());
                setImageFromIconUrl(game, imageView);
                break;
        }
    }

    private void setGameTitle(Game game, SelectableFontTextView textView) {
        // The game's description, not its title, becomes the row title. INVISIBLE keeps the view's
        // space in the layout, unlike GONE, and VISIBLE is set again on success because a recycled
        // row may have been hidden.
        String title = game.getDescription();
        if (TextUtils.isEmpty(title)) {
            ViggleLog.e("GameCenterAdapter", "We do not have valid title for the game.");
            textView.setVisibility(View.INVISIBLE);
            return;
        }

        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    private void setImageFromIconUrl(Game game, ViggleImageViewLayout imageView) {
        String imageUrl = game.getGameImageUrl();
        Fragment fragment = getFragment();
        // Without a URL, or once the fragment is no longer available, a bundled placeholder with
        // the default background is shown; otherwise the image loads from the URL through the
        // fragment.
        if (TextUtils.isEmpty(imageUrl) || fragment == null) {
            imageView.setImageResource(R.drawable.games_center_everything_tv);
            imageView.setShouldShowDefaultImageBackground(true);
        } else {
            imageView.setShouldShowDefaultImageBackground(false);
            imageView.setImageUrl(fragment, imageUrl);
        }
    }

    private void setShowName(Game game, TextView textView) {
        // getTitle supplies the show name, which is shown only for the six types in the first
        // group and hidden for an empty title, PICKEM, WORDSCRAMBLE, OTHER or any unknown type.
        String showName = game.getTitle();
        if (TextUtils.isEmpty(showName)) {
            textView.setVisibility(View.INVISIBLE);
            return;
        }

        switch (game.getGameType()) {
            case BACHELORETTE:
            case POLL:
            case QUIZ:
            case STREAK:
            case VIGGLE_LIVE:
            case TRIVIA:
                textView.setText(showName);
                textView.setVisibility(View.VISIBLE);
                break;
            case PICKEM:
            case WORDSCRAMBLE:
            case OTHER:
                textView.setVisibility(View.INVISIBLE);
                break;
            default:
                ViggleLog.logError("GameCenterAdapter",
                        "Unsupported game type for setting the show name: " + game.getGameType());
                textView.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
