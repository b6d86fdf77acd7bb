/*
 * Holds one eagerly created instance, shared through getInstance.
 */
package com.melraren.fireteam;

public class Analytics {
    private static Analytics ourInstance = new Analytics();

    public static Analytics getInstance() {
        return ourInstance;
    }

}
