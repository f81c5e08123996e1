/*
 * Maps integer ability types onto the two VendorAbilityType constants, frame interpolation and
 * super resolution, and delegates each query or switch change to one shared VendorAbilitySwitcher.
 * init resets VendorDataObserver, subscribes the given listener, then reads the support and switch
 * state of both abilities only to log them. Any other type logs an error and returns
 * SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN instead of throwing. The returned int is therefore
 * either the switcher's value or that error code.
 */
package com.belmeno.mgpa.superframe.service;

import com.belmeno.mgpa.superframe.SuperFrameErrorCode;
import com.belmeno.mgpa.superframe.VendorAbilityListener;
import com.belmeno.mgpa.superframe.VendorAbilityType;
import com.belmeno.mgpa.superframe.VendorDataObserver;
import com.belmeno.mgpa.superframe.vendor.VendorAbilitySwitcher;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;

/**
 * 厂商能力相关服务
 */
public final class VendorAbilityService {
    public static final VendorAbilityService INSTANCE = new VendorAbilityService();
    /**
     * Static, so init and every dispatch method query the same switcher instance.
     */
    private static VendorAbilitySwitcher vendorSwitcher = new VendorAbilitySwitcher();

    /**
     * @param listener init system info from listener
     */
    public final void init(VendorAbilityListener listener) throws InterruptedException, JSONException {
        // Runs before subscribeSystemInfo, so the listener is registered on a freshly cleared
        // observer.
        VendorDataObserver.INSTANCE.clear();
        VendorDataObserver.INSTANCE.subscribeSystemInfo(listener);
        // These four values are only logged below, not stored; each getter queries the switcher
        // again.
        int vendorFRCSupportState = vendorSwitcher.isSupported(VendorAbilityType.VendorFrameInterpolation);
        int vendorFRCSwitchState = vendorSwitcher.getSwitchState(VendorAbilityType.VendorFrameInterpolation);
        int vendorSRSupportState = vendorSwitcher.isSupported(VendorAbilityType.VendorSuperResolution);
        int vendorSRSwitchState = vendorSwitcher.getSwitchState(VendorAbilityType.VendorSuperResolution);
        LogUtil.print("[SuperFrame]: Vendor FRC Support: " + vendorFRCSupportState + " , switch state: " + vendorFRCSwitchState);
        LogUtil.print("[SuperFrame]: Vendor SR Support: " + vendorSRSupportState + " , switch state: " + vendorSRSwitchState);
    }

    /**
     * @param abilityType see {@link VendorAbilityType}
     */
    public final int isSupported(int abilityType) throws InterruptedException, JSONException {
        // The int is compared with each constant's getType. For example, passing
        // VendorFrameInterpolation.getType() selects the frame interpolation branch, and no other
        // values are recognized.
        if (abilityType == VendorAbilityType.VendorFrameInterpolation.getType()) {
            return vendorSwitcher.isSupported(VendorAbilityType.VendorFrameInterpolation);
        }
        if (abilityType == VendorAbilityType.VendorSuperResolution.getType()) {
            return vendorSwitcher.isSupported(VendorAbilityType.VendorSuperResolution);
        }
        LogUtil.error("[SuperFrame]: Unknown ability type: " + abilityType);
        return SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN.getCode();
    }

    /**
     * @param abilityType see {@link VendorAbilityType}
     */
    public final int setSwitchOff(int abilityType) throws InterruptedException, JSONException {
        if (abilityType == VendorAbilityType.VendorFrameInterpolation.getType()) {
            // The switcher returns a code object here, unwrapped with getCode so this method
            // returns an int like isSupported does.
            return vendorSwitcher.setSwitchOff(VendorAbilityType.VendorFrameInterpolation).getCode();
        }
        if (abilityType == VendorAbilityType.VendorSuperResolution.getType()) {
            return vendorSwitcher.setSwitchOff(VendorAbilityType.VendorSuperResolution).getCode();
        }
        LogUtil.error("[SuperFrame]: Unknown ability type: " + abilityType);
        return SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN.getCode();
    }

    /**
     * @param abilityType see {@link VendorAbilityType}
     */
    public final int setSwitchOn(int abilityType) throws InterruptedException, JSONException {
        if (abilityType == VendorAbilityType.VendorFrameInterpolation.getType()) {
            // Same dispatch as setSwitchOff; ServiceManager.setAbilityState calls this only when
            // the requested state equals SwitchState.ON.
            return vendorSwitcher.setSwitchOn(VendorAbilityType.VendorFrameInterpolation).getCode();
        }
        if (abilityType == VendorAbilityType.VendorSuperResolution.getType()) {
            return vendorSwitcher.setSwitchOn(VendorAbilityType.VendorSuperResolution).getCode();
        }
        LogUtil.error("[SuperFrame]: Unknown ability type: " + abilityType);
        return SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN.getCode();
    }

    /**
     * @param abilityType see {@link VendorAbilityType}
     * @return the switch state, or an error code for an unknown ability type
     */
    public final int getSwitchState(int abilityType) throws InterruptedException, JSONException {
        if (abilityType == VendorAbilityType.VendorFrameInterpolation.getType()) {
            return vendorSwitcher.getSwitchState(VendorAbilityType.VendorFrameInterpolation);
        }
        if (abilityType == VendorAbilityType.VendorSuperResolution.getType()) {
            return vendorSwitcher.getSwitchState(VendorAbilityType.VendorSuperResolution);
        }
        // Logs through LogUtil.e with a separate tag rather than LogUtil.error, but returns the
        // same unknown-type code.
        LogUtil.e("[SuperFrame]", "Unknown ability type: " + abilityType);
        return SuperFrameErrorCode.VENDOR_ABILITY_UNKNOWN.getCode();
    }

    /**
     * Private so INSTANCE stays the only instance.
     */
    private VendorAbilityService() {

    }

}
