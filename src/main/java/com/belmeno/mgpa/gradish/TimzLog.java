/*
 * Formats a message, prefixes it with "TIMZ: ", and sends it to an optional static sink, or to
 * standard output when no sink is set.
 */
package com.belmeno.mgpa.gradish;

public abstract class TimzLog {

    /**
     * Shared by all callers; null until setSink is called, and setting null sends output back to
     * stdout.
     */
    private static LogSink sink;

    public static void setSink(LogSink s) {
        TimzLog.sink = s;
    }
    public static void log(String fmt, Object... args) {
        // Formatting happens before the sink check, so a bad format string throws no matter where
        // output goes.
        String formattedMsg = String.format(fmt, args);
        if (sink != null) {
            sink.debug(String.format("%s: %s", "TIMZ", formattedMsg));
        } else {
            System.out.println(String.format("%s: %s", "TIMZ", formattedMsg));
        }
    }
}
