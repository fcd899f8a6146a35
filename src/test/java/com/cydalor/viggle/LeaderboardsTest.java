package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.activity.LeaderboardActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.model.perk.leaderboard.Fan;
import com.cydalor.viggle.view.ViggleGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The leaderboards job: the hub lists the active leaderboards; one opens with its fans.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void hubListsLeaderboardsAndOneOpensWithItsFans() {
        Backend.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("perk://viggle/leaderboards"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();

        Backend.awaitTimed(() -> {
            ViggleGridView grid = home.findViewById(R.id.leaderboards_vew);
            // The test expects exactly two active leaderboards; the null check covers the time
            // before the hub's layout is inflated.
            return grid != null && grid.getAdapter().getCount() == 2;
        });
        // Drops intents started before the click, so the peek below sees only the one the tile
        // click starts.
        shadowOf(home).clearNextStartedActivities();
        ViggleGridView grid = home.findViewById(R.id.leaderboards_vew);
        // The adapter builds a tile view only so performItemClick has a view for position 0; its
        // last two arguments are the position and id.
        View tile = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(tile, 0, 0);

        Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), opened.getComponent().getClassName());

        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, opened).setup().get();
        ListView fans = board.findViewById(R.id.leaderboard_activity_lv_fans_list);
        Backend.await(() -> fans.getVisibility() == View.VISIBLE);
        assertEquals("Sunday Football fans",
                ((TextView) board.findViewById(R.id.header_ftv_leaderboard_show_title)).getText().toString());
        // The last row is read from the adapter rather than the screen, so no scrolling is needed
        // to reach it.
        Object lastRow = fans.getAdapter().getItem(fans.getAdapter().getCount() - 1);
        assertEquals("couchcoach", ((Fan) lastRow).getName());
    }
}
