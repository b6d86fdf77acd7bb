/*
 * Checks MapsFilter on small hand-built map lists: which maps each game mode keeps, the free-only
 * switch, and the check that a map's spawns_count agrees with its field.
 */
package com.melraren.fireteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsFilterTest {
    /**
     * Builds a map from an id, a spawns count and the field grid, given as JSON text.
     */
    static JSONObject map(String id, int spawnsCount, String field) throws Exception {
        return new JSONObject().put("id", id).put("spawns_count", spawnsCount).put("field", new JSONArray(field));
    }

    /**
     * Joins the ids in list order with commas; an empty list gives an empty string.
     */
    static String ids(JSONArray maps) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < maps.length(); i++) {
            ids.append(ids.length() > 0 ? "," : "").append(maps.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    @Test
    public void eachModeKeepsTheMapsThatFitIt() throws Exception {
        JSONArray maps = new JSONArray()
                .put(map("small", 2, "[[300, 0], [0, 399]]"))
                .put(map("big", 4, "[[300, 301], [302, 303]]"))
                .put(map("flags", 4, "[[300, 301, 400], [302, 303, 499]]").put("free", true));

        assertEquals("small,big", ids(new MapsFilter().filterMaps(maps, Commons.MODE_DEATHMATCH, false)));
        assertEquals("big", ids(new MapsFilter().filterMaps(maps, Commons.MODE_TEAM, false)));
        assertEquals("flags", ids(new MapsFilter().filterMaps(maps, Commons.MODE_FLAG_CAPTURE, false)));
        // Survival without the free-only switch returns the very array passed in, not a copy.
        assertSame(maps, new MapsFilter().filterMaps(maps, Commons.MODE_SURVIVAL, false));

        // A map without "free" counts as not free.
        assertEquals("flags", ids(new MapsFilter().filterMaps(maps, Commons.MODE_SURVIVAL, true)));
        // freeMapsOnly with false keeps the maps whose free is not true, here the two that lack
        // it.
        assertEquals("small,big", ids(new MapsFilter().freeMapsOnly(maps, false)));
    }

    @Test
    public void aSpawnsCountThatDoesNotMatchTheFieldFails() throws Exception {
        // A count of 3 disagrees with this field, so filtering throws junit's AssertionFailedError
        // naming the map.
        JSONArray maps = new JSONArray().put(map("wrong", 3, "[[300, 0], [0, 300]]"));
        try {
            new MapsFilter().filterMaps(maps, Commons.MODE_DEATHMATCH, false);
            fail();
        } catch (AssertionFailedError expected) {
            assertEquals("Incorect spawns count for map: wrong", expected.getMessage());
        }
    }
}
