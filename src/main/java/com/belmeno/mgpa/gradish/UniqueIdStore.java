/*
 * Stores the ID the vendor service gives under the preference key vendor_unique_id.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

/**
 * Keeps the device ID that the vendor's service hands out.
 */
public abstract class UniqueIdStore {
    public static void saveUniqueId(String id) {
        SharedPrefUtil.put("vendor_unique_id", id);
    }
}
