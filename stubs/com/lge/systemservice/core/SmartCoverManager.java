package com.lge.systemservice.core;

import com.lge.display.DisplayManagerHelper;
import com.lge.display.DisplayManagerHelper.SmartCoverCallback;

/**
 * Stand-in for LG's smart cover manager (part of LG's framework, a device that is not here). No
 * cover is attached: the state stays opened and the type none, so no callback is ever called.
 */
public class SmartCoverManager {
    public void registerCallback(SmartCoverCallback callback) {
    }

    public void unRegisterCallback(SmartCoverCallback callback) {
    }

    public int getCoverState() {
        return DisplayManagerHelper.STATE_COVER_OPENED;
    }

    public int getCoverType() {
        return DisplayManagerHelper.COVER_TYPE_NONE;
    }
}
