/*
 * Tags a CallbackMessage for the game's callback; TransceiverHelper uses TRANSCEIVER for probe
 * results.
 */
package com.belmeno.mgpa.toolkit.constant;

/**
 * What a message to the game's callback carries: vendor data, the pre-download service switch, or
 * a network probe result.
 */
public enum CallbackKey {
    VENDOR,
    PRE_DOWNLOAD_SERVICE,
    TRANSCEIVER
}
