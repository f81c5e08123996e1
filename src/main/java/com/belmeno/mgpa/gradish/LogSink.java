/*
 * Destination for debug log lines, one string per call.
 */
package com.belmeno.mgpa.gradish;

/**
 * Receives the lines TimzLog writes once a sink is set.
 */
public interface LogSink {
    void debug(String msg);
}
