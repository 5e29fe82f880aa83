/* Stand-in for the host platform's logger: one line on stderr. */
package com.runqianapp.common.log;

public class GEZLoggerManager {
    public static final int LOGLEVEL_ERROR = 1;

    public static void log(String tag, int level, String message) {
        System.err.println((level == LOGLEVEL_ERROR ? "ERROR " : "") + tag + ": " + message);
    }
}
