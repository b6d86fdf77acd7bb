/*
 * Reaches the map screen the way a user does. The mode screen is opened, its deathmatch cell is
 * tapped through SelectMultiplayerModeActivityTest.tap, and the intent that tap started becomes
 * the map screen's intent. The test then checks the loaded grid, waits for a thumbnail and taps a
 * map.
 */
package com.melraren.fireteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMapActivityTest {
    /**
     * Text of the TextView with this id inside one grid cell.
     */
    static String label(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void mapsFittingTheModeAreListedAndATapStartsTheGame() throws Exception {
        Activity modes = Robolectric.buildActivity(SelectMultiplayerModeActivity.class).setup().visible().get();
        Intent deathmatch = SelectMultiplayerModeActivityTest.tap(modes, 1);
        Activity activity = Robolectric.buildActivity(SelectMapActivity.class, deathmatch).setup().visible().get();

        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarMaps).getVisibility());
        assertTrue(grid.isEnabled());
        // Deathmatch keeps the maps without flags: not "two_bases".
        assertEquals(2, grid.getChildCount());
        assertEquals("Duel", label(grid.getChildAt(0), R.id.grid_item_label_top));
        assertEquals("Up to 2 players.", label(grid.getChildAt(0), R.id.grid_item_label_bottom));
        assertEquals("Crossroads", label(grid.getChildAt(1), R.id.grid_item_label_top));
        assertEquals("Up to 4 players.", label(grid.getChildAt(1), R.id.grid_item_label_bottom));

        ImageView thumbnail = (ImageView) grid.getChildAt(1).findViewById(R.id.grid_item_image);
        // The thumbnail arrives from another thread. The loop polls up to 100 times at 20 ms,
        // about two seconds, idling the main looper each time so a posted result is applied.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());

        // Position 1 is Crossroads, so the game starts with map crossroads and deathmatch's mode
        // 0.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("crossroads", game.getStringExtra("map"));
        assertEquals(0, game.getIntExtra("gameMode", -1));
    }
}
