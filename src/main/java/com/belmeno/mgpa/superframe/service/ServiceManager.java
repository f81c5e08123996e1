/*
 * Single entry point that forwards ability queries and switch changes, named by integer ability
 * type, to VendorAbilityService and returns its integer result codes. InterruptedException and
 * JSONException from below propagate unchanged.
 */
package com.belmeno.mgpa.superframe.service;

import com.belmeno.mgpa.superframe.SwitchState;

import org.json.JSONException;

/**
 * 服务调用的统一入口
 */
public final class ServiceManager {

    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    public static final ServiceManager INSTANCE = new ServiceManager();

    /**
     * @param abilityType see {@link com.belmeno.mgpa.superframe.VendorAbilityType}
     */
    public final int isSupported(int abilityType) throws InterruptedException, JSONException {
        return VendorAbilityService.INSTANCE.isSupported(abilityType);
    }

    /**
     * @param abilityType see {@link com.belmeno.mgpa.superframe.VendorAbilityType}
     */
    public final int setAbilityState(int abilityType, int state) throws InterruptedException, JSONException {
        // Only a state equal to SwitchState.ON turns the ability on; any other value, not just
        // OFF, turns it off.
        if (state == SwitchState.ON.getState()) {
            return VendorAbilityService.INSTANCE.setSwitchOn(abilityType);
        } else {
            return VendorAbilityService.INSTANCE.setSwitchOff(abilityType);
        }
    }

    /**
     * @param abilityType see {@link com.belmeno.mgpa.superframe.VendorAbilityType}
     */
    public final int getAbilityState(int abilityType) throws InterruptedException, JSONException {
        return VendorAbilityService.INSTANCE.getSwitchState(abilityType);
    }

    private ServiceManager() {
    }
}
