/*
 * Feeds HomeScreenController's result builder all six home feed answers in an order unlike the
 * feed's own, then reads the items back through the controller's listener. The builder and the
 * controller share state, since items written through the builder are read from
 * HomeScreenController.INSTANCE. For that reason clearFeed empties that singleton after each test.
 */
package com.cydalor.viggle.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.carousel.CarouselItem;
import com.cydalor.viggle.model.perk.rewards.RewardCategory;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed keeps its order (carousel, What's New with trending shows, bonus shows, hero
 * announcement, rewards) whatever order the six answers arrive in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedOrderTest {

    private static final Gson GSON = new Gson();

    @After
    public void clearFeed() {
        HomeScreenController.INSTANCE.clearData();
    }

    @Test
    public void whatsNewArrivingBeforeTrendingShowsTakesTheTrendingRowsPlace() {
        // Arrival order here is bonus shows, What's New, carousel, trending, hero announcement,
        // rewards, so What's New comes before the trending shows it is placed with.
        ResultBuilder feed = new ResultBuilder();
        feed.onBonusShowsAPIResultAvailable(new ArrayList<>(Arrays.asList(
                GSON.fromJson("{\"id\":\"EP2\",\"type\":\"show\",\"title\":\"Kitchen Duel\"}", BonusItem.class))));
        feed.onWhatsNewAnnouncementAPIResultAvailable(
                new TrendingShowsHomeScreenItem.TrendingShow("https://images.example/w.png", "What's new", "https://rewards.example/w"));
        feed.onCarouselAPIResultAvailable(Arrays.asList(
                GSON.fromJson("{\"image\":\"https://images.example/c.png\",\"destination\":\"https://rewards.example/c\"}", CarouselItem.class)));
        feed.onTrendingShowsAPIResultAvailable(new ArrayList<>(Arrays.asList(
                new TrendingShowsHomeScreenItem.TrendingShow("https://images.example/t.png", "Harbor Lights", "perk://viggle/show?tms_id=EP1"))));
        feed.onHeroOptionalAnnouncementAPIResultAvailable(GSON.fromJson(
                "{\"announcements\":{\"announcement_type\":\"Hero_Optional\",\"default_image\":\"https://images.example/h.png\"}}", Announcement.class));
        feed.onRewardsAPIResultAvailable(Arrays.asList(
                GSON.fromJson("{\"uuid\":\"RW-0001\",\"title\":\"$5 coffee card\"}", RewardCategory.class)));

        List<HomeScreenItem> items = new ArrayList<>();
        // The listener copies the items into the list so the assertions can read them after the
        // call.
        HomeScreenController.INSTANCE.getHomeScreenItems(RuntimeEnvironment.getApplication(), false,
                (homeScreenItems, fromCache) -> items.addAll(homeScreenItems));

        // Six answers give five items because What's New joins the trending row instead of
        // standing alone.
        assertEquals(5, items.size());
        assertTrue(items.get(0) instanceof CarouselHomeScreenItem);
        TrendingShowsHomeScreenItem trending = (TrendingShowsHomeScreenItem) items.get(1);
        // What's New leads the trending row, ahead of the trending show that arrived after it.
        assertEquals("What's new", trending.trendingShows.get(0).showTitle);
        assertEquals("Harbor Lights", trending.trendingShows.get(1).showTitle);
        assertTrue(items.get(2) instanceof BonusShowsHomeScreenItem);
        assertTrue(items.get(3) instanceof AnnouncementHomeScreenItem);
        assertTrue(items.get(4) instanceof RewardsHomeScreenItem);
    }
}
