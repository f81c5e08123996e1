/*
 * Numbers the game data keys 1 to 30 in order. getKeyStr turns a code into the map and JSON key,
 * and getByKey turns a received code back into a key.
 */
package com.belmeno.mgpa.toolkit.constant;

/**
 * Game data keys: the int code the game sends, and its decimal string form used as a map and
 * JSON key. FRAME_MISS 6, USERS_COUNT 11, NET_LATENCY 12, RECORDING 13 and ROLE_STATUS 16 are
 * fixed by the keys DataRecorder resets.
 */
public enum KogKey {
    MAIN_VERCODE(1),
    SUB_VERCODE(2),
    OPEN_ID(3),
    SCENE(4),
    FPS(5),
    FRAME_MISS(6),
    FPS_TARGET(7),
    MODEL_LEVEL(8),
    EFFECT_LEVEL(9),
    ROLE_OUTLINE(10),
    USERS_COUNT(11),
    NET_LATENCY(12),
    RECORDING(13),
    THREAD_TID(14),
    LIGHT_THREAD_TID(15),
    ROLE_STATUS(16),
    RESET_THREAD_TID(17),
    CPU_LEVEL(18),
    GPU_LEVEL(19),
    SERVER_IP(20),
    ServerPort(21),
    SocketType(22),
    STRATEGY_CHECK(23),
    MAP_ID(24),
    THREAD_MATCH_RULES(25),
    NET_LATENCY_OPT_SCENE(26),
    LOCAL_WIFI_OPTIMIZE(27),
    WIFI_UPLINK_OPTIMIZE(28),
    NET_SMART_SELECTION(29),
    /** A network probe task for the transceiver tool. */
    TRANSCEIVER(30);

    private final int key;

    KogKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * E.g. TRANSCEIVER gives "30", the key TransceiverHelper reads from a HashMap.
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }

    /**
     * null for a code that no key has.
     */
    public static KogKey getByKey(int key) {
        // Linear scan of all values; the codes are unique, so the first match is the only one.
        // E.g. 30 gives TRANSCEIVER, while 0 or 31 give null.
        for (KogKey k : values()) {
            if (k.key == key) {
                return k;
            }
        }
        return null;
    }
}
