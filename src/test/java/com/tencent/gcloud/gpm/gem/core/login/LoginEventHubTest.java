/*
 * Checks LoginEventHub's per-category event lists: the last event of a category, consuming without
 * effect on an unknown category, consuming with a reset of every category, and refusal of a null
 * event with IllegalArgumentException.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginEventHubTest {
    /** Events come back in order; consuming one category clears all, an unknown one clears none. */
    @Test
    public void putGetAndConsume() {
        LoginEventHub hub = new LoginEventHub();
        LoginEvent first = new LoginEvent();
        LoginEvent second = new LoginEvent();
        hub.put("auth", first);
        hub.put("auth", second);
        hub.put("pay", new LoginEvent());
        // The second event put under auth is the last one.
        assertSame(second, hub.getLastEvent("auth"));

        // categories is a live view. It holds two entries here and is empty after the reset,
        // without being fetched again.
        Set<String> categories = hub.getAllEventCategory();
        // An unknown category gives an empty list and leaves both categories in place.
        assertTrue(hub.consumeAll("none").isEmpty());
        assertEquals(2, categories.size());
        // Returns auth's events in insertion order and resets the whole hub. This is why pay's
        // last event is gone below.
        assertEquals(Arrays.asList(first, second), hub.consumeAllAndReset("auth"));
        assertTrue(categories.isEmpty());
        assertNull(hub.getLastEvent("pay"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullEventIsRefused() {
        new LoginEventHub().put("auth", null);
    }
}
