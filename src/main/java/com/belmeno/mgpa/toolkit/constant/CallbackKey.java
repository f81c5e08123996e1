package com.belmeno.mgpa.toolkit.constant;

/**
 * What a message to the game's callback carries: vendor data, or the pre-download service switch.
 */
public enum CallbackKey {
    VENDOR,
    PRE_DOWNLOAD_SERVICE
}
