/*
 * Stand-in for Crosswalk's preferences; Crosswalk, a web runtime, is not rebuilt here, so the
 * values set take no effect.
 */
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";

    /**
     * Does nothing here, though Crosswalk applies the given preference to its web views.
     */
    public static void setValue(String key, boolean enabled) {
    }
}
