/*
 * Shared constants, namely the log tag and integer game-mode codes, plus helpers that detect a
 * television UI mode and copy a JSON array into a list.
 */
package com.melraren.fireteam;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;

import org.json.JSONArray;

public class Commons {
    public static final String TAG="FireTeam";
    /**
     * The mode codes run 0 to 3, and each must stay distinct.
     */
    public static final int MODE_DEATHMATCH=0;
    public static final int MODE_TEAM=1;
    public static final int MODE_FLAG_CAPTURE=2;
    public static final int MODE_SURVIVAL = 3;

    public static boolean isTV(Context mContext)
    {
        UiModeManager uiModeManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }

    /**
     * Copies the elements in index order without converting nested arrays or objects; an empty
     * array gives an empty list, and any JSONException from get reaches the caller.
     */
    public static ArrayList jsonToArray(JSONArray jarray) throws Exception {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jarray.length(); i++) {
            Object value = jarray.get(i);
            list.add(value);
        }
        return list;
    }
}
