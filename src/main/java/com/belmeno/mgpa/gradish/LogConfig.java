/*
 * Shared base log tag for the helper modules.
 */
package com.belmeno.mgpa.gradish;

public abstract class LogConfig {
    /**
     * Base log tag of the helpers; sub-modules append their own suffix.
     */
    public static final String TAG = "MGPA";
}
