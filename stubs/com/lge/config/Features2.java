package com.lge.config;

import java.util.Optional;

/**
 * Stand-in for LG's feature flags (part of LG's framework, a device that is not here). This device
 * sets no multi-display flags, so both are absent.
 */
public final class Features2 {
    public static Optional<Object> multi_display() {
        return Optional.empty();
    }

    public static Optional<Object> multi_display_type() {
        return Optional.empty();
    }
}
