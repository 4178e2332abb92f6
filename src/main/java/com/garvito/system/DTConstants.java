package com.garvito.system;

/**
 * Values shared across the plug-in at run time.
 */
public class DTConstants {
    /**
     * The signed-in user's id; empty until a login sets it.
     */
    public static String USER_ID = "";
}
