package com.cydalor.viggle.adapters.bonusItem;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.model.perk.bonus.Badge;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.show.BonusInfo;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.model.perk.show.ReminderDetails;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleCardView;
import com.cydalor.viggle.view.ViggleClickableLinearLayout;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The view holder for a show bonus item.
 */
class ShowViewHolder implements OnBonusItemsChangedListener {
  private static final String LOG_TAG = ShowViewHolder.class.getSimpleName();
  private final ViggleImageViewLayout featuredShowImage;
  private final SelectableFontTextView featuredShowTitle;
  private final TextView featuredShowBroadCastInfo;
  private final TextView featuredShowBonusExpiryInfo;
  private final ViggleImageViewLayout featuredShowCustomReminderButton;
  private final ViggleButton featuredShowAction;
  private final ViggleClickableLinearLayout featuredShowBadges;
  private final AppCompatImageView featuredShowCheckedInOverlayImage;
  /**
   * Held weakly and may be null when no parent fragment was given; every reader must check both
   * the reference and its target before loading images.
   */
  private final PerkWeakReference<Fragment> mFragmentRef;


  /**
   * The keeping track of the positions for which we have already shown the Custom Reminder button.
   */
  private Set<Integer> mCustomReminderShownTrackedPositions = null;

  /**
   * Constructor.
   *
   * @param parentFragment The parent fragment.
   * @param cardView       The card view container to display the item.
   * @param adapter        The adapter that will supply data to this view holder.
   */
  ShowViewHolder(@Nullable Fragment parentFragment, @NonNull ViggleCardView cardView, @NonNull BonusItemsAdapter adapter) {

    // A null parent leaves mFragmentRef null rather than wrapping null, so callers test the
    // reference itself first.
    if (null != parentFragment) {
      mFragmentRef = new PerkWeakReference<>(parentFragment);
    } else {
      mFragmentRef = null;
    }

    featuredShowImage = (ViggleImageViewLayout) cardView.findViewById(R.id.featured_show_image);
    featuredShowTitle = (SelectableFontTextView) cardView.findViewById(R.id.featured_show_title);
    featuredShowBroadCastInfo = (TextView) cardView.findViewById(R.id.featured_show_broadcast_info);
    featuredShowBonusExpiryInfo = (TextView) cardView.findViewById(R.id.featured_show_bonus_expires_info);
    featuredShowCustomReminderButton = (ViggleImageViewLayout) cardView.findViewById(R.id.featured_show_custom_reminder_button);
    featuredShowAction = (ViggleButton) cardView.findViewById(R.id.featured_show_action);
    featuredShowBadges = (ViggleClickableLinearLayout) cardView.findViewById(R.id.featured_show_badges);
    featuredShowCheckedInOverlayImage = (AppCompatImageView) cardView.findViewById(R.id.featured_show_checked_in_overlay_image);

    // Listeners are attached once here and reused across binds; the per-bind item and position
    // reach the views as tag data added in the populate methods.
    featuredShowAction.setOnClickListener(new ActionButtonClickListener(adapter, this));
    featuredShowAction.setAdditionEventParametersCallback(new ActionButtonEventParametersCallback());

    featuredShowCustomReminderButton.setOnClickListener(new CustomReminderButtonClickListener());
    featuredShowCustomReminderButton.setAdditionEventParametersCallback(new CustomReminderButtonEventParametersCallback());

    featuredShowBadges.setOnClickListener(new OnBadgeItemClickListener());

    featuredShowBadges.setAdditionEventParametersCallback(new BadgesEventParametersCallback());

    // Registering lets onBonusItemsChanged drop the per-position reminder tracking whenever the
    // adapter's data changes.
    adapter.addOnBonusItemsChangedListener(this);
  }

