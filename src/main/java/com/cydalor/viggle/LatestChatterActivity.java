/*
 * Shows a scrolling list of social-stream posts about one show, passed in as a serialized
 * ShowDetails extra, and reloads it from the socialguide API. A Timer started in onResume and
 * cancelled in onPause calls makeApiRequest on the UI thread right away and then every two
 * minutes. Refresh clicks, drop-down changes, regained connectivity and error recovery also call
 * it. makeApiRequest builds a new ApiRequest whose URL depends on the current DataState, and the
 * isRefreshing flag blocks a second request until the listener reports data or an error.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.adapters.ChatterTweetsAdapter;
import com.cydalor.viggle.analytics.AnalyticsConstants;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controls.DropDownMenu;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.SocialGuideTwitterStream;
import com.cydalor.viggle.model.TwitterMessage;
import com.cydalor.viggle.model.TwitterUser;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * An activity for a specific show, which allows you to see all posts about the
 * show (by everyone, or by the cast and crew) and also allows you to submit
 * your own post.
 */
public class LatestChatterActivity extends ViggleBaseActivity implements DropDownListener, AnalyticsConstants {

  public static final String TEST_RUNNING_INTENT_KEY = "TestRunning";
  /**
   * Extra key under which the caller must put a Serializable ShowDetails; getShowDetailsFromIntent
   * throws when it is absent.
   */
  public static final String SHOW_DETAILS_INTENT_KEY = "ShowDetailsIntentKey";
  /**
   * Path and query fragments joined in getChatterRequestUrl; both streams pass limit=20.
   */
  private final String EVERYONE_URL_APPEND_DATA = "stream/everyone?limit=20";
  private final String CAST_AND_CREW_URL_APPEND_DATA = "stream/stars?limit=20";
  private final String EVERYONE_URL_URL_APPEND_LINEUP_ID = "&lineup_id=";
  private final String URL_APPEND_TMS_ID = "&tms_id=";
  /**
   * Sent as the request's username and password by generateChatterApiRequest.
   */
  private final String username = "API_USERNAME";
  private final String password = "API_PASSWORD";
  private static final String TAG = "LatestChatterActivity";
  private ListView tweetsListView;
  private ChatterTweetsAdapter tweetsAdapter;
  private View loadingSpinner;
  private ApiRequest apiRequest;
  /**
   * True while a request is in flight; makeApiRequest does nothing while it is set, and the
   * listener clears it on data or error.
   */
  private boolean isRefreshing = false;
  /**
   * Chooses which stream URL is built; its ordinal matches the drop-down position used in
   * onDropDownItemSelected.
   */
  private DataState state = DataState.EVERYONE;
  /**
   * Recreated in each onResume, because a cancelled java.util.Timer cannot schedule new tasks.
   */
  private Timer refreshTimer;
  private ShowDetails showDetails;
  private DropDownMenu dropDownMenu;

  /**
   * Declaration order matters: onDropDownItemSelected indexes values() by menu position, so
   * EVERYONE is item 0 and CAST_AND_CREW item 1.
   */
  private static enum DataState {
    EVERYONE, CAST_AND_CREW
  }

