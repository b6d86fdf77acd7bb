/*
 * Narrows a JSON array of map objects to those that suit a game mode, optionally keeping only maps
 * marked free. enumerateField walks each map's "field" grid row by row and hands every cell to a
 * callback that can stop the walk. The callbacks count cells in 300..399 into the shared
 * spawnsCount field and clear dontHaveFlags on a cell in 400..499. Both fields are reset per map,
 * so one instance must not run two scans at once.
 */
package com.melraren.fireteam;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MapsFilter {
    private interface FieldEnumeratorCallback {
        boolean callback(int x, int y, int value);
    }

    /**
     * Written by the callbacks; after any scan they hold the values for the last map visited.
     */
    public int spawnsCount = 0;
    public boolean dontHaveFlags = true;

    public JSONArray filterMaps(JSONArray maps, int gameMode, boolean excludeNotBought) {
        // Checks the full input before freeMapsOnly drops anything, so unbought maps are validated
        // too.
        checkSpawnsCount(maps);

        if (excludeNotBought) {
            maps = freeMapsOnly(maps, true);
        }

        JSONArray mapsFiltered = new JSONArray();
        // Team mode also needs at least 4 spawn cells, flag capture keeps the maps the no-flag
        // test rejects, and any other mode gets the maps unchanged.
        switch (gameMode) {
            case Commons.MODE_DEATHMATCH:
                mapsFiltered = mapsWithoutFlags(maps);
                break;
            case Commons.MODE_TEAM:
                mapsFiltered = mapsWithoutFlags(maps, 4);
                break;
            case Commons.MODE_FLAG_CAPTURE:
                mapsFiltered = mapsWithFlags(maps);
                break;
            default:
                mapsFiltered = maps;
                break;
        }

        return mapsFiltered;
    }

    private void checkSpawnsCount(JSONArray maps) {
        try {
            for (int i = 0; i < maps.length(); i++) {
                JSONObject map = (JSONObject) maps.get(i);
                FieldEnumeratorCallback c = new FieldEnumeratorCallback() {
                    @Override
                    public boolean callback(int x, int y, int val) {
                        if (val >= 300 && val <= 399) {
                            spawnsCount++;
                        }
                        return false;
                    }
                };

                spawnsCount = 0;
                enumerateField(map.getJSONArray("field"), c);
                // A mismatch throws junit's assertion error, an Error that passes through the
                // JSONException handler below rather than being logged.
                Assert.assertTrue("Incorect spawns count for map: " + map.getString("id"),
                                  spawnsCount == map.getInt("spawns_count"));
            }
        } catch (JSONException e) {
            // A malformed map ends the loop, so the maps after it go unchecked.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void enumerateField(JSONArray field, FieldEnumeratorCallback fieldEnumeratorCallback) {
        try {
            for (int y = 0; y < field.length(); y++) {
                JSONArray row = (JSONArray) field.get(y);
                for (int x = 0; x < row.length(); x++) {
                    if (fieldEnumeratorCallback.callback(x, y, row.getInt(x))) {
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public JSONArray freeMapsOnly(JSONArray maps, Boolean freeOrNot) {
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < maps.length(); i++) {
                JSONObject map = (JSONObject) maps.get(i);
                // A missing "free" key counts as false, so passing true keeps only maps that
                // explicitly say "free": true.
                if (map.optBoolean("free", false) == freeOrNot)
                    result.put(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return result;
    }

    private JSONArray mapsWithoutFlags(JSONArray maps, int minSpawns) {
        JSONArray mapsWithoutFlags = new JSONArray();

        try {
            for (int i = 0; i < maps.length(); i++) {
                JSONObject map = (JSONObject) maps.get(i);
                FieldEnumeratorCallback c = new FieldEnumeratorCallback() {
                    @Override
                    public boolean callback(int x, int y, int val) {
                        if (val >= 300 && val <= 399) {
                            spawnsCount++;
                        }

                        if (val >= 400 && val <= 499) {
                            dontHaveFlags = false;
                            // Stopping at the first such cell leaves spawnsCount partial, which
                            // does not matter because the map is rejected.
                            return true;
                        }

                        return false;
                    }
                };

                spawnsCount = 0;
                dontHaveFlags = true;
                enumerateField(map.getJSONArray("field"), c);
                // Example: a map with no 400s cells and 3 spawn cells passes with minSpawns 0 but
                // is dropped when team mode asks for 4.
                if (dontHaveFlags && spawnsCount >= minSpawns)
                    mapsWithoutFlags.put(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return mapsWithoutFlags;
    }

    private JSONArray mapsWithoutFlags(JSONArray maps) {
        return this.mapsWithoutFlags(maps, 0);
    }

    private JSONArray mapsWithFlags(JSONArray maps) {
        ArrayList<JSONObject> mapsWithFlags = new ArrayList<>();
        try {
            mapsWithFlags = Commons.jsonToArray(maps);
            ArrayList<JSONObject> mapsWithoutFlags = Commons.jsonToArray(mapsWithoutFlags(maps));
            // Any map holding a cell in 400..499 counts as a flag map, whatever its spawn count,
            // because the subtracted set is built with minimum 0.
            mapsWithFlags.removeAll(mapsWithoutFlags);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return new JSONArray(mapsWithFlags);
    }
}
