/*
 * Result codes of the vendor ability switch calls. getCode gives the int that
 * VendorAbilitySwitcher compares vendor answers against and returns from its int queries.
 */
package com.belmeno.mgpa.superframe;

/**
 * Results of the vendor ability calls; the errors are negative so that they never look like a
 * switch state (0 or 1).
 */
public enum SuperFrameErrorCode {
    SUCCESS(0),
    VENDOR_NO_RESULT(-1),
    VENDOR_REFUSED(-2),
    VENDOR_ABILITY_UNKNOWN(-3);

    private final int code;

    SuperFrameErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