  /**
   * Populates a featured show bonus item into its appropriate location in the view hierarchy.
   *
   * @param item     The bonus item to add to the Featured Show item view.
   * @param position The position within the adapter of this item.
   */
  void populateFeaturedShowItem(@NonNull BonusItem item, int position) {
    Fragment fragment = null;
    if (null != mFragmentRef) {
      fragment = mFragmentRef.get();
    }

    // Without a live fragment no image is loaded, and the image is reset so a recycled card does
    // not keep the previous item's picture.
    String showImageUrl = item.getShowImageUrl();
    if (!TextUtils.isEmpty(showImageUrl) && null != fragment) {
      featuredShowImage.setImageUrl(fragment, showImageUrl);
    } else {
      featuredShowImage.resetImage();
    }

    populateShowTitle(item);
    populateShowBadges(item, position);
    // Must run before the action button logic below: when it returns true it has already hidden
    // the action button, and the result keeps that button hidden.
    boolean isCustomReminder = populateCustomReminderButton(item, position);

    BonusInfo bonusInfo = item.getBonusInfo();
    if (null == bonusInfo) {
      featuredShowBonusExpiryInfo.setVisibility(View.GONE);
    } else {
      BonusItemsController.INSTANCE.populateShowBonusExpiryInfo(bonusInfo, featuredShowBonusExpiryInfo);
    }

    String episodeId = item.getEpisodeId();
    BroadcastDetails broadcastDetails = item.getNextBroadcast();

    // The broadcast row, action button and checked-in overlay need both an episode id and a next
    // broadcast; otherwise all three are hidden so a recycled card shows nothing stale.
    if (!TextUtils.isEmpty(episodeId) && broadcastDetails != null) {
      Date startBroadCastDate = broadcastDetails.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
      Date endBroadCastDate = broadcastDetails.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);

      populateShowBroadcastInfo(item, startBroadCastDate);
      // Hidden first; populateActionButton makes it visible again only for a running show the user
      // is checked into.
      featuredShowCheckedInOverlayImage.setVisibility(View.GONE);

      if (!isCustomReminder) {
        // A missing end time is treated like an aired show and hides the action.
        if (null == endBroadCastDate || ShowsController.INSTANCE.hasShowAiredAlready(endBroadCastDate)) {
          featuredShowAction.setVisibility(View.GONE);
        } else {
          featuredShowAction.setVisibility(View.VISIBLE);
          populateActionButton(item, position, episodeId, startBroadCastDate, endBroadCastDate);
        }
      } else {
        featuredShowAction.setVisibility(View.GONE);
      }
    } else {
      featuredShowBroadCastInfo.setVisibility(View.GONE);
      featuredShowAction.setVisibility(View.GONE);
      featuredShowCheckedInOverlayImage.setVisibility(View.GONE);
    }
  }

  /**
   * Updates the action button in this view with the correct type of action.
   *
   * @param actionType The action type to display in this view.
   * @param item       The item this action button corresponds to.
   * @param position   The position of this view within the adapter.
   */
  synchronized void updateActionButton(@NonNull ShowActionType actionType, @NonNull BonusItem item, int position) {
    // Clears any loading indicator left from a previous state before the new text, icon and tint
    // are applied.
    featuredShowAction.setLoadingVisibility(false);
    featuredShowAction.setText(actionType.textRes);
    featuredShowAction.setCompoundDrawablesWithIntrinsicBounds(actionType.leftDrawableRes, 0, 0, 0);
    int actionButtonColor = actionType.backgroundTintRes;
    ViewCompat.setBackgroundTintList(featuredShowAction, AppCompatResources.getColorStateList(featuredShowAction.getContext(), actionButtonColor));

    // The checked-in state is final, so the button is disabled and receives no new tag data; every
    // other state stays clickable with fresh tag data.
    if (ShowActionType.ACTION_CHECKED_IN == actionType) {
      featuredShowAction.setEnabled(false);
    } else {
      featuredShowAction.setEnabled(true);
      BonusItemViewUtil.appendActionButtonTagData(featuredShowAction, item, actionType, position);
    }
  }

  @UiThread
  @Override
  public void onBonusItemsChanged() {
    // Dropping the set lets the "custom reminder shown" event fire again for each position once
    // the data set has changed.
    if (null != mCustomReminderShownTrackedPositions) {
      mCustomReminderShownTrackedPositions.clear();
      mCustomReminderShownTrackedPositions = null;
    }
  }

  /**
   * Populates the action button based on the (check-in state of the show episode).
   *
   * @param item            The bonus item the action button corresponds to.
   * @param position        The position of this item within the adapter.
   * @param episodeId       The episode id of the show item.
   * @param startBroadCast  The beginning date/time of the show broadcast.
   * @param endBroadcastDate The end date/time of the show broadcast.
   */
  private void populateActionButton(@NonNull BonusItem item, int position, @NonNull String episodeId,
                                    @Nullable Date startBroadCast, @Nullable Date endBroadcastDate) {
    // A missing start time never counts as running, so the item falls through to the reminder
    // states.
    if (null != startBroadCast && ShowsController.INSTANCE.isShowRunningCurrently(startBroadCast, endBroadcastDate)) {
      ShowCheckinController showCheckinController = ShowCheckinController.INSTANCE;
      final boolean isCheckedIn = showCheckinController.isCheckedIntoShow(featuredShowAction.getContext(), episodeId);

      if (isCheckedIn) {
        updateActionButton(ShowActionType.ACTION_CHECKED_IN, item, position);
        featuredShowCheckedInOverlayImage.setVisibility(View.VISIBLE);
      } else {
        updateActionButton(ShowActionType.ACTION_CHECK_IN, item, position);
      }
    } else {
      ReminderManager reminderManager = ReminderManager.INSTANCE;
      if (reminderManager.isReminderSet(featuredShowAction.getContext(), episodeId)) {
        updateActionButton(ShowActionType.ACTION_REMINDER_SET, item, position);
      } else {
        updateActionButton(ShowActionType.ACTION_SET_REMINDER, item, position);
      }
    }
  }

  /**
   * Populates the row for the show custom reminder.
   *
   * @param item     The item this row corresponds to.
   * @param position The position of this item within the adapter.
   * @return Whether the custom reminder button is shown.
   */
  private boolean populateCustomReminderButton(@NonNull BonusItem item, int position) {
    // Missing reminder details are logged as an error, unlike the ordinary "no custom reminder"
    // case below.
    ReminderDetails reminderDetails = item.getReminderDetails();
    if (null == reminderDetails) {
      ViggleLog.e(LOG_TAG, "Reminder details are not available for the show item");
      featuredShowCustomReminderButton.setVisibility(View.GONE);
      return false;
    }

    String reminderImageUrl = reminderDetails.getCustomImage();
    String reminderUrl = reminderDetails.getCustomUrl();

    // Both values empty is the normal no-custom-reminder case and is not logged; only one of them
    // missing, or a lost fragment, is logged as an error.
    if (TextUtils.isEmpty(reminderImageUrl) && TextUtils.isEmpty(reminderUrl)) {
      featuredShowCustomReminderButton.setVisibility(View.GONE);
      return false;
    }

    Fragment fragment = null;
    if (null != mFragmentRef) {
      fragment = mFragmentRef.get();
    }

    if (TextUtils.isEmpty(reminderImageUrl) || TextUtils.isEmpty(reminderUrl) || null == fragment) {
      ViggleLog.logError(LOG_TAG, "Valid reminder details are not available for the show item." +
          " Custom image: " + reminderImageUrl + "\tCustom URL: " + reminderUrl);
      featuredShowCustomReminderButton.setVisibility(View.GONE);
      return false;
    }

    featuredShowCustomReminderButton.setImageUrl(fragment, reminderImageUrl);
    featuredShowCustomReminderButton.setVisibility(View.VISIBLE);
    // A custom reminder replaces the standard action button on the card.
    featuredShowAction.setVisibility(View.GONE);

    // Attached before tracking, since tracking builds its event parameters from this button view.
    BonusItemViewUtil.appendTagData(featuredShowCustomReminderButton, item, position);

    // track the show of the custom reminder button for this bonus item
    trackCustomReminderButtonShown(position);

    return true;
  }

  /**
   * Populates the row for the show badges.
   *
   * @param item     The item this row corresponds to.
   * @param position The position of this item within the adapter.
   */
  private void populateShowBadges(@NonNull BonusItem item, int position) {
    List<Badge> badgeList = item.getBadges();
    if (badgeList != null && !badgeList.isEmpty()) {
      featuredShowBadges.setVisibility(View.VISIBLE);

      // The badge row is reused across binds, so old badge views are removed before new ones are
      // added. If updateBadges finds no fragment, the row stays visible but empty.
      featuredShowBadges.removeAllViews();
      updateBadges(item, position, badgeList);
    } else {
      featuredShowBadges.setVisibility(View.GONE);
    }
  }

  /**
   * Populates the row for the show broadcast information.
   *
   * @param item        The item this row corresponds to.
   * @param broadcastDate The date and time of the show broadcast.
   */
  private void populateShowBroadcastInfo(@NonNull BonusItem item, @Nullable Date broadcastDate) {
    Network network = null;
    // No network leaves the channel name null in the display string.
    if (null != item.getNextBroadcast()) {
      network = item.getNextBroadcast().getNetworkDetails();
    }
    String broadCastDate = DateTimeUtil.getDisplayDateTimeString(broadcastDate, network != null ? network.getChannelName() : null, GeneralUtils.BroadcastFormatEnum.LONG);

    // An empty display string hides the row instead of showing a blank line.
    if (!TextUtils.isEmpty(broadCastDate)) {
      featuredShowBroadCastInfo.setVisibility(View.VISIBLE);
      featuredShowBroadCastInfo.setText(broadCastDate);
    } else {
      featuredShowBroadCastInfo.setVisibility(View.GONE);
    }
  }

  /**
   * Populates the row for the show episode title.
   *
   * @param item The item this row corresponds to.
   */
  private void populateShowTitle(@NonNull BonusItem item) {
    // we always show the show title along with episode title - if show title missing but episode title provided, we show the episode title
    String showTitle;

    boolean isShowTitleEmpty = TextUtils.isEmpty(item.getShowTitle());
    boolean isEpisodeTitleEmpty = TextUtils.isEmpty(item.getEpisodeTitle());

    if (!isShowTitleEmpty && !isEpisodeTitleEmpty) {
      // For example, show "News" and episode "Part 1" give "News: Part 1".
      showTitle = item.getShowTitle() + ": " + item.getEpisodeTitle();
    } else if (!isShowTitleEmpty) {
      showTitle = item.getShowTitle();
    } else {
      showTitle = item.getEpisodeTitle();
    }

    if (TextUtils.isEmpty(showTitle)) {
      // INVISIBLE rather than GONE keeps the title's space so the card layout does not shift.
      featuredShowTitle.setVisibility(View.INVISIBLE);
    } else {
      featuredShowTitle.setVisibility(View.VISIBLE);
      featuredShowTitle.setText(showTitle);
    }
  }


  /**
   * Tracks that the custom reminder button was shown for the bonus item at the given position,
   * once per position.
   *
   * @param position The position of the given bonus item.
   */
  private void trackCustomReminderButtonShown(int position) {
    // Created lazily; it is null again after every onBonusItemsChanged.
    if (mCustomReminderShownTrackedPositions == null) {
      mCustomReminderShownTrackedPositions = new HashSet<>();
    }

    // if the custom reminder view for the given item was already shown we dont need to track it again
    if (mCustomReminderShownTrackedPositions.contains(position)) {
      return;
    }

    Context context = featuredShowAction.getContext();
    AnalyticsManager.getInstance(context).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CUSTOM_REMINDER_SHOWN,
        new CustomReminderButtonEventParametersCallback().getAdditionalEventParameters(featuredShowCustomReminderButton), context);

    // Recorded only after the event is sent, so each position fires once until the items change.
    mCustomReminderShownTrackedPositions.add(position);

  }

  /**
   * Updates the badges for a show item
   *
   * @param item      The item corresponding to the badge images.
   * @param position  The position at this item within the adapter.
   * @param badgeList The badge list to update the view.
   */
  private void updateBadges(@NonNull BonusItem item, int position, @NonNull List<Badge> badgeList) {
    Fragment fragment = null;
    if (null != mFragmentRef) {
      fragment = mFragmentRef.get();
    }
    if (null == fragment) {
      PerkLogger.logError(LOG_TAG, "Fragment is not valid while updating badges.");
      return;
    }

    final Context context = featuredShowBadges.getContext();

    // at most three badges are shown
    for (int i = 0; i < badgeList.size() && i < 3; ++i) {
      Badge badge = badgeList.get(i);
      // Null badges and badges without an image URL are skipped but still use up one of the three
      // slots; for [null, a, b, c] only a and b are shown.
      if (badge != null && !TextUtils.isEmpty(badge.getBadgeImageUrl())) {
        // Inflated with the parent but not attached, so the record gets the row's layout params
        // and is then added explicitly.
        AppCompatImageView badgeView = (AppCompatImageView) LayoutInflater.from(context).inflate(R.layout.featured_show_badges_record, featuredShowBadges, false);
        featuredShowBadges.addView(badgeView);
        ImageUtil.INSTANCE.loadImage(fragment, badgeView, badge.getBadgeImageUrl());
      }
    }

    // Tag data is attached even when no badge view was added.
    BonusItemViewUtil.appendTagData(featuredShowBadges, item, position);
  }

  /**
   * A click listener for opening the "Badge Points" webview.
   */
  private static class OnBadgeItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      Context context = v.getContext();

      // The URL is read at click time, so it always reflects the current settings.
      String url = SettingsController.INSTANCE.getViggleSettings().getBadgePointsUrl();

      Intent intent = new Intent(context, ViggleWebViewActivity.class);
      intent.putExtra("page_url", url);
      intent.putExtra("page_title", context.getString(R.string.perk_offers_label));
      // Asks the web view activity not to follow links out of the badge points page.
      intent.putExtra("no_link_out", true);
      context.startActivity(intent);
    }
  }
}
