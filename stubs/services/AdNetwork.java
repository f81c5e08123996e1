package services;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the mobile ad network and its consent service, which are not part of the project.
 * A load fills the placement with an empty ad at once; showing it shows nothing and ends it
 * without a reward. No consent is required, and the ad inspector is not available.
 */
public final class AdNetwork {
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    public static synchronized void initialize() {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void load(String placement) {
        loaded.add(placement);
    }

    public static synchronized boolean isLoaded(String placement) {
        return loaded.contains(placement);
    }

    /** Shows the loaded ad; returns whether the user earned its reward (never, here). */
    public static synchronized boolean show(String placement) {
        loaded.remove(placement);
        return false;
    }

    public static synchronized void clear() {
        loaded.clear();
    }

    public static boolean isConsentRequired() {
        return false;
    }

    public static boolean isInspectorAvailable() {
        return false;
    }
}
