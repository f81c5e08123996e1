/*
 * Holds the one log tag shared by the transceiver tool's log calls.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public abstract class ConfigConsts {
    public static final String LOG_TAG = "Transceiver";
}
