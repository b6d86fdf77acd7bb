/*
 * Stores and reads the player's name and numeric id in the app's default SharedPreferences, using
 * the empty string and -1 as the "missing" markers. getPlayerProps succeeds only when both values
 * are present. clearPlayerName removes just the name, which lets a later save reuse the stored id.
 */
package com.melraren.fireteam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class PlayerProps
{
    public String name;
    public Integer id;

    private static String NAME_PREFS_KEY = "player-name";
    private static String ID_PREFS_KEY = "player-id";

    public static PlayerProps getPlayerProps(Context context) {
        return PlayerProps.getPlayerProps(context, false);
    }

    public static PlayerProps getPlayerProps(Context context, boolean showError) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String name = settings.getString(NAME_PREFS_KEY, "");
        Integer id = settings.getInt(ID_PREFS_KEY, -1);

        PlayerProps pp = null;
        // Either value missing yields null, e.g. a saved id with a cleared name, so callers must
        // handle null.
        if (!name.isEmpty() && id != -1)
        {
            pp = new PlayerProps();
            pp.name = name;
            pp.id = id;
        }
        else if (showError)
        {
            Toast.makeText(context, "Incorrect player name or id. Please reinstall app.", Toast.LENGTH_LONG).show();
        }

        return pp;
    }

    public static Integer getPlayerId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Integer id = settings.getInt(ID_PREFS_KEY, -1);

        // A stored -1 reads the same as no id at all.
        if (id == -1)
            id = null;

        return id;
    }

    public static void savePlayerProps(String name, Integer id, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PlayerProps.NAME_PREFS_KEY, name);
        // id is unboxed here, so a null id throws NullPointerException; commit writes
        // synchronously.
        editor.putInt(ID_PREFS_KEY, id);
        editor.commit();
    }

    public static void clearPlayerProps(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(PlayerProps.NAME_PREFS_KEY);
        editor.remove(PlayerProps.ID_PREFS_KEY);
        editor.commit();
    }

    public static void clearPlayerName(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(PlayerProps.NAME_PREFS_KEY);
        editor.commit();
    }
}
