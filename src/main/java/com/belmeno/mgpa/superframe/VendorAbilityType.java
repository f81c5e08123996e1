/*
 * The two vendor abilities; getType gives the number written under "type" in the reports
 * VendorDataObserver builds.
 */
package com.belmeno.mgpa.superframe;

public enum VendorAbilityType {
    VendorFrameInterpolation(1),
    VendorSuperResolution(2);

    private final int type;

    VendorAbilityType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
