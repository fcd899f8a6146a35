/*
 * Signs the demo user in, builds the home screen from the intent sign-in started, switches to the
 * Bonus Shows tab and waits until its recycler has bound cards. Cards are told apart by title: on
 * the Kitchen Duel card the action button toggles a reminder alarm on and off in AlarmManager. On
 * the other card the action is gone and a sponsor reminder button opens a web intent instead.
 * Backend.start() in @Before gives the server fresh state and signs out any earlier user.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Bonus Shows tab of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusShowsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void bonusShowsTabListsCardsWhoseButtonsWork() {
        Intent start = shadowOf(Backend.signIn()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().visible().get();
        home.findViewById(R.id.navigation_nav_item_bonus_shows).performClick();
        // The tab's view is null until its fragment is attached, so the null check must come
        // before the cast and child count.
        Backend.await(() -> home.findViewById(R.id.bonus_items_view) != null
                && ((RecyclerView) home.findViewById(R.id.bonus_items_view)).getChildCount() > 0);
        RecyclerView cards = home.findViewById(R.id.bonus_items_view);

        // Rows without a title view are skipped; any titled card not starting with "Kitchen Duel"
        // becomes nightDesk, so the later title assertion is what pins exactly those two cards in
        // that order.
        List<String> titles = new ArrayList<>();
        View kitchenDuel = null;
        View nightDesk = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.featured_show_title);
            if (title != null) {
                titles.add(title.getText().toString());
                if (title.getText().toString().startsWith("Kitchen Duel")) {
                    kitchenDuel = cards.getChildAt(i);
                } else {
                    nightDesk = cards.getChildAt(i);
                }
            }
        }
        assertEquals(Arrays.asList("Kitchen Duel: Pasta Night", "Night Desk: Guest Night"), titles);

        TextView action = kitchenDuel.findViewById(R.id.featured_show_action);
        assertEquals(app.getString(R.string.set_a_reminder), action.getText().toString());
        // The first click sets the reminder at once: label and alarm are checked with no looper
        // idle in between.
        action.performClick();
        assertEquals(app.getString(R.string.reminder_set), action.getText().toString());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The second click cancels the reminder; the main looper is idled before the label and the
        // alarm queue are checked again.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.set_a_reminder), action.getText().toString());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // A card with a sponsor's reminder shows its button instead, which opens the sponsor's page.
        assertEquals(View.GONE, nightDesk.findViewById(R.id.featured_show_action).getVisibility());
        nightDesk.findViewById(R.id.featured_show_custom_reminder_button).performClick();
        // getNextStartedActivity takes the ACTION_VIEW intent off the home activity's queue of
        // started screens.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shows.example/night-desk/reminder", page.getDataString());
    }
}
