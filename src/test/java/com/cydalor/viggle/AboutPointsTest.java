/*
 * Drives the app under Robolectric from sign-in through the home screen's navigation drawer to the
 * points screen, then reads the text its list shows. Backend.start() runs before each test. Each
 * next screen is built from the intent that the previous activity's shadow records as started, so
 * it gets the extras it would get at a real launch.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.activity.AboutPerkPointsActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.view.navigation.ViggleNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The about Perk points job: the drawer's item opens the screen, which lists its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPointsTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /**
     * Gathers the text of every TextView under view, depth first in child order, so positions in
     * the list follow the layout's order; views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The very tall screen qualifier lets the RecyclerView lay out all its rows at once, since it
     * only creates children for rows that fit; the count of eight checked below depends on it.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void drawerItemOpensAboutScreenWithItsSections() {
        // Reuses the intent that sign-in started toward the home screen instead of building one by
        // hand.
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        ViggleNavigationView drawer = home.findViewById(R.id.navigation_drawer_view);
        // Fires the drawer item as a menu action, the same handler a tap reaches, without the
        // drawer having to be open.
        drawer.getMenu().performIdentifierAction(R.id.menu_item_about_perk_points, 0);
        Intent aboutIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutPerkPointsActivity.class.getName(), aboutIntent.getComponent().getClassName());

        AboutPerkPointsActivity about = Robolectric.buildActivity(AboutPerkPointsActivity.class, aboutIntent).setup().get();
        RecyclerView sections = about.findViewById(R.id.about_perk_points_categories_view);
        List<String> texts = new ArrayList<>();
        collectTexts(sections, texts);
        // Texts are indexed across all rows' text views, so index 3 and the last entry depend on
        // how many text views each row holds.
        assertEquals(8, sections.getChildCount());
        assertEquals(about.getString(R.string.about_perk_points_perk_points_title), texts.get(0));
        assertEquals(about.getString(R.string.about_perk_points_how_to_earn_perk_points), texts.get(3));
        assertEquals(about.getString(R.string.about_perk_points_get_more_perk_apps), texts.get(texts.size() - 1));
    }
}
