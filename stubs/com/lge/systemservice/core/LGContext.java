package com.lge.systemservice.core;

import android.content.Context;

/**
 * Stand-in for LG's system service context (part of LG's framework, a device that is not here):
 * hands out the posture and smart cover managers by service name, null for other names.
 */
public class LGContext {
    private final Context context;

    public LGContext(Context context) {
        this.context = context;
    }

    public Object getLGSystemService(String name) {
        switch (name) {
            case "postureservice":
                return new PostureManager(context);
            case "smartcover":
                return new SmartCoverManager();
            default:
                return null;
        }
    }
}
