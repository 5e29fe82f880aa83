/* Stand-in for the host platform's paths: the app.root and app.name settings. */
package com.runqianapp.schedule.utils;

public class PathUtils {
    /** The web app's folder. */
    public static String getAppPhyPath() {
        return System.getProperty("app.root", ".");
    }

    /** The web app's context path. */
    public static String getAppName() {
        return System.getProperty("app.name", "");
    }
}
