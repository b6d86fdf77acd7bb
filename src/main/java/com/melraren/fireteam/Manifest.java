package com.melraren.fireteam;

/**
 * Wrapper class for the Android Manifest
 */
public final class Manifest {

    /**
     * The full permission name is built on the app package name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melraren.fireteam.permission.C2D_MESSAGE";
    }

}