  /**
   * A listener for network connectivity changes. If the connection is
   * re-acquired and no tweets have been loaded yet, the request will be scheduled again.
   */
  private NetworkStateReceiver.NetworkStateListener networkStateListener = new NetworkStateReceiver.NetworkStateListener() {

    @Override
    public void onNetworkConnectionLost() {

    }

    @Override
    public void onNetworkConnectionAcquired() {
      // The adapter is created in onCreate before this listener is registered, so an empty count
      // is what normally triggers the retry; a list that already holds posts waits for the timer
      // instead.
      if (tweetsAdapter == null || tweetsAdapter.getCount() == 0) {
        makeApiRequest();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    setContentView(R.layout.latest_chatter_screen);

    tweetsListView = (ListView) findViewById(R.id.tweets_list);
    loadingSpinner = findViewById(R.id.loading_spinner);
    // Starts with an empty stream so the list is bound before any response arrives.
    tweetsAdapter = new ChatterTweetsAdapter(new SocialGuideTwitterStream(), this);
    tweetsListView.setAdapter(tweetsAdapter);
    // Must run before setSubtitleToProgramTitle and before any request, since all of them read
    // showDetails.
    getShowDetailsFromIntent();
    setupPopup();
    setSubtitleToProgramTitle();
    NetworkStateReceiver.register(this, networkStateListener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the periodic refresh while the screen is not in the foreground.
    refreshTimer.cancel();
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshTimer = new Timer();
    // Delay 0 makes a load happen on every resume; the period of 120000 ms is two minutes. The
    // task runs on the timer's own thread, so it posts makeApiRequest to the UI thread, where
    // isRefreshing and the views are touched.
    refreshTimer.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            makeApiRequest();
          }
        });
      }
    }, 0, 120000);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate.
    NetworkStateReceiver.unregisterActivity(this);
  }

  private void setupPopup() {
    String[] menuItems = getResources().getStringArray(R.array.latest_chatter_drop_down_items);
    List<String> dropDownItems = Arrays.asList(menuItems);
    dropDownMenu = new DropDownMenu(this, getGoogleAnalytics(), dropDownItems, this, DropDownMenu.ClassType.DEFAULT);
    dropDownMenu.setDropDownTitle((TextView) findViewById(R.id.list_drop_down_title));
    dropDownMenu.setDropDownHeaderLayout(findViewById(R.id.menu_bar));
    dropDownMenu.setDropDownButton(findViewById(R.id.list_drop_down_header_layout));
  }

  private void getShowDetailsFromIntent() {
    Intent intent = getIntent();
    // getExtras() returns null when the intent carries no extras at all, which fails here before
    // the null check below is reached.
    showDetails = (ShowDetails) intent.getExtras().getSerializable(SHOW_DETAILS_INTENT_KEY);
    if (showDetails == null) {
      throw new RuntimeException("No show details were passed into the LatestChatterActivity! Show details are " +
          "required for this class.");
    }
  }

  private void setSubtitleToProgramTitle() {
    TextView programTitleTextView = (TextView) findViewById(R.id.latest_chatter_subtitle);
    String programTitle = showDetails.getProgramData().getTitle();
    programTitleTextView.setText(programTitle);
  }

  public void onRefreshClicked(View v) {
    getGoogleAnalytics().logEvent("Show Page", "ShowChatter.Page", "ClickRefresh", null);
    makeApiRequest();
  }

  /**
   * Communicate with the PostChatterActivity activity so that we can post to chatter.
   */
  public void onCommentButtonPressed(View v) {
    if (showDetails != null) {
      Intent intent = new Intent(this, PostChatterActivity.class);
      // Passed under the literal key "ShowDetailsKey", which differs from this activity's own
      // SHOW_DETAILS_INTENT_KEY.
      intent.putExtra("ShowDetailsKey", showDetails);
      intent.putExtra("Title", "Latest Chatter");
      startActivity(intent);
    }
  }

  /**
   * Start an activity that allows you to see the status for a tweet.
   */
  public void onTwitterStatusClicked(View v) {
    // The clicked view's tag must hold the TwitterMessage for that row.
    TwitterMessage message = (TwitterMessage) v.getTag();

    TwitterUser user = message.getUser();
    // The status link is the profile URL, then "/status/", then the source id: a profile URL
    // ending in /someone with source id 42 gives .../someone/status/42, opened by whatever handles
    // ACTION_VIEW.
    StringBuffer statusUrl = new StringBuffer(user.getProfileUrl());
    statusUrl.append("/status/");
    statusUrl.append(message.getSourceId());
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(statusUrl.toString()));
    Map<String, String> analyticsMap = new HashMap<String, String>();
    analyticsMap.put("User ID", user.getName());
    getGoogleAnalytics().logEvent("Show Page", "ShowTweet.Page", "ScreenView", analyticsMap);
    startActivity(intent);
  }

  private void makeApiRequest() {
    // A call made while a load is running is dropped, not queued.
    if (!isRefreshing) {

      // Only the cast-and-crew stream logs a screen view here; EVERYONE logs nothing.
      switch (state) {
      case CAST_AND_CREW:
        Map<String, String> analyticsMap = new HashMap<String, String>();
        analyticsMap.put("Show Page Slot", "0");
        getGoogleAnalytics().logEvent("Show Page", "ShowCastTwitter.Page", "ScreenView",
            analyticsMap);
        break;
      case EVERYONE:

        break;
      }

      // Replaces apiRequest, cancelling the earlier one first, with a URL built from the current
      // state.
      generateChatterApiRequest();
      isRefreshing = true;
      setLoadingSpinnerVisible(true);
      ApiRequestListener listener = new ApiRequestListener() {

        @Override
        public void onDataAvailable(ResponseWrapper responseWrapper) {
          SocialGuideTwitterStream twitterStream = (SocialGuideTwitterStream) responseWrapper.getData();
          loadTweetsToListView(twitterStream);
          isRefreshing = false;
          setLoadingSpinnerVisible(false);
          // The empty view is attached only after a successful response, so an empty list during
          // the first load shows no message.
          TextView emptyView = (TextView) findViewById(R.id.empty);
          emptyView
              .setText("Check back when "
                  + showDetails.getProgramData().getTitle()
                  + " is on the air and everyone's chatting about it.\n\nYou can read what the cast and crew are saying anytime by tapping the menu button.");
          tweetsListView.setEmptyView(emptyView);
        }

        @Override
        public boolean isListeningForRequest(String requestId) {
          return false;
        }

        @Override
        public void onApiRequestError(List<ResponseError> errors) {
          // The flag is cleared before the error dialog so that the makeApiRequest call on
          // recovery is not blocked.
          isRefreshing = false;
          setLoadingSpinnerVisible(false);
          ErrorDialogUtil.handleNetworkErrorAndDialogs(LatestChatterActivity.this, errors,
              new ErrorDialogUtil.ErrorDialogUtilInterface() {

                @Override
                public void recoveredSuccessfullyFromError() {
                  makeApiRequest();
                }

              });
        }

      };
      ApiDownloadManager.scheduleApiRequest(apiRequest, this, listener);
    }
  }

  /**
   * The URL is computed here from the current state, so a later change of state needs a new
   * request to take effect.
   */
  private void generateChatterApiRequest() {
    if (apiRequest != null) {
      ApiDownloadManager.cancelApiRequest(apiRequest);
    }
    apiRequest = new ApiRequest();
    apiRequest.setOverrideUrl(getChatterRequestUrl());
    apiRequest.setModel(SocialGuideTwitterStream.class);
    apiRequest.setUsername(username);
    apiRequest.setPassword(password);
  }

  private String getChatterRequestUrl() {
    String url = null;
    String guid = showDetails.getProgramData().getGuid();
    switch (state) {
    case EVERYONE:
      String providerId = getProviderId(guid);
      url =
          "https://www.socialguide.com/api/" + EVERYONE_URL_APPEND_DATA + URL_APPEND_TMS_ID + guid
              + EVERYONE_URL_URL_APPEND_LINEUP_ID + providerId;
      break;
    case CAST_AND_CREW:
      url = "https://www.socialguide.com/api/" + CAST_AND_CREW_URL_APPEND_DATA + URL_APPEND_TMS_ID + guid;
      break;
    default:
      break;
    }
    return url;
  }

  private String getProviderId(String guid) {
    // The lineup is the user's TV provider (headend).
    String providerId = PerkUserController.INSTANCE.getTVProvider(getApplicationContext());
    // Null, empty or whitespace-only provider ids all fall back to the resource default.
    if (!StringUtils.isNotBlank(providerId)) {
      /**
       * We were unable to find the service provider id, so we use the default
       * provider id from the resources.
       */
      providerId = getResources().getString(R.string.default_provider_id);
    }
    return providerId;
  }

  public void loadTweetsToListView(SocialGuideTwitterStream twitterStream) {
    // A null stream leaves the current list untouched.
    if (twitterStream != null) {
      tweetsAdapter.setModel(twitterStream);
      tweetsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
   */
  private void setLoadingSpinnerVisible(boolean visible) {
    if (visible) {
      loadingSpinner.setVisibility(View.VISIBLE);
    }
    else {
      loadingSpinner.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDropDownItemSelected(Integer position) {
    // position must be 0 or 1; the enum has two values, so any other index throws
    // ArrayIndexOutOfBoundsException.
    DataState newState = DataState.values()[position];
    // Reselecting the current item does nothing.
    if (newState != state) {
      switch (position) {
      case 0:
        state = DataState.EVERYONE;
        break;
      case 1:
        state = DataState.CAST_AND_CREW;
        getGoogleAnalytics().logEvent("Show Page", "ShowChatterCastAndCrew.Page", "ScreenView",
            null);
        break;
      }
      // Cleared so the new stream is fetched even if a request for the old one is still running;
      // generateChatterApiRequest cancels that one.
      isRefreshing = false;
      makeApiRequest();
    }
  }
}
