/*
 * Robolectric tests drive the show screens end to end against the backend that Backend starts
 * before each test. Sign-in leads to home, home to search, and search to a show page, whose
 * check-in, commercial breaks, favourite button and reminder button are then exercised. Each
 * screen is built from the intent the screen before it started, so each step relies on the one
 * before having fired its intent. Time moves only when the main looper's clock is idled, and that
 * drives the countdown and the modal's fallback. Pop-ups are found by reflection on the platform's
 * window list, and points are read back from the stored user.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cydalor.viggle.activity.SelectTVProviderActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayerActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.receivers.CheckedInShowCompleteReceiver;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.service.ReminderService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The shows jobs: search, TV check-in with its commercial breaks, favourites and reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

    /**
     * Program ids passed as the programId extra: FOOTBALL is the show checked into, and
     * KITCHEN_DUEL is the one favourited and reminded.
     */
    private static final String FOOTBALL = "EP000000030010";
    private static final String KITCHEN_DUEL = "EP000000020003";

    /**
     * Robolectric's application for the running test; system services and the content resolver
     * below come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set only by signInHome, so in tests that never call it the field stays null when closeHome
     * hands it to Backend.close.
     */
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Closes the home screen, so its startup steps that end later find no window to show on. */
    @After
    public void closeHome() {
        Backend.close(homeScreen);
    }

    @Test
    public void searchListsShowsAndOpensShowPage() {
        HomeActivity home = signInHome();
        // clickMenuItem must report the item as handled; the search screen is then built from the
        // intent that home started.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_item_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView results = search(search, "harbor");
        assertEquals(2, results.getAdapter().getCount());
        // The first row's title is read through the adapter's own view for position 0 rather than
        // from the list's laid-out children.
        assertEquals("Harbor Lights: The Storm", ((TextView) results.getAdapter().getView(0, null, results)
                .findViewById(R.id.suggested_show_title)).getText().toString());

        // Clicking row 0 starts the show page, and its title is checked only once it is shown.
        shadowOf(results).performItemClick(0);
        ShowPageActivity show = Robolectric.buildActivity(ShowPageActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().visible().get();
        TextView title = show.findViewById(R.id.show_title);
        Backend.await(title::isShown);
        assertEquals("Harbor Lights", title.getText().toString());
    }

    @Test
    public void searchSuggestionProviderGivesShowsFound() {
        // Only a signed-in user is needed here: the suggestion provider is queried straight
        // through the content resolver, with no screen built.
        Backend.signIn();
        // suggestions sorts the titles, so this order is alphabetical rather than the provider's;
        // a term with no match must give an empty list.
        assertEquals(Arrays.asList("Harbor Lights: The Storm", "Harbor Patrol: Low Tide"), suggestions("harbor"));
        assertEquals(new ArrayList<String>(), suggestions("no such show"));
    }

    @Test
    public void tvCheckinShowsCheckedInShowThenCountdownAndSetsShowEndAlarm() {
        HomeActivity home = signInHome();
        // The floating action button opens search too, and this is the route the check-in starts
        // from.
        home.findViewById(R.id.home_page_fab).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ListView results = search(search, "football");
        idle(Duration.ofSeconds(9)); // the coach bubble over the results goes away
        shadowOf(results).performItemClick(0);
        ActivityController<ShowPageActivity> page = Robolectric.buildActivity(ShowPageActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().visible();
        ShowPageActivity show = page.get();
        // getPoints confirms the TV match, which also starts the check-in preroll that is read
        // next.
        getPoints(show);

        // The preroll of the check-in: the ad stand-ins fill nothing, so no points; the countdown
        // to the next commercial break starts.
        IntentForResult preroll = shadowOf(show).getNextStartedActivityForResult();
        // The page is paused and stopped, as it would be behind the player, so that returnFromAd
        // can bring it back in lifecycle order.
        page.pause().stop();
        CommercialBreakPlayerActivity player = Robolectric.buildActivity(CommercialBreakPlayerActivity.class,
                preroll.intent).setup().get();
        // The player finishes on its own, and its result code and intent go back to the page
        // unchanged.
        Backend.await(player::isFinishing);
        returnFromAd(page, preroll, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(show.findViewById(R.id.countdown_timer_layout).isShown());
        idle(Duration.ofSeconds(5));
        // Five seconds of looper time move the countdown from 01:00 to 00:55, which matches the 61
        // seconds that the breaks test idles to get past it.
        assertEquals("00:55", ((TextView) show.findViewById(R.id.large_timer_text)).getText().toString());

        // The end of the show is an alarm that reaches CheckedInShowCompleteReceiver.
        ScheduledAlarm showEnd = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent end = shadowOf(showEnd.operation).getSavedIntent();
        assertEquals(CheckedInShowCompleteReceiver.class.getName(), end.getComponent().getClassName());
        // Exactly one receiver in the manifest matches the saved intent, so the alarm's broadcast
        // has somewhere to go.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(end, 0).size());
        // The show's end must fall more than an hour ahead, 60 × 60000 ms past the current time.
        assertTrue(showEnd.getTriggerAtMs() > System.currentTimeMillis() + 60 * 60000L);
    }

    @Test
    public void checkinWithoutTVProviderOpensProviderScreenThenChecksIn() {
        Backend.signIn();
        // The stored user goes through Gson as a JSON tree so the tv_provider field under
        // user.viggle can be removed before the user is saved back.
        Gson gson = new Gson();
        JsonObject user = gson.toJsonTree(PerkUserController.INSTANCE.getPerkUser(app)).getAsJsonObject();
        user.getAsJsonObject("user").getAsJsonObject("viggle").remove("tv_provider");
        PerkUserController.INSTANCE.savePerkUser(app, gson.fromJson(user, PerkUser.class));

        ShowPageActivity show = Backend.checkinPage(FOOTBALL).get();
        awaitGetPointsButton();
        // With no provider, confirming the match brings up a modal whose right-hand button starts
        // SelectTVProviderActivity for a result.
        windowView(R.id.btn_action).performClick();
        Backend.await(() -> windowView(R.id.action_modal_action_right_button) != null);
        windowView(R.id.action_modal_action_right_button).performClick();
        IntentForResult providers = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(SelectTVProviderActivity.class.getName(), providers.intent.getComponent().getClassName());

        System.gc(); // as while the provider screen is open; the check-in modal has left the window
        // The provider screen's own result code with a headend id resumes the check-in, which ends
        // with the checked-in image shown on the page.
        shadowOf(show).receiveResult(providers.intent, SelectTVProviderActivity.SELECT_TV_PROVIDER_RESULT_CODE,
                new Intent().putExtra("provider_headend_id", "NY10001-CABLE"));
        View checkedIn = show.findViewById(R.id.show_checkedin_img);
        Backend.await(checkedIn::isShown);
    }

    @Test
    public void commercialBreaksAwardPoints() {
        Backend.signIn();
        ActivityController<ShowPageActivity> page = Backend.checkinPage(FOOTBALL);
        ShowPageActivity show = page.get();
        getPoints(show);
        // Points are read from the stored user, and each total below is counted from this
        // baseline.
        int before = points();

        // The check-in preroll came back with one ad watched: PUT /v2/viggle/program/checkins.
        IntentForResult preroll = shadowOf(show).getNextStartedActivityForResult();
        page.pause().stop();
        // 1024 is the player's no-error code; one preroll ad out of one watched must add 10
        // points.
        returnFromAd(page, preroll, 1024, adsWatched(AdUnit.TV_MATCH_PREROLL, 1, 1));
        Backend.await(() -> points() == before + 10);

        // The countdown ends and starts a break of three ads; all watched: five points each.
        idle(Duration.ofSeconds(61));
        // After 61 s the 60-second countdown has run out, so the page starts a break for the
        // progress-bar ad unit that asks for three ads.
        IntentForResult adBreak = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(AdUnit.SHOW_PAGE_PROGRESS_BAR, adBreak.intent.getSerializableExtra("ad_unit"));
        assertEquals(3, adBreak.intent.getIntExtra("ads_to_play_total", 0));
        page.pause().stop();
        returnFromAd(page, adBreak, 1024, adsWatched(AdUnit.SHOW_PAGE_PROGRESS_BAR, 3, 3));
        // Three ads watched at five points each add 15, which gives before + 25 in all.
        Backend.await(() -> points() == before + 10 + 15);
    }

    @Test
    public void favoriteAndUnfavoriteShow() {
        Backend.signIn();
        // Every showPage call builds a fresh page, so the second and third pages check what was
        // kept from the earlier click, not the same button.
        TextView like = showPage(KITCHEN_DUEL).findViewById(R.id.like_show_btn);
        assertEquals(app.getString(R.string.favorite_btn_text), like.getText().toString());
        like.performClick();
        Backend.await(() -> app.getString(R.string.like_btn_text).equals(like.getText().toString()));

        TextView liked = showPage(KITCHEN_DUEL).findViewById(R.id.like_show_btn);
        assertEquals(app.getString(R.string.like_btn_text), liked.getText().toString());
        liked.performClick();
        Backend.await(() -> app.getString(R.string.favorite_btn_text).equals(liked.getText().toString()));
        // A third fresh page shows the favourite label again, so removing the favourite was kept
        // as well.
        assertEquals(app.getString(R.string.favorite_btn_text),
                ((TextView) showPage(KITCHEN_DUEL).findViewById(R.id.like_show_btn)).getText().toString());
    }

    @Test
    public void reminderSetsAlarmWhoseServicePostsNotification() {
        Backend.signIn();
        TextView remind = showPage(KITCHEN_DUEL).findViewById(R.id.remind_show_btn);
        assertTrue(remind.isShown() && remind.isEnabled());
        remind.performClick();
        // Unlike the favourite label, the reminder label changes at once with no wait, and a fresh
        // page must already show it.
        assertEquals(app.getString(R.string.reminder_added_btn_text), remind.getText().toString());
        assertEquals(app.getString(R.string.reminder_added_btn_text),
                ((TextView) showPage(KITCHEN_DUEL).findViewById(R.id.remind_show_btn)).getText().toString());

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The reminder is an RTC_WAKEUP alarm set in the future, and its operation starts a
        // service rather than sending a broadcast.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isServiceIntent());
        // The service is run directly with the alarm's saved intent instead of letting the alarm
        // fire; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(ReminderService.class, shadowOf(operation).getSavedIntent()).create()
                .startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification must be posted; the assert message carries its full text if the
        // start of it differs.
        assertEquals(1, shadowOf(notifications).size());
        String text = shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString();
        assertTrue(text, text.startsWith("Kitchen Duel starts at "));
    }

    // Helpers

    private HomeActivity signInHome() {
        // The home screen is built from the intent that sign-in started, and its controller is
        // kept for closeHome.
        Intent home = shadowOf(Backend.signIn()).getNextStartedActivity();
        homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup();
        return homeScreen.get();
    }

    /** Types the query into the search field and waits for the list of results. */
    private static ListView search(SearchActivity search, String query) {
        // Idling first runs any main-looper work the new search screen has pending before the
        // query is set.
        idle(Duration.ZERO);
        // Submitting with true fires the query as a search, in the first shown SearchView that
        // find reaches.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        ListView results = search.findViewById(R.id.suggestions_view);
        // A query that matches nothing never meets this condition, since the list must be both
        // shown and non-empty.
        Backend.await(() -> results.isShown() && results.getAdapter().getCount() > 0);
        return results;
    }

    /** The show page as the search opens it. */
    private static ShowPageActivity showPage(String tmsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPageActivity.class)
                .putExtra("programId", tmsId)
                .putExtra("referer", AnalyticsManager.Referrer.SEARCHED_SHOWS);
        ShowPageActivity show = Robolectric.buildActivity(ShowPageActivity.class, intent).setup().visible().get();
        // The page counts as ready once its title is shown.
        Backend.await(() -> show.findViewById(R.id.show_title).isShown());
        return show;
    }

    /**
     * Waits for the check-in modal's button, which the app enables once the sponsor's ad has
     * answered or, failing that, after 30 seconds; the main looper's clock moves on meanwhile.
     */
    private static void awaitGetPointsButton() {
        Backend.await(() -> {
            // Each check moves the looper one second, so the 30-second fallback is reached after
            // about 30 checks even if the ad never answers.
            idle(Duration.ofSeconds(1));
            // windowView returns null until the modal's window exists, which is why it is checked
            // for null before isEnabled.
            return windowView(R.id.btn_action) != null && windowView(R.id.btn_action).isEnabled();
        });
    }

    /** Confirms the TV match on the check-in modal and waits for the checked-in show. */
    private static void getPoints(ShowPageActivity show) {
        awaitGetPointsButton();
        windowView(R.id.btn_action).performClick();
        // The checked-in image is on the show page itself, not in the modal's window, so it is
        // looked up through the activity.
        View checkedIn = show.findViewById(R.id.show_checkedin_img);
        Backend.await(checkedIn::isShown);
    }

    /** The result that the commercial break player gives after the ads it played (1024: no error). */
    private static Intent adsWatched(AdUnit unit, int total, int watched) {
        // watched fills downloaded, started and finished alike; for example,
        // adsWatched(SHOW_PAGE_PROGRESS_BAR, 3, 3) reports all three ads played through.
        return new Intent().putExtra("ad_unit", unit).putExtra("ads_to_play_total", total)
                .putExtra("ads_downloaded", watched).putExtra("ads_started", watched)
                .putExtra("ads_finished", watched);
    }

    /** The show page comes back from the ad player with its result. */
    private static void returnFromAd(ActivityController<ShowPageActivity> page, IntentForResult started,
                                     int resultCode, Intent result) {
        // Restart and start, then the result, then resume: this is the platform's order for an
        // activity that gets a result back, so the result arrives before the page resumes.
        page.restart().start();
        shadowOf(page.get()).receiveResult(started.intent, resultCode, result);
        page.resume();
        // Idling runs what the result and the resume posted to the main looper.
        idle(Duration.ZERO);
    }

    /** The search box's suggestions for this term, once the show search has answered. */
    private List<String> suggestions(String term) {
        // The suggest query path with the selection " ?" and the term as its one argument mimics
        // the query the search box sends.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.cydalor.viggle.search.ShowSearchSuggestionProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{term}, null);
        // A one-element array lets the anonymous observer change a value that the lambda below
        // reads.
        boolean[] changed = {false};
        // The first cursor is read only after the provider signals a change once the show search
        // has answered.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        Backend.await(() -> changed[0]);
        cursor.requery(); // as the search box's adapter does on the change
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        cursor.close();
        // Sorted, so that callers compare against a fixed order whatever order the provider gives.
        Collections.sort(titles);
        return titles;
    }

    private static int points() {
        // The stored user's available points, cast to int; the breaks test compares them with
        // before + 10 and before + 25.
        return (int) PerkUserController.INSTANCE.getPerkUser(RuntimeEnvironment.getApplication()).getAvailablePerkPoints();
    }

    private static void idle(Duration time) {
        // Moves the main looper's clock on by this duration and runs what falls due; Duration.ZERO
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, with children in index order, the first shown view of the type wins; a
        // hidden match is passed over but its children are still searched, and null means none was
        // found.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown view with this id in any window of the app: screens and pop-ups. */
    private static View windowView(int id) {
        try {
            // WindowManagerGlobal is reached by reflection, and its mViews list holds the root of
            // every attached window, pop-ups included, which an activity's findViewById cannot
            // see.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied before the loop, so windows added or removed during the search
            // don't change what is being iterated.
            List<?> roots = new ArrayList<>((List<?>) views.get(instance));
            for (Object root : roots) {
                View found = ((View) root).findViewById(id);
                // The first shown match in window order wins, and a hidden view with the id is
                // skipped.
                if (found != null && found.isShown()) {
                    return found;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
