/*
 * Checks the mode screen's four cells and where a tap on each of the first two leads; tap() is
 * shared with SelectMapActivityTest.
 */
package com.melraren.fireteam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMultiplayerModeActivityTest {
    /**
     * Clicks the cell at this position and returns the next intent the activity started, or null
     * if none.
     */
    static Intent tap(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void modesAreListedAndEachOpensItsNextScreen() {
        // visible() lays out the grid, so its cells exist as children to count and click.
        Activity activity = Robolectric.buildActivity(SelectMultiplayerModeActivity.class).setup().visible().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        String[] names = {"SURVIVAL", "DEATHMATCH", "FLAG CAPTURE", "TEAM vs TEAM"};
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label_bottom);
            assertEquals(names[i], label.getText().toString());
        }

        // Survival, at position 0, skips the map screen and starts the game with mode 3;
        // deathmatch opens the map screen with mode 0.
        Intent survival = tap(activity, 0);
        assertEquals(LocalGameActivity.class.getName(), survival.getComponent().getClassName());
        assertEquals(3, survival.getIntExtra("gameMode", -1));

        Intent deathmatch = tap(activity, 1);
        assertEquals(SelectMapActivity.class.getName(), deathmatch.getComponent().getClassName());
        assertEquals(0, deathmatch.getIntExtra("gameMode", -1));
    }
}
