package com.cydalor.viggle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.adapters.GamesCenterAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.controller.GamesCenterController;
import com.cydalor.viggle.model.perk.game.Game;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.vapp.VAPPGameType;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.view.ViggleGridView;
import com.cydalor.viggle.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This fragment will be used to showing a list of currently active games
 */
public class GamesCenterFragment extends ViggleFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                                   AdapterView.OnItemClickListener,
                                                                   PrerollAdPlayCallback,
                                                                   GamesCenterController.OnGamesAvailableListener,
                                                                   ErrorLoadingPageView.OnRefreshClickListener,
                                                                   ViggleGridView.OnItemClickTrackedListener
{
    /** Tag constant to identify Games Center fragment */
    private static final String TAG = "GameCenterFragment";

    /** Request code for Preroll Ad unit */
    private static final int REQUEST_CODE_PREROLL_AD = 0x00001000;

    /** Grid view used for displaying available games at the moment */
    private ViggleGridView mGamesCenterView = null;

    /** Swipe refresh layout which is used to update games center view data */
    private SwipeRefreshLayout mGamesCenterViewSwipeRefreshContainer = null;

    /** Games center fragment adapters which will serve as data source for games center view */
    private GamesCenterAdapter mGamesAdapter = null;

    /** Error loading view which will be populated with relevant data when error on the Games Center occurs */
    private ErrorLoadingPageView mErrorLoadingView = null;

    /** Transparent layer which will be displayed on top Games grid to ignore all click events while data is updating and on top of loading indicator */
    private View mTransparentLayerView = null;

    /** Progress Bar which is used for indicating data loading for Games Center new data or when ad is loading for Preroll video to play */
    private ProgressBar mLoadingIndicator = null;

    /** Used for storing URL of the game that user attempts to open */
    private String mCurrentlyClickedGameUrl = null;

    /** Used to store TMS ID of the game content that user clicked */
    private String mCurrentlyClickedGameTmsId = null;

    /** Used for storing type of the game that user attempts to open */
    private Game.Type mCurrentlyClickedGameType = null;

    /*
     * Fragment LifeCycle
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflat the layout xml for the fragment
        View rootView = inflater.inflate(R.layout.fragment_games_center, container, false);

        // Find Swipe container view for the Games Grid view
        mGamesCenterViewSwipeRefreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.games_center_swipe_refresh_container);

        // Add on refresh listener for data updates
        mGamesCenterViewSwipeRefreshContainer.setOnRefreshListener(this);

        // add on refresh colors
        mGamesCenterViewSwipeRefreshContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                                                                      android.R.color.holo_green_light,
                                                                      android.R.color.holo_orange_light,
                                                                      android.R.color.holo_red_light);

        // Find Games Grid view and assign on click listener and adapter
        mGamesCenterView = (ViggleGridView) rootView.findViewById(R.id.games_center_grid_view);

        // The plain click listener opens the game, while the tracked listener builds the analytics
        // payload for the same click.
        mGamesCenterView.setOnItemClickListener(this);

        mGamesCenterView.setOnItemClickTrackedListener(this);

        mGamesAdapter = new GamesCenterAdapter(this);

        mGamesCenterView.setAdapter(mGamesAdapter);

        // Find Error loading view and assign on retry click listener
        mErrorLoadingView = (ErrorLoadingPageView) rootView.findViewById(R.id.games_center_error_view);

        mErrorLoadingView.setOnRefreshClickedListener(this);

        // find transparent layer view
        mTransparentLayerView = rootView.findViewById(R.id.transparent_layer_view);

        // The transparent layer stays hidden until a preroll ad starts loading;
        // setAdLoadingIndicator is the only place that shows it again.
        mTransparentLayerView.setVisibility(View.GONE);

        // find loading indicator
        mLoadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);

        return rootView;
    }

    /**
     * Loads the active games with false as the second argument; both user-triggered refresh paths
     * pass true instead.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // before getting active games make sure that loading indicator is actually visible
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // try to get the list of currently active games from the Games Center Controller
        GamesCenterController.INSTANCE.getActiveGames(getActivity(), false, this);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();

        // While the fragment is still shown in its activity, the pending request, the adapter and
        // every view reference are kept; the teardown below runs only once it is no longer
        // visible.
        if(isFragmentVisibleInActivity())
        {
            return;
        }

        // cancel currently active Games Center requests
        GamesCenterController.INSTANCE.cancelActiveGamesRequest();

        // destroy the games adapter
        if(mGamesAdapter != null)
        {
            mGamesAdapter.destroy();
        }

        // release object references
        mGamesCenterView = null;
        // Controller and ad callbacks can still arrive after this point, which is why each of them
        // null-checks the views and the adapter before using them.
        mGamesCenterViewSwipeRefreshContainer = null;
        mGamesAdapter = null;
        mErrorLoadingView = null;
        mTransparentLayerView = null;
        mLoadingIndicator = null;
        mCurrentlyClickedGameUrl = null;
        mCurrentlyClickedGameTmsId = null;
        mCurrentlyClickedGameType = null;
    }

    /**
     * Only the preroll ad request code is handled here; every other request code goes to the
     * superclass unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case REQUEST_CODE_PREROLL_AD:
            {
                FragmentActivity activity = getActivity();

                // Without an activity the result cannot be handed to the AdController, so the game
                // is opened directly; openGame still returns early if the fragment is no longer
                // visible.
                if(activity == null)
                {
                    // log error here
                    ViggleLog.logError(TAG, "Activity is not valid when preroll Ad finished");

                    // active is invalid, instead of displaying Ad just open the game
                    openGame();

                    // no need to execute logic below
                    break;
                }

                // handle preroll Ad result data and return back the result
                AdController.INSTANCE.onActivityResult(activity, resultCode, data);
                break;
            }
            default:
            {
                // forward other results to the super class
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /*
     * ViggleFragment
     */    
     
    @Override protected int getActivityTitleRes()
    {
        return R.string.games_center_title;
    }

    /*
     * OnRefreshClickedListener
     */
    @Override public void onRefreshClicked()
    {
        // hide error loading view
        mErrorLoadingView.setVisibility(View.GONE);

        // update and display loading indicator instead
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // make a request to Games Center controller
        GamesCenterController.INSTANCE.getActiveGames(getActivity(), true, this);
    }

    /*
     * OnRefreshListener
     */

    /**
     * This method is invoked when user drag from the top of the grid view to update the list
     */
    @Override public void onRefresh()
    {
        // hide error loading view
        mErrorLoadingView.setVisibility(View.GONE);

        // make a request to Games Center controller
        GamesCenterController.INSTANCE.getActiveGames(getActivity(), true, this);
    }

    /*
     * OnGamesAvailableListener
     */
    @Override public void onGamesAvailable(List<Game> games)
    {
        // make sure that loading indicator is hidden
        if(mLoadingIndicator != null)
        {
            // The same indicator is shown both for the initial load and for preroll ad loading, so
            // hiding it here also ends any ad loading state.
            mLoadingIndicator.setVisibility(View.GONE);
        }

        // stop refreshing Games Center grid view
        if(mGamesCenterViewSwipeRefreshContainer != null)
        {
            mGamesCenterViewSwipeRefreshContainer.setRefreshing(false);
        }

        // make sure that games adapter is valid

        if(mGamesAdapter == null)
        {
            // if game adapter is no longer valid, we cannot do anything with data provided
            return;
        }

        // games must not be null, because isEmpty is called without a check. A non-empty list
        // always replaces the adapter content.
        if(!games.isEmpty())
        {
            // we have valid games to display, populate them with use of the content adapter
            mGamesAdapter.setCurrentlyActiveGames(games);
            return;
        }

        // Games Center can return an empty list of games.
        // Only in case if you do not have anything already cached, show error page
        if(mGamesAdapter.getCount() != 0)
        {
            // nothing to show to the user
            return;
        }

        // no games available as empty array, handle appropriately
        if(mErrorLoadingView != null)
        {
            // set relevant end description and action for the error loading view
            mErrorLoadingView.setDescription(R.string.games_center_error_no_active);
            // These are the same description and action as the ERROR_NO_CURRENTLY_ACTIVE_GAMES
            // case in onGamesFetchError, so an empty result and that error look the same to the
            // user.
            mErrorLoadingView.setActionDescription(R.string.games_center_retry_no_active);

            // display made visible
            mErrorLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An error only replaces the screen when nothing has been loaded before; tiles already in the
     * adapter stay in place and the error is dropped.
     */
    @Override public void onGamesFetchError(GamesCenterController.ErrorType errorType)
    {
        // make sure that loading indicator is hidden
        if(mLoadingIndicator != null)
        {
            mLoadingIndicator.setVisibility(View.GONE);
        }

        // stop refreshing Games Center grid view
        if(mGamesCenterViewSwipeRefreshContainer != null)
        {
            mGamesCenterViewSwipeRefreshContainer.setRefreshing(false);
        }

        // stop update games adapter data
        if(mGamesAdapter == null)
        {
            // no point of updating ui components
            return;
        }

        // In case if we have some games successfully loaded in the past, just do nothing. Else we have to update error loading view for appropriate case
        if(mGamesAdapter.getCount() != 0 || mErrorLoadingView == null)
        {
            // we have some data already cache, no need to handle error
            return;
        }

        // handle error appropriately
        switch(errorType)
        {
            case ERROR_NO_INTERNET:
            {
                // no internet connection available, check again description
                mErrorLoadingView.setDescription(R.string.games_center_error_no_internet);
                mErrorLoadingView.setActionDescription(R.string.games_center_retry_no_internet);
                break;
            }
            case ERROR_HTTP:
            {
                // HTTP error occurred
                mErrorLoadingView.setDescription(R.string.games_center_error_http);
                mErrorLoadingView.setActionDescription(R.string.games_center_retry_http);
                break;
            }
            case ERROR_NO_CURRENTLY_ACTIVE_GAMES:
            {
                // no active games at the moment
                mErrorLoadingView.setDescription(R.string.games_center_error_no_active);
                mErrorLoadingView.setActionDescription(R.string.games_center_retry_no_active);
                break;
            }
            // Any error type not listed above, including ones added later, gets the generic
            // description and action.
            default:
            {
                // handle occurred problem as unknown error
                mErrorLoadingView.setDescription(R.string.games_center_error_generic);
                mErrorLoadingView.setActionDescription(R.string.games_center_retry_generic);
                break;
            }
        }

        // display retry error loading view
        mErrorLoadingView.setVisibility(View.VISIBLE);
    }

    /*
     * OnItemClickListener
     */
    @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        // get from games adapter currently active game at the users disposal based on position of the item
        if(mGamesAdapter == null)
        {
            // log error and do not execute logic below
            ViggleLog.logError(TAG, "Games adapter is not valid, when user has clicked on the item");
            return;
        }

        Game game = (Game) mGamesAdapter.getItem(position);

        if(game == null)
        {
            // no game found at the position that user clicked
            ViggleLog.logError(TAG, "Cannot find item at user clicked position.");
            return;
        }

        // Tiles of games that are not running ignore clicks. onItemClickTracked applies the same
        // check, so ignored clicks are never tracked either.
        if(!GamesCenterController.INSTANCE.isGameCurrentlyRunning(game))
        {
            // if the game is not currently running, do not handle click
            return;
        }

        // check if URL for the game is valid
        String gameUrl = game.getGameUrl();

        // Both null and "" count as missing here, and such tiles do nothing.
        if(TextUtils.isEmpty(gameUrl))
        {
            // we do not have valid URL to open the game, log error
            ViggleLog.logError(TAG, "We do not have valid URL for the game that can be opened.");
            return;
        }

        // check if context is valid before opening the game in the vapp
        FragmentActivity activity = getActivity();

        if(activity == null)
        {
            ViggleLog.logError(TAG, "Context is not valid any more that's why cannot open the game.");

            // no need to execute logic bellow
            return;
        }

        // memory the game URL user has clicked on
        mCurrentlyClickedGameUrl = gameUrl;

        // The episode id is preferred and the show id is the fallback. For example, episode "" and
        // show "S1" gives "S1"; when both are empty the stored value is the show id as returned.
        if(TextUtils.isEmpty(game.getEpisodeId()))
        {
            // use show TMS id instead
            mCurrentlyClickedGameTmsId = game.getShowId();
        }
        else
        {
            // use episode TMS id
            mCurrentlyClickedGameTmsId = game.getEpisodeId();
        }

        // save game type that user clicked
        mCurrentlyClickedGameType = game.getGameType();

        // check if preroll Ad should be used before opening the game
        if(!game.shouldPlayPreroll())
        {
            // no need to play preroll video ad instead just open the game
            openGame();
        }
        else
        {
            // Before playing preroll Ad display loading indicator on top of that transparent layer will
            // make sure that clock on tiles grid is no longer possible
            setAdLoadingIndicator(true);

            // Preroll is required, before opening the game, create relevant ad targeting map data for the ad experience and play an ad (if its available)
            Map<String, String> adTargetingMap = new HashMap<>();

            // TMS id is used as episode video content targeting key.
            String targetingValue = game.getEpisodeId();

            // we have episode id available, put it into map
            if(!TextUtils.isEmpty(targetingValue))
            {
                // The episode id is stored under the SHOW_TMS_ID key, and the show id goes under
                // SHOW_CONNECTOR_ID below; keys with empty values are left out of the map.
                adTargetingMap.put(CustomTargetingKey.SHOW_TMS_ID.name, targetingValue);
            }

            // add also passed show connector id (show id) to the ad targeting map so that show connector ID key can be populated with relevant data
            targetingValue = game.getShowId();

            // video show connector ID is available, use it to populate ad targeting show connector key
            if(!TextUtils.isEmpty(targetingValue))
            {
                adTargetingMap.put(CustomTargetingKey.SHOW_CONNECTOR_ID.name, targetingValue);
            }

            // game type information must be added to the ad targeting key
            targetingValue = game.getGameType().name().toLowerCase(Locale.ENGLISH);

            // getGameType() must not return null, or name() throws. Lowercasing with
            // Locale.ENGLISH keeps the value independent of the device locale, so QUEST_GREEN
            // always becomes "quest_green".
            if(TextUtils.isEmpty(targetingValue))
            {
                // if game type is invalid, that's weird, log error
                ViggleLog.logError(TAG, "Game type for the game is not available");
            }
            else
            {
                // add game type into ad targeting hash map
                adTargetingMap.put(CustomTargetingKey.GAME_TYPE.name, targetingValue);
            }

            // play ad with this fragment as parent and pass request code to indicate, that we will need to react to ad complete event
            AdController.INSTANCE.playPrerollAd(this, AdUnit.GAME_TILE_PRE_ROLL, REQUEST_CODE_PREROLL_AD, adTargetingMap, this);
        }
    }

    /*
     * OnItemClickTrackedListener
     */
    @Override public Map<String, String> onItemClickTracked(View view, int position, long id)
    {
        // Returning null cancels the tracking event for this click.
        if(mGamesAdapter == null)
        {
            // log error, you cannot do anything
            ViggleLog.logError(TAG, "Games adapter is not valid, when tracking click on the item");

            // cancel tracking event
            return null;
        }

        // retrieve game did user click
        Game game = (Game) mGamesAdapter.getItem(position);

        if(game == null)
        {
            // no game to track
            ViggleLog.logError(TAG, "Cannot find item at user clicked position.");

            // cancel tracking event
            return null;
        }

        // This check must match the one in onItemClick so that only clicks that actually open a
        // game are reported.
        if(!GamesCenterController.INSTANCE.isGameCurrentlyRunning(game))
        {
            // if the game is not currently running, do not track click
            return null;
        }

        // create tracking callback payload
        Map<String, String> trackingData = new HashMap<>();

        // put what was updated
        trackingData.put("referrer", "games_center");

        // game title (show title)
        String attrValue = game.getTitle();

        // Empty attributes are left out of the payload. A running trivia game titled "X" with only
        // a show id "S1" yields referrer, show_title "X", custom_link_sub_type "trivia" and
        // show_connector_id "S1".
        if(!TextUtils.isEmpty(attrValue))
        {
            trackingData.put("show_title", attrValue);
        }

        // game type
        attrValue = game.getGameType().name().toLowerCase(Locale.ENGLISH);

        if(!TextUtils.isEmpty(attrValue))
        {
            trackingData.put("custom_link_sub_type", attrValue);
        }

        // episode TMS ID
        attrValue = game.getEpisodeId();

        if(!TextUtils.isEmpty(attrValue))
        {
            trackingData.put("show_tms_id", attrValue);
        }

        // show connector ID
        attrValue = game.getShowId();

        if(!TextUtils.isEmpty(attrValue))
        {
            trackingData.put("show_connector_id", attrValue);
        }

        // return tracking callback that contains all relevant information required for report tracking
        return trackingData;
    }

    /*
     * PrerollAdPlayCallback
     */
    @Override public void onAdLoaded(AdUnit adUnit, boolean adLoadSuccessful)
    {
        // in case if preroll Ad failed to load, just open the game
        if(!adLoadSuccessful)
        {
            // When the ad failed to load, the game opens at once; openGame also removes the ad
            // loading overlay.
            openGame();
        }
    }

    @Override public void onAdStarted(AdUnit adUnit, boolean isStarted)
    {
        // in case if preroll Ad failed to start just open the game
        if(!isStarted)
        {
            openGame();
        }
    }

    /**
     * onAdFinished always opens the game, whatever isEngaged says.
     */
    @Override public void onAdFinished(AdUnit adUnit, boolean isEngaged)
    {
        // no matter what was passed as isEngaged, always open game into VAPP when preroll Ad is complete
        openGame();
    }

    /*
     * Helper methods
     */

    /**
     * Open previously clicked game from games center in the VAPP using information
     * set by {@link AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)} method
     */
    private void openGame()
    {
        // display normal indicators and restore previous state
        setAdLoadingIndicator(false);

        // before proceeding check if Games Center tab is still visible to the end user
        if(!isVisible())
        {
            // The overlay is cleared first so the grid is never left disabled, even when the game
            // is not opened because the fragment is hidden.
            return;
        }

        // make sure that context is valid
        FragmentActivity activity = getActivity();

        if(activity == null)
        {
            ViggleLog.logError(TAG, "Context is not valid any more that's why cannot open the game.");

            // just do nothing it's no longer possible to open our game
            return;
        }

        // open Viggle VAPP in order to allow user play the game
        Intent vappIntent = new Intent(activity, ViggleWebViewActivity.class);

        // put URL for page to open into intent
        vappIntent.putExtra("page_url", mCurrentlyClickedGameUrl);

        // we need to know what game is required to be opened
        vappIntent.putExtra("is_vapp", true);

        // This is a first level game, we need to use default level for it
        vappIntent.putExtra("vapp_level", 0);

        // This may be null when the clicked game had neither an episode id nor a show id.
        vappIntent.putExtra("tms_id", mCurrentlyClickedGameTmsId);

        // determine elected game type
        VAPPGameType vappGameType = null;

        // try to translate clicked game into elected game type
        if(mCurrentlyClickedGameType != null)
        {
            // Game types with no case here leave vappGameType null, and the extra is then omitted.
            switch(mCurrentlyClickedGameType)
            {
                case VIGGLE_LIVE:
                {
                    vappGameType = VAPPGameType.VIGGLE_LIVE;
                    break;
                }
                case TRIVIA:
                {
                    vappGameType = VAPPGameType.VIGGLE_TRIVIA;
                    break;
                }
                case BACHELORETTE:
                {
                    vappGameType = VAPPGameType.BACHELORETTE;
                    break;
                }
                case STREAK:
                {
                    vappGameType = VAPPGameType.STREAK;
                    break;
                }
                case WORDSCRAMBLE:
                {
                    vappGameType = VAPPGameType.WORD_SCRAMBLE;
                    break;
                }
                case POLL:
                {
                    vappGameType = VAPPGameType.POLL;
                    break;
                }
                case QUIZ:
                {
                    vappGameType = VAPPGameType.QUIZ;
                    break;
                }
                case PICKEM:
                {
                    vappGameType = VAPPGameType.PICKEM;
                    break;
                }
                case QUEST_GREEN:
                {
                    vappGameType = VAPPGameType.QUEST_GREEN;
                    break;
                }
                case QUEST_BLUE:
                {
                    vappGameType = VAPPGameType.QUEST_BLUE;
                    break;
                }
                case QUEST_ORANGE:
                {
                    vappGameType = VAPPGameType.QUEST_ORANGE;
                    break;
                }
                case QUEST_PEACH:
                {
                    vappGameType = VAPPGameType.QUEST_PEACH;
                    break;
                }
                case QUEST_RED:
                {
                    vappGameType = VAPPGameType.QUEST_RED;
                    break;
                }
            }
        }

        // if VAPP game type was successfully translated, put into Intent
        if(vappGameType != null)
        {
            // The enum goes in through the Serializable overload of putExtra.
            vappIntent.putExtra("vapp_game_type", vappGameType);
        }

        // start the VAPP activity
        startActivity(vappIntent);

        // Only the URL and TMS id are cleared after launch; mCurrentlyClickedGameType keeps its
        // value until the next click or onDestroyView.
        mCurrentlyClickedGameUrl = null;
        mCurrentlyClickedGameTmsId = null;
    }

    /**
     * Used to indicate if preroll Ad is currently playing on top of Games options.
     * Set true to enable loading indicator and disable all click events for game buttons grid,
     * set false to disable loading indicator and enable all click events to games grid
     * @param isShowingAd pass loading indication for the Ad request
     */
    private void setAdLoadingIndicator(boolean isShowingAd)
    {
        // make sure that games grid view is enabled/disabled
        if(mGamesCenterView == null)
        {
            // log error, since games center view is not valid, it cannot be enabled/disabled
            ViggleLog.logError(TAG, "Games center view is not valid, that's why not able to enable/disable games grid view.");
        }
        else
        {
            // Disabling the grid while the ad loads stops a second tile click from starting
            // another preroll.
            mGamesCenterView.setEnabled(!isShowingAd);
        }

        // Display transparent layer view on top of the games grid view to block interaction while loading indicator is displayed
        if(mTransparentLayerView == null)
        {
            // log error, since transparent layer view is not valid, we cannot properly show/hide it
            ViggleLog.logError(TAG, "Transparent layer is not valid, that's why not able show/hide transparent layer on top of games grid view");
        }
        else
        {
            // The layer sits over the grid and catches touches for as long as the ad is loading.
            mTransparentLayerView.setVisibility(isShowingAd ? View.VISIBLE : View.GONE);
        }

        // display/hide loading indicator
        if(mLoadingIndicator == null)
        {
            ViggleLog.logError(TAG, "Loading indicator is not valid, that's why not able set set Ad loading indicator visibility");
        }
        else
        {
            // The indicator is shared with games loading, so passing false also hides it if a data
            // request is still running.
            mLoadingIndicator.setVisibility(isShowingAd ? View.VISIBLE : View.GONE);
        }
    }
}
