/*
 * Callback through which VendorDataObserver delivers each vendor ability report as a JSON string.
 */
package com.belmeno.mgpa.superframe;

/**
 * Receives what the vendor reports about its abilities: {"type":<VendorAbilityType>,"info":"…"}.
 */
public interface VendorAbilityListener {
    void notifySystemInfo(String json);
}
