/*
 * Stand-in for WebRTC's legacy StatsReport (WebRTC's Android library is not served as a jar): one
 * report of a connection's statistics, an id, a type, a time and named values.
 */
package org.webrtc;

/**
 * Unlike WebRTC's, neither class here overrides toString to list its fields.
 */
public class StatsReport {
    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }
}
