/*
 * Turns vendor data for the frame interpolation and super resolution keys into one JSON report and
 * broadcasts it to every subscribed listener. The shared INSTANCE holds the listener list:
 * subscribeSystemInfo adds to it, clear empties it, and offer builds and sends the report.
 */
package com.belmeno.mgpa.superframe;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the vendor's frame interpolation and super resolution data to the subscribed listeners.
 */
public final class VendorDataObserver {
    public static final VendorDataObserver INSTANCE = new VendorDataObserver();
    /**
     * Copy-on-write, so offer can iterate while another thread subscribes or clears; a listener
     * added twice is notified twice.
     */
    private final CopyOnWriteArrayList<VendorAbilityListener> listeners = new CopyOnWriteArrayList<>();

    private VendorDataObserver() {
    }

    public void clear() {
        listeners.clear();
    }

    public void subscribeSystemInfo(VendorAbilityListener listener) {
        listeners.add(listener);
    }

    /**
     * Other keys are ignored.
     */
    public void offer(VendorKey key, String value) throws JSONException {
        VendorAbilityType type;
        if (key == VendorKey.FrameInterpolation) {
            type = VendorAbilityType.VendorFrameInterpolation;
        } else if (key == VendorKey.SuperResolution) {
            type = VendorAbilityType.VendorSuperResolution;
        } else {
            return;
        }
        // E.g. SuperResolution with value v gives {"type":2,"info":"v"}; the string is built once
        // and shared by all listeners.
        String json = new JSONObject().put("type", type.getType()).put("info", value).toString();
        for (VendorAbilityListener listener : listeners) {
            listener.notifySystemInfo(json);
        }
    }
}
