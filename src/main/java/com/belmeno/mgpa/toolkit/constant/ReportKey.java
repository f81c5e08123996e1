/*
 * Report keys whose codes are borrowed from KogKey, so MAP_ID here and there carry the same
 * number, 24.
 */
package com.belmeno.mgpa.toolkit.constant;

/**
 * Report keys that the game sends like game data; each code is also a KogKey code.
 */
public enum ReportKey {
    MAP_ID(KogKey.MAP_ID.getKey());

    private final int key;

    ReportKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
