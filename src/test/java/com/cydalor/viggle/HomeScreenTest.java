package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.home.TrendingShowsHomeScreenItem;
import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.rewards.RewardCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The home screen after sign-in: its feed and the modals of its startup chain.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        Backend.start();
    }

    @After
    public void closeHome() {
        Backend.close(home);
    }

    /** Signs in and opens the screen that sign-in opens. */
    private HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(Backend.signIn()).getNextStartedActivity()).setup();
        return home.get();
    }

    @Test
    @Config(qualifiers = "w2000dp-h3000dp")
    public void feedShowsCarouselAnnouncementsTrendingBonusShowsAndRewards() {
        HomeActivity activity = openHome();
        RecyclerView feed = activity.findViewById(R.id.itemsView);
        Backend.await(() -> feed.getChildCount() == 5);

        ViewPager carousel = (ViewPager) ((ViewGroup) feed.getChildAt(0)).getChildAt(0);
        assertEquals(2, carousel.getAdapter().getCount());

        List<String> trending = new ArrayList<>();
        for (Map<?, ?> tag : cardTags(feed.getChildAt(1))) {
            trending.add(((TrendingShowsHomeScreenItem.TrendingShow) tag.get("trending_show")).showTitle);
        }
        assertEquals(Arrays.asList("What's new", "Sunday Football", "Harbor Lights", "Kitchen Duel"), trending);
        // A trending show opens its show page through the app's own perk://viggle link.
        ((ViewGroup) ((ViewGroup) feed.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals("perk://viggle/show?tms_id=SH00000003", show.getDataString());
        assertEquals(activity.getPackageName(), show.getPackage());

        List<String> bonus = new ArrayList<>();
        for (Map<?, ?> tag : cardTags(feed.getChildAt(2))) {
            bonus.add(((BonusItem) tag.get("bonus_show_detail")).getShowTitle());
        }
        assertEquals(Arrays.asList("Kitchen Duel", "Night Desk"), bonus);

        assertEquals("Double points weekend", ((Announcement) feed.getChildAt(3).getTag()).getTitle());

        // The demo user has 250 points, fewer than 350: the featured rewards.
        List<String> rewards = new ArrayList<>();
        for (Map<?, ?> tag : cardTags(feed.getChildAt(4))) {
            rewards.add(((RewardCategory) tag.get("reward_detail")).getRewardTitle());
        }
        assertEquals(Arrays.asList("$5 coffee card", "Movie ticket", "Sweepstakes entry"), rewards);
    }

    @Test
    public void homeOpensAfterSignInEvenWhenMemoryIsCollectedMeanwhile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(Backend.EMAIL);
        ((EditText) login.findViewById(R.id.activity_login_et_password)).setText(Backend.PASSWORD);
        login.findViewById(R.id.activity_login_button).performClick();
        // The requests' listeners must outlive garbage collections while the answers are on their way.
        Backend.await(() -> {
            System.gc();
            return shadowOf(login).peekNextStartedActivity() != null;
        });
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupChainShowsEachModalThatAppliesInTurn() {
        HomeActivity activity = openHome();

        View exchange = awaitModal(R.id.exchange_modal_exchange_now);
        assertEquals("12000", ((TextView) exchange.getRootView().findViewById(R.id.exchange_modal_total_points_text)).getText().toString());
        exchange.getRootView().findViewById(R.id.notification_X_button).performClick();

        // The demo user has a gender and a birth date, so no user-info dialog: the promotion next.
        View promotion = awaitModal(R.id.txt_title);
        assertEquals("Viggle TV", ((TextView) promotion).getText().toString());
        assertEquals("Watch, check in and collect points.",
                ((TextView) promotion.getRootView().findViewById(R.id.txt_description)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog") == null);
        promotion.getRootView().findViewById(R.id.btn_close).performClick();

        // No Facebook like dialog before five check-ins; the InMarket location prompt ends the chain.
        View prompt = awaitModal(R.id.action_modal_title);
        assertEquals(activity.getString(R.string.inmarket_permission_title), ((TextView) prompt).getText().toString());
    }

    /**
     * Lets the app run, its clock too, until the shown modal holds a view with this id.
     */
    private static View awaitModal(int id) {
        Backend.awaitTimed(() -> Backend.popupView(id) != null);
        return Backend.popupView(id);
    }

    /** The tags of the cards in a row of the feed, in order. */
    private static List<Map<?, ?>> cardTags(View row) {
        RecyclerView cards = (RecyclerView) ((ViewGroup) row).getChildAt(0);
        List<Map<?, ?>> tags = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).getTag() instanceof Map) {
                tags.add((Map<?, ?>) cards.getChildAt(i).getTag());
            }
        }
        return tags;
    }
}
